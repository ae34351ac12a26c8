package com.valbedor.lido.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.valbedor.lido.internal.MetadataConfig;
import com.valbedor.lido.xml.MetadataParser;

public class MetadataComparerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearProperty() {
        System.clearProperty("jdo.metadata");
    }

    /** Runs the program as `MetadataComparer args...` and returns what it printed. */
    private static String run(String[] args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            MetadataComparer.main(args);
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    /** scomodel.jdo holds an array field. */
    @Test
    public void snapshotOfTheCurrentMetadataIsIdentical() throws IOException {
        for (String model : new String[] {"testmodel.jdo", "scomodel.jdo"}) {
            System.setProperty("jdo.metadata", model);
            String snapshot = new File(tmp.getRoot(), model + ".ser").getPath();

            assertTrue(run(new String[] {"in", snapshot}).contains("Writing file "));
            String out = run(new String[] {"out", snapshot});

            assertTrue(out, out.startsWith("Comparing file " + model + " with "));
            assertTrue(out, out.endsWith("---> Projets identiques" + System.getProperty("line.separator")));
        }
    }

    @Test
    public void addedFieldAndRemovedClassArePrinted() throws IOException {
        File changed = tmp.newFile("changed.jdo");
        FileWriter w = new FileWriter(changed);
        w.write("<jdo><package name=\"com.valbedor.lido.testmodel\">"
            + "<class name=\"Person\"><extension vendor-name=\"valbedor\" key=\"sql-name\" value=\"PERSON\"/>"
            + "<field name=\"name\"/><field name=\"age\"/>"
            + "<field name=\"nicknames\"><collection element-type=\"java.lang.String\"/></field>"
            + "<field name=\"scores\"><map key-type=\"java.lang.String\" value-type=\"java.lang.Integer\"/></field>"
            + "</class>"
            + "<class name=\"Employee\" persistence-capable-superclass=\"com.valbedor.lido.testmodel.Person\"/>"
            + "</package></jdo>");
        w.close();
        String before = snapshot("testmodel.jdo", "before.ser");
        String after = snapshot(changed.getPath(), "after.ser");

        String out = run(new String[] {"out", before, after});

        assertTrue(out, out.matches("(?s)<jdodiff>\\s*<packageupdate name=\"com.valbedor.lido.testmodel\">.*"));
        assertTrue(out, out.matches("(?s).*<classdeletion [^>]*identityType=\"1\" name=\"Address\".*"));
        assertTrue(out, out.matches("(?s).*<classupdate [^>]*name=\"Person\"[^>]*>\\s*<fieldcreation [^>]*name=\"age\".*"));
        assertFalse(out, out.contains("Employee"));

        String lazy = run(new String[] {"out", before, after, "-lazy"});
        assertTrue(lazy, lazy.contains("<classdeletion name=\"Address\"/>"));
    }

    @Test
    public void diffWithSpecialCharactersInValuesIsWellFormedXml() throws Exception {
        File changed = tmp.newFile("quoted.jdo");
        FileWriter w = new FileWriter(changed);
        w.write("<jdo><package name=\"com.valbedor.lido.testmodel\"><class name=\"Address\">"
            + "<extension vendor-name=\"valbedor\" key=\"sql-name\" value=\"&quot;a&quot; &amp; &lt;b&gt;\"/>"
            + "</class></package></jdo>");
        w.close();
        String out = run(new String[] {"out", snapshot("testmodel.jdo", "before.ser"),
            snapshot(changed.getPath(), "after.ser")});
        Element e = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(out))).getElementsByTagName("extensioncreation").item(0);
        assertEquals("\"a\" & <b>", e.getAttribute("value"));
    }

    @Test
    public void schemaDefinePrintsItsBannerAndMetadataFile() {
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            MetadataComparer.runDefine(new String[] {"-schema", "shop.sql", "-metadata", "shop.jdo"});
        } finally {
            System.setErr(err);
        }
        assertTrue(buf.toString(), buf.toString().startsWith("LiDO Schema Define"));
        assertTrue(buf.toString(), buf.toString().contains("Using shop.jdo"));
    }

    /** Writes the snapshot of a metadata file as read by the parser. */
    private String snapshot(String metadata, String name) {
        MetadataConfig config = new MetadataConfig();
        config.setMetadataFile(metadata);
        File f = new File(tmp.getRoot(), name);
        new MetadataComparer().write(f, new MetadataParser().readMetadata(config));
        return f.getPath();
    }
}
