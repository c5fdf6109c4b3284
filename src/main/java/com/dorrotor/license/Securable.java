package com.dorrotor.license;

/*
 * Marks the objects that are allowed to access a SecureVector
 */
public interface Securable {
}
