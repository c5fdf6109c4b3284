import com.lantelio.jintegra.Dispatch;

/**
 * What a user of the runtime does: create a COM object by its CLSID on a host,
 * call it by name, and release it. Arguments: host CLSID.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // The CLSID, the second argument, goes first here, and the host second.
        Dispatch list = new Dispatch(args[1], args[0], null);
        list.invoke("add", new Object[] {"one"});
        System.out.println(list.invoke("size", new Object[0]));
        list.release();
    }
}
