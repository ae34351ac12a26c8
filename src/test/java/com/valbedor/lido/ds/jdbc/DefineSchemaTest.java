package com.valbedor.lido.ds.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.Test;

import com.valbedor.lido.ds.a.e.mapping.StringField;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.dialect.Dialects;
import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;
import com.valbedor.lido.ds.jdbc.query.JdbcStoreManager;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.internal.ConfigContext;
import com.valbedor.lido.internal.ForwardingConfigContext;
import com.valbedor.lido.internal.MetadataConfig;
import com.valbedor.lido.metadata.PackageMetadata2;
import com.valbedor.lido.metadata.loader.ClassMetadataLoader;
import com.valbedor.lido.xml.MetadataParser;

/**
 * DefineSchema (SQL file and database forms). As a user runs it, it ends in the licence refusal of the dialect that
 * DialectRegistry picks; the other tests begin right behind that check and join the classes as DefineSchema does.
 */
public class DefineSchemaTest {
    private static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";
    private static final String[] TABLES = {"ADDRESS", "EMPLOYEE", "EMPLOYEE_NICKNAMES", "EMPLOYEE_SCORES", "LIDOIDMAX",
            "LIDOIDTABLE", "PERSON", "PERSON_NICKNAMES", "PERSON_SCORES"};

    private AbstractDictionary dialect;

    // ---- run as a user ----

    @Test
    public void bothFormsEndInTheLicenceRefusal() throws Exception {
        File sql = new File(Files.createTempDirectory("defineschema").toFile(), "schema.sql");
        String[][] forms = {
                {"-dv", DRIVER, "-m", "testmodel.jdo", "-sql", sql.getPath(), "-v"},
                {"-dv", DRIVER, "-d", "jdbc:hsqldb:mem:defineschema_user", "-u", "SA", "-m", "testmodel.jdo", "-clear", "-v"},
                // driver, URL, user and metadata file from the bundle defineschema.properties
                {"-properties", "defineschema", "-drop"}};
        for (String[] args : forms) {
            String[] run = run(args);
            assertEquals("1", run[0]);
            assertTrue(run[1], run[1].startsWith("DefineSchema for RDBMS"));
            assertFalse(run[1], run[1].contains("Connecting to database"));
            assertTrue(run[2], run[2].contains("Licence file valbedor.lic should be in your classpath"));
        }
        assertFalse(sql.exists());
    }

    @Test
    public void errorsBeforeTheCheckExitWithTheirMessage() throws Exception {
        String[][] cases = {
                {"usage:"},
                {"error: missing driver parameter information", "-m", "testmodel.jdo", "-dv"},
                {"error: missing database parameter information", "-dv", DRIVER, "-d", "-m", "testmodel.jdo"},
                {"error: missing sql file parameter information", "-dv", DRIVER, "-m", "testmodel.jdo", "-sql"},
                {"error: no driver class name has been given", "-m", "testmodel.jdo", "-sql", "schema.sql"},
                {"error: no database name has been given", "-dv", DRIVER, "-m", "testmodel.jdo"},
                // a driver that dictionary.properties does not name has no dialect
                {"Unable to find dictionary for com.example.Driver", "-dv", "com.example.Driver", "-m", "testmodel.jdo",
                        "-sql", "schema.sql"}};
        for (String[] c : cases) {
            String[] run = run(Arrays.copyOfRange(c, 1, c.length));
            assertEquals(c[0], "1", run[0]);
            assertTrue(run[2], run[2].contains(c[0]));
            assertFalse(run[2], run[2].contains("Licence"));
        }
    }

    // ---- behind the licence check ----

    @Test
    public void sqlFormWritesTheCreateTableStatements() throws Exception {
        TreeSet<String> creates = createTables("testmodel.jdo");
        // key columns NOT NULL, value columns nullable; the OID tables NOT NULL throughout
        assertEquals(new TreeSet<String>(Arrays.asList(
                "CREATE TABLE ADDRESS ( LIDOID BIGINT NOT NULL , CITY VARCHAR(255) NULL , STREET VARCHAR(255) NULL  )",
                "CREATE TABLE EMPLOYEE ( LIDOID BIGINT NOT NULL , ADDRESS BIGINT NULL , AGE INTEGER NULL , NAME VARCHAR(255) NULL , SALARY DOUBLE NULL  )",
                "CREATE TABLE EMPLOYEE_NICKNAMES ( LIDOFK BIGINT NOT NULL , LIDOVALUE VARCHAR(255) NULL , LIDOPOS DOUBLE NULL  )",
                "CREATE TABLE EMPLOYEE_SCORES ( LIDOFK BIGINT NOT NULL , LIDOKEY VARCHAR(255) NULL , LIDOVALUE INTEGER NULL  )",
                "CREATE TABLE PERSON ( LIDOID BIGINT NOT NULL , ADDRESS BIGINT NULL , AGE INTEGER NULL , NAME VARCHAR(255) NULL  )",
                "CREATE TABLE PERSON_NICKNAMES ( LIDOFK BIGINT NOT NULL , LIDOVALUE VARCHAR(255) NULL , LIDOPOS DOUBLE NULL  )",
                "CREATE TABLE PERSON_SCORES ( LIDOFK BIGINT NOT NULL , LIDOKEY VARCHAR(255) NULL , LIDOVALUE INTEGER NULL  )",
                "CREATE TABLE LIDOIDTABLE ( LIDOID BIGINT NOT NULL , LIDOTYPE VARCHAR(255) NOT NULL  )",
                "CREATE TABLE LIDOIDMAX ( LIDOLAST BIGINT NOT NULL  )")), creates);
    }

    @Test
    public void arrayJoinTableHasANotNullOwnerColumn() throws Exception {
        assertTrue(createTables("scomodel.jdo").contains(
                "CREATE TABLE HOLDER_ARRAY ( LIDOFK BIGINT NOT NULL , LIDOVALUE VARCHAR(255) NULL , LIDOPOS DOUBLE NULL  )"));
    }

    /** The CREATE TABLE lines that the SQL form writes for the metadata file. */
    private TreeSet<String> createTables(String metadataFile) throws Exception {
        File sql = File.createTempFile("schema", ".sql");
        sql.deleteOnExit();
        JdbcMappingManager mapping = bind(metadataFile);
        FileOutputStream out = new FileOutputStream(sql);
        runSchemaTask(mapping, new JdbcStoreManager(dialect, false, out), false, false);
        out.close();
        TreeSet<String> creates = new TreeSet<String>();
        for (String line : Files.readAllLines(sql.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("CREATE TABLE"))
                creates.add(line.trim());
        }
        return creates;
    }

    @Test
    public void createThenDropLeavesNoTable() throws Exception {
        String url = "jdbc:hsqldb:mem:defineschema_drop";
        applyToDatabase(url, false, false);
        assertEquals(Arrays.asList(TABLES), tables(url));
        // null field values can be stored
        execute(url, "INSERT INTO PERSON (LIDOID, NAME) VALUES (1, NULL)");
        applyToDatabase(url, false, true);
        assertEquals(new ArrayList<String>(), tables(url));
    }

    @Test
    public void clearRecreatesTheSchemaEmptyAndVerbosePrintsTheStatements() throws Exception {
        String url = "jdbc:hsqldb:mem:defineschema_clear";
        applyToDatabase(url, false, false);
        execute(url, "INSERT INTO PERSON (LIDOID, NAME, AGE) VALUES (1, 'Ann', 30)");
        execute(url, "INSERT INTO LIDOIDTABLE VALUES (1, 'com.valbedor.lido.testmodel.Person')");
        execute(url, "UPDATE LIDOIDMAX SET LIDOLAST = 50");
        PrintStream console = System.out;
        ByteArrayOutputStream verbose = new ByteArrayOutputStream();
        System.setOut(new PrintStream(verbose, true, "UTF-8"));
        try {
            applyToDatabase(url, true, false, true);
        } finally {
            System.setOut(console);
        }
        assertEquals(Arrays.asList(TABLES), tables(url));
        assertEquals("0", value(url, "SELECT COUNT(*) FROM PERSON"));
        assertEquals("0", value(url, "SELECT COUNT(*) FROM LIDOIDTABLE"));
        assertEquals("0", value(url, "SELECT LIDOLAST FROM LIDOIDMAX"));
        String printed = verbose.toString("UTF-8");
        int drop = printed.indexOf("DROP TABLE PERSON");
        assertTrue(printed, drop >= 0 && drop < printed.indexOf("CREATE TABLE PERSON ("));
    }

    @Test
    public void otherCredentialsApplyToOneConnectionOnly() throws Exception {
        String url = "jdbc:hsqldb:mem:defineschema_login";
        execute(url, "CREATE USER BOB PASSWORD 'pw'");
        ConnectionDataSource ds = new ConnectionDataSource(url, "SA", "", null);
        assertEquals("BOB", ds.getConnection("BOB", "pw").getMetaData().getUserName());
        assertEquals("SA", ds.getConnection().getMetaData().getUserName());
    }

    // ---- the dialects, as DialectRegistry builds them ----

    @Test
    public void selectOnANullColumnTestsOnlyIsNull() {
        StringField nullValue = new StringField();
        nullValue.setMapping("A", "a", false);
        for (String key : new String[] {"hypersonicsql", "sqlserver"}) {
            int[] nulls = new int[1];
            assertEquals(key, "SELECT *  FROM T WHERE A IS NULL", Dialects.beforeLicenceCheck(key)
                    .selectQuery("T", null, new FieldMapper[] {nullValue}, nulls, false));
            assertEquals(1, nulls[0]);
        }
        assertEquals("null", nullValue.valueToString(null));
    }

    /** An index on a field of several columns lists each of them. */
    @Test
    public void indexOnAFieldOfSeveralColumnsListsEach() {
        final StringField a = new StringField();
        a.setMapping("A", "a", false);
        final StringField b = new StringField();
        b.setMapping("B", "b", false);
        StringField both = new StringField() {
            {
                mappers = new SimpleFieldMapper[] {a, b};
            }
        };
        assertEquals("CREATE INDEX I ON T ( A, B ) ", Dialects.beforeLicenceCheck("hypersonicsql")
                .createIndexQuery("T", "I", new SimpleFieldMapper[] {both}, false));
    }

    /** Oracle writes CLOB values after the INSERT, so the INSERT names no CLOB column. */
    @Test
    public void oracleInsertLeavesOutClobColumns() {
        AbstractDictionary oracle = Dialects.beforeLicenceCheck("oracle");
        StringField name = new StringField();
        name.setMapping("NAME", "name", false);
        StringField text = new StringField();
        text.setMapping("TEXT", "text", false);
        text.setSize(5000);
        for (StringField f : new StringField[] {name, text}) {
            f.setTypeInfo(oracle);
            f.writeStatement();
        }
        int[] params = new int[1];
        assertEquals("INSERT INTO T (NAME) VALUES( ? )",
                oracle.insertQuery("T", new SimpleFieldMapper[] {name, text}, params));
        assertEquals(1, params[0]);
    }

    /** Quoted on both sides, milliseconds as three digits: 123 ms is .123, not .000123. */
    @Test
    public void timestampLiteralsAreQuotedWithTheirMilliseconds() {
        Date t = new Date(123L);
        String literal = Dialects.beforeLicenceCheck("instantdb").getTimestampFormat().format(t);
        assertTrue(literal, literal.matches("'[^']+'"));
        for (String key : new String[] {"unisys", "db2"}) {
            literal = Dialects.beforeLicenceCheck(key).getTimestampFormat().format(t);
            assertTrue(literal, literal.contains(":00.123'"));
        }
    }

    /** DefineSchema.initialize and applyMetadata, with the dialect as DialectRegistry builds it before its check. */
    private JdbcMappingManager bind(String metadataFile) {
        Properties props = new Properties();
        props.put("javax.jdo.option.connectionDriverName", DRIVER);
        ConfigContext config = ForwardingConfigContext.createContextFromProperties(null, props, null);
        MetadataConfig lidoManager = new MetadataConfig(config);
        lidoManager.setMetadataFile(metadataFile);
        PackageMetadata2 metadata = new MetadataParser().readMetadata(lidoManager);
        new ClassMetadataLoader().loadClasses(metadata);
        dialect = Dialects.beforeLicenceCheck("hypersonicsql");
        JdbcMappingManager manager = new JdbcMappingManager(dialect, null);
        manager.bindMetadata(metadata, config);
        return manager;
    }

    /** DefineSchema.applyToDatabase: the schema task on a connection with auto commit off, then commit. */
    private void applyToDatabase(String url, boolean clear, boolean drop) throws Exception {
        applyToDatabase(url, clear, drop, false);
    }

    private void applyToDatabase(String url, boolean clear, boolean drop, boolean verbose) throws Exception {
        JdbcMappingManager mapping = bind("testmodel.jdo");
        Class.forName(DRIVER);
        Connection conn = new ConnectionDataSource(url, "SA", "", null).getConnection();
        conn.setAutoCommit(false);
        runSchemaTask(mapping, new JdbcStoreManager(dialect, conn, null, verbose), clear, drop);
        conn.commit();
        conn.close();
    }

    /** DefineSchema.runSchemaTask: flush drops, commit creates. */
    private static void runSchemaTask(JdbcMappingManager mapping, JdbcStoreManager store, boolean clear, boolean drop) {
        if (clear || drop)
            store.flush(mapping);
        if (!drop)
            store.commit(mapping);
    }

    private static List<String> tables(String url) throws Exception {
        Connection conn = new ConnectionDataSource(url, "SA", "", null).getConnection();
        List<String> names = new ArrayList<String>();
        ResultSet rs = conn.getMetaData().getTables(null, "PUBLIC", "%", new String[] {"TABLE"});
        while (rs.next())
            names.add(rs.getString("TABLE_NAME"));
        conn.close();
        java.util.Collections.sort(names);
        return names;
    }

    private static void execute(String url, String sql) throws Exception {
        Connection conn = new ConnectionDataSource(url, "SA", "", null).getConnection();
        Statement st = conn.createStatement();
        st.executeUpdate(sql);
        st.close();
        conn.close();
    }

    /** The single value of a query, as text. */
    private static String value(String url, String query) throws Exception {
        Connection conn = new ConnectionDataSource(url, "SA", "", null).getConnection();
        ResultSet rs = conn.createStatement().executeQuery(query);
        rs.next();
        String v = rs.getString(1);
        assertFalse(query, rs.next());
        conn.close();
        return v;
    }

    /** Runs DefineSchema.main in a child JVM: exit status, stdout, stderr. */
    private static String[] run(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), DefineSchema.class.getName()));
        cmd.addAll(Arrays.asList(args));
        File err = File.createTempFile("defineschema", ".err");
        err.deleteOnExit();
        Process p = new ProcessBuilder(cmd).redirectError(err).start();
        p.getOutputStream().close();
        String out = read(p.getInputStream());
        int status = p.waitFor();
        return new String[] {String.valueOf(status), out,
                new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8)};
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;)
            buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }
}
