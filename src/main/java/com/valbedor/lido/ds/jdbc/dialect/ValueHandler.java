package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.a.e.mapping.BinaryField;
import com.valbedor.lido.ds.a.e.mapping.StringField2;
import com.valbedor.lido.ds.jdbc.query.JdbcConnection;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;

/**
 * Default binding: LOB values go through plain setBytes and setString, and both column filters
 * pass every column through.
 */
public class ValueHandler
{

    public ValueHandler()
    {
    }

    /**
     * Returns the next free parameter index; binding at 3 returns 4.
     */
    public int bindBytes(BinaryField col, PreparedRequest stmt, int nIndex, KeyFieldManager bindContext)
    {
        stmt.setBytes(nIndex++, col.getBytes());
        return nIndex;
    }

    public byte[] encodeBytes(BinaryField col, ResultValueReader accessor, String sName)
    {
        return accessor.getBytesByName(sName);
    }

    public int bindString(StringField2 col, PreparedRequest stmt, int nIndex, KeyFieldManager bindContext)
    {
        String s = col.getStringValue();
        // Null text is bound as SQL NULL typed by the column's type code (a string field holds it in
        // its position once writeStatement has run).
        if(s == null)
            stmt.setNull(nIndex, ((SimpleFieldMapper) col).getPosition());
        else
            stmt.setString(nIndex, s);
        return ++nIndex;
    }

    public String encodeString(StringField2 col, ResultValueReader accessor, String sName)
    {
        return accessor.getStringByName(sName);
    }

    /**
     * Returns the same array, with nothing removed.
     */
    public SimpleFieldMapper[] filterColumns(JdbcConnection jdbcconn, String sTableName, SimpleFieldMapper prCols[])
    {
        return prCols;
    }

    public SimpleFieldMapper[] filterColumnsWith(JdbcConnection jdbcconn, String sTableName, SimpleFieldMapper prCols[], SimpleFieldMapper prTarget[])
    {
        return prCols;
    }

    /**
     * The names the field mappings call: a binary field binds through bindBytes, a string field
     * through bindString, and they read back through encodeBytes and encodeString.
     */
    public int writeValue(BinaryField col, PreparedRequest stmt, int nIndex, KeyFieldManager bindContext)
    {
        return bindBytes(col, stmt, nIndex, bindContext);
    }

    public byte[] readValue(BinaryField col, ResultValueReader accessor, String sName)
    {
        return encodeBytes(col, accessor, sName);
    }

    public int writeValue(StringField2 col, PreparedRequest stmt, int nIndex, KeyFieldManager bindContext)
    {
        return bindString(col, stmt, nIndex, bindContext);
    }

    public String readValue(StringField2 col, ResultValueReader accessor, String sName)
    {
        return encodeString(col, accessor, sName);
    }
}
