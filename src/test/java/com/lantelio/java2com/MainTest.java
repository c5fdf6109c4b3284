package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import com.lantelio.java2com.fixture.Drawable;
import com.lantelio.java2com.fixture.Shape;
import com.lantelio.java2com.fixture.ShapeListener;
import com.lantelio.jintegra.Uuid;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    static final Class[] FIXTURES = {Shape.class, Drawable.class, ShapeListener.class};

    @TempDir
    File dir;

    /** A jar of the fixture classes, with a manifest and a resource that are no classes. */
    static File fixtureJar(File dir) throws IOException {
        File jar = new File(dir, "fixture.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), new java.util.jar.Manifest());
        out.putNextEntry(new JarEntry("readme.txt"));
        out.write("text".getBytes());
        for (int i = 0; i < FIXTURES.length; i++) {
            String name = FIXTURES[i].getName().replace('.', '/') + ".class";
            out.putNextEntry(new JarEntry(name));
            InputStream in = FIXTURES[i].getClassLoader().getResourceAsStream(name);
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0;) {
                out.write(b, 0, n);
            }
            in.close();
        }
        out.close();
        return jar;
    }

    static String allOutput(File out) throws IOException {
        StringBuffer text = new StringBuffer();
        File[] files = out.listFiles();
        for (int i = 0; i < files.length; i++) {
            text.append(new String(Files.readAllBytes(files[i].toPath())));
        }
        return text.toString();
    }

    @Test
    void generatesFromAJarGivenInASettingsFile() throws Exception {
        File jar = fixtureJar(dir);
        File out = new File(dir, "out");
        out.mkdir();
        File settings = new File(dir, "settings.xml");
        Files.write(settings.toPath(), ("<settings>\n<jarOrPackage>" + jar + "</jarOrPackage>\n<classPath>" + jar
                + "</classPath>\n<properties/>\n<generatorSettings><e><v>class " + Shape.class.getName()
                + "</v><v>Figure</v></e></generatorSettings>\n</settings>\n").getBytes());
        String[] run = com.lantelio.ForkedJvm.run(out, Main.class.getName(), settings.getPath());
        assertEquals("0", run[0], run[1]);
        // the IDL, the registration file, and a wrapper for each of the three classes
        assertEquals(5, out.list().length);
        String text = allOutput(out);
        assertTrue(text.contains(Shape.class.getName()));
        assertTrue(text.contains(Drawable.class.getName()));
        assertTrue(text.contains(ShapeListener.class.getName()));
        assertTrue(text.contains("Figure"));
        assertTrue(text.contains(Integer.toHexString(ComWrapperGenerator.fieldIdBase + 1)));
        assertTrue(text.contains(Integer.toHexString(ComWrapperGenerator.interfaceIdBase + 1)));
    }

    @Test
    void printsTheHelpForTwoArguments() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            Main.main(new String[] {"a", "b"});
        } finally {
            System.setOut(stdout);
        }
        assertEquals(Messages.translate(Messages.MAIN_HELP_MESSAGE, com.lantelio.jintegra.Version.getVersion())
                + System.lineSeparator(), bytes.toString());
    }

    @Test
    void settingsProblemsStopWithTheirMessage() throws Exception {
        File empty = new File(dir, "empty.xml");
        Files.write(empty.toPath(), "<settings><jarOrPackage> </jarOrPackage></settings>".getBytes());
        // each prints its one (blank) message and stops, generating nothing
        String[] run = com.lantelio.ForkedJvm.run(dir, Main.class.getName(), empty.getPath());
        assertEquals("0", run[0]);
        assertEquals(System.lineSeparator(), run[1]);
        run = com.lantelio.ForkedJvm.run(dir, Main.class.getName(), "missing.xml");
        assertEquals("0", run[0]);
        assertEquals(System.lineSeparator(), run[1]);
        assertEquals(1, dir.list().length);
    }

    @Test
    void aListOfClassesGeneratesThoseAndWhatTheyUse() throws Exception {
        ComWrapperGenerator.setNameOverrides(new Hashtable());
        Main.writeTypeLibrary(dir.getPath(), Shape.class.getName(), "lib", null, new Hashtable());
        // Shape uses Drawable; the listener is not named and not used
        assertEquals(2, Main.classesAnalyzed.size());
        assertEquals(4, dir.list().length);
        assertFalse(allOutput(dir).contains(ShapeListener.class.getName()));
        // Shape's wrapper uses the DISPIDs the IDL gives its two fields: one per field, for get and put
        String wrapper = new String(Files.readAllBytes(new File(dir,
                ComWrapperGenerator.formatGuid(((ComWrapperGenerator) Main.classesAnalyzed.get(Shape.class)).getIid())).toPath()));
        assertTrue(wrapper.contains(Integer.toHexString(ComWrapperGenerator.fieldIdBase + 2)));
        assertFalse(wrapper.contains(Integer.toHexString(ComWrapperGenerator.fieldIdBase + 3)));
    }

    @Test
    void settingsTextKeepsAnEscapedLessThan() throws Exception {
        XmlElement root = new XmlElement(new java.io.PushbackReader(new java.io.StringReader("<s><v>a&;b</v></s>"), 2));
        assertEquals(1, root.children.size());
        assertEquals("a<b", ((XmlElement) root.children.elementAt(0)).text);
    }

    @Test
    void guidsBecomeIdentifiersAndStayAcrossRuns() throws Exception {
        Uuid uuid = new Uuid("01234567-89ab-cdef-0123-456789abcdef");
        assertEquals("01234567_89ab_cdef_0123_456789abcdef", ComWrapperGenerator.formatGuid(uuid));
        ComWrapperGenerator.setNameOverrides(new Hashtable());
        Hashtable iids = new Hashtable();
        Main.buildClassMap(Drawable.class.getName(), null, "lib", iids);
        Uuid first = ((ComWrapperGenerator) Main.classesAnalyzed.get(Drawable.class)).getIid();
        Main.buildClassMap(Drawable.class.getName(), null, "lib", iids);
        assertEquals(first, ((ComWrapperGenerator) Main.classesAnalyzed.get(Drawable.class)).getIid());
    }

    @Test
    void nameOverridesRenameAndExclude() throws Exception {
        Hashtable names = new Hashtable();
        names.put(Drawable.class.getMethod("name") + "", "");
        names.put("draw", "Paint");
        names.put(ShapeListener.class + "", "");
        ComWrapperGenerator.setNameOverrides(names);
        Main.buildClassMap(Drawable.class.getName() + " " + ShapeListener.class.getName(), null, "lib", new Hashtable());
        ComWrapperGenerator drawable = (ComWrapperGenerator) Main.classesAnalyzed.get(Drawable.class);
        assertEquals(1, drawable.getMethods().size());
        assertEquals("Paint", ComWrapperGenerator.resolveMemberName((java.lang.reflect.Member) drawable.getMethods().get(0)));
        assertTrue(ComWrapperGenerator.isExcludedType(ShapeListener.class));
    }

    @Test
    void interfaceMethodsAndFieldsGetTheirDispidRanges() throws Exception {
        ComWrapperGenerator.setNameOverrides(new Hashtable());
        Main.buildClassMap(Drawable.class.getName(), null, "lib", new Hashtable());
        java.lang.reflect.Method draw = Drawable.class.getMethod("draw", new Class[] {int.class, int.class});
        ComWrapperGenerator.nextInterfaceOffset = 1;
        assertEquals(ComWrapperGenerator.interfaceIdBase + 1, ComWrapperGenerator.getMethodId(draw));
        int id = ComWrapperGenerator.getMethodId(Object.class.getMethod("hashCode"));
        assertEquals(id, ComWrapperGenerator.getMethodId(Shape.class.getMethod("hashCode")));
        assertTrue(id > ComWrapperGenerator.methodIdBase);
    }
}
