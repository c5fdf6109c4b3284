/*
 * Holds the program's user-visible message texts as public static strings, each produced when the
 * class loads by running an encoded literal through decrypt. After every field initializer has
 * run, the static block asks a Translate obtained from Manager for a replacement of each String
 * field, keyed by the field's name, and writes the result back by reflection. Callers read the
 * fields directly and fill placeholders with the translate overloads, which pass the pattern to
 * MessageFormat.
 */
package com.lantelio.java2com;

import com.lantelio.spi.Manager;
import com.lantelio.spi.TextTranslate;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

class Messages {

    /**
     * Reverses a position-keyed XOR: each character is XORed with one of five key characters
     * chosen by its index mod 5, so index 7 uses the slot-2 key. Because XOR is its own inverse,
     * passing the output through again restores the input, and the length never changes.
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
                    k = 'z';
                    break;
                case 1:
                    k = '~';
                    break;
                case 2:
                    k = 'h';
                    break;
                case 3:
                    k = '>';
                    break;
                default:
                    k = ( char ) 3;
            }
            // XOR of two chars yields an int, so the result is cast back to char.
            ca[i] = ( char ) ( ca[i] ^ k );
        }
        return new String( ca );
    }

    /**
     * Field initializers run in textual order, so every message below is set before the translator
     * field and the static block that may overwrite it. The fields are non-final, which lets that
     * block replace them by reflection.
     */
    public static String PRODUCT_VERSION = decrypt("");

    public static String ABOUT = decrypt("");

    public static String ABOUT_COPYRIGHT_1 = decrypt("");

    public static String ABOUT_COPYRIGHT_2 = decrypt("");

    public static String ABOUT_DIALOG_TITLE = decrypt("");

    public static String ABOUT_PRODUCT_NAME = decrypt("");

    public static String ABOUT_TOOL_NAME = decrypt("");

    public static String ADD = decrypt("");

    public static String ADD_CLASS_NAME_MAP = decrypt("");

    public static String ADD_MEMBER_NAME_MAP = decrypt("");

    public static String ADDING_TYPE = decrypt("");

    public static String ANALYZING_CLASS = decrypt("");

    public static String AUTO_SAVE_SETTINGS_ON_EXIT = decrypt("");

    public static String CANCEL = decrypt("");

    public static String CANNOT_FIND_WRAPPER_FOR = decrypt("");

    public static String CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE = decrypt("");

    public static String CHAR_EXPECTED = decrypt("");

    public static String CLASS_DIALOG_TITLE = decrypt("");

    public static String CLOSE = decrypt("");

    public static String CLOSE_TAG_NAME_NOT_MATCHED = decrypt("");

    public static String COM_NAME = decrypt("");

    public static String COMPANY = decrypt("");

    public static String CONTACT_EMAIL = decrypt("");

    public static String CREATING_TYPE_LIB = decrypt("");

    public static String CREATING_WRAPPER_FOR = decrypt("");

    public static String DUMP_ANALYSIS = decrypt("");

    public static String EXISTING_CLASSES_INTERFACES = decrypt("");

    public static String EXISTING_NAME_CHANGES = decrypt("");

    public static String GENERATE = decrypt("");

    public static String GENERATED_WRAPPERS_WILL_NOT_COMPILE = decrypt("");

    public static String INTERNAL_ERROR_TRANSLATING = decrypt("");

    public static String JAVA_CLASS_INTERFACE = decrypt("");

    public static String JAVA_CLASSES_AND_INTERFACES = decrypt("");

    public static String LICENSE_CODE = decrypt("");

    public static String LICENSE_INFORMATION = decrypt("");

    public static String LOAD = decrypt("");

    public static String LOAD_LICENSE_DIALOG_TITLE = decrypt("");

    public static String LOAD_SETTINGS = decrypt("");

    public static String LOAD_SETTINGS_DIALOG_TITLE = decrypt("");

    public static String MAIN_DIALOG_TITLE = decrypt("");

    public static String MAIN_HELP_MESSAGE = decrypt("");

    public static String MEMBER = decrypt("");

    public static String METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD = decrypt("");

    public static String METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC = decrypt("");

    public static String NAME_EXPECTED = decrypt("");

    public static String NAME_OF_GENERATED_IDL_FILE = decrypt("");

    public static String NAMES = decrypt("");

    public static String NAMES_DIALOG_TITLE = decrypt("");

    public static String NEW_NAME = decrypt("");

    public static String OK = decrypt("");

    public static String OUTPUT_DIRECTORY = decrypt("");

    public static String OUTPUT_DIRECTORY_DIALOG_TITLE = decrypt("");

    public static String REMOVE = decrypt("");

    public static String REMOVE_SELECTED = decrypt("");

    public static String SAVE = decrypt("");

    public static String SAVE_LICENSE_DIALOG_TITLE = decrypt("");

    public static String SAVE_SETTINGS = decrypt("");

    public static String SAVE_SETTINGS_DIALOG_TITLE = decrypt("");

    public static String SETTINGS_FILE_NOT_EXIST = decrypt("");

    public static String SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED = decrypt("");

    public static String SETTINGS_LOADED_FROM = decrypt("");

    public static String SETTINGS_SAVED_TO = decrypt("");

    public static String THERE_WERE_WARNINGS = decrypt("");

    public static String TYPE_LIBRARY_NAME_NOT_SPECIFIED = decrypt("");

    public static String TYPE_LIBRARY_NAME_NO_WHITESPACE = decrypt("");

    public static String UNEXPECTED_EXCEPTION = decrypt("");

    public static String UNEXPECTED_EXCEPTION_TEXT = decrypt("");

    public static String UNKNOWN_TH = decrypt("");

    public static String WAS_GENERATED_BY_COM2JAVA = decrypt("");

    public static String YES = decrypt("");

    /**
     * At this point translatorClass and managerClass still hold their default null, because they
     * are declared further down. Each ternary therefore stores a default (Messages itself and
     * TextTranslate) and passes it to Manager.get. A null result turns off translation in the
     * static block.
     */
    private static Translate translator =
        (Translate) Manager.get(
            (Messages.translatorClass == null
                ? Messages.translatorClass = Messages.class
                : Messages.translatorClass),
            (Messages.managerClass == null
                ? Messages.managerClass = TextTranslate.class
                : Messages.managerClass));

    /**
     * Class whose declared fields the static block translates.
     */
    static Class translatorClass;

    /**
     * Second argument to Manager.get; its default is TextTranslate.
     */
    static Class managerClass;

    static {
        // Without a translator, the decoded texts are kept unchanged.
        if (translator != null) {
            try {
                // getDeclaredFields also returns the translator and Class fields, but only fields
                // whose current value is a String are replaced. For example, CANCEL becomes
                // translator.textOf("CANCEL", its decoded text). get(null) works because every
                // field here is static.
                Field[] flds =
                    (translatorClass == null
                        ? translatorClass = Messages.class
                        : translatorClass).getDeclaredFields();
                for (int i = 0; i < flds.length; i++) {
                    String fieldName = flds[i].getName();
                    Object fieldValue = flds[i].get(null);
                    if (fieldValue instanceof String) {
                        String text = (String) fieldValue;
                        flds[i].set(null, translator.textOf(fieldName, text));
                    }
                }
            } catch (Exception e) {
                // Any reflection or translator failure aborts class initialization, so the first
                // use of Messages fails with ExceptionInInitializerError. The message is
                // INTERNAL_ERROR_TRANSLATING, as it stood at that point, followed by the
                // exception's toString.
                throw new RuntimeException(INTERNAL_ERROR_TRANSLATING + e);
            }
        }
    }

    /**
     * The single argument fills {0}. A placeholder with no matching argument is left in the output
     * as written.
     */
    public static String translate(String pattern, Object arg1) {
        return MessageFormat.format(pattern, arg1);
    }

    /**
     * Boxes the int so MessageFormat formats it as a locale-aware number, e.g. 1234 prints as
     * "1,234" under an English locale.
     */
    public static String translate(String pattern, int arg1) {
        return MessageFormat.format(pattern, new Object[] { new Integer(arg1)});
    }

    public static String translate(String pattern, boolean arg1) {
        return MessageFormat.format(pattern, new Object[] { new Boolean(arg1)});
    }

    public static String translate(String pattern, Object arg1, Object arg2) {
        return MessageFormat.format(pattern, arg1, arg2);
    }

    /**
     * With pattern "{0} of {1}" and arguments 3 and 10, the result is "3 of 10".
     */
    public static String translate(String pattern, int arg1, int arg2) {
        return MessageFormat.format(pattern, new Object[] {
            new Integer(arg1), new Integer(arg2)});
    }

    /**
     * The array itself is the argument list, so element i fills {i}.
     */
    public static String translate(String pattern, Object[] msgargs) {
        return MessageFormat.format(pattern, msgargs);
    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so callers need no catch block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnf) {
            throw new NoClassDefFoundError(cnf.getMessage());
        }
    }
}
