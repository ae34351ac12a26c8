package com.valbedor.lido.metadata.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import javax.jdo.JDOFatalUserException;

import org.junit.Test;

import com.valbedor.lido.internal.MetadataConfig;
import com.valbedor.lido.metadata.ClassMetadata;
import com.valbedor.lido.metadata.CollectionMetadata;
import com.valbedor.lido.metadata.ExtensionMetadata;
import com.valbedor.lido.metadata.FieldMetadata;
import com.valbedor.lido.metadata.MapMetadata;
import com.valbedor.lido.metadata.PackageMetadata;
import com.valbedor.lido.metadata.PackageMetadata2;
import com.valbedor.lido.xml.MetadataParser;

public class ClassMetadataLoaderTest {

    static PackageMetadata2 read(String file) {
        MetadataConfig config = new MetadataConfig();
        config.setMetadataFile(file);
        return new MetadataParser().readMetadata(config);
    }

    @Test
    public void resolvesEnhancedClassesAndTheirFields() {
        PackageMetadata2 jdo = read("testmodel.jdo");
        new ClassMetadataLoader().loadClasses(jdo);

        ClassMetadata person = jdo.findEntry("com.valbedor.lido.testmodel.Person");
        ClassMetadata employee = jdo.findEntry("com.valbedor.lido.testmodel.Employee");
        List ordered = jdo.getOrderedEntries();
        assertTrue(ordered.indexOf(person) < ordered.indexOf(employee));

        // every managed field the enhanced class registers, numbered in its order
        assertEquals("[address, age, name, nicknames, scores]", names(person));
        FieldMetadata age = person.findField("age");
        assertEquals("int", age.getTypeName());
        assertEquals(1, age.getFieldNumber());
        assertTrue(age.isDefaultFetchGroup());
        assertEquals("java.lang.String", person.findField("nicknames").getCollection().getTypeName());
        assertNotNull(person.findField("scores").getMapMetadata());
        assertNull(person.findField("address").getCollection());

        // the subclass is linked to its superclass and inherits its fields first
        assertSame(person, employee.getSuperClass());
        assertEquals("[address, age, name, nicknames, scores, salary]", names(employee));
        assertEquals("PERSON", employee.getExtensionValue("valbedor.sql-name", true));
    }

    /** Bare element, key and value types take the package's name, whatever extensions it has. */
    @Test
    public void bareTypesAreQualifiedWithThePackageName() {
        PackageMetadata pkg = new PackageMetadata("com.example");
        pkg.addExtension(new ExtensionMetadata("valbedor", "sql-name", "X"));
        MapMetadata map = new MapMetadata();
        map.setKeyType("Item");
        map.setValueType("int");
        map.qualifyWith(pkg);
        assertEquals("com.example.Item", map.getKeyType());
        assertEquals("int", map.getValueType());
        CollectionMetadata collection = new CollectionMetadata();
        collection.setTypeName("Item");
        collection.qualifyWith(pkg);
        assertEquals("com.example.Item", collection.getTypeName());
    }

    @Test
    public void aClassThatCannotBeLoadedIsReported() {
        PackageMetadata2 jdo = new PackageMetadata2();
        com.valbedor.lido.metadata.PackageMetadata pkg = new com.valbedor.lido.metadata.PackageMetadata("com.valbedor.lido.testmodel");
        pkg.addClass(new ClassMetadata("Missing", null, ClassMetadata.DATASTORE_IDENTITY, null, null));
        jdo.addClass(pkg);
        try {
            new ClassMetadataLoader().loadClasses(jdo);
            fail();
        } catch (JDOFatalUserException e) {
            assertEquals("There's something wrong in the enhanced classes check enhanced class com.valbedor.lido.testmodel.Missing",
                e.getMessage());
        }
    }

    private static String names(ClassMetadata c) {
        StringBuffer b = new StringBuffer("[");
        for (int i = 0; i < c.getFields().size(); i++) {
            b.append(i == 0 ? "" : ", ").append(((FieldMetadata) c.getFields().get(i)).getFieldName());
        }
        return b.append("]").toString();
    }
}
