/*
 * Parses one XML element, with its attributes, text and nested elements, from a PushbackReader by
 * recursive descent. The constructor consumes the element and builds a child XmlElement on the
 * same reader for each nested start tag. The helpers share the reader and the fields current and
 * escaped, and they peek by reading a character and pushing it back. A child start tag pushes back
 * two characters, so the reader needs a pushback buffer of at least two. Malformed input throws
 * RuntimeException with a Messages text, and end of stream throws EOFException.
 */
package com.lantelio.java2com;

import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackReader;
import java.util.Hashtable;
import java.util.Vector;

class XmlElement
{
    String tagName = ""; // The tag name, if any
    /**
     * Includes every character outside child elements, including the whitespace between children.
     */
    String text = ""; // Text immediately inside the tag

    Hashtable attributes = new Hashtable(); // map from names to value

    Vector children = new Vector(); // A list of sub-elements

    PushbackReader reader; // The stream we're reading from

    char current; // The character just read

    boolean escaped; // Whether it was written as an entity

    /**
     * Consumes exactly one element and returns just after its final '>'. A '/' after the
     * attributes, as in <a x="1"/>, ends it with no text or children.
     */
    XmlElement( PushbackReader reader ) throws IOException
    {
        this.reader = reader;
        skipProlog();
        readAttributes();

        // If we've got an end tag, we're done
        readChar();
        if( current == '/' )
        {
            expect( '>' );
            return;
        }
        else
        {
            reader.unread(current);
        }

        expect( '>' );
        for( readChar(); ; readChar() )
        {
            // A '<' produced by an entity is marked escaped, so it joins the text instead of
            // opening a tag.
            if( current == '<' && !escaped )
            {
                // Whitespace is allowed between '<' and the name or '/'.
                skipWhitespace();

                readChar();
                // If we've got an end element, then we're done
                if( current == '/' )
                {
                    readEndTag();
                    return;
                }

                // otherwise, we must have a sub-element
                reader.unread( current );
                // Pushed back after the following character so that it is read first; the child's
                // skipProlog then sees '<' followed by the name.
                reader.unread( '<' );
                XmlElement child = new XmlElement( reader );
                children.addElement( child );
            }
            else
            {
                text += current;
            }
        }
    }

    /**
     * Every read goes through here, so an '&' is resolved to its entity's character before any
     * caller sees it. escaped records that it came from an entity.
     */
    void readChar() throws IOException
    {
        int c = reader.read();
        if( c == -1 )
        {
            throw new EOFException();
        }
        current = ( char ) c;
        escaped = current == '&';
        if( current == '&' )
        {
            readEntity();
        }
    }

    /**
     * Reads up to ';'. Only one entity name, compared against an encoded literal, is accepted and
     * becomes '<'; any other name throws UNKNOWN_TH.
     */
    void readEntity() throws IOException
    {
        String entity = "";
        for( ;; )
        {
            int ich = reader.read();
            if( ich == -1 )
            {
                throw new EOFException();
            }
            current = ( char ) ich;
            if( current == ';' )
            {
                break;
            }
            entity += current;
        }
        if( entity.equals( decrypt("") ) )
        {
            current = '<';
        }
        else
        {
            throw new RuntimeException( Messages.translate(
                Messages.UNKNOWN_TH, entity ) );
        }
    }

    /**
     * A '?' after '<' marks a processing instruction. It is skipped up to its first '>', and then
     * the method recurses, so several may precede the element. Any other character must start the
     * tag name.
     */
    private void skipProlog() throws IOException
    {
        expect( '<' );
        readChar();
        if( current == '?' )
        {
            while( current != '>' )
            {
                readChar();
            }
            skipProlog();
            return;
        }

        // If it's not a prolog, it must be an element
        reader.unread( current );
        tagName = readName();
        skipWhitespace();
    }

    /**
     * Reads name="value" pairs until '/' or '>' and leaves that character unread. Values must be
     * double-quoted and end at the next '"'. A repeated name keeps its last value.
     */
    private void readAttributes() throws IOException
    {
        skipWhitespace();
        for( ;; )
        {
            // If we've got an end tag, then we're obviously done
            readChar();
            if( current == '/' || current == '>' )
            {
                reader.unread( current );
                return;
            }

            // All we have left is an attribute, so let's go fetch it
            reader.unread( current );
            String name = readName();
            String value = "";
            expect( '=' );
            expect( '"' );
            for( readChar(); ; readChar() )
            {
                if( current == '"' )
                {
                    break;
                }
                value += current;
            }
            attributes.put( name, value );

            // Swallow any trailing whitespace
            skipWhitespace();
        }
    }

    /**
     * Runs after '</' has been consumed. For example, <a>...</b> throws CLOSE_TAG_NAME_NOT_MATCHED
     * with b and a.
     */
    void readEndTag() throws IOException
    {
        String endTag = readName();
        if( !endTag.equals( tagName ) )
            throw new RuntimeException( Messages.translate(
                Messages.CLOSE_TAG_NAME_NOT_MATCHED, endTag, tagName ) );
        expect( '>' );
    }

    /**
     * Accepts only letters, digits and '_', so a '-' or ':' ends the name early. The stopping
     * character is pushed back.
     */
    String readName() throws IOException
    {
        String name = "";
        for( readChar(); current != -1; readChar() )
        {
            if( Character.isLetterOrDigit( current ) || current == '_' )
            {
                name += current;
                continue;
            }

            break;
        }
        if( current == -1 )
        {
            throw new EOFException();
        }

        reader.unread( current );
        if( name.length() == 0 )
        {
            throw new RuntimeException( Messages.NAME_EXPECTED );
        }

        return name;
    }

    /**
     * Leaves the first non-whitespace character unread.
     */
    void skipWhitespace() throws IOException
    {
        for( readChar(); current != -1 && Character.isWhitespace( current ); readChar() )
        {
        }

        reader.unread( current );
    }

    /**
     * Skips whitespace first, so expect('>') also accepts " >".
     */
    void expect( char c ) throws IOException
    {
        skipWhitespace();

        readChar();
        if( current != c )
        {
            throw new RuntimeException( Messages.translate(
                Messages.CHAR_EXPECTED, new Character( c ) ) );
        }
    }

    /**
     * Same position-keyed XOR as in Messages, with its own five key characters.
     */
    private static String decrypt( String s )
    {
        char[] ca = s.toCharArray();
        for( int i = 0, c = ca.length; i < c; i++ )
        {
            char k;
            switch( i % 5 )
            {
                case 0:
                    k = 'v';
                    break;
                case 1:
                    k = 'Y';
                    break;
                case 2:
                    k = '7';
                    break;
                case 3:
                    k = 'K';
                    break;
                default:
                    k = '*';
            }
            ca[i] = ( char ) ( ca[i] ^ k );
        }
        return new String( ca );
    }
}
