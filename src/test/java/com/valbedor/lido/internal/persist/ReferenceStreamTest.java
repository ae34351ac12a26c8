package com.valbedor.lido.internal.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;

import org.junit.Test;

import com.valbedor.lido.BehindLicence;
import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.testmodel.Person;

/** An object graph written with persistent objects as their ids, read back through another manager. */
public class ReferenceStreamTest {

    @Test
    public void graphRoundTripThroughAnotherManager() throws Exception {
        PersistenceManagerFactory pmf = BehindLicence.factory(BehindLicence.hsqldb("streams"));
        BehindLicence.createSchema(pmf);
        PersistenceManager pm = BehindLicence.manager(pmf);
        pm.currentTransaction().begin();
        Person ann = new Person("Ann", 33);
        pm.makePersistent(ann);
        pm.currentTransaction().commit();
        Object oid = pm.getObjectId(ann);

        List graph = new ArrayList();
        graph.add("label");
        graph.add(ann);
        graph.add(new Person("Transient", 1));
        graph.add(ann);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ReferenceOutputStream out = new ReferenceOutputStream(bytes, pm);
        out.writeObject(graph);
        out.close();
        assertEquals(Arrays.asList(new Object[] {oid, null}), out.getSavedIds());

        PersistenceManager other = BehindLicence.manager(pmf);
        other.currentTransaction().begin();
        ReferenceInputStream in = new ReferenceInputStream(new ByteArrayInputStream(bytes.toByteArray()), other);
        List back = (List) in.readObject();
        assertEquals(Arrays.asList(new Object[] {oid}), in.getResolvedIds());
        assertEquals("label", back.get(0));
        Person read = (Person) back.get(1);
        assertNotSame(ann, read);
        assertSame(other, JDOHelper.getPersistenceManager(read));
        assertSame(read, back.get(3));
        assertEquals("Ann", read.getName());
        assertEquals(33, read.getAge());
        assertNull(back.get(2));
        other.currentTransaction().commit();
    }
}
