/*
 * Declares typed parameter binding: each setter takes a position and a value, then execute or
 * executeQuery runs the statement, executeQuery returning a ResultValueReader. getExecutor gives
 * the SqlWriter behind it.
 */
package com.valbedor.lido.ds.mapping;

import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public interface ParameterSetter {
    SqlWriter getExecutor();

    void setBoolean(int aRow, boolean aValue);
    void setByte(int aRow, byte  aValue);
    void setBytes(int aRow, byte[] aValue);
    void setDate(int aRow, Date aValue);
    void setDouble(int aRow, double aValue);
    void setFloat(int aRow, float aValue);
    void setInt(int aRow, int aValue);
    void setLong(int aRow, long  aValue);
    void setObject(int aRow, Object aValue);
    void setShort(int aRow, short aValue);
    void setString(int aRow, String aValue);
    void setTimestamp(int aRow, Timestamp aValue);
    void setTime(int  aRow, Time aValue);
    void setIntPair(int  aRow, int aValue);

    void execute();
    ResultValueReader executeQuery();
}
