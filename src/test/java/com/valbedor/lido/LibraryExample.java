package com.valbedor.lido;

import java.util.Properties;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;

import com.valbedor.lido.testmodel.Person;

/**
 * The library as an application uses it (README): a factory from properties, a manager, one transaction storing a
 * Person of the test model (testmodel.jdo) on HSQLDB in memory. Without a licence, getPersistenceManager refuses.
 */
public class LibraryExample {
    public static void main(String[] args) {
        Properties props = new Properties();
        props.setProperty("javax.jdo.PersistenceManagerFactoryClass", "com.valbedor.lido.PersistenceManagerFactory");
        props.setProperty("javax.jdo.option.ConnectionDriverName", "org.hsqldb.jdbc.JDBCDriver");
        props.setProperty("javax.jdo.option.ConnectionURL", "jdbc:hsqldb:mem:example");
        props.setProperty("javax.jdo.option.ConnectionUserName", "SA");
        props.setProperty("jdo.metadata", "testmodel.jdo");
        PersistenceManagerFactory pmf = JDOHelper.getPersistenceManagerFactory(props);

        PersistenceManager pm = pmf.getPersistenceManager();
        pm.currentTransaction().begin();
        Person ann = new Person("Ann", 33);
        pm.makePersistent(ann);
        pm.currentTransaction().commit();
        System.out.println("stored " + pm.getObjectId(ann));
        pm.close();
    }
}
