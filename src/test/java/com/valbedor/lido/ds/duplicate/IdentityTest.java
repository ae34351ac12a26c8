package com.valbedor.lido.ds.duplicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.jdo.PersistenceManager;

import org.junit.Test;

import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.scomodel.Item;
import com.valbedor.lido.scomodel.ItemKey;
import com.valbedor.lido.scomodel.Part;
import com.valbedor.lido.scomodel.ScoModel;

/**
 * Behind the licence: datastore identity with ids from the high/low OID table, and application
 * identity with the user key class ItemKey (getObjectId, newObjectIdInstance from a string,
 * getObjectById).
 */
public class IdentityTest {

    @Test
    public void datastoreAndApplicationIdentity() throws Exception {
        PersistenceManagerFactory pmf = ScoModel.factory(ScoModel.hsqldb("identity"));
        PersistenceManager pm = ScoModel.begin(pmf);
        Part part = new Part("p");
        Item item = new Item(7, "seven");
        pm.makePersistent(part);
        pm.makePersistent(item);
        pm.currentTransaction().commit();
        Object partId = pm.getObjectId(part);
        Object itemId = pm.getObjectId(item);
        // the first id of the first block reserved in LIDOIDMAX
        assertEquals(new Long(1), partId);
        assertEquals(new ItemKey("7"), itemId);

        pm = ScoModel.begin(pmf);
        assertEquals("p", ((Part) pm.getObjectById(partId, true)).getName());
        Object key = pm.newObjectIdInstance(Item.class, "7");
        assertTrue(key instanceof ItemKey);
        Item loaded = (Item) pm.getObjectById(key, true);
        assertEquals(7, loaded.getId());
        assertEquals("seven", loaded.getName());
        assertEquals(key, pm.getObjectId(loaded));
        loaded.setName("sept");
        pm.currentTransaction().commit();

        pm = ScoModel.begin(pmf);
        loaded = (Item) pm.getObjectById(new ItemKey("7"), true);
        assertEquals("sept", loaded.getName());
        assertSame(loaded, pm.getObjectById(itemId, true));
        pm.currentTransaction().commit();
    }
}
