package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

/**
 * internationalisation helper
 * 
 */
class Messages
{

    public static String RPC_PROTOCOL_ERROR = decodeString("");

    public static String RPC_BIND_PROTOCOL_ERROR = decodeString("");

    public static String RPC_EXPECTED_BIND_BUT_GOT = decodeString("");

    public static String RPC_BIND_ERROR = decodeString("");

    public static String RESPONSE_LENGTH_WAS_NOT_ONE = decodeString("");

    public static String TARGET_NOT_INTERFACE_DESC_TARGET_CLASS = decodeString("");

    public static String RESPONSE_STATUS_NOT_OK = decodeString("");

    public static String RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID = decodeString("");

    public static String REQUEST_RECEIVED_FOR_UNKNOWN_OXID = decodeString("");

    public static String REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT = decodeString("");

    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED = decodeString("");

    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED_UNEXPECTED = decodeString("");

    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_2_FAILED = decodeString("");

    public static String EXECUTOR_UNEXPECTED_ERROR = decodeString("");

    public static String RPC_CONNECTION_HANDLER_SEND_FAILED = decodeString("");

    public static String RPC_FAULT_RECEIVED = decodeString("");

    public static String UNEXPECTED_INVOKING = decodeString("");

    public static String UNEXPECTED_USING = decodeString("");

    public static String UNEXPECTED = decodeString("");

    public static String UNIMPLEMENTED_INVOCATION = decodeString("");

    public static String UNIMPLEMENTED = decodeString("");

    public static String UNEXPECTED_ERROR_INVOKING = decodeString("");

    public static String WRAPPER_AROUND = decodeString("");

    public static String UNABLE_TO_CREATE_LOG_FILE = decodeString("");

    public static String INTERNAL_ERROR_TRANSLATING = decodeString("");

    public static String TERMINATING_WITH_EXCEPTION = decodeString("");

    public static String SANITY_CHECK_ON_AUTH_TYPE_FAILED = decodeString("");

    public static String UNEXPECTED_USING_AND_CHECK_IF_COMPILED = decodeString("");

    public static String TKIND_NOT_SUPPORTED = decodeString("");

    public static String UNEXPECTED_MESSAGE_TYPE_IN_SPDU = decodeString("");

    public static String REQUEST_RECEIVED_ON_UNKNOWN_SET = decodeString("");

    public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = decodeString("");

    public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_EXCEPTION = decodeString("");

    public static String SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE = decodeString("");

    public static String TOO_MANY_DIMENSIONS = decodeString("");

    public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION = decodeString("");

    public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION_TO_DCOM_SCM = decodeString("");

    public static String UNABLE_TO_ESTABLISH_PURE_AUTH = decodeString("");

    public static String UNABLE_TO_RECEIVE_CALLS = decodeString("");

    public static String THREW_NULL_POINTER_EXCEPTION = decodeString("");

    public static String THREW_NULL_POINTER_EXCEPTION_WAIT_AND_RETRY = decodeString("");

    public static String UNADVISE_ON_AND_GAVE_ERROR = decodeString("");

    public static String UNREFERENCED_NOTIFIER_CHECKER_HAS_DIED = decodeString("");

    public static String UNREFERENCED_NOTIFIER_GOT_EXCEPTION = decodeString("");

    public static String REQUEST_HANDLER_THREAD_CREATED_FOR_CID = decodeString("");

    public static String TRACK_OBJECTS_IN_CURRENT_THREAD_NOT_CALLED = decodeString("");

    public static String UNHANDLED_ENUM_CONNECTION_POINTS_CALL = decodeString("");

    public static String TOO_MANY_SECURITY_BINDINGS = decodeString("");

    public static String SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT = decodeString("");

    public static String SECURITY_EXCEPTION_OPENING_SOCKET = decodeString("");

    public static String TOO_MANY_STRING_BINDINGS = decodeString("");

    public static String REM_OXID_RESOLVER_TO_STRING = decodeString("");

    public static String STRUCTURE_NULL_ON_SECOND_PASS = decodeString("");

    public static String TWO_DIMENSIONAL_ARRAYS_OF_TYPE_NOT_SUPPORTED = decodeString("");

    public static String UNKNOWN_ALIGNMENT_FOR = decodeString("");

    public static String UNKNOWN_COM_INTERFACE = decodeString("");

    public static String UNKNOWN_STRUCT_UUID = decodeString("");

    public static String UNKNOWN_STRUCT_CLASS = decodeString("");

    public static String VARIANT_NOT_SUPPORTED = decodeString("");

    public static String VARIANT_NOT_SUPPORTED_FOR_PARAMETER = decodeString("");

    public static String UNCLAIMED_POINTER_IDS = decodeString("");

    public static String UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST = decodeString("");

    public static String UNEXPECTED_ERROR_AT_STAGE = decodeString("");

    static Class resourceClass;

    static Class translateImpl;

    /** A static reference to a translator */
    private static Translate translator = (Translate) Manager.get(
            (resourceClass == null ? (resourceClass = classForName(decodeString(""))) : resourceClass),
            (translateImpl == null ? (translateImpl = classForName(decodeString(""))) : translateImpl));

    static
    {
        if (translator != null)
        {
            try
            {
                Field[] fields = (resourceClass == null ? (resourceClass = classForName(decodeString(""))) : resourceClass).getDeclaredFields();
                int i = 0;
                // when the flag is set, the first field is processed before the bounds check
                for (boolean skipCheck = Dispatch.skipFirstCheck; skipCheck || i < fields.length; i++)
                {
                    skipCheck = false;
                    // Note we use the name of the field as the key into the
                    // resource, not the text.
                    String fieldname = fields[i].getName();
                    Object value = fields[i].get(null);
                    if (value instanceof String)
                    {
                        String text = (String) value;
                        fields[i].set(null, translator.textOf(fieldname, text));
                    }
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException(INTERNAL_ERROR_TRANSLATING + e);
            }
        }
    };

    /**
     * translate a simple object
     * 
     * @param message
     *            the message being translated
     * @param object
     *            the object with which it is being formatted. If formatting
     *            with it fails then an empty string is used.
     * @return the translated string, sufficiently formatted
     */
    public static String translate(String message, Object object)
    {
        try
        {
            return MessageFormat.format(message, (new Object[]
            {
                object
            }));
        }
        catch (Exception e)
        {
            String temp = new String("");
            return MessageFormat.format(message, (new Object[]
            {
                temp
            }));
        }
    }

    /**
     * translate a simple boolean
     * 
     * @param message
     *            the message being translated
     * @param object
     *            the object with which it is being formatted
     * @return the translated string, sufficiently formatted
     */
    public static String translate(String message, boolean object)
    {
        return MessageFormat.format(message,
                (new Object[]
                {
                    new Boolean(object)
                }));
    }

    /**
     * translate a simple integer
     * 
     * @param message
     *            the message being translated
     * @param object
     *            the object with which it is being formatted
     * @return the translated string, sufficiently formatted
     */
    public static String translate(String message, int object)
    {
        return MessageFormat.format(message,
                (new Object[]
                {
                    new Integer(object)
                }));
    }

    /**
     * translate a simple pair of integers
     * 
     * @param message
     *            the message being translated
     * @param o1
     *            the first object with which it is being formatted
     * @param o2
     *            the second object with which it is being formatted
     * @return the translated string, sufficiently formatted
     */
    public static String translate(String message, int o1, int o2)
    {
        return MessageFormat.format(message,
                (new Object[]
                {
                        new Integer(o1), new Integer(o2)
                }));
    }

    /**
     * translate a simple pair of objects
     * 
     * @param message
     *            the message being translated
     * @param o1
     *            the first object with which it is being formatted
     * @param o2
     *            the second object with which it is being formatted
     * @return the translated string, sufficiently formatted
     */
    public static String translate(String message, Object o1, Object o2)
    {
        return MessageFormat.format(message, (new Object[]
        {
                o1, o2
        }));
    }

    /**
     * translate a simple array of objects
     * 
     * @param message
     *            the message being translated
     * @param objects
     *            the objects with which it is being formatted
     * @return the translated string, sufficiently formatted
     */
    public static String translate(String message, Object[] objects)
    {
        return MessageFormat.format(message, objects);
    }

    static Class classForName(String cn)
    {
        try
        {
            return Class.forName(cn);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static String decodeString(String s)
    {
        char[] y = s.toCharArray();
        int m = y.length;
        for (int i = 0; i < m; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 26;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 51;
                    break;
                default:
                    mask = 65;
                    break;
            }
            y[i] = (char) (y[i] ^ mask);
        }
        return new String(y);
    }
    
}
