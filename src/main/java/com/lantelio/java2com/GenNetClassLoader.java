package com.lantelio.java2com;

/**
 * The loader of the user's classes: the tool's own class path, then the class
 * path the settings give.
 */
class GenNetClassLoader
{
    /**
     * Until createClassLoader runs, classes come from the tool's own loader.
     */
    private static ClassLoader loader = GenNetClassLoader.class.getClassLoader();

    /**
     * Loads classes from the given directories and jars from now on.
     */
    static void createClassLoader( String[] pathEntries )
    {
        // The parent is always the tool's own loader, so path entries given earlier are dropped.
        loader = new GenNetStreamClassLoader( pathEntries, GenNetClassLoader.class.getClassLoader() );
        ContextClassLoaderAccess.setContextClassLoader( loader );
    }

    /**
     * @return the class of that name; the same Class each time
     */
    static Class getClassForName( String name ) throws ClassNotFoundException
    {
        return Class.forName( name, true, loader );
    }
}
