/*
 * Runs JDOQL queries on a licensed HSQLDB factory holding five Persons stored once: Anna 31 in
 * Lyon, Alan 29 in Paris, Bob 40 in Lyon with nicknames Bobby and Rob, Zoe 20 with no address, and
 * Amy 35, an Employee in Paris. Each test gets its own manager and open transaction from begin.
 * end rolls the transaction back, so instances made or changed inside a test are not committed.
 * names keeps query order, holderNames sorts, and list splits the comma-separated expectations.
 * One test opens a second factory over Holder and Part metadata.
 */
package com.valbedor.lido.ds.jdbc.query2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.valbedor.lido.BehindLicence;
import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.scomodel.Holder;
import com.valbedor.lido.scomodel.Part;
import com.valbedor.lido.testmodel.Address;
import com.valbedor.lido.testmodel.Employee;
import com.valbedor.lido.testmodel.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jdo.JDOFatalUserException;
import javax.jdo.JDOUserException;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JDOQL queries as an application runs them, behind the licence on HSQLDB: the filter is
 * compiled by the query classes, turned into SQL by the JDBC query classes, and the instances come
 * back from the database in the requested order.
 */
public class JdoqlQueryTest {

    /**
     * The factory is shared by all tests; pm is replaced before each test by begin.
     */
    private static PersistenceManagerFactory pmf;
    private PersistenceManager pm;

    @BeforeClass
    public static void storePeople() throws Exception {
        pmf = BehindLicence.factory(BehindLicence.hsqldb("jdoqlQueryTest"));
        BehindLicence.createSchema(pmf);
        PersistenceManager pm = BehindLicence.manager(pmf);
        pm.currentTransaction().begin();
        pm.makePersistent(person(new Person("Anna", 31), "Lyon"));
        pm.makePersistent(person(new Person("Alan", 29), "Paris"));
        Person bob = person(new Person("Bob", 40), "Lyon");
        bob.setNicknames(new ArrayList(Arrays.asList(new String[] { "Bobby", "Rob" })));
        pm.makePersistent(bob);
        pm.makePersistent(new Person("Zoe", 20));
        pm.makePersistent(person(new Employee("Amy", 35, 1000.0), "Paris"));
        pm.currentTransaction().commit();
        pm.close();
    }

    /**
     * Sets a Main Street address in the given city and returns the same Person, so it can be
     * passed straight to makePersistent.
     */
    private static Person person(Person p, String city) {
        p.setAddress(new Address("Main Street", city));
        return p;
    }

    @Before
    public void begin() {
        pm = BehindLicence.manager(pmf);
        pm.currentTransaction().begin();
    }

    @After
    public void end() {
        // Rollback is only attempted on a transaction that is still active.
        if (pm.currentTransaction().isActive()) {
            pm.currentTransaction().rollback();
        }
        pm.close();
    }

    /**
     * Keeps the result's iteration order, so tests that set an ordering check it. Every element
     * must be a Person.
     */
    private static List names(Object result) {
        List names = new ArrayList();
        for (Iterator i = ((Collection) result).iterator(); i.hasNext();) {
            names.add(((Person) i.next()).getName());
        }
        return names;
    }

    /**
     * Splits on commas without trimming, so expectations are written without spaces.
     */
    private static List list(String names) {
        return Arrays.asList(names.split(","));
    }

    @Test
    public void filterWithParametersAndOrderingRunsAgainstTheDatabase() {
        // With min 25 and prefix "A", Anna 31, Alan 29 and Amy 35 pass, while Bob and Zoe fail the
        // prefix. Sorting by age descending gives Amy, Anna, Alan.
        Query query = pm.newQuery(Person.class, "age > min && name.startsWith(prefix)");
        query.declareParameters("int min, String prefix");
        query.setOrdering("age descending");
        // Amy is an Employee, stored in the subclass table
        assertEquals(list("Amy,Anna,Alan"), names(query.execute(Integer.valueOf(25), "A")));
    }

    @Test
    public void candidateCollectionIsFilteredInMemory() {
        // The candidates are every stored Person except Anna. age > 25 then drops Zoe, and name
        // order gives Alan, Amy, Bob.
        Collection all = (Collection) pm.newQuery(Person.class).execute();
        List candidates = new ArrayList();
        for (Iterator i = all.iterator(); i.hasNext();) {
            Person p = (Person) i.next();
            if (!p.getName().equals("Anna")) {
                candidates.add(p);
            }
        }
        Query query = pm.newQuery(Person.class, "age > 25");
        query.setCandidates(candidates);
        query.setOrdering("name ascending");
        assertEquals(list("Alan,Amy,Bob"), names(query.execute()));
    }

    @Test
    public void candidateCollectionWithoutFilterGivesEveryCandidate() {
        // Without a filter every candidate is returned, here all five Persons in name order.
        Query query = pm.newQuery(Person.class);
        query.setCandidates((Collection) pm.newQuery(Person.class).execute());
        query.setOrdering("name ascending");
        assertEquals(list("Alan,Amy,Anna,Bob,Zoe"), names(query.execute()));
    }

    @Test
    public void aCompiledQueryIsCopiedWithItsClassFilterParametersAndOrdering() {
        Query query = pm.newQuery(Person.class, "age > min");
        query.declareParameters("int min");
        query.setOrdering("name ascending");
        // The copy made by newQuery(query) must carry the class, filter, parameter declaration and
        // ordering. With min 30, Anna 31, Bob 40 and Amy 35 qualify, in name order Amy, Anna, Bob.
        query.compile();
        assertEquals(list("Amy,Anna,Bob"), names(pm.newQuery(query).execute(Integer.valueOf(30))));
    }

    @Test
    public void collectionVariablesOfStoredCandidatesAreEvaluatedInMemory() {
        // the collection field is loaded for the evaluator; a negated condition on the variable
        // holds for an element that fails it
        Collection all = (Collection) pm.newQuery(Person.class).execute();
        // Only Bob has nicknames. The second filter holds because Bobby is not Rob, and the third
        // needs no variable.
        String[] filters = { "nicknames.contains(n) && n == \"Bobby\"", "nicknames.contains(n) && !(n == \"Rob\")",
            "!nicknames.isEmpty()" };
        for (int i = 0; i < filters.length; i++) {
            Query query = pm.newQuery(Person.class, filters[i]);
            // The third filter declares no variables, so null is passed for it.
            query.declareVariables(i < 2 ? "String n" : null);
            query.setCandidates(all);
            assertEquals(filters[i], list("Bob"), names(query.execute()));
        }
    }

    @Test
    public void illTypedOrMalformedFilterIsAUserError() {
        // The messages are compared word for word. "name > 5" compares a String with a number and
        // fails as a JDOFatalUserException; "age >" lacks an operand and fails as a
        // JDOUserException.
        try {
            pm.newQuery(Person.class, "name > 5").execute();
            fail();
        } catch (JDOFatalUserException e) {
            assertEquals("LiDOQUERY_ERR: Invalid operand types for the operator.", e.getMessage());
        }
        try {
            pm.newQuery(Person.class, "age >").execute();
            fail();
        } catch (JDOUserException e) {
            assertEquals("Syntax error during query analysis (age >)", e.getMessage());
        }
    }

    @Test
    public void referencesAreJoinedOrComparedByTheirKey() {
        // address.city follows the reference: Anna and Bob live in Lyon. address == null matches
        // only Zoe, the one Person stored without an address.
        Query query = pm.newQuery(Person.class, "address.city == city");
        query.declareParameters("String city");
        query.setOrdering("name ascending");
        assertEquals(list("Anna,Bob"), names(query.execute("Lyon")));
        assertEquals(list("Zoe"), names(pm.newQuery(Person.class, "address == null").execute()));

        Address annas = ((Person) ((Collection) pm.newQuery(Person.class, "name == \"Anna\"").execute()).iterator()
            .next()).getAddress();
        query = pm.newQuery(Person.class, "address == a");
        // The import lets the parameter declaration name Address without its package. Passing
        // Anna's loaded Address matches Anna only.
        query.declareImports("import com.valbedor.lido.testmodel.Address");
        query.declareParameters("Address a");
        assertEquals(list("Anna"), names(query.execute(annas)));
    }

    @Test
    public void logicalOperatorsInSql() {
        // Only Alan ends in "n"; Bob 40 and Amy 35 satisfy not age < 35. In name order that gives
        // Alan, Amy, Bob.
        Query query = pm.newQuery(Person.class, "name.endsWith(\"n\") || !(age < 35)");
        query.setOrdering("name ascending");
        assertEquals(list("Alan,Amy,Bob"), names(query.execute()));
        // & binds tighter than |, so this reads as "30 to 35, or named Zoe": Anna 31, Amy 35 and
        // Zoe.
        query = pm.newQuery(Person.class, "age >= 30 & age <= 35 | name == \"Zoe\"");
        query.setOrdering("name ascending");
        assertEquals(list("Amy,Anna,Zoe"), names(query.execute()));
    }

    @Test
    public void parametersAreBoundByPositionNameOrArray() {
        // Ages 25 to 39, excluding Zoe, leave Alan 29, Anna 31 and Amy 35. Bob 40 is out. They
        // come back in ascending age.
        Query query = pm.newQuery(Person.class, "age >= low && age <= high && name != other");
        query.declareParameters("int low, int high, String other");
        query.setOrdering("age ascending");
        List expected = list("Alan,Anna,Amy");
        assertEquals(expected, names(query.execute(Integer.valueOf(25), Integer.valueOf(39), "Zoe")));
        // A map binds by parameter name, so the order of the puts does not matter.
        Map values = new HashMap();
        values.put("high", Integer.valueOf(39));
        values.put("other", "Zoe");
        values.put("low", Integer.valueOf(25));
        assertEquals(expected, names(query.executeWithMap(values)));
        assertEquals(expected, names(query.executeWithArray(new Object[] { Integer.valueOf(25), Integer.valueOf(39), "Zoe" })));
        try {
            // One value for three declared parameters must fail with a message giving both counts.
            query.execute(Integer.valueOf(25));
            fail();
        } catch (JDOFatalUserException e) {
            assertEquals("The query declares 3 parameter(s) but 1 value(s) were given.", e.getMessage());
        }
    }

    @Test
    public void dirtyInstancesAreEvaluatedInMemoryUnlessTheCacheIsIgnored() {
        // Zoe is changed to 70 and Max 80 is made persistent in this transaction only. When the
        // cache is considered, both match age > 60. When it is ignored, the query sees neither
        // change, so the result is empty.
        Person zoe = (Person) ((Collection) pm.newQuery(Person.class, "name == \"Zoe\"").execute()).iterator().next();
        zoe.setAge(70);
        pm.makePersistent(new Person("Max", 80));
        Query query = pm.newQuery(Person.class, "age > 60");
        query.setOrdering("name ascending");
        query.setIgnoreCache(false);
        assertEquals(list("Max,Zoe"), names(query.execute()));
        query.setIgnoreCache(true);
        assertEquals(new ArrayList(), names(query.execute()));
    }

    @Test
    public void aNullValueOrdersBeforeTheOthers() {
        // With the cache considered, age > 35 gives Bob 40 and the unnamed Person 50; Amy at
        // exactly 35 is excluded. Name descending puts Bob first and the null name last.
        pm.makePersistent(new Person(null, 50));
        Query query = pm.newQuery(Person.class, "age > 35");
        query.setIgnoreCache(false);
        query.setOrdering("name descending");
        assertEquals(Arrays.asList(new String[] { "Bob", null }), names(query.execute()));
    }

    @Test
    public void collectionVariablesAndIsEmptyBecomeJoinsAndCounts() throws Exception {
        // A separate database and the Holder and Part metadata keep these rows apart from the
        // Person store. Holder one has parts a and b and owns c, two has part d, and three has
        // nothing.
        Properties props = BehindLicence.hsqldb("jdoqlCollectionTest");
        props.setProperty("jdo.metadata", "scomodel.jdo");
        PersistenceManagerFactory holders = BehindLicence.factory(props);
        BehindLicence.createSchema(holders);
        PersistenceManager hpm = BehindLicence.manager(holders);
        hpm.currentTransaction().begin();
        hpm.makePersistent(holder("one", new Part[] { new Part("a"), new Part("b") }, new Part("c")));
        hpm.makePersistent(holder("two", new Part[] { new Part("d") }, null));
        hpm.makePersistent(holder("three", new Part[0], null));
        hpm.currentTransaction().commit();
        hpm.currentTransaction().begin();
        // parts: a join table; owned: the owner's key in the element table
        assertEquals(list("one"), holderNames(hpm, "parts.contains(p) && p.name == \"b\"", "Part p"));
        assertEquals(list("one"), holderNames(hpm, "owned.contains(p) && p.name.startsWith(\"c\")", "Part p"));
        // Only three has an empty parts list. two and three own nothing, and they sort as three,
        // two.
        assertEquals(list("three"), holderNames(hpm, "parts.isEmpty()", null));
        assertEquals(list("three,two"), holderNames(hpm, "owned.isEmpty()", null));
        // partSet: a Set in a join table
        assertEquals(list("one,two"), holderNames(hpm, "partSet.contains(p) && p.name != \"a\"", "Part p"));
        assertEquals(list("three"), holderNames(hpm, "partSet.isEmpty()", null));
        // This manager is not the one end closes, so it is rolled back and closed here.
        hpm.currentTransaction().rollback();
        hpm.close();
    }

    /**
     * The holder's name is stored as the name of its part field. parts and partSet hold the same
     * Part objects, and an owned Part gets its owner set before it is added.
     */
    private static Holder holder(String name, Part[] parts, Part owned) {
        Holder holder = new Holder();
        holder.setPart(new Part(name));
        holder.setParts(new ArrayList(Arrays.asList(parts)));
        holder.setPartSet(new HashSet(Arrays.asList(parts)));
        if (owned != null) {
            owned.setOwner(holder);
            holder.setOwned(new HashSet(Arrays.asList(new Part[] { owned })));
        }
        return holder;
    }

    /**
     * No ordering is set on these queries, so names are sorted before they are compared.
     */
    private static List holderNames(PersistenceManager hpm, String filter, String variables) {
        Query query = hpm.newQuery(Holder.class, filter);
        query.declareImports("import com.valbedor.lido.scomodel.Part");
        query.declareVariables(variables);
        List names = new ArrayList();
        for (Iterator i = ((Collection) query.execute()).iterator(); i.hasNext();) {
            names.add(((Holder) i.next()).getPart().getName());
        }
        Collections.sort(names);
        return names;
    }
}
