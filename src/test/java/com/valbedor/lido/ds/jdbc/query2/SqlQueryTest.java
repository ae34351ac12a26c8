/*
 * Stores four Persons once in a licensed HSQLDB database: Anna 31, Alan 29, Bob 40, and Amy 35, an
 * Employee. Each test runs SQL through newQuery("sql", ...) and compares the sorted names of the
 * instances it loads. begin opens a transaction before each test, and end always rolls it back.
 */
package com.valbedor.lido.ds.jdbc.query2;

import static org.junit.Assert.assertEquals;

import com.valbedor.lido.BehindLicence;
import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.testmodel.Employee;
import com.valbedor.lido.testmodel.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.Query;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SQL queries, behind the licence on HSQLDB: pm.newQuery("sql", ...) with setClass loads the
 * instances whose ids the SQL yields (JdbcSQLQuery).
 */
public class SqlQueryTest {

    private static PersistenceManagerFactory pmf;
    private PersistenceManager pm;

    @BeforeClass
    public static void storePeople() throws Exception {
        pmf = BehindLicence.factory(BehindLicence.hsqldb("sqlQueryTest"));
        BehindLicence.createSchema(pmf);
        PersistenceManager pm = BehindLicence.manager(pmf);
        pm.currentTransaction().begin();
        pm.makePersistent(new Person("Anna", 31));
        pm.makePersistent(new Person("Alan", 29));
        pm.makePersistent(new Person("Bob", 40));
        pm.makePersistent(new Employee("Amy", 35, 1000.0));
        pm.currentTransaction().commit();
        pm.close();
    }

    @Before
    public void begin() {
        pm = BehindLicence.manager(pmf);
        pm.currentTransaction().begin();
    }

    @After
    public void end() {
        pm.currentTransaction().rollback();
        pm.close();
    }

    /**
     * setClass tells the SQL query which class, with its subclasses, to load from the ids it
     * yields.
     */
    private Query sql(String text) {
        Query query = pm.newQuery("sql", text);
        query.setClass(Person.class);
        return query;
    }

    private static List sortedNames(Object result) {
        List names = new ArrayList();
        for (Iterator i = ((Collection) result).iterator(); i.hasNext();) {
            names.add(((Person) i.next()).getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void whereClauseRunsOnTheTablesOfTheClassAndItsSubclasses() {
        List expected = Arrays.asList(new String[] { "Amy", "Anna", "Bob" });
        // AGE > 30 matches Anna 31, Bob 40 and Amy 35; Amy comes back because the subclass table
        // is searched too.
        assertEquals(expected, sortedNames(sql("where AGE > 30").execute()));
        // load=true reads the rows' fields with the ids
        assertEquals(expected, sortedNames(sql("where AGE > 30").execute("load=true")));
    }

    @Test
    public void selectStatementGivesTheIdsToLoad() {
        // Only Alan and Anna are returned, though Amy's name also starts with A, because this
        // select reads PERSON alone.
        assertEquals(Arrays.asList(new String[] { "Alan", "Anna" }),
            sortedNames(sql("select LIDOID from PERSON where NAME like 'A%'").execute()));
    }

    @Test
    public void aRerunKeepsTheExtentWithoutSubclassesAndDropsTheLoadHint() {
        Query query = pm.newQuery("sql", "where AGE > 30");
        // An extent without subclasses leaves out Amy, so AGE > 30 gives only Anna and Bob.
        query.setCandidates(pm.getExtent(Person.class, false));
        List expected = Arrays.asList(new String[] { "Anna", "Bob" });
        assertEquals(expected, sortedNames(query.execute("load=true")));
        // without the hint only the ids are selected, so they can be grouped
        query.setFilter("where AGE > 30 group by LIDOID");
        // The same query object is run again with a new filter, and it must keep the candidate
        // extent from before.
        assertEquals(expected, sortedNames(query.execute()));
    }
}
