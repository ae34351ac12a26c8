package com.valbedor.lido.ds.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.jdo.JDOFatalDataStoreException;
import javax.jdo.JDOFatalUserException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.sql.DataSource;

/**
 * This class is a DataSource implementation
 * that opens connections through the DriverManager.
 *
 * @see javax.sql.DataSource
 */
public class ConnectionDataSource implements DataSource, Referenceable {

  /**
   * Standard JDBC property names that DriverManager passes to the driver as credentials.
   */
  private static final String USER_KEY = "user";
  private static final String PASSWORD_KEY = "password";

  /**
   * The database URL.
   */
  private String url;

  /**
   * The user name.
   */
  private String user;

  /**
   * The user password.
   */
  private String password;

  /**
   * The reference.
   */
  private Reference reference;

  /**
   * The connection properties.
   */
  private Properties connectionProperties;

  /**
   * _user and _password must not be null, because Properties is a Hashtable and rejects null
   * values. They are stored before _properties is parsed, so "user=" or "password=" entries there
   * override them.
   */
  public ConnectionDataSource(String _url, String _user, String _password, String _properties) {
    super();
    user = _user;
    password = _password;
    url = _url;

    connectionProperties = new Properties();
    connectionProperties.put(USER_KEY, user);
    connectionProperties.put(PASSWORD_KEY, password);

    parseProperties(_properties, connectionProperties);
  }

  /**
   * Adds the "key=value" pairs separated by ';' to the given properties.
   */
  private static final void parseProperties(
      String _props, Properties _toSet) {
    if (_props == null)
      return;
    StringTokenizer toks = new StringTokenizer(_props.trim(), ";");
    while (toks.hasMoreTokens()) {
      String currentKey = toks.nextToken().trim();
      int index = currentKey.indexOf('=');
      if (index == -1)
        throw new JDOFatalUserException("Unable to analyse connection properties (char '=' not found in " + currentKey + " properties " + _props);
      try {
        _toSet.put(currentKey.substring(0, index).trim(),
            currentKey.substring(index + 1, currentKey.length()).trim());
      } catch (Exception _e) {
        throw new JDOFatalUserException("Failed to read connection properties " + _props + ", bad value " + currentKey, _e);
      }
    }
  }


  /**
   * Get connection from parmaters.
   *
   * @throws java.sql.SQLException if an error occurred.
   * @see DataSource#getConnection()
   */
  public Connection getConnection() throws SQLException {
    try {
      // Failures come out as the unchecked JDOFatalDataStoreException, not SQLException, with the
      // password masked in the message.
      return DriverManager.getConnection(url, connectionProperties);
    } catch (SQLException sqlEx) {
      throw new JDOFatalDataStoreException("Can't initialize datasource " + url + " with user " + user + " and password ********", sqlEx);
    }
  }

  /**
   * Get connection from parameters.
   *
   * @throws java.sql.SQLException if an error occurred.
   * @see DataSource#getConnection(String,String)
   */
  public Connection getConnection(String _user, String _password) throws SQLException {
    // The given credentials apply to this connection only; the stored ones are kept for later
    // calls. Null values throw as in the constructor.
    Properties props = new Properties();
    props.putAll(connectionProperties);
    props.put(USER_KEY, _user);
    props.put(PASSWORD_KEY, _password);
    try {
      return DriverManager.getConnection(url, props);
    } catch (SQLException sqlEx) {
      throw new JDOFatalDataStoreException("Can't initialize datasource " + url + " with user " + _user + " and password ********", sqlEx);
    }
  }

  /**
   * @return the login timeout.
   * @throws java.sql.SQLException if an error occurred.
   * @see DataSource#getLoginTimeout()
   */
  public int getLoginTimeout() throws SQLException {
    // Always 0, since setLoginTimeout stores nothing.
    return 0;
  }

  /**
   * Get the log writer
   * @return null
   */
  public PrintWriter getLogWriter() throws SQLException {
    return null;
  }

  /**
   * @return the reference.
   * @see javax.naming.Referenceable#getReference()
   */
  public Reference getReference() {
    return reference;
  }

  /**
   * Nothing done.
   * @see DataSource#setLoginTimeout(int)
   */
  public void setLoginTimeout(int _timeout) throws SQLException 
  {/*nothing but necessary*/}

  /**
   * Nothing done.
   * @see DataSource#setLogWriter(java.io.PrintWriter)
   */
  public void setLogWriter(PrintWriter _log) throws SQLException 
  {/*nothing but necessary*/}

  /**
   * Modifies the reference.
   * @param _ref the new reference.
   */
  public void setReference(Reference _ref) {
    reference = _ref;
  }

  /**
   * JDBC 4.1 member of DataSource: this class logs through no java.util.logging logger.
   * @see DataSource#getParentLogger()
   */
  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException("getParentLogger");
  }

  /**
   * JDBC 4 member of Wrapper: this class wraps nothing, so only its own type can be returned.
   * @see java.sql.Wrapper#unwrap(Class)
   */
  public Object unwrap(Class iface) throws SQLException {
    if (iface.isInstance(this)) {
      return this;
    }
    throw new SQLException("Not a wrapper for " + iface.getName());
  }

  /**
   * JDBC 4 member of Wrapper.
   * @see java.sql.Wrapper#isWrapperFor(Class)
   */
  public boolean isWrapperFor(Class iface) throws SQLException {
    return iface.isInstance(this);
  }

}
