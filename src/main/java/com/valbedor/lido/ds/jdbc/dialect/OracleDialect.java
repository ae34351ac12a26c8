/*
 * Supplies the Oracle-specific SQL for the persistence layer: sequence statements, Oracle type
 * names, and INSERT and UPDATE requests that handle BLOB and CLOB columns apart from the other
 * columns. LOB values are never bound as statement parameters. The row is written with
 * empty_blob() or empty_clob(), or the LOB column is left out. writeLobs then selects the row FOR
 * UPDATE NOWAIT and streams the contents through the oracle.sql locators. Reading goes through
 * encodeBytes and readClob, which turn an empty LOB into null. Whether a column is a LOB is
 * decided by the type code from getPosition(), compared against the codes that initSpecifics
 * registers for BLOB and CLOB.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.ds.mapper.FieldMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;

import javax.jdo.JDODataStoreException;
import javax.jdo.JDOFatalDataStoreException;
import javax.jdo.JDOFatalInternalException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.a.e.mapping.BinaryField;
import com.valbedor.lido.ds.a.e.mapping.StringField2;
import com.valbedor.lido.ds.jdbc.query.JdbcConnection;
import com.valbedor.lido.ds.jdbc.statement.DirectPreparedRequest;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.internal.product.SchemaExecutor;
import com.valbedor.lido.internal.product.SequenceSettings;

class OracleDialect extends AbstractDictionary
{
	public OracleDialect() {
	}
	
	protected void initDefaults() {
		super.initDefaults();
		// These run after super.initDefaults(), so they replace whatever defaults the superclass
		// set for these inherited fields.
		this.maxLength = 30;
		this.forUpdate = true;
	}
	
	
	public void initFunctions() {
		// Registers this dialect under the same name that getProductName returns.
		SchemaExecutor.register( getProductName() );
	};
	
	
	
	
	
	
	public String getProductName() {
		return SequenceSettings.productPrefix + "1";
	}
	
	
	
	
	/*
	 * **************************************************************************
	 * Sequence management
	 * *************************************************************************
	 */
	
	public String createSequence(String name){
		// Builds the DDL for a sequence that starts at 0. The first nextval on it therefore
		// returns 0. CACHE 50 lets Oracle preallocate 50 values in memory at a time.
		StringBuffer sql = new StringBuffer("CREATE SEQUENCE ");
		sql.append(name).append(" INCREMENT BY 1");
		sql.append(" START WITH 0");
		sql.append(" MINVALUE 0");
		sql.append(" NOMAXVALUE NOCYCLE CACHE 50");
		return sql.toString();
	}
	
	
	/**
	 * Each call to the returned query advances the sequence. An example is "SELECT S.nextval FROM
	 * DUAL" for name S.
	 */
	public String getReadNextSequence(String name){
		return new StringBuffer().append("SELECT ").append(name).
		append(".nextval FROM DUAL").toString();
	}
	
	/**
	 * In Oracle, currval only works after nextval has been called on the sequence in the same
	 * session.
	 */
	public String getReadCurrSequence(String name){
		return new StringBuffer().append("SELECT ").append(name).
		append(".currval FROM DUAL").toString();
	}
	
	public String dropSequence(String name){
		return "DROP SEQUENCE " + name;
	}
	
	/**
	 * *************************************************************************
	 * Managing internal types and sql data type names
	 */
	
	protected void initSpecifics() {
		// Every numeric Java type except tinyint and binary maps to an unsized NUMBER. Both date
		// and timestamp map to DATE.
		typeMap.setTinyIntName("NUMBER(1)");
		typeMap.setDoubleName("NUMBER");
		typeMap.setFloatName("NUMBER");
		typeMap.setIntegerName("NUMBER");
		typeMap.setNumericName("NUMBER");
		typeMap.setSmallIntName("NUMBER");
		typeMap.setBinaryName("NUMBER(3)");
		typeMap.setDateName("DATE");
		typeMap.setTimestampName("DATE");
		typeMap.setBlobName("BLOB");
		// Strings up to 4000 go to VARCHAR2. The CLOB entry is registered with the TYPE_VARBINARY
		// code, which is exactly the code that isClobType tests for.
		typeMap.addSizedType( 4000L, "VARCHAR2", TypeMap.TYPE_VARCHAR.intValue(), true );//TEXT
		typeMap.addSizedType( Long.MAX_VALUE, "CLOB", TypeMap.TYPE_VARBINARY.intValue(), false );
	}
	
	
	
	
	
	
	public boolean supportsSubqueries(){
		return true;
	}
	
	
	
	
	
	
	/**
	 * ***************************************************************************
	 * SQL request generation
	 */
	
	/**
	 * Builds the INSERT request for the given columns; LOB columns are left
	 * out of the column list and get no placeholder.
	 */
	public String insertQuery(String table, SimpleFieldMapper[] fields, int[] lobCount) {
		// Columns [A, B(BLOB), C] give "INSERT INTO T (A, C) VALUES( ?,  ? )", and lobCount[0]
		// grows by 2. Both loops use the same LOB test, so the column list and the placeholder
		// list stay the same length.
		StringBuffer req = new StringBuffer("");
		req.append("INSERT INTO ").append(table).append(" (");
		String s = "";
		
		for (int i = 0, len = fields.length; i < len; i++) {
			SimpleFieldMapper[] sub = fields[i].getColumns();
			for (int j = 0; j < sub.length; j++) {
				SimpleFieldMapper cmf = sub[j];
				// The column list leaves out every LOB type, as the VALUES list below does.
				if ( !isLobType(cmf.getPosition()) ) {
					req.append(s).append(cmf.getColumnName());
					s = ", ";
				}
			}
		}
		req.append(") VALUES(");
		s = "";
		String v = " ?";
		for (int i = 0, len = fields.length; i < len; i++) {
			SimpleFieldMapper[] sub = fields[i].getColumns();
			for (int j = 0; j < sub.length; j++) {
				SimpleFieldMapper cmf = sub[j];
				if (!isLobType(cmf.getPosition())) {
					req.append(s).append(v);
					s = ", ";
					// The counter goes up once for each placeholder emitted, that is, once per
					// non-LOB column.
					lobCount[0]++;
				}
			}
		}
		
		req.append(" )");
		return req.toString();
	}
	
	
	/**
	 * Builds the UPDATE request; null LOB columns are reset to
	 * empty_blob() or empty_clob().
	 */
	public String updateQuery( String table, FieldMapper[] fields, FieldMapper[] pksParam, int[] lobCount ) {
		
		// errors
		if (fields == null || fields.length == 0)
			throw new JDOFatalInternalException(
			"Unable to create update request : no field to update");
		
		StringBuffer req = new StringBuffer("");
		
		String s = "";
		String v = " = ? ";
		req.append("UPDATE ").append(table).append(" SET ");
		// Columns A (set) and B (null BLOB) with key ID give "UPDATE T SET A = ? , B =
		// empty_blob() WHERE ID = ? ". The separator s is not reset between fields, so columns
		// from different fields still join with commas.
		for (int i = 0, j, len = fields.length; i < len; i++) {
			try {
				SimpleFieldMapper[] sub = ((SimpleFieldMapper) fields[i]).getColumns();
				for (j = 0; j < sub.length; j++) {
					SimpleFieldMapper cmf = sub[j];
					req.append(s).append(cmf.getColumnName());
					if ( cmf.isNullValue() && isBlobType( cmf.getPosition() ) ) {
						req.append(" = empty_blob()");
						lobCount[0]++;
					} else if ( cmf.isNullValue() && isClobType( cmf.getPosition() ) ) {
						req.append(" = empty_clob()");
						lobCount[0]++;
					} else {
						req.append(v);
					}
					
					s = ", ";
				}
			} catch (ClassCastException e) {
				// fields that are not columns are skipped
			}
		}
		
		// With no key columns the request has no WHERE clause and updates every row of the table.
		if( pksParam != null && pksParam.length > 0) {
			req.append(" WHERE ");
			
			s = "";
			String isnull = " IS NULL ";
			for (int i = 0; i < pksParam.length; i++) {
				// A null key value becomes "IS NULL" with no placeholder, and the counter goes up
				// for it just as it does for an emptied LOB.
				if (pksParam[i].isNullValue()) {
					req.append(s).append( pksParam[i].getColumnName() ).append(isnull);
					lobCount[0]++;
				} else {
					req.append(s).append( pksParam[i].getColumnName() ).append(v);
				}
				s = " AND ";
			}
		}
		
		return req.toString();
	}
	
	/**
	 * Inserts the row with empty LOB values and then writes the LOB contents.
	 * Returns the columns unchanged when there is no LOB column.
	 */
	public SimpleFieldMapper[] filterColumns(JdbcConnection con, String table, SimpleFieldMapper[] columns) {
		// Non-composite columns go straight into the non-LOB list. Only the sub-columns of
		// composite columns are sorted into BLOB, CLOB or other. The toArray calls further down
		// need the BLOB entries to be BinaryField and the CLOB entries to be StringField2.
		ArrayList blob = new ArrayList(columns.length);
		ArrayList clob = new ArrayList(columns.length);
		AbstractList id = new ArrayList(columns.length);
		ArrayList other = new ArrayList(columns.length);
		for (int i = 0, len = columns.length; i < len; i++) {
			SimpleFieldMapper cmf = columns[i];
			if ( !cmf.isComposite() ) {
				other.add(cmf);
				continue;
			}
			SimpleFieldMapper[] sub = cmf.getColumns();
			for (int k = 0; k < sub.length; k++) {
				cmf = sub[k];
				if ( isBlobType(cmf.getPosition()) ) {
					blob.add(cmf);
				} else if ( isClobType(cmf.getPosition()) ) {
					clob.add(cmf);
				} else {
					other.add(cmf);
				}
			}
		}
		
		
		// With no LOB sub-column the columns are handed back untouched. A null return below means
		// the row has already been inserted here.
		if (blob.isEmpty() && clob.isEmpty())
			return columns;
		
		StringBuffer req = new StringBuffer("");
		// Build the INSERT request with empty LOB values
		req.append("INSERT INTO ").append(table).append(" (");
		
		String s = "";
		SimpleFieldMapper cmf;
		for (Iterator i = id.iterator(); i.hasNext();) {
			cmf = (SimpleFieldMapper) i.next();
			req.append(s).append(cmf.getColumnName());
			s = ", ";
		}
		
		// non LOB columns
		for (Iterator i = other.iterator(); i.hasNext();) {
			cmf = (SimpleFieldMapper) i.next();
			req.append(s).append(cmf.getColumnName());
			s = ", ";
		}
		// Insert BLOB fields
		for (Iterator i = blob.iterator(); i.hasNext();) {
			cmf = (SimpleFieldMapper) i.next();
			req.append(s).append(cmf.getColumnName());
			s = ", ";
		}
		// insert CLOB fields
		for (Iterator i = clob.iterator(); i.hasNext();) {
			cmf = (SimpleFieldMapper) i.next();
			req.append(s).append(cmf.getColumnName());
			s = ", ";
		}
		
		req.append(") VALUES(");
		s = "";
		String v = " ?";
		// placeholders for non LOB columns
		int len2 = other.size();
		for (int i = 0; i < len2; i++) {
			req.append(s).append(v);
			s = ", ";
		}
		
		//values of Blob
		len2 = blob.size();
		for (int i = 0; i < len2; i++) {
			req.append(s).append("empty_blob()");
			s = ", ";
		}
		//values of clob
		len2 = clob.size();
		for (int i = 0; i < len2; i++) {
			req.append(s).append("empty_clob()");
			s = ", ";
		}
		
		req.append(" )");
		
		// end of query, execution
		DirectPreparedRequest dps = con.prepareQuery(req.toString());
		// Only the non-LOB columns are bound. bindParameter returns the next free index, so
		// 1-based positions follow the placeholder order.
		int param = 1;
		for (Iterator i = other.iterator(); i.hasNext();) {
			cmf = (SimpleFieldMapper) i.next();
			param = cmf.bindParameter(dps, param, null);
		}
		dps.executeUpdate();
		// The non-LOB columns are passed as the key to writeLobs, so the new row is found again by
		// matching every one of its non-LOB values. Null LOBs are skipped there and keep their
		// empty value.
		dps.release();
		
		// then write the LOB contents
		writeLobs( table,
				(BinaryField[]) blob.toArray( new BinaryField[blob.size()] ),
				(StringField2[]) clob.toArray( new StringField2[clob.size()] ),
				(SimpleFieldMapper[]) other.toArray( new SimpleFieldMapper[other.size()] ),
				con );
		
		return null;
	}
	
	
	/**
	 * Only non-null LOB sub-columns are written here, matched by the given keys. Null LOBs stay in
	 * the returned list, so the caller's UPDATE can reset them with empty_blob() or empty_clob().
	 * If the list is empty the method returns null. writeLobs returns without a query when no LOB
	 * is written.
	 */
	public SimpleFieldMapper[] filterColumnsWith(JdbcConnection con, String table, SimpleFieldMapper[] columns, SimpleFieldMapper[] pks) {
		ArrayList blob = new ArrayList(columns.length);
		ArrayList clob = new ArrayList(columns.length);
		ArrayList other = new ArrayList(columns.length);
		
		for (int i = 0, len = columns.length; i < len; i++) {
			SimpleFieldMapper[] sub = columns[i].getColumns();
			for (int k = 0, m = sub.length; k < m; k++) {
				SimpleFieldMapper cmf = sub[k];
				
				if ( !cmf.isNullValue() && isBlobType( cmf.getPosition() ) ) {
					blob.add(cmf);
				} else if( !cmf.isNullValue() && isClobType( cmf.getPosition() ) ) {
					clob.add(cmf);
				} else {
					other.add(cmf);
				}
			}
		}
		
		
		// write the non null LOB contents, the other columns are returned
		writeLobs( table,
				(BinaryField[]) blob.toArray( new BinaryField[blob.size()] ),
				(StringField2[]) clob.toArray( new StringField2[clob.size()] ),
				pks,
				con );
		
		return (other.size() != 0) ?
			(SimpleFieldMapper[]) other.toArray( new SimpleFieldMapper[other.size()] ) : null;
	}
	
	
	/**
	 * BLOB columns are not bound here.
	 */
	public int bindBytes(BinaryField f, PreparedRequest dps, int param, final KeyFieldManager buffer ) {
		// Leaves the index unchanged, so the next column takes this position. BLOB contents reach
		// the database through writeLobs instead.
		return param;
	}
	
	
	/**
	 * Reads a BLOB value; an empty BLOB marks the field null and gives null.
	 */
	public byte[] encodeBytes(BinaryField cmf, ResultValueReader buffer, String name) {
		// The column value must be an oracle.sql.BLOB, or the cast fails. An empty BLOB is
		// reported as a null field, not as a zero-length array.
		BLOB blob = (BLOB) buffer.getObjectByName(name);
		try {
			if (blob.isEmptyLob()) {
				cmf.setNull(true);
				return null;
			}
		} catch (SQLException e1) {
			throw new JDODataStoreException("Unable to test if blob is empty");
		}
		
		try {
			// The array is sized from the LOB length cast to int. If the stream ends early, the
			// rest of the array stays zero.
			byte[] bytes = new byte[(int) blob.length()];
			InputStream input = blob.getBinaryStream();
			int offset = 0;
			while (offset < bytes.length) {
				int read = input.read(bytes, offset, bytes.length - offset);
				if (read < 0) break;
				offset += read;
			}
			return bytes;
		} catch (Exception e) {
			throw new JDODataStoreException("Unable to read blob, field = " + cmf.getColumnName());
		}
	}
	
	
	public int bindString(StringField2 f, PreparedRequest dps, int param, final KeyFieldManager buffer ) {
		// CLOB columns get no binding and keep the index unchanged. Every other string column is
		// bound by the superclass.
		if( isClobType(((SimpleFieldMapper) f).getPosition()) ) {
			return param;
		}
		
		return super.bindString(f,dps,param,buffer);
	}
	
	
	public String encodeString(StringField2 cmf, ResultValueReader buffer,
	String name) {
		
		// A CLOB is read in full through readClob. An empty CLOB gives a null string.
		if( isClobType(((SimpleFieldMapper) cmf).getPosition()) ) {
			char[] chars = readClob(cmf,buffer,name);
			String ret = null;
			if( chars!=null ) {
				ret = new String(chars);
			}
			return ret;
		}
		
		return super.encodeString(cmf,buffer,name);
	}
	
	
	public char[] readClob(StringField2 cmf, ResultValueReader buffer, String name) {
		CLOB blob = (CLOB) buffer.getObjectByName(name);
		try {
			// Unlike encodeBytes, an empty CLOB here returns null without marking the field null.
			if (blob.isEmptyLob()) {
				return null;
			}
		} catch (SQLException e1) {
			throw new JDODataStoreException("Unable to test if clob is empty");
		}
		
		try {
			// The array is sized by the CLOB length in characters. The loop keeps reading until
			// the array is full or the reader reports end of stream.
			char[] chars = new char[(int) blob.length()];
			Reader reader = blob.getCharacterStream();
			int offset = 0;
			while (offset < chars.length) {
				int read = reader.read(chars, offset, chars.length - offset);
				if (read < 0) break;
				offset += read;
			}
			return chars;
		} catch (Exception e) {
			throw new JDODataStoreException("Unable to read clob, field = " + ((SimpleFieldMapper) cmf).getColumnName());
		}
	}
	
	
	public void writeLobs(String table, BinaryField[] blobs, StringField2[] clobs,
	SimpleFieldMapper[] pks, SqlWriter con) {
		// The writer must be a JdbcConnection, because prepareQuery is called on it.
		JdbcConnection connection = (JdbcConnection) con;
		StringBuffer req = new StringBuffer("SELECT ");
		String v = " = ?";
		String s = "";
		BinaryField blokcm;
		StringField2 mf;
		
		int len = blobs.length;
		int len2 = clobs.length;
		
		int countField = 0;
		// Only non-null LOBs are selected and written. If both arrays hold nothing non-null, the
		// method returns before any query is built.
		for (int i = 0; i < len; i++) {
			blokcm = blobs[i];
			if (!blokcm.isNullValue()) {
				req.append(s).append(blokcm.getColumnName());
				s = ", ";
				countField++;
			}
		}
		
		for (int i = 0; i < len2; i++) {
			mf = clobs[i];
			if (!((StringField2) mf).isNullValue()) {
				req.append(s).append(((SimpleFieldMapper) mf).getColumnName());
				s = ", ";
				countField++;
			}
		}
		
		
		// No Request to write, we leave the method
		if( countField==0 ) return;
		
		
		req.append(" FROM ").append(table).append(" WHERE ");
		
		s = "";
		int i = 0;
		// Every key column must match. A key column whose value is null still gets "= ?", which
		// never matches a null in SQL.
		for (len = pks.length; i < len; i++) {
			SimpleFieldMapper cmf = pks[i];
			req.append(s).append(cmf.getColumnName()).append(v);
			s = " AND ";
		}
		
		// The row is locked so its LOB locators can be written. NOWAIT makes Oracle fail at once
		// instead of waiting when another session holds the lock.
		req.append(" FOR UPDATE NOWAIT");
		
		DirectPreparedRequest dps = connection.prepareQuery(req.toString());
		
		// Key parameters are bound at i + 1, one position per key. This assumes each key takes
		// exactly one placeholder.
		for (i = 0, len = pks.length; i < len; i++) {
			FieldMapper cmf = (FieldMapper) pks[i];
			cmf.bindParameter(dps, i + 1, null);
		}
		
		ResultSet rs = dps.executeQuery();
		
		try {
			// Only the first matching row is written, and its LOBs are filled in the same order as
			// the SELECT list.
			if (rs.next()) {
				for (i = 0, len = blobs.length; i < len; i++) {
					blokcm = blobs[i];
					if (!blokcm.isNullValue()) {
						BLOB blob = (BLOB) rs.getBlob(blokcm.getColumnName());
						OutputStream out = blob.getBinaryOutputStream();
						
						out.write(blokcm.getBytes());
						
						out.flush();
						out.close();
						// The row's LOB is written from its start, so a shorter value cuts off the old tail.
						blob.truncate(blokcm.getBytes().length);
					}
				}
				for (i = 0, len = clobs.length; i < len; i++) {
					mf = clobs[i];
					if (!((StringField2) mf).isNullValue()) {
						CLOB blob = (CLOB) rs.getClob(((SimpleFieldMapper) mf).getColumnName());
						Writer out = blob.getCharacterOutputStream();
						out.write( ((StringField2) mf).getStringValue() );
						out.flush();
						out.close();
						// For a CLOB the truncation length is the string length in characters.
						blob.truncate(((StringField2) mf).getStringValue().length());
					}
				}
				rs.close();
			} else {
				// This exception is thrown inside the try, so the catch below wraps it again as
				// "Unable to write Oracle lob" with this one as the cause.
				throw new JDOFatalDataStoreException("No tuple to read"
				+ " for table " + table + ", unable to write blobs");
			}
		} catch (Exception e) {
			throw new JDOFatalDataStoreException("Unable to write Oracle lob "
			+ " in table " + table, e);
		} finally {
			// The statement is released whether the write succeeded or failed.
			dps.release();
		}
	}
	
	
	
	/**
	 * The CLOB test compares against the TYPE_VARBINARY code, matching the CLOB entry registered
	 * in initSpecifics.
	 */
	private static final boolean isClobType(int datatype) {
		return datatype == TypeMap.TYPE_VARBINARY.intValue();
	}
	
	private static final boolean isBlobType(int datatype) {
		return datatype == TypeMap.TYPE_BLOB.intValue();
	}
	
	private static final boolean isLobType(int datatype) {
		return isBlobType(datatype) || isClobType(datatype);
	}
	
	
	
}
