/*
 * Checks that Launcher reads bootstrap.properties from its class path and starts a named class out
 * of a jar. Before each test, Hello and Greeting are compiled into app.jar; each test then writes
 * the properties and runs Launcher.main in a separate class loader with System.out captured.
 * Hello's constructor stores itself in a system property, which proves the class was instantiated
 * and shows its loader; the property is removed after each test.
 */
package com.valbedor.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherTest {

    private static final String STARTED = "launcher.test.started";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File archive;

    /** Builds app.jar holding the class Hello and the class Greeting it uses, which are on no class path. */
    @Before
    public void buildArchive() throws Exception {
        File src = tmp.newFolder("src");
        File source = new File(src, "Hello.java");
        // Hello's constructor creates a Greeting, so starting Hello also needs the second class in
        // the jar.
        Files.write(source.toPath(), ("public class Hello { public Hello() { new Greeting();"
                + " System.getProperties().put(\"" + STARTED + "\", this); } } class Greeting {}").getBytes());
        // Needs a JDK compiler; run returns 0 on success, and diagnostics go to the default
        // streams.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "--release", "8", "-d", src.getPath(), source.getPath()));
        archive = new File(tmp.getRoot(), "app.jar");
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(archive));
        // Both classes sit at the jar root, with no manifest.
        for (String name : new String[] {"Hello.class", "Greeting.class"}) {
            jar.putNextEntry(new ZipEntry(name));
            jar.write(Files.readAllBytes(new File(src, name).toPath()));
        }
        jar.close();
    }

    @After
    public void clear() {
        System.getProperties().remove(STARTED);
    }

    /**
     * Runs Launcher.main with bootstrap.properties and app.jar as classpath resources: the Launcher
     * is loaded by a class loader over the project's classes and the temporary folder.
     */
    private String launch(String bootstrap) throws Exception {
        FileWriter writer = new FileWriter(new File(tmp.getRoot(), "bootstrap.properties"));
        writer.write(bootstrap);
        writer.close();
        // The directory or jar that holds the compiled Launcher.
        URL classes = Launcher.class.getProtectionDomain().getCodeSource().getLocation();
        // The parent is the system loader's parent, so Launcher and LauncherClassLoader come from
        // these URLs rather than the test's class path, and bootstrap.properties is found in the
        // temporary root.
        URLClassLoader loader = new URLClassLoader(new URL[] {tmp.getRoot().toURI().toURL(), classes},
                ClassLoader.getSystemClassLoader().getParent());
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on; the original stream is restored in finally even when main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            // The cast passes the empty array as the single String[] argument instead of spreading
            // it as the varargs list.
            loader.loadClass(Launcher.class.getName()).getMethod("main", String[].class)
                    .invoke(null, (Object) new String[0]);
        } finally {
            System.setOut(out);
            loader.close();
        }
        return buf.toString();
    }

    @Test
    public void startsClassFromLibraryArchive() throws Exception {
        // Backslashes of a Windows path become slashes before the path is written into the
        // properties text.
        launch("StartupClass=Hello\nLibraries=" + archive.getPath().replace('\\', '/') + "\n");
        Object started = System.getProperties().get(STARTED);
        assertNotNull("Hello was not instantiated", started);
        ClassLoader loader = started.getClass().getClassLoader();
        // Compared by name, because the LauncherClassLoader from the separate loader is a
        // different Class from the one the test sees.
        assertEquals(LauncherClassLoader.class.getName(), loader.getClass().getName());
        URL resource = loader.getResource("Hello.class");
        // The jar protocol shows Hello.class was found inside app.jar.
        assertEquals("jar", resource.getProtocol());
    }

    @Test
    public void skipsMissingInternalLibrary() throws Exception {
        // app.jar is found as a resource in the temporary root, while missing.jar is not; Hello
        // must still start.
        String out = launch("StartupClass=Hello\nInternalLibraries=missing.jar,app.jar\n");
        // The captured output doubles as the failure message.
        assertTrue(out, out.contains("Internal resource not found"));
        assertNotNull("Hello was not instantiated", System.getProperties().get(STARTED));
    }
}
