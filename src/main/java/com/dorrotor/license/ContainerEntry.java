package com.dorrotor.license;

import java.io.Serializable;

/**
 * The object that a licence file carries serialized.
 */
class ContainerEntry implements Serializable
{
}
