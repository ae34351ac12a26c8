package com.valbedor.lido.scomodel;

import java.util.Properties;

import javax.jdo.PersistenceManager;

import com.valbedor.lido.BehindLicence;
import com.valbedor.lido.PersistenceManagerFactory;

/** Test helper: a factory behind the licence on an HSQLDB database holding the schema of scomodel.jdo. */
public final class ScoModel {
    private ScoModel() {
    }

    public static Properties hsqldb(String name) {
        Properties props = BehindLicence.hsqldb(name);
        props.setProperty("jdo.metadata", "scomodel.jdo");
        return props;
    }

    public static PersistenceManagerFactory factory(Properties props) throws Exception {
        PersistenceManagerFactory pmf = BehindLicence.factory(props);
        BehindLicence.createSchema(pmf);
        return pmf;
    }

    /** A new manager with its transaction begun. */
    public static PersistenceManager begin(PersistenceManagerFactory pmf) {
        PersistenceManager pm = BehindLicence.manager(pmf);
        pm.currentTransaction().begin();
        return pm;
    }
}
