/*
 * Command-line tool that builds the database schema for the persistent classes described in JDO
 * metadata. It either runs the DDL over a JDBC connection or writes it to an SQL file. main hands
 * the arguments to parseArguments, which fills the fields and jdoProperties and then calls
 * initialize. initialize builds the configuration context and reads the metadata; applyMetadata
 * picks the dialect and binds the mapping, then either applyToDatabase or writeSqlFile passes a
 * JdbcStoreManager to runSchemaTask. Errors end either in System.exit(1) directly or in an
 * exception that parseArguments prints before exiting with status 1.
 */
package com.valbedor.lido.ds.jdbc;

import com.valbedor.lido.LidoTool;
import com.valbedor.lido.Version;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.dialect.DialectFactory;
import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;
import com.valbedor.lido.ds.jdbc.query.JdbcStoreManager;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.internal.ConfigContext;
import com.valbedor.lido.internal.MetadataConfig;
import com.valbedor.lido.internal.ForwardingConfigContext;
import com.valbedor.lido.metadata.PackageMetadata2;
import com.valbedor.lido.metadata.loader.ClassMetadataLoader;
import com.valbedor.lido.xml.MetadataParser;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.jdo.JDOFatalDataStoreException;
import javax.jdo.JDOFatalUserException;
import javax.jdo.JDOUserException;

public class DefineSchema implements LidoTool {
  private String databaseUrl = null;
  private String driverName = null;
  /**
   * An empty string means "not given": parseArguments forwards user and password only when they
   * are non-empty, and applyToDatabase keeps these values when the context has none.
   */
  private String password = "";
  private String userName = "";
  private String sqlFileName = "";
  /**
   * These three flags are read by applyMetadata and runSchemaTask. sqlOnly chooses file output
   * over a live database, and clearSchema and dropSchema choose which schema steps run.
   */
  private boolean clearSchema = false;
  private boolean dropSchema = false;
  private boolean sqlOnly = false;
  private String propertiesFile = null;
  private Properties jdoProperties;
  private String metadataFile;
  private boolean verbose = false;
  private MetadataConfig lidoManager;
  private ConfigContext lidoConfig;

  public static void main(String[] arguments) {
    DefineSchema main = new DefineSchema();
    // parseArguments does all the work, including the call to initialize, so main needs nothing
    // more.
    main.parseArguments(arguments);
  }

  private void parseArguments(String[] args) {
    jdoProperties = new Properties();
    // With no arguments at all, the usage text is shown and the process exits with status 1.
    if (args.length < 1) {
      printUsage();
      System.exit(1);
    }
    // check arguments
    for (int i = 0; i < args.length; i++) {
      String value = args[i];
      // Options match case-insensitively. Arguments that do not start with "-" and are not taken
      // as an option's value are ignored, and so are unknown options.
      if (value.startsWith("-")) {
        String command = value.toLowerCase();
        if (command.equals("-h") || command.equals("-help")) {
          printUsage();
          System.exit(1);
        }
        if (command.equals("-driver") || command.equals("-dv")) {
          // A value that is missing or itself begins with "-" counts as absent. For example "-p
          // -x" exits with an error instead of using "-x" as the password.
          if (i == args.length - 1 || args[i + 1].startsWith("-")) {
            System.err.println("error: missing driver parameter information");
            System.exit(1);
          }
          // Advancing i consumes the value, so the next pass of the loop does not read it as an
          // option.
          i++;
          driverName = args[i];
        }
        if (command.equals("-d") || command.equals("-database") || command.equals("-db")) {
          if (i == args.length - 1 || args[i + 1].startsWith("-")) {
            System.err.println("error: missing database parameter information");
            System.exit(1);
          }
          i++;
          databaseUrl = args[i];
        }
        if (command.equals("-metadata") || command.equals("-m")) {
          if (i == args.length - 1 || args[i + 1].startsWith("-")) {
            System.err.println("error: missing metadata parameter information");
            System.exit(1);
          }
          i++;
          metadataFile = args[i];
        }
        if (command.equals("-u") || command.equals("-usr") || command.equals("-user")) {
          if (i == args.length - 1 || args[i + 1].startsWith("-")) {
            System.err.println("error: missing user parameter information");
            System.exit(1);
          }
          i++;
          userName = args[i];
        }
        if (command.equals("-pwd") || command.equals("-p") || command.equals("-password") || command.equals("-pass")) {
          if (i == args.length - 1 || args[i + 1].startsWith("-")) {
            System.err.println("error: missing password parameter information");
            System.exit(1);
          }
          i++;
          password = args[i];
        }
        if (command.equals("-clear") || command.equals("-clearschema") || command.equals("-c")) {
          clearSchema = true;
        }
        if (command.equals("-drop")) {
          dropSchema = true;
        }
        if (command.equals("-sql") || command.equals("-s")) {
          if (i == args.length - 1 || args[i + 1].startsWith("-")) {
            System.err.println("error: missing sql file parameter information");
            System.exit(1);
          }
          // -sql both switches to file output and records the target file.
          sqlOnly = true;
          i++;
          sqlFileName = args[i];
        }
        if (command.equals("-v") || command.equals("-verbose")) {
          verbose = true;
        }
        if (command.equals("-properties") || command.equals("-prop")) {
          if (i == args.length - 1 || args[i + 1].startsWith("-")) {
            System.err.println("error: missing properties parameter information");
            System.exit(1);
          }
          i++;
          propertiesFile = args[i];
        }
      }
    }
    // Command-line values are stored under the lower-case "connection..." keys. applyMetadata
    // checks the capitalised key first and falls back to these.
    if (databaseUrl != null) {
      this.jdoProperties.put("javax.jdo.option.connectionURL", databaseUrl);
    }
    if (driverName != null) {
      this.jdoProperties.put("javax.jdo.option.connectionDriverName", driverName);
    }
    if (!userName.equals("")) {
      this.jdoProperties.put("javax.jdo.option.connectionUserName", userName);
    }
    if (!password.equals("")) {
      this.jdoProperties.put("javax.jdo.option.connectionPassword", password);
    }

    // Any exception from initialize, including the JDO exceptions thrown further down, is printed
    // with its stack trace and ends the process with status 1.
    try {
      System.out.println("DefineSchema for RDBMS ");
      initialize();
    } catch (Exception strEx) {
      System.err.println("Fatal error :");
      strEx.printStackTrace();
      System.exit(1);
    }
  }

  /**
   * The order is required. The properties file name must be in jdoProperties before the resolver
   * is built, and the metadata file and verbose flag must be set before MetadataParser reads
   * through the manager.
   */
  private void initialize() {
    if (this.propertiesFile != null)
      this.jdoProperties.put("lido.config", this.propertiesFile);
    this.lidoConfig = ForwardingConfigContext.createContextFromProperties(null, this.jdoProperties, null);
    this.lidoManager = new MetadataConfig(this.lidoConfig);
    this.lidoManager.setMetadataFile(this.metadataFile);
    this.lidoManager.setVerbose(this.verbose);
    // The metadata is parsed from the configured file, its classes are loaded, and the loaded
    // metadata is then mapped by applyMetadata.
    PackageMetadata2 metadata = new MetadataParser().readMetadata(this.lidoManager);
    new ClassMetadataLoader().loadClasses(metadata);
    applyMetadata(metadata);
  }

  private void applyMetadata(PackageMetadata2 metadata) {
    // The capitalised key wins when the context holds it. Otherwise the lower-case key is used.
    // The field is overwritten with the context value, and with no default, so it becomes null
    // when neither key is present.
    if (this.lidoConfig.containsProperty("javax.jdo.option.ConnectionDriverName"))
      this.driverName = this.lidoConfig.getProperty("javax.jdo.option.ConnectionDriverName", null);
    else
      this.driverName = this.lidoConfig.getProperty("javax.jdo.option.connectionDriverName", null);
    if (this.lidoConfig.containsProperty("javax.jdo.option.ConnectionURL"))
      this.databaseUrl = this.lidoConfig.getProperty("javax.jdo.option.ConnectionURL", null);
    else
      this.databaseUrl = this.lidoConfig.getProperty("javax.jdo.option.connectionURL", null);
    // A driver name is required even in SQL-only mode, because the dialect below is chosen from
    // it.
    if (this.driverName == null) {
      System.err.println("error: no driver class name has been given");
      System.exit(1);
    }
    // A URL is required only when connecting. File output never opens a connection.
    if ((this.databaseUrl == null) && (!this.sqlOnly)) {
      System.err.println("error: no database name has been given");
      System.exit(1);
    }
    AbstractDictionary dictionary = null;
    dictionary = new DialectFactory().getDialect(this.driverName, this.lidoConfig);
    // A null dialect becomes a JDOFatalUserException, which the catch in parseArguments turns into
    // exit status 1.
    if (dictionary == null)
      throw new JDOFatalUserException("Unabled to find dictionary for driver " + this.driverName);
    JdbcMappingManager manager = null;
    // No persistence manager is passed here, unlike JdbcFactory.createSession, because this tool
    // works without a session.
    manager = new JdbcMappingManager(dictionary, null);
    manager.bindMetadata(metadata, this.lidoConfig);
    if (this.sqlOnly)
      writeSqlFile(dictionary, manager);
    else
      applyToDatabase(dictionary, manager);
  }

  private void applyToDatabase(AbstractDictionary dictionary, JdbcMappingManager manager) {
    // Unlike driver and URL, user and password use the current field as the default, so a
    // command-line value, or "", survives when the context has neither key.
    if (this.lidoConfig.containsProperty("javax.jdo.option.ConnectionUserName"))
      this.userName = this.lidoConfig.getProperty("javax.jdo.option.ConnectionUserName", this.userName);
    else
      this.userName = this.lidoConfig.getProperty("javax.jdo.option.connectionUserName", this.userName);
    if (this.lidoConfig.containsProperty("javax.jdo.option.ConnectionPassword"))
      this.password = this.lidoConfig.getProperty("javax.jdo.option.ConnectionPassword", this.password);
    else
      this.password = this.lidoConfig.getProperty("javax.jdo.option.connectionPassword", this.password);
    try {
      System.out.println("Loading JDBC driver = " + this.driverName);
      // Loading the class lets the driver register itself with DriverManager before
      // ConnectionDataSource calls DriverManager.getConnection.
      Class.forName(this.driverName);
    } catch (ClassNotFoundException cnfEx) {
      throw new JDOFatalDataStoreException("Unable to load driver EXC: " + cnfEx.getMessage(), cnfEx);
    }
    // This optional string holds "key=value" pairs separated by ';', which ConnectionDataSource
    // adds to the connection properties. null adds nothing.
    String properties = this.lidoConfig.getProperty("lido.sql.connection-properties", null);
    ConnectionDataSource connectionDataSource = new ConnectionDataSource(this.databaseUrl, this.userName, this.password, properties);

    Connection conn = null;
    try {

      // The message shows the user but never the password, only a mask when one is set.
      String printMsg = "Connecting to database = " + this.databaseUrl;
      if ((this.userName != null) && (!this.userName.equals(""))) {
        printMsg = printMsg + " with user = " + this.userName;
      }
      if ((this.password != null) && (!this.password.equals(""))) {
        printMsg = printMsg + " with password = ********";
      }

      System.out.println(printMsg);
      conn = connectionDataSource.getConnection();
    } catch (SQLException sqlEx) {
      throw new JDOFatalDataStoreException("Unable to get a connection for database = " + this.databaseUrl + " user = " + this.userName + " password = ********", sqlEx);
    }

    //try to put auto commit to false
    try {
      System.out.println("Setting auto commit to off");
      // With auto-commit off, the statements issued by runSchemaTask wait for the explicit commit
      // below.
      conn.setAutoCommit(false);
    } catch (SQLException sqlEx_AutoCommit) {
      throw new JDOFatalDataStoreException("Unable to set auto commit mode to falseSQLEXP :" + sqlEx_AutoCommit.getMessage(), sqlEx_AutoCommit);
    }

    // This store manager is bound to the live connection, so runSchemaTask acts on the database
    // directly.
    JdbcStoreManager storeManager = new JdbcStoreManager(dictionary, conn, null, this.lidoManager.isVerbose());
    runSchemaTask(manager, storeManager);

    //commit the schema changes and close the connection
    try {
      // The commit comes before the close so that the schema changes are applied before the
      // connection ends.
      conn.commit();
      conn.close();
    } catch (SQLException sqlEx_commit) {
      throw new JDOFatalDataStoreException("Unable to apply schema SQLEXP :" + sqlEx_commit.getMessage(), sqlEx_commit);
    }

    System.out.println("All connections have been closed");
    System.out.println("All is completed");
  }

  private void writeSqlFile(AbstractDictionary dictionary, JdbcMappingManager manager) {
    FileOutputStream out = null;
    try {
      // FileOutputStream creates the file or truncates an existing one. A path that cannot be
      // opened raises JDOUserException.
      out = new FileOutputStream(this.sqlFileName);
    } catch (FileNotFoundException filEx) {
      throw new JDOUserException("Unable to write in file " + this.sqlFileName, filEx);
    }
    // This store manager writes to the stream, so no URL, credentials or connection are needed on
    // this path.
    JdbcStoreManager storeManager = new JdbcStoreManager(dictionary, this.lidoManager.isVerbose(), out);
    runSchemaTask(manager, storeManager);
    System.out.println("SQL request had been writen in \"" + this.sqlFileName + "\"");

  }

  private void runSchemaTask(ClassMapping manager, JdbcStoreManager storeManager) {
    // -clear drops the schema and then recreates it. -drop drops it only, and also wins when both
    // flags are given. With neither flag, the schema is only created.
    if (this.clearSchema || this.dropSchema) {
      System.out.println("Drop schema ...");
      storeManager.flush(manager);
      System.out.println("Clear schema completed");
    }
    if (!this.dropSchema) {
      System.out.println("Create schema ... please wait ...");
      storeManager.commit(manager);
      System.out.println("Schema created ...");
    }
  }

  /**
   * The usage text goes to standard error after the banner. Every caller exits with status 1 after
   * it.
   */
  private static void printUsage() {
    Version.printBanner();
    System.err.println();
    System.err.println("usage:");
    System.err.println("java com.valbedor.lido.ds.jdbc.DefineSchema" +
        " -dv <driver name> -d <database>" +
        " [-m <metadatafile>] [-u <username>] [-p <password>] [-vc]");
    System.err.println("java com.valbedor.lido.ds.jdbc.DefineSchema" +
        " -dv <driver name>" +
        " -sql < file location>" +
        " [-m <metadatafile>] [-vc]");
    System.err.println();
    System.err.println("example :");
    System.err.println("java com.valbedor.lido.ds.jdbc.DefineSchema " +
        " -dv x.y.z.Driver" +
        " -d jdbc:xyz:database" +
        " -m C:\\Samples\\metadata.jdo" +
        " -user adm" +
        " -pwd foo ");
    System.err.println("java com.valbedor.lido.ds.jdbc.DefineSchema " +
        " -dv x.y.z.Driver" +
        " -d jdbc:xyz:database" +
        " -m C:\\Samples\\metadata.jdo" +
        " -user adm" +
        " -pwd foo" +
        " -clear" +
        " -v");
    System.err.println("java com.valbedor.lido.ds.jdbc.DefineSchema " +
        " -dv x.y.z.Driver" +
        " -m C:\\Samples\\metadata.jdo" +
        " -sql c:\\Samples\\myfile.sql" +
        " -v");
    System.err.println("java com.valbedor.lido.ds.jdbc.DefineSchema " +
        " -properties myLiDOprp" +
        " -u newuser" +
        " -p newpwd" +
        " -clear");

    System.err.println();
    System.err.println("Commands :");
    System.err.println("  -dv/-driver <drivername>              Driver name (JDBC Driver)");
    System.err.println("  -d/-db/-database <url>                Database URL");
    System.err.println("  -m/-metadata <metadata XML>           Specify metadata XML file.");
    System.err.println("                                        Default <current directory>\\metadata.jdo");
    System.err.println("  -u/-usr/-user <username>              User name");
    System.err.println("  -p/-pwd/-pass/-password <password>    User password.");
    System.err.println("  -c/-clear/-clearschema                Drop all schema table and systems table before creating.");
    System.err.println("  -drop                                 Drop all schema table. Don't create schema after.");
    System.err.println("  -s/-sql <filename>                    Notice SQL DDL location (no modification on database schema)");
    System.err.println("  -v/-verbose                           Display all statement executed during define schema");
    System.err.println("  -props/-properties <filename>         Specify LiDO properties file");
    System.err.println("  -h/-help                              This help screen");
  }
}
