/*
 * Tests MetadataParser through the read helper. The bundled testmodel.jdo must yield one package
 * whose Person, Employee and Address entries carry the expected identity, extension, collection
 * and map data. Broken or absent metadata must surface as JDOFatalUserException with an exact
 * message.
 */
package com.valbedor.lido.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import javax.jdo.JDOFatalUserException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valbedor.lido.internal.MetadataConfig;
import com.valbedor.lido.metadata.ClassMetadata;
import com.valbedor.lido.metadata.FieldMetadata;
import com.valbedor.lido.metadata.PackageMetadata;
import com.valbedor.lido.metadata.PackageMetadata2;

public class MetadataParserTest {

    /**
     * Gives each test a fresh folder for the files created by write.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The file may be a resource name such as testmodel.jdo or a filesystem path returned by
     * write; the tests expect both to be read.
     */
    static PackageMetadata2 read(String file) {
        MetadataConfig config = new MetadataConfig();
        config.setMetadataFile(file);
        return new MetadataParser().readMetadata(config);
    }

    @Test
    public void parsesPackagesClassesFieldsAndExtensions() {
        PackageMetadata2 jdo = read("testmodel.jdo");

        Iterator packages = jdo.classIterator();
        // The iterator yields package entries, and exactly one is expected.
        PackageMetadata pkg = (PackageMetadata) packages.next();
        assertFalse(packages.hasNext());
        assertEquals("com.valbedor.lido.testmodel", pkg.getName());

        ClassMetadata person = pkg.findClass("Person");
        assertEquals("com.valbedor.lido.testmodel.Person", person.getQualifiedName());
        assertTrue(person.isDatastoreIdentity());
        assertEquals("PERSON", person.getExtensionValue("valbedor.sql-name", false));
        assertEquals(3, person.getFields().size());

        FieldMetadata nicknames = person.findField("nicknames");
        assertTrue(nicknames.hasCollection());
        assertEquals("java.lang.String", nicknames.getCollection().getTypeName());

        FieldMetadata scores = person.findField("scores");
        assertTrue(scores.hasMap());
        assertEquals("java.lang.String", scores.getMapMetadata().getKeyType());
        assertEquals("java.lang.Integer", scores.getMapMetadata().getValueType());
        assertFalse(person.findField("name").hasCollection());

        // the persistence-capable superclass lands in the identity-class slot
        ClassMetadata employee = pkg.findClass("Employee");
        assertEquals("com.valbedor.lido.testmodel.Person", employee.getIdentityClassName());
        // Address's slot holds the four-character text "null", not a null reference.
        assertEquals("null", pkg.findClass("Address").getIdentityClassName());
        assertEquals(3, jdo.getOrderedEntries().size());
        // Looking the class up by qualified name must give an entry equal to the one reached
        // through the package.
        assertEquals(person, jdo.findEntry("com.valbedor.lido.testmodel.Person"));
    }

    @Test
    public void malformedOrMissingMetadataIsAJdoUserError() throws IOException {
        // The class element is never closed, so the XML is not well-formed.
        assertUserError(write("bad-xml.jdo", "<jdo><package name=\"p\"><class name=\"A\"></package></jdo>"),
            "Error during metadata analysis");
        // Well-formed XML, but with a klass element in place of class; it must fail with the same
        // message.
        assertUserError(write("bad-element.jdo", "<jdo><package name=\"p\"><klass name=\"A\"/></package></jdo>"),
            "Error during metadata analysis");
        // A name that is neither a written file nor a resource; the message must name it.
        assertUserError("no-such-metadata.jdo", "Can't locate no-such-metadata.jdo");
    }

    private String write(String name, String xml) throws IOException {
        // Creates the file in the temporary folder and returns its path for read.
        File f = tmp.newFile(name);
        FileWriter w = new FileWriter(f);
        w.write(xml);
        w.close();
        return f.getPath();
    }

    private static void assertUserError(String file, String message) {
        // fail throws AssertionError, which the catch below does not take, so a missing error
        // fails the test.
        try {
            read(file);
            fail("no error for " + file);
        } catch (JDOFatalUserException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
