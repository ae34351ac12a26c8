/*
 * Builds the SQL text for a JDBC dialect from arrays of field mappers: table and index DDL, and
 * parameterised SELECT, COUNT, INSERT, UPDATE and DELETE statements. It also exposes the dialect's
 * type names, date literal formats and capability flags. The constructor runs initDefaults, the
 * abstract initSpecifics and initTypes in that order, so subclasses set their flags and fill the
 * shared typeMap before any statement is built. Builders write "?" for each value to bind and
 * write IS NULL for a condition whose mapper reports a null value. The builders other than
 * updateByKeyQuery add those null conditions to the caller's one-element int array, so the caller
 * knows how many fewer parameters to bind. Several builders expand each mapper into its subcolumns
 * through getColumns.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;

import java.text.SimpleDateFormat;

import javax.jdo.JDOFatalInternalException;

/**
 * Base dictionary building the SQL statements of a JDBC dialect.
 */
public abstract class AbstractDictionary extends ValueHandler implements DialectNames {

    //----------------------
    // - CONSTRUCTOR
    //----------------------
    protected AbstractDictionary() {
        // Instance field initialisers such as typeMap have already run once super() returns, but
        // subclass field initialisers have not, so the hooks called below cannot rely on subclass
        // fields.
        super();
        // initSpecifics runs after initDefaults so a dialect can override useDefaults and
        // maxLength; initTypes runs last, so date formats assigned in initSpecifics are
        // overwritten unless initTypes is overridden as well.
        initDefaults();
        initSpecifics();
        initTypes();
    }

    /**
     * Left at Java's default false unless a dialect sets it, so selectQuery and selectOrderedQuery
     * append no FOR UPDATE clause until a dialect enables it.
     */
    protected boolean forUpdate;
    protected boolean useDefaults;
    /**
     * Set to -1 by initDefaults and returned as is by getMaxLength; a dialect may replace it in
     * initSpecifics.
     */
    protected int maxLength;

    /**
     * Shared by getTypeName, getTypeCode, getColumnDefinition and getSqlType; it exists before the
     * constructor body runs, so initSpecifics can already fill it.
     */
    protected TypeMap typeMap = new TypeMap();


    protected abstract void initFunctions();

    public boolean isForUpdate() {
        return forUpdate;
    }

    //----------------------
    // - I/O FORMAT DESCRIPTION
    //----------------------
    protected DateLiteralFormat dateType;
    /**
     * Assigned by initTypes during construction; the getDateFormat, getTimestampFormat and
     * getTimeFormat accessors dereference them without a null check.
     */
    protected DateLiteralFormat timestampType;
    protected DateLiteralFormat timeType;

    protected void initTypes() {
        // yyyy-MM-dd and HH:mm:ss are SimpleDateFormat patterns with a 24-hour clock, so 1:05 pm
        // on 31 January 2000 formats as 2000-01-31 13:05:00 for a timestamp.
        dateType = new DateLiteralFormat("'DATE' ''", "yyyy-MM-dd", "''");
        timestampType = new DateLiteralFormat("'TIMESTAMP' ''", "yyyy-MM-dd HH:mm:ss", "''");
        timeType = new DateLiteralFormat("'TIME' ''", "HH:mm:ss", "''");
    }

    protected void initDefaults() {
        // initSpecifics runs right after this, so a dialect may change either value there.
        useDefaults = true;
        maxLength = -1;
    }

    protected abstract void initSpecifics();

    public DateLiteralFormat getDateType() {
        return dateType;
    }

    public DateLiteralFormat getTimestampType() {
        return timestampType;
    }

    public DateLiteralFormat getTimeType() {
        return timeType;
    }

    public SimpleDateFormat getDateFormat() {
        return dateType.getDateFormat();
    }

    public SimpleDateFormat getTimestampFormat() {
        return timestampType.getDateFormat();
    }

    public SimpleDateFormat getTimeFormat() {
        return timeType.getDateFormat();
    }

    public boolean supportsIdentity() {
        return true;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Pure delegation to typeMap; which codes resolve depends on what the dialect registered
     * during initSpecifics.
     */
    public String getTypeName(int ijType) {
        return typeMap.getTypeName(ijType);
    }

    public int getTypeCode(Class cls) {
        return typeMap.getTypeCode(cls);
    }

    /**
     * Does this dialect support optimistic locking by comparing the new and
     * the old versions in the SQL <tt>UPDATE</tt> statement?
     */
    public boolean supportsLocking() {
        return true;
    }

    protected String getPrimaryKeyClause() {
        return "PRIMARY KEY";
    }

    /**
     * Both null clauses carry their own leading and trailing spaces, because createTableQuery
     * appends them directly after the SQL type written by the mapper.
     */
    protected String getNullClause() {
        return " NULL ";
    }

    protected String getNotNullClause() {
        return " NOT NULL ";
    }

    /**
     * Overridable tokens that getColumnDefinition places around the length of a variable-size
     * type.
     */
    protected String getOpenParen() {
        return "(";
    }

    protected String getCloseParen() {
        return ")";
    }

    /**
     * Its surrounding spaces let it follow a condition or the ORDER BY direction directly.
     */
    protected String getForUpdateClause() {
        return " FOR UPDATE ";
    }

    public String getColumnDefinition(int length) {
        // typeMap chooses the sized type for this length; a variable type X with length 100 gives
        // X(100), while a fixed type gives only its name and drops the length.
        TypeMap.SizedType sized = typeMap.findSizedType(length);
        StringBuffer buf = new StringBuffer();
        buf.append(sized.sqlName);
        if (sized.variable) {
            buf.append(getOpenParen()).append(length).append(getCloseParen());
        }
        return buf.toString();
    }


    /**
     * Emits one definition per subcolumn of each SimpleFieldMapper in array order; an empty cols
     * array still yields CREATE TABLE t (  ).
     */
    public String createTableQuery(String tableName, FieldMapper[] cols, boolean buildNullClause) {
        StringBuffer buf = new StringBuffer("");

        buf.append("CREATE TABLE ")
                .append(tableName).append(" ( ");

        FieldMapper crt;
        SimpleFieldMapper cl;
        String separator = "";
        String nullClause = getNullClause();
        String notNullClause = getNotNullClause();

        for (int i=0; i<cols.length; i++) {

            cl = null;
            try {

                // Mappers that are not SimpleFieldMapper fail this cast and the whole entry is
                // skipped; separator is untouched in that case, so no stray comma appears.
                cl=(SimpleFieldMapper)cols[i];
                SimpleFieldMapper[] subcols = cl.getColumns();
                for (int j=0; j<subcols.length; j++) {
                    crt = subcols[j];
                    buf.append(separator)
                            .append(crt.getColumnName())
                            .append(" ");
                    // The mapper writes its own SQL type into buf, placing it between the column
                    // name and the null clause.
                    crt.appendSqlType(buf);
                    // Nullability comes from the parent column and applies to all its subcolumns.
                    // When buildNullClause is false, every column is NOT NULL.
                    // Otherwise only key columns are (on the mappers isPrimaryKey() is the key flag).
                    if (buildNullClause && !cl.isPrimaryKey()) {
                        buf.append(nullClause);
                    } else {
                        buf.append(notNullClause);
                    }
                    // Set only after a column is written; e.g. key column A and plain column B
                    // with buildNullClause true give ( A <type> NOT NULL , B <type> NULL  ).
                    separator = ", ";
                }

            } catch (ClassCastException e) {
                // entries which are not columns are skipped
            } // end try

        } // end for i

        buf.append(" )");

        return buf.toString();

    }


    /**
     * Lists every subcolumn of every field in field order, so fields with one and two subcolumns
     * give three index columns; the index name is used exactly as passed.
     */
    public String createIndexQuery(String table,
                                   String indexName,
                                   SimpleFieldMapper[] fields,
                                   boolean unique) {
        StringBuffer buf = new StringBuffer("");

        buf.append("CREATE")
                .append(unique?" UNIQUE":"")
                .append(" INDEX ")
                .append(indexName).append(" ON ").append(table);

        SimpleFieldMapper seg;

        buf.append(" ( ");
        String separator = "";
        for (int i=0; i<fields.length; i++) {
            SimpleFieldMapper[] segs = fields[i].getColumns();
            for(int j=0; j<segs.length; j++) {
                seg = segs[j];
                buf.append(separator).append( seg.getColumnName() );
                separator = ", ";
            }
        }
        buf.append(" ) ");

        return buf.toString();


    }



    //----------------------
    // - Select statement generation roulettes
    //----------------------
    /**
     * @param intParam intParam[0] is incremented for each null clause appearing in the conditions (needed
     *                 for where clause only)
     */
    public String selectQuery( String table, FieldMapper[] seg, FieldMapper[] conds,
                               int[] intParam, boolean doForUpdate ) {
        // Lists the seg columns, or * when seg is null or empty, then ANDs the conditions;
        // conditions are used as given, without subcolumn expansion.
        StringBuffer buff = new StringBuffer("");

        buff.append("SELECT ");

        String separator = "";
        if (seg!=null && seg.length!=0) {
            for (int j=0; j<seg.length; j++) {
                buff.append(separator).append( seg[j].getColumnName() );
                separator = ", ";
            }

        } else {
            // With no column list the text becomes SELECT *  FROM t, and the doubled space is
            // harmless in SQL.
            buff.append("* ");
        }

        buff.append(" FROM ").append(table);

        // Without conditions there is no WHERE clause and intParam is never read, so it may be
        // null only when no condition can carry a null value.
        if ((conds!=null) && conds.length>0) {

            String eq = " = ?";
            String isNull = " IS NULL";
            separator = "";

            buff.append(" WHERE ");

            boolean isnulleq;
            for (int j=0; j<conds.length; j++) {
                isnulleq = conds[j].isNullValue();
                if(isnulleq) {
                    buff.append(separator)
                            .append(conds[j].getColumnName())
                            .append(isNull);
                    separator = " AND ";
                    // E.g. conditions a (null value) and b give WHERE a IS NULL AND b = ? and
                    // raise intParam[0] by 1, leaving one value to bind.
                    intParam[0]++;
                } else {
                    buff.append(separator).append( conds[j].getColumnName() ).append(eq);
                    separator = " AND ";
                }
            }
        }

        // Needs both the caller's request and the dialect's forUpdate flag.
        if (doForUpdate && forUpdate) buff.append(getForUpdateClause());

        return buff.toString();

    }

    /**
     * intParam[0] is incremented for each null condition.
     */
    public String selectForUpdateQuery( Object table,
                                        SimpleFieldMapper first,
                                        SimpleFieldMapper[] conds,
                                        int[] intParam) {
        // Selects only first's column, or * when first is null, and always ends with FOR UPDATE
        // whatever the forUpdate flag; table is appended through its string form.
        StringBuffer buff = new StringBuffer("");

        buff.append("SELECT ");
        SimpleFieldMapper[] seg = conds;
        // build Field list

        if (first == null) {
            buff.append("* ");

        } else {
            buff.append(first.getColumnName());
        }
        buff.append(" FROM ").append(table);


        // add a where clause
        int len = seg.length;

        // An empty condition array raises JDOFatalInternalException, so a returned statement
        // always carries a WHERE clause.
        if (seg==null || len<=0) {
            throw new JDOFatalInternalException("Unable to build select for update query ... no condition field");
        }
        String eq = " = ?";
        String isNull = " IS NULL";
        String separator = "";

        buff.append(" WHERE ");

        boolean isnulleq;
        for (int j=0; j<len; j++) {
            // Same rule as selectQuery: a null value becomes IS NULL with no placeholder and is
            // counted in intParam[0].
            isnulleq = conds[j].isNullValue();
            if(isnulleq) {
                buff.append(separator)
                        .append(conds[j].getColumnName())
                        .append(isNull);
                separator = " AND ";
                intParam[0]++;
            } else {
                buff.append(separator).append( conds[j].getColumnName() ).append(eq);
                separator = " AND ";
            }
        }

        buff.append(" FOR UPDATE");

        return buff.toString();

    }


    /**
     * build a select query with special ordering
     */
    public String selectOrderedQuery( String table, FieldMapper[] segs,
                                      FieldMapper[] conds,
                                      FieldMapper[] orderBy,
                                      boolean doUpper,
                                      int[] intParam,
                                      boolean doForup) {
        StringBuffer buf = new StringBuffer();
        // The base select is built with doForUpdate false so that any FOR UPDATE lands after ORDER
        // BY; intParam is still updated by this call.
        buf.append(this.selectQuery(table, segs, conds, intParam, false));
        buf.append(" ORDER BY ");
        String separator = "";

        for ( int i = 0; i < orderBy.length; i++ ) {
            buf.append(separator).append(orderBy[i].getColumnName());
            separator = ", ";
        }

        // The direction is written once, after the last ordering column; in SQL it governs that
        // column, and the earlier ones keep the default ascending order.
        if (doUpper) {
            buf.append(" ASC ");
        } else {
            buf.append(" DESC ");
        }

        if (doForup && forUpdate) buf.append(getForUpdateClause());

        return buf.toString();
    }

    public String selectOrQuery( String table, FieldMapper[] segs,
                                 FieldMapper pkey,
                                 int size ) {

        // Repeats the key column size times joined by OR, e.g. size 3 gives WHERE id = ? OR id = ?
        // OR id = ?; there is no IS NULL handling here.
        StringBuffer buff = new StringBuffer("");

        buff.append("SELECT ");

        String separator = "";
        if (segs!=null && segs.length!=0) {
            for (int j=0; j<segs.length; j++) {
                buff.append(separator).append( segs[j].getColumnName() );
                separator = ", ";
            }

        } else {
            buff.append("* ");
        }

        buff.append(" FROM ").append(table);

        // With pkey null or size 0 no WHERE is written and the statement selects every row.
        if ((pkey!=null) && size>0) {

            String eq = " = ?";
            separator = "";
            buff.append(" WHERE ");
            String name = pkey.getColumnName();
            for (int j=0; j<size; j++) {
                buff.append(separator).append(name).append(eq);
                separator = " OR ";
            }
        }

        return buff.toString();

    }
    //----------------------
    // - Count statement generation roulettes
    //----------------------
    /**
     * @param[in,out]   varr     varr[0] is incremented for each null present in the condition array
     */
    public String countQuery( String table, FieldMapper[] segs,
                              int[] varr) {

        // Counts matching rows with the same IS NULL / = ? condition rule as selectQuery; without
        // conditions it counts the whole table and varr is not touched.
        StringBuffer buff = new StringBuffer("");

        buff.append("SELECT COUNT(*) FROM ").append(table);

        if ( (segs!=null) && (segs.length>0) ) {

            String eq = " = ?";
            String isNull = " IS NULL";
            String separator = "";
            boolean dtest;

            buff.append(" WHERE ");

            for (int j=0; j<segs.length; j++) {
                dtest = segs[j].isNullValue();
                if(dtest) {
                    buff.append(separator)
                            .append(segs[j].getColumnName())
                            .append(isNull);
                    separator = " AND ";
                    varr[0]++;
                } else {
                    buff.append(separator).append( segs[j].getColumnName() ).append(eq);
                    separator = " AND ";
                }
            }
        }

        return buff.toString();

    }
    //----------------------
    // - Insert statement generation roulettes
    //----------------------
    public String insertQuery(	String table,
                               SimpleFieldMapper[] cols,
                               int[] cnt ) {
        // Both loops expand each mapper into its subcolumns in the same order, so column names and
        // placeholders line up one to one.
        StringBuffer buf = new StringBuffer("");

        buf.append("INSERT INTO ").append(table).append(" (");

        int len = cols.length;

        String separator = "";
        SimpleFieldMapper[] subcols;
        SimpleFieldMapper crt;

        for (int i=0; i<len; i++) {
            subcols = ((SimpleFieldMapper)cols[i]).getColumns();
            for (int j=0; j<subcols.length; j++) {
                crt = subcols[j];
                buf.append(separator).append( crt.getColumnName() );
                separator = ", ";
            }
        }
        buf.append(") VALUES(");

        separator = "";
        String qparam = " ?";


        for (int i=0; i<len; i++) {
            subcols=cols[i].getColumns();
            for (int j=0; j<subcols.length; j++) {
                buf.append(separator).append(qparam);
                separator = ", ";
                // E.g. mappers with one and two subcolumns give three columns, VALUES( ?, ?, ? )
                // and cnt[0] raised by 3; null values get placeholders like any other.
                ++cnt[0];
            }
        }

        buf.append(" )");

        return buf.toString();

    }
    //----------------------
    // - Update statement generation roulettes
    //----------------------
    /**
     * @param[in]   array   ColumnRef[] containing the name of the columns which are to be updated
     * @param[in]   conditions  ColumnRef containing the name of the conditions for the clause WHERE
     * @param[in,out] varr  varr[0] is incremented by this function for each null condition encountered
     */
    public String updateQuery( String table,
                               FieldMapper[] array,
                               FieldMapper[] conditions,
                               int[] varr) {

        // Null or empty array is rejected with JDOFatalInternalException, because a SET list needs
        // at least one column.
        if ((array==null) || (array.length==0)) {
            throw new JDOFatalInternalException("Unable to create update request : no field to update");
        }
        StringBuffer buff = new StringBuffer("");

        String separator = "";
        String eqpar = " = ? ";


        buff.append("UPDATE ").append(table).append(" SET ");

        for (int i=0; i<array.length; i++) {
            try {
                // Each entry is expanded into its subcolumns; an entry that fails the cast is
                // skipped without changing separator.
                FieldMapper[] clist = ((SimpleFieldMapper)array[i]).getColumns();
                for (int j=0; j<clist.length; j++) {
                    buff.append(separator)
                            .append( ((FieldMapper)clist[j]).getColumnName());
                    buff.append(eqpar);
                    separator = ", ";
                }
            } catch (ClassCastException e) {
                // entries which are not columns are skipped
            }
        }
        // Unlike the SET list, conditions are used as given without subcolumn expansion; a
        // null-valued one becomes IS NULL and is counted in varr[0].
        if ((conditions!=null) && (conditions.length>0)) {

            String isnull = " IS NULL ";

            buff.append(" WHERE ");

            separator = "";
            boolean isNull;
            for (int j=0; j<conditions.length; j++) {
                isNull = conditions[j].isNullValue();
                if(isNull) {
                    buff.append(separator)
                            .append(conditions[j].getColumnName())
                            .append(isnull);
                    varr[0]++;
                } else {
                    buff.append(separator).append( conditions[j].getColumnName() ).append(eqpar);
                }

                // Set after every condition, including IS NULL ones, so conditions a (null) and b
                // give WHERE a IS NULL  AND b = ? .
                separator = " AND ";
            }
        }

        return buff.toString();

    }
    //----------------------
    // - Delete statement generation roulettes
    //----------------------

    /**
     * @param[in,out] varr varr[0] is incremented by this function for each null condition
     */
    public String deleteQuery( String table, SimpleFieldMapper[] conds, int[] varr ) {
        // Without conditions the statement has no WHERE clause and deletes every row of the table.
        StringBuffer buff = new StringBuffer("");

        buff.append("DELETE FROM ").append(table);

        if ( (conds!=null) && (conds.length>0) ) {
            String eq;
            String isNull = " IS NULL";
            String separator = "";
            eq = " = ?";
            boolean isnull;
            buff.append(" WHERE ");
            SimpleFieldMapper[] cols;
            SimpleFieldMapper crt;
            for (int i=0; i<conds.length; i++) {
                // Conditions are expanded into subcolumns and nullness is tested per subcolumn, so
                // a mapper with one null part and one set part yields one IS NULL and one = ?.
                cols = conds[i].getColumns();
                for (int j=0; j<cols.length; j++) {
                    crt = cols[j];
                    isnull = crt.isNullValue();
                    if(isnull) {
                        buff.append(separator)
                                .append(crt.getColumnName())
                                .append(isNull);
                        varr[0]++;
                    } else {
                        buff.append(separator).append( crt.getColumnName() ).append(eq);
                    }
                    separator = " AND ";
                }

            }
        }
        return buff.toString();


    }

    /*
    **	Delete in
    **	should perform a delete in in a statement similar to
    **	DELETE FROM table WHERE conds[0] AND ... AND conds[n] AND id IN (values) if forid is not null
    **	else we generate
    **	DELETE FROM table WHERE conds[0] AND ... AND conds[n]
    **	intParam[0] is incremented by this function for each condition which has
    **  a null value
    */
    public String deleteInQuery(String table, FieldMapper[] conds, FieldMapper forid,
                                int size, int[] intParam) {
        // The conditions come first, then an IN list of size placeholders on forid's column,
        // joined by AND when both are present.
        StringBuffer buff = new StringBuffer("");

        buff.append("DELETE FROM ").append(table);

        // WHERE is opened when either part is present; with neither the statement deletes every
        // row.
        if ( ((conds!=null) && (conds.length>0)) || ((forid!=null)
                && (size>0))) {

            buff.append(" WHERE ");
            String separator = "";
            String isNull;
            String eq;
            if (conds != null && conds.length > 0) {
                isNull = " IS NULL";
                eq = " = ?";
                boolean isnull;
                for (int i=0; i< conds.length; i++) {
                    isnull = conds[i].isNullValue();
                    if (isnull) {
                        buff.append(separator)
                                .append(conds[i].getColumnName())
                                .append(isNull);
                        intParam[0]++;
                    } else {
                        buff.append(separator).append( conds[i].getColumnName() ).append(eq);
                    }	 // end if else
                    separator = " AND ";
                } 	// next i;
            }
            if (forid != null && size > 0) {
                String questionmark = "?";
                // separator still holds " AND " when conditions were written; e.g. condition a and
                // size 2 on id give WHERE a = ? AND id IN (?, ? ).
                buff.append(separator).append(forid.getColumnName()).append(" IN (");
                separator = "";
                for (int i = 0; i <size ; i++) {
                    buff.append(separator).append(questionmark);
                    separator = ", ";
                }
                buff.append(" )");
            }
        }
        return buff.toString();
    }

    public String createSimpleIndexQuery(String name, String table, String field,
                                         boolean zuniq, boolean zdesc) {
        // Indexes the single field named as given; zuniq adds UNIQUE, e.g. CREATE UNIQUE INDEX i
        // ON t ( c ) .
        StringBuffer buff = new StringBuffer("");

        buff.append("CREATE")
                .append(zuniq?" UNIQUE ":" ")
                .append("INDEX ")
                .append(name)
                .append(" ON ")
                .append(table)
                .append(" ( ").append(field).append(" ) ");
        return buff.toString();

    }


    public String selectAllQuery ( String table) {
        StringBuffer buff = new StringBuffer("");
        // Has no WHERE and no locking clause, so every row and column is returned.
        buff.append("SELECT * FROM ").append(table);
        return buff.toString();
    }


    /**
     * @param[in,out] varr varr[0] is set by this function to the number of null conditions
     */
    public String updateByKeyQuery(String table, FieldMapper[] data,
                                   FieldMapper[] conds, int[] varr) {
        // Reset rather than incremented, unlike the other builders, so afterwards varr[0] holds
        // exactly this statement's null conditions.
        varr[0] = 0;
        StringBuffer buff = new StringBuffer("");

        String separator = "";


        buff.append("UPDATE ")
                .append(table)
                .append(" SET ");
        // data entries are used as given, without subcolumn expansion or null handling; each gets
        // one placeholder.
        for (int i=0; i<data.length; i++) {
            buff.append(separator)
                    .append(data[i].getColumnName());
            buff.append(" = ?");
            separator = ", ";
        }

        // WHERE is always written, so conds needs at least one entry for the text to be valid SQL.
        buff.append(" WHERE ");
        separator = "";
        boolean isNull;
        for (int i=0; i<conds.length; i++) {
            buff.append(separator).append(conds[i].getColumnName());
            isNull = conds[i].isNullValue();
            if (isNull) {
                buff.append(" IS NULL");
                varr[0]++;
                // No question mark in that case
            } else {
                buff.append(" = ?");
            }
            separator = " AND ";
        }

        return buff.toString();

    }

    public String incrementQuery ( String table,
                                    String key) {
        StringBuffer buf = new StringBuffer("");

        // Produces UPDATE t SET k = k + ? with the increment as the only bound value; with no
        // WHERE clause every row of the table is changed.
        buf.append("UPDATE ")
                .append(table);

        buf.append(" SET ")
                .append( key )
                .append(" = ")
                .append( key )
                .append(" + ?");

        return buf.toString();
    }

    public String dropTableQuery ( String table) {
        StringBuffer buff = new StringBuffer("");
        buff.append("DROP TABLE ").append(table);
        return buff.toString();
    }

    public boolean supportsSubqueries() {
        return false;
    }


    public String truncateIndexName( String indexName ) {
        // Names of up to 30 characters are returned unchanged; a longer one becomes index_
        // followed by the absolute value of its String hash code, so equal names always map to the
        // same result.
        String result = indexName;
        if (indexName.length() > 30) {
            // long names are replaced by a name derived from their hash code
            result = "index_" + Math.abs(indexName.hashCode());
        }
        return result;
	}


    protected void initFunctions2() {}

    public abstract String getProductName();

    /**
     * Allow dictionaries to describe sequences possibilities
     */
    public String createSequence ( String name) {
        // Each of the four sequence builders throws UnsupportedOperationException naming the
        // runtime class; a dialect that offers sequences overrides them.
        throw new UnsupportedOperationException("[Dictionary::createSequence] This method should not be used in this class "+this.getClass());
    }
    public String getReadNextSequence ( String name) {
        throw new UnsupportedOperationException("[Dictionary::getReadNextSequence] This method should not be used in this class "+this.getClass());
    }
    public String dropSequence ( String name ) {
        throw new UnsupportedOperationException("[Dictionary::dropSequence] This method should not be used in this class "+this.getClass());
    }
    public String getReadCurrSequence ( String name ) {
        throw new UnsupportedOperationException("[Dictionary::getReadCurrSequence] This method should not be used in this class "+this.getClass());
    }

    public int getSequenceType () {
        return 2;
    }

    public int getSqlType ( int size ) {
        // Maps a size to a type code through typeMap, which uses the sized types a dialect
        // registered.
        return typeMap.getTypeForLength(size);
    }

    /**
     * False only where a dialect clears useDefaults: the store manager then sets the optimistic
     * isolation level on its connections.
     */
    public boolean useDefaultIsolation() {
        return useDefaults;
    }

    /**
     * The isolation level set for optimistic transactions when the dialect does not keep the
     * driver's default.
     */
    public int getOptimisticIsolationLevel() {
        return java.sql.Connection.TRANSACTION_READ_COMMITTED;
    }

    /**
     * Whether the index on the root key column of a join table is created.
     */
    public boolean isIndexingEnabled() {
        return true;
    }

    /**
     * Whether updates go straight to the row; no dialect needs its columns dispatched first.
     */
    public boolean supportsDirectUpdate() {
        return true;
    }
}
