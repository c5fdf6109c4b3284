/*
 * A plain holder of fields with no behavior. Every field is null until set, and Hashtable and
 * Vector are both serializable.
 */
package com.lantelio.java2com;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serializable state of a project.
 */
class ProjectState implements Serializable
{
    String name;

    String inputFile;

    String outputFile;

    Hashtable classNames;

    Hashtable memberNames;

    Vector entries;
}
