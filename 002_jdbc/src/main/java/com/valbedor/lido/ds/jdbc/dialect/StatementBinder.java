package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.ds.core.access.RowAccessor;
import com.valbedor.lido.ds.core.bind.BindContext;
import com.valbedor.lido.ds.core.column.Column;
import com.valbedor.lido.ds.core.column.lob.BlobColumn;
import com.valbedor.lido.ds.core.column.lob.ClobColumn;
import com.valbedor.lido.ds.jdbc.query.JdbcConnection;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;

/**
 * Default binding: LOB values go through plain setBytes and setString, and both column filters
 * pass every column through.
 */
public class StatementBinder
{

    public StatementBinder()
    {
    }

    /**
     * Returns the next free parameter index; binding at 3 returns 4.
     */
    public int bindBytes(BlobColumn col, PreparedRequest stmt, int nIndex, BindContext bindContext)
    {
        stmt.setBytes(nIndex++, col.getBytes());
        return nIndex;
    }

    public byte[] encodeBytes(BlobColumn col, RowAccessor accessor, String sName)
    {
        return accessor.toBytes(sName);
    }

    public int bindString(ClobColumn col, PreparedRequest stmt, int nIndex, BindContext bindContext)
    {
        String s = col.getText();
        // Null text is bound as SQL NULL typed by the column. col must also be a Column, or the
        // cast throws ClassCastException.
        if(s == null)
            stmt.setNull(nIndex, ((Column) col).getSqlType());
        else
            stmt.setString(nIndex, s);
        return ++nIndex;
    }

    public String encodeString(ClobColumn col, RowAccessor accessor, String sName)
    {
        return accessor.toText(sName);
    }

    /**
     * Returns the same array, with nothing removed.
     */
    public Column[] filterColumns(JdbcConnection jdbcconn, String sTableName, Column prCols[])
    {
        return prCols;
    }

    public Column[] filterColumnsWith(JdbcConnection jdbcconn, String sTableName, Column prCols[], Column prTarget[])
    {
        return prCols;
    }
}
