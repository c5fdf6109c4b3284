/*
 * Loads classes from its own list of directories and jars once the parent loader has not found
 * them. findClass turns the class name into a resource path, takes the first URL that findResource
 * gets from a UrlEnumeration, reads the bytes and defines the class. The static helpers expose the
 * list, and the lookup in one entry, to other classes.
 */
package com.lantelio.java2com;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipFile;

/**
 * Loads classes and resources from a list of directories and jars.
 */
class GenNetStreamClassLoader extends ClassLoader
{
    private Vector searchDirectories = new Vector(); // of File

    GenNetStreamClassLoader( String[] pathEntries, ClassLoader parent )
    {
        // Set as parent, which loadClass asks first, so only classes the parent lacks reach
        // findClass.
        super( parent );
        for( int i = 0; i < pathEntries.length; i++ )
            searchDirectories.addElement( new File( pathEntries[i] ) );
    }

    static Vector getSearchDirectories( GenNetStreamClassLoader loader )
    {
        return loader.searchDirectories;
    }

    /**
     * @return the URL of the resource in that directory or jar, or null
     */
    static URL findResourceUrl( GenNetStreamClassLoader loader, File dir, String name )
    {
        try
        {
            if( dir.isDirectory() )
            {
                File f = new File( dir, name );
                // A directory entry resolves the name as a relative file path.
                return f.isFile() ? f.toURI().toURL() : null;
            }
            ZipFile jar = new ZipFile( dir );
            try
            {
                // Any other entry is opened as a zip, giving a URL such as
                // "jar:file:/lib/a.jar!/com/x/Foo.class"; the file is closed after each lookup.
                return jar.getEntry( name ) == null ? null : new URL( "jar:" + dir.toURI() + "!/" + name );
            }
            finally
            {
                jar.close();
            }
        }
        catch( Exception e )
        {
            // A missing entry, or one that is not a zip, counts as not found.
            return null;
        }
    }

    protected Class findClass( String name ) throws ClassNotFoundException
    {
        // "com.x.Foo" becomes "com/x/Foo.class".
        URL url = findResource( name.replace( '.', '/' ) + ".class" );
        if( url == null )
            throw new ClassNotFoundException( name );
        try
        {
            InputStream in = url.openStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies until read reports the end of the stream.
            for( int n; ( n = in.read( buffer ) ) > 0; )
                bytes.write( buffer, 0, n );
            in.close();
            byte[] b = bytes.toByteArray();
            return defineClass( name, b, 0, b.length );
        }
        catch( java.io.IOException e )
        {
            // A read failure is reported like a missing class.
            throw new ClassNotFoundException( name );
        }
    }

    protected URL findResource( String name )
    {
        Enumeration urls = findResources( name );
        return urls.hasMoreElements() ? ( URL ) urls.nextElement() : null;
    }

    protected Enumeration findResources( String name )
    {
        return new UrlEnumeration( this, name );
    }
}
