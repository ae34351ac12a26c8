package com.valbedor.lido.ds.a.e.mapping;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.mapping2.ExtensionParser;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.dialect.ValueHandler;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.StringTokenizer;

import javax.jdo.JDOFatalUserException;
import javax.jdo.spi.PersistenceCapable;

/**
 * Class which define mapping to a String field.
 *
 */
public class StringField extends StringField2 {
    /**
     * The explicit sql type name from a "sqltype" extension. If none is given, appendSqlType fills
     * it from maxLength on first use and keeps it.
     */
    private String sqlTypeName = null;

    // Reflect Class
    static Class stringClass;

    /**
     * Accepts "string,<size>" and "sqltype,<name>[,<code>]", with tokens trimmed; for example,
     * "sqltype,TEXT" sets the name to TEXT. Any other first token is ignored, and a missing second
     * token throws NoSuchElementException.
     */
    private static void parseExtension(String extValue, StringField mapper) {
        if(extValue == null) {
            return;
        }
        
        StringTokenizer st = new StringTokenizer(extValue, ",");
        String extensionType = st.nextToken();
        extensionType = extensionType.trim();
        
        if("string".equalsIgnoreCase(extensionType)) {
            // Sql type, size
            String length = st.nextToken();
            length = length.trim();
            int len = -1;
            try {
                // Unlike BigDecimalField, an unparsable size here is a user error rather than a
                // fallback to -1.
                len = Integer.parseInt(length);
            } catch(NumberFormatException e) {
                throw new JDOFatalUserException("Bad size value for string extension(sql-mapping) = " + extValue + " for field " + mapper.getFieldName(), e);
            }
            mapper.setSize(len);
        } else if("sqltype".equalsIgnoreCase(extensionType)) {
            // Sql Type
            mapper.sqlTypeName = st.nextToken();
            mapper.sqlTypeName = mapper.sqlTypeName.trim();
            if (st.hasMoreTokens()) {
            		// Has an explicit sql type code
            		String stmtMgrId_ = st.nextToken();
            		stmtMgrId_ = stmtMgrId_.trim();
            		try {
            			// The optional third token replaces the cached sql type code.
            			mapper.position = Integer.parseInt(stmtMgrId_);
            		} catch(NumberFormatException e) {
            			throw new JDOFatalUserException("Bad sqltype value for string extension(sql-mapping) = " + extValue + " for field " + mapper.getFieldName(), e);
            		}
            }
        }
    }

    public StringField() {
        super();
        // Default size
        maxLength = 255;
        Class clazz = stringClass;
        if (clazz == null) {
            stringClass = clazz = loadClass("java.lang.String");
        }
        javaType = clazz;
    }

    // ---------------------------------------------------------------
    // Methods to be overriden in the mappers
    // ---------------------------------------------------------------
    
    /**
     * Give the java type of this field.
     */
    public Class getJavaType() {
        return javaType;
    }
    
    /**
     * Set the string value held by this mapper.<BR>
     */
    public void setStringValue(String value) {
        stringValue = value;
    }
  
    /**
     * Get the object value from the mapper.<BR>
     * 
     * @param context - context to process object retrieval
     * @param stateManager - state manager for the instance
     * @param existing - existing object value
     * @return The object instance
     */
    public Object getObject(BasePersistenceManager context, ManagedStateManager stateManager, PersistenceCapable instance,
            int i, Object existing) {
        return stringValue;
    }
    
    /**
     * Set the value held by this mapper.<BR>
     */
    public void setObject(Object value, BasePersistenceManager context) {
        stringValue = (String) value;
    }
  
    /**
     * Read the value from the result reader.
     * 
     * @param writer - writer to generate statement
     * @param reader - reader where to extract the value
     * @param fieldHandler - field handler
     * @param context - context to process object retrieval
     */
    public void readValue(SqlWriter writer, ResultValueReader reader, KeyFieldManager fieldHandler, 
            BasePersistenceManager context) {
        stringValue = ((ValueHandler) typeInfo).readValue(this, reader, columnName);
    }
    
    /**
     * Method to write the value in a statement.<BR>
     *
     * @param writer - writer where to write the value
     * @param jdbcIndex - index into the statement
     * @param keyFieldHandler - field handler to get needed information
     * @return the position after the written argument
     */
    public int bindParameter(PreparedRequest writer, int jdbcIndex, KeyFieldManager keyFieldHandler) {
        return ((ValueHandler) typeInfo).writeValue(this, writer, jdbcIndex, keyFieldHandler);
    }
    
    /**
     * Implementation of the method to append sql type to a buffer.<BR>
     *
     * @param sql - buffer to append to the sql type.
     */
    public void appendSqlType(StringBuffer sql) {
        if(sqlTypeName != null) {
            sql.append(sqlTypeName);
        } else {
            // Once computed, the name is kept, so a later change to maxLength does not alter it.
            sqlTypeName = typeInfo.getColumnDefinition(maxLength);
            sql.append(sqlTypeName);
        }
    }

    /**
     * Convert a value to its quoted sql literal; null gives the unquoted SQL null.
     */
    public String valueToString(Object property_) {
        if (property_ == null) {
            return "null";
        }
        try {
            String value = (String) property_;

            // Replace all quotes with 2 simple quotes
            int length = value.length();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < length; i++) {
                char c = value.charAt(i);
                if (c == '\'') {
                    sb.append('\'');
                }
                sb.append(c);
            }
            property_ = sb.toString();
        } catch(Exception e) {
            // Not a String, catch the error
        }
        
        // A value that is not a String fails the cast above, which the catch absorbs, and is
        // converted with String.valueOf instead; for example, 42 becomes '42'.
        property_ = String.valueOf(property_);
        return new StringBuffer().append("'").append(property_).append("'").toString();
    }

    /**
     * Create a new mapper of this kind for a field, initialised from its meta-data.<BR>
     * 
     * @param fieldName - name of the field
     * @param metadata - meta-data to load
     * @param typeInfo - datastore type information
     * @param logger - the logger to use
     * @param strategy - duplicate strategy, not used here
     * @param renamer - renamer to use
     * @return the new mapper
     */
    public FieldMapper initFromMetadata(String fieldName, FieldMetadata metadata,
            AbstractDictionary typeInfo, Logger logger, DuplicateStrategy strategy, Renamer renamer) {
        StringField duplicate = new StringField();
        String extension = ExtensionParser.sqlMappingName(metadata, true);
        parseExtension(extension, duplicate);

        duplicate.initFromMetadata(fieldName, metadata, typeInfo, logger, renamer);
        return duplicate;
    }
    
    /**
     * Return the internal buffer to read value from instance of the class
     * having this field.
     */
    public Object getBuffer() {
        return stringValue;
    }
    
    @Override
    public SimpleFieldMapper copyMapper() {
        StringField duplicate = new StringField();
        duplicate.copyFrom(this);
        // Setting maxLength after copyFrom makes the copy carry this mapper's size rather than the
        // default 255.
        duplicate.maxLength = maxLength;
        duplicate.sqlTypeName = sqlTypeName;
        return duplicate;
    }
    
    // Reflect Class
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } 
        catch (ClassNotFoundException ex) {
            NoClassDefFoundError err = new NoClassDefFoundError(ex.getMessage());
            throw err;
        }
    }
    
}
