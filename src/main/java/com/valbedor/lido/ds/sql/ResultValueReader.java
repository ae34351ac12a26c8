/*
 * Cursor interface over query rows. next and previous move the position, while reset and close
 * manage the cursor. Typed getters read columns of the current row either by column index or by
 * column name, in pairs that return the same type. Date getters have Calendar variants, object
 * getters have Map variants and as-is variants, and wasNull is reported separately from the typed
 * values.
 */
package com.valbedor.lido.ds.sql;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Read access to the values of a query result, by column index or by name.
 */
public interface ResultValueReader
{
	
	/**
	 * Moves the cursor forward one row; callers read values only after it returns true.
	 */
	public boolean next();

	public void reset();

	public void close();

	public BigDecimal getBigDecimal(int index);

	public BigDecimal getBigDecimalByName(String name);

	public Object getObjectByName(String name);

	public Object getObject(int index);

	public boolean getBoolean(int index);

	public boolean getBooleanByName(String name);

	public byte getByte(int index);

	public byte getByteByName(String name);

	public byte[] getBytes(int index);

	public byte[] getBytesByName(String name);

	public Reader getCharacterStream(int index);

	public Reader getCharacterStreamByName(String name);

	public Object getValueByName(String name);

	public Object getValue(int index);

	public Date getDate(int index);

	public Date getDateWithCalendar(int index, Calendar calendar);

	public Date getDateByName(String name);

	public Date getDateByNameWithCalendar(String name, Calendar calendar);

	public double getDouble(int index);

	public double getDoubleByName(String name);

	public float getFloat(int index);

	public float getFloatByName(String name);

	public int getInt(int index);

	public int getIntByName(String name);

	public long getLong(int index);

	public long getLongByName(String name);

	public Object getObjectByNameWithMap(String name, Map map);

	public Object getObjectAsIs(int index);

	public Object getObjectAsIsByName(String name);

	public Object getObjectWithMap(int index, Map map);

	public short getShort(int index);

	public short getShortByName(String name);

	public String getString(int index);

	public String getStringByName(String name);

	public Time getTime(int index);

	public Time getTimeByName(String name);

	public Timestamp getTimestamp(int index);

	public Timestamp getTimestampByName(String name);

	public boolean previous();

	/**
	 * Checked after a read, because primitive getters such as getInt have no null to return.
	 */
	public boolean wasNull();

	
	

}
