package com.dorrotor.license;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import com.lantelio.ForkedJvm;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseTest {

    @TempDir
    File dir;

    @Test
    void toolListsNoLicenceAndChangesNothing() throws Exception {
        File jar = new File(dir, "plain.jar");
        JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar));
        jos.putNextEntry(new JarEntry("a.txt"));
        jos.write('x');
        jos.close();
        byte[] before = Files.readAllBytes(jar.toPath());

        String[] noJar = ForkedJvm.run(dir, JintegraLicenseTool.class.getName(), "");
        assertEquals("0", noJar[0]);
        assertEquals(4, noJar[1].split("\n", -1).length - 1);

        String[] plain = ForkedJvm.run(dir, JintegraLicenseTool.class.getName(), "", "plain.jar");
        assertEquals("0", plain[0]);
        assertEquals(2, plain[1].split("plain.jar", -1).length - 1);
        assertArrayEquals(before, Files.readAllBytes(jar.toPath()));
        assertEquals(1, dir.list().length);

        String[] missing = ForkedJvm.run(dir, JintegraLicenseTool.class.getName(), "", "missing.jar");
        assertEquals("0", missing[0]);
        assertEquals(3, missing[1].split("missing.jar", -1).length - 1);
    }

    @Test
    void runtimeCheckRefuses() throws Exception {
        assertNull(LicenseFactory.getLicense(com.lantelio.jintegra.Dispatch.class));
        ReflectiveLicenseCheck check = new ReflectiveLicenseCheck();
        assertThrows(LicenseException.class, () -> check.check(false, new StringBuffer(), new StringBuffer()));
        assertThrows(LicenseException.class, () -> check.check(true, new StringBuffer(), new StringBuffer()));

        // the checker itself, with no licence loaded, ends the JVM instead of passing
        String[] run = ForkedJvm.run(dir, DoCheck.class.getName());
        assertEquals("0", run[0]);
        assertFalse(run[1].contains(DoCheck.PASSED));
    }

    @Test
    void licenceSourcesRefuse() {
        assertThrows(Throwable.class, () -> new JintegraLicenseManager().initialize());
        assertThrows(LicenseException.class, () -> new JintegraConstants().getConstant("", this));
        assertThrows(LicenseException.class, () -> new JintegraProductSpecificLicenseImpl().parseLicense("[00]"));
    }

    @Test
    void parserRefusesBadXmlAndFindsNoProductsInOther() {
        JintegraLicParser parser = new JintegraLicParser();
        assertThrows(LicenseException.class,
                () -> parser.loadLicense(null, new ByteArrayInputStream("<a><b>".getBytes())));
        parser.loadLicense(null, new ByteArrayInputStream("<a><b>x</b><c d='e'/></a>".getBytes()));
        assertNull(Container.getValue(""));
    }
}
