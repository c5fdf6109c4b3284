/*
 * Enumerates resource URLs for one file name across the loader's search directories, in directory
 * order. advance always looks ahead to the next directory that yields a non-null URL, so
 * hasMoreElements only checks that buffered value. Directories that throw, or that yield null, are
 * skipped.
 */
package com.lantelio.java2com;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;

class UrlEnumeration implements Enumeration {
    private String fileName;
    private int index;
    private URL nextUrl;
    private final GenNetStreamClassLoader loader;

    UrlEnumeration(GenNetStreamClassLoader ldr,
                   String fname) {
        loader = ldr;
        fileName = fname;
        index = 0;
        advance();
    }

    public boolean hasMoreElements() {
        return nextUrl != null;
    }

    /**
     * After the last URL it returns null instead of throwing NoSuchElementException.
     */
    public Object nextElement() {
        URL res = nextUrl;
        advance();
        return res;
    }

    private void advance() {
        URL u = null;

        while (index < GenNetStreamClassLoader.getSearchDirectories(loader).size() && u == null) {
            try {
                File dir = (File)GenNetStreamClassLoader.getSearchDirectories(loader).elementAt(index);
                u = GenNetStreamClassLoader.findResourceUrl(loader, dir, fileName);
                ++index;
            }
            catch (Exception e) { ++index; }
        }

        nextUrl = u;
    }
}
