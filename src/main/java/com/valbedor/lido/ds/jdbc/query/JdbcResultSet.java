/*
 * Wraps a JDBC ResultSet so that reads go through the ResultValueReader interface. Every cursor
 * move and getter turns a checked SQLException into an unchecked JDOFatalDataStoreException. That
 * exception keeps the driver's message and the SQLException as its cause. A wrapper can be
 * recycled: close releases the close handler and hands the wrapper back to its owning
 * JdbcConnection through releaseCursor, and reset(ResultSet, Reinitializable) later arms it with a
 * fresh result set. Between close and the next reset the wrapped result set is null, and no getter
 * checks the closed flag, so a call then fails with NullPointerException rather than the JDO
 * exception.
 */
package com.valbedor.lido.ds.jdbc.query;

import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.jdbc.statement.Reinitializable;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import javax.jdo.JDOFatalDataStoreException;

public class JdbcResultSet implements ResultValueReader {

  /**
   * Driver result set being read. Close sets it to null and reset replaces it, so it is only
   * readable between construction or reset and the next close.
   */
  private ResultSet resultSet;
  /**
   * Released once, first thing in close. Null means there is nothing to release.
   */
  private Reinitializable closeHandler;
  /**
   * Gets this wrapper back through releaseCursor on close. Reset keeps it, so a recycled wrapper
   * always returns to the same connection. When null, close skips that step.
   */
  private JdbcConnection owner;
  /**
   * Makes close act only once; reset clears it again.
   */
  private boolean closed;

  /**
   * Starts open. Either _owner or _closeHandler may be null, and close then skips the matching
   * release step.
   */
  public JdbcResultSet (JdbcConnection _owner,
                        ResultSet rs,
                        Reinitializable _closeHandler) {

    resultSet = rs;
    closeHandler = _closeHandler;
    owner = _owner;
    closed = false;
  }

  /**
   * The first call releases the handler, then notifies the owner, then drops both references;
   * later calls do nothing until reset reopens the wrapper. The driver ResultSet is only
   * dereferenced here, not closed by this method.
   */
  public void close () {
    if (!closed) {
      if (closeHandler != null) {
        closeHandler.release ();
      }
      // Runs before the fields are cleared and before closed is set, so the owner gets the wrapper
      // while it still holds the old result set.
      if (owner != null) owner.releaseCursor (this);
      resultSet = null;
      closeHandler = null;
      closed = true;
    }
  }

  /**
   * Reopens a recycled wrapper on a new result set and close handler. Nothing held before is
   * released here; releasing is done only by close.
   */
  public void reset (ResultSet rs, Reinitializable closeCframe) {
    closed = false;
    resultSet = rs;
    closeHandler = closeCframe;
  }

  /**
   * Moves to the following row and returns false once past the last one. Driver failures arrive as
   * JDOFatalDataStoreException, so callers need no SQLException handling.
   */
  public boolean next () {
    try {
      return resultSet.next ();
    } catch (SQLException sqle) {
      // The message is a fixed prefix plus the driver's text, and the SQLException is kept as the
      // cause so its SQLState and vendor code stay reachable.
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  /**
   * Closes the driver result set itself, leaving closed, the handler and the owner untouched, so
   * close is still needed to release them. Later cursor moves or getters on this wrapper get the
   * driver's closed-result-set error as JDOFatalDataStoreException.
   */
  public void reset () {
    try {
      resultSet.close ();
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  //-------------------------------------------------------
  // Access methods:
  //-------------------------------------------------------

  public BigDecimal getBigDecimal (int columnIndex) {
    // Each getter here delegates to the ResultSet getter of the same type, by 1-based column index
    // or by column label, and rewraps SQLException the same way. Primitive getters return 0 or
    // false for SQL NULL, so callers must check wasNull right after them.
    try {
      return resultSet.getBigDecimal (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public BigDecimal getBigDecimalByName (String columnName) {
    try {
      return resultSet.getBigDecimal (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  /**
   * Returns the column as a java.sql.Blob rather than the driver's default Java type;
   * getObjectAsIsByName gives the default mapping.
   */
  public Object getObjectByName (String columnName) {
    try {
      return resultSet.getBlob (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  /**
   * Index form of the Blob read. A non-BLOB column depends on the driver accepting getBlob for it,
   * and a refusal surfaces as JDOFatalDataStoreException.
   */
  public Object getObject (int columnIndex) {
    try {
      return resultSet.getBlob (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  /**
   * SQL NULL reads as false, the same as a stored false; only wasNull tells them apart.
   */
  public boolean getBoolean (int columnIndex) {
    try {
      return resultSet.getBoolean (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public boolean getBooleanByName (String columnName) {
    try {
      return resultSet.getBoolean (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public byte getByte (int columnIndex) {
    try {
      return resultSet.getByte (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public byte getByteByName (String columnName) {
    try {
      return resultSet.getByte (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  /**
   * SQL NULL gives null, not an empty array.
   */
  public byte[] getBytes (int columnIndex) {
    try {
      return resultSet.getBytes (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public byte[] getBytesByName (String columnName) {
    try {
      return resultSet.getBytes (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  /**
   * The Reader belongs to the driver and per JDBC should be read before the cursor moves or
   * another column is read.
   */
  public Reader getCharacterStream (int columnIndex) {
    try {
      return resultSet.getCharacterStream (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public Reader getCharacterStreamByName (String columnName) {
    try {
      return resultSet.getCharacterStream (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  /**
   * Returns the column as a java.sql.Clob; getStringByName returns the text itself.
   */
  public Object getValueByName (String columnName) {
    try {
      return resultSet.getClob (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  /**
   * Index form of the Clob read. Like the Blob reads, it relies on the driver converting the
   * column to that type.
   */
  public Object getValue (int columnIndex) {
    try {
      return resultSet.getClob (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public Date getDate (int columnIndex) {
    try {
      return resultSet.getDate (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  /**
   * The calendar supplies the time zone used to build the Date when the database stores none. For
   * example, a UTC calendar reads a date that was written as UTC midnight.
   */
  public Date getDateWithCalendar (int columnIndex, Calendar cal) {
    try {
      return resultSet.getDate (columnIndex, cal);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public Date getDateByName (String columnName) {
    try {
      return resultSet.getDate (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public Date getDateByNameWithCalendar (String columnName, Calendar cal) {
    try {
      return resultSet.getDate (columnName, cal);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public double getDouble (int columnIndex) {
    try {
      return resultSet.getDouble (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public double getDoubleByName (String columnName) {
    try {
      return resultSet.getDouble (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public float getFloat (int columnIndex) {
    try {
      return resultSet.getFloat (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public float getFloatByName (String columnName) {
    try {
      return resultSet.getFloat (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  /**
   * SQL NULL reads as 0, the same as a stored zero; check wasNull to tell them apart.
   */
  public int getInt (int columnIndex) {
    try {
      return resultSet.getInt (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public int getIntByName (String columnName) {
    try {
      return resultSet.getInt (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public long getLong (int columnIndex) {
    try {
      return resultSet.getLong (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public long getLongByName (String columnName) {
    try {
      return resultSet.getLong (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  /**
   * The map, from SQL type names to Java classes, drives custom mapping of user-defined types for
   * this single read.
   */
  public Object getObjectByNameWithMap (String columnName, Map map) {
    try {
      return resultSet.getObject (columnName, map);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  /**
   * Driver's default Java type for the column, for example Integer for INTEGER or BigDecimal for
   * NUMERIC, and null for SQL NULL.
   */
  public Object getObjectAsIs (int columnIndex) {
    try {
      return resultSet.getObject (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public Object getObjectAsIsByName (String columnName) {
    try {
      return resultSet.getObject (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public Object getObjectWithMap (int columnIndex, Map map) {
    try {
      return resultSet.getObject (columnIndex, map);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public short getShort (int columnIndex) {
    try {
      return resultSet.getShort (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public short getShortByName (String columnName) {
    try {
      return resultSet.getShort (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public String getString (int columnIndex) {
    try {
      return resultSet.getString (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public String getStringByName (String columnName) {
    try {
      return resultSet.getString (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public Time getTime (int columnIndex) {
    try {
      return resultSet.getTime (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public Time getTimeByName (String columnName) {
    try {
      return resultSet.getTime (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public Timestamp getTimestamp (int columnIndex) {
    try {
      return resultSet.getTimestamp (columnIndex);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  public Timestamp getTimestampByName (String columnName) {
    try {
      return resultSet.getTimestamp (columnName);
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  /**
   * Needs a scrollable result set; on a forward-only one the driver's SQLException surfaces as
   * JDOFatalDataStoreException.
   */
  public boolean previous () {
    try {
      return resultSet.previous ();
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

  /**
   * Reports only on the value most recently read through this wrapper, so it must follow that
   * getter directly, before any other read.
   */
  public boolean wasNull () {
    try {
      return resultSet.wasNull ();
    } catch (SQLException sqle) {
      throw new JDOFatalDataStoreException ("Jdbc ResultSet Error  SQLEXP :" + sqle.getMessage (), sqle);
    }
  }

}
