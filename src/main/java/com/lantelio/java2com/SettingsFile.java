package com.lantelio.java2com;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The settings of a type-library build, read from the settings file's element
 * tree. Each part is a child of the root element, named after its field:
 * <ul>
 * <li>jarOrPackage: the jar, or the class names, to build from (its text);</li>
 * <li>classPath: where the classes are found, if not on the class path (its text);</li>
 * <li>properties: the library's properties (its attributes);</li>
 * <li>generatorSettings: the COM names, one entry per child: the child's first
 * child holds the Java name, its second the COM name (empty to leave it out);</li>
 * <li>iidOverrides: the GUIDs kept from an earlier build, one entry per child:
 * the class name, then its class, interface and event interface GUIDs.</li>
 * </ul>
 */
class SettingsFile
{
    /** A part of the settings: its text and its attributes. */
    static class Part
    {
        String value = "";
        Hashtable values = new Hashtable();
    }

    Part jarOrPackage = new Part();
    /**
     * Null unless the file has a classPath part, and then write leaves it out.
     */
    Part classPath;
    Part properties = new Part();
    Hashtable generatorSettings = new Hashtable();
    Hashtable iidOverrides = new Hashtable();

    SettingsFile()
    {
    }

    SettingsFile( XmlElement root )
    {
        for( Enumeration e = root.children.elements(); e.hasMoreElements(); )
        {
            XmlElement child = ( XmlElement ) e.nextElement();
            // Unknown tags are ignored; a repeated part replaces the earlier one, while repeated
            // entries are added to the same table.
            if( child.tagName.equals( "jarOrPackage" ) )
                jarOrPackage = partOf( child );
            else if( child.tagName.equals( "classPath" ) )
                classPath = partOf( child );
            else if( child.tagName.equals( "properties" ) )
                properties = partOf( child );
            else if( child.tagName.equals( "generatorSettings" ) )
                readEntries( child, generatorSettings, false );
            else if( child.tagName.equals( "iidOverrides" ) )
                readEntries( child, iidOverrides, true );
        }
    }

    /**
     * Writes the settings in the form the constructor reads.
     */
    void write( PrintStream out )
    {
        out.println( "<settings>" );
        out.println( "<jarOrPackage>" + jarOrPackage.value + "</jarOrPackage>" );
        if( classPath != null )
            out.println( "<classPath>" + classPath.value + "</classPath>" );
        out.print( "<properties" );
        for( Enumeration e = properties.values.keys(); e.hasMoreElements(); )
        {
            Object key = e.nextElement();
            out.print( " " + key + "=\"" + properties.values.get( key ) + "\"" );
        }
        out.println( "/>" );
        writeEntries( out, "generatorSettings", generatorSettings );
        writeEntries( out, "iidOverrides", iidOverrides );
        out.println( "</settings>" );
    }

    private static void writeEntries( PrintStream out, String tag, Hashtable table )
    {
        out.println( "<" + tag + ">" );
        // Hashtable order, so the entries come out in no set order.
        for( Enumeration e = table.keys(); e.hasMoreElements(); )
        {
            Object key = e.nextElement();
            Object value = table.get( key );
            // For example key A with {x, y} is written as <e><v>A</v><v>x</v><v>y</v></e>; a value
            // that is not a String[] becomes its string.
            String[] values = value instanceof String[] ? ( String[] ) value : new String[] { "" + value };
            out.print( "<e><v>" + key + "</v>" );
            for( int i = 0; i < values.length; i++ )
                out.print( "<v>" + values[i] + "</v>" );
            out.println( "</e>" );
        }
        out.println( "</" + tag + ">" );
    }

    private static Part partOf( XmlElement element )
    {
        Part part = new Part();
        part.value = element.text.trim();
        // The element's attribute table itself is kept.
        part.values = element.attributes;
        return part;
    }

    /**
     * Each child is an entry: its first child's text is the key, the texts of
     * the others the value (a String, or all of them as a String[]).
     */
    private static void readEntries( XmlElement element, Hashtable table, boolean many )
    {
        for( Enumeration e = element.children.elements(); e.hasMoreElements(); )
        {
            XmlElement entry = ( XmlElement ) e.nextElement();
            String[] texts = new String[entry.children.size()];
            for( int i = 0; i < texts.length; i++ )
                texts[i] = ( ( XmlElement ) entry.children.elementAt( i ) ).text.trim();
            // With children A, x and y the key is A and the value x, or {x, y} when many; a lone
            // key gets an empty array.
            String[] value = new String[Math.max( texts.length - 1, 0 )];
            // An entry needs a child for its key: with none, this copy throws, as it starts at
            // index 1.
            System.arraycopy( texts, 1, value, 0, value.length );
            // With many every value is kept as an array; otherwise only the first value is kept,
            // or an empty string when there is none.
            table.put( texts[0], many ? ( Object ) value : value.length > 0 ? value[0] : "" );
        }
    }
}
