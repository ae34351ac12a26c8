package com.valbedor.lido.ds.a.e.mapping;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.mapping2.ExtensionParser;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.dialect.ValueHandler;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;

import java.math.BigDecimal;
import java.util.StringTokenizer;

import javax.jdo.JDOFatalUserException;
import javax.jdo.spi.PersistenceCapable;

/**
 * Mapper for holding BigDecimal value. It extends String field
 * to convert it to a String, and back to BigDecimal.
 *
 */
public class BigDecimalField extends StringField2 {

    /**
     * Holds the decimal form of the value. The inherited stringValue holds its text form, and
     * setObject and readValue always update both together.
     */
    private BigDecimal decimalValue;

    // Reflect Class
    static Class stringClass;

        
    /**
     * The java type is String because the value goes to and from the datastore as text. The String
     * class is loaded once and cached in the static field.
     */
    public BigDecimalField() {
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
     * Return the internal buffer to read value from instance of the class
     * having this field.
     */
    public Object getBuffer() {
        return decimalValue;
    }
    
    /**
     * Give the java type of this field.
     */
    public Class getJavaType() {
        return javaType;
    }
    
    /**
     * Get the object value from the mapper.<BR>
     * 
     * @param context - context to process object retrieval
     * @param stateManager - state manager for the instance
     * @param existing - existing object value
     * @return The object instance
     */
    public Object getObject(BasePersistenceManager context, 
				ManagedStateManager stateManager, 
				PersistenceCapable instance, 
				int i,
				Object existing) {
        return decimalValue;
    }
    
    /**
     * Set the value held by this mapper.<BR>
     */
    public void setObject(Object value, BasePersistenceManager context) {
        // A value that is not a BigDecimal fails here with ClassCastException. A null value clears
        // both the decimal and the text form.
        decimalValue = (BigDecimal) value;
        if(decimalValue == null) {
            stringValue = null;
        } else {
            // The text may use exponent notation; for example, new BigDecimal("1E+3") prints as
            // "1E+3". readValue parses that text back to an equal value.
            stringValue = decimalValue.toString();
        }
    }    

    /**
     * Read the value from the result reader.
     * 
     * @param writer - writer to generate statement
     * @param reader - reader where to extract the value
     * @param fieldHandler - field handler
     * @param context - context to process object retrieval
     */
    public void readValue(SqlWriter writer, 
				  ResultValueReader reader, 
				  KeyFieldManager fieldHandler, 
				  BasePersistenceManager context) {
        stringValue = ((ValueHandler) typeInfo).readValue(this, reader, columnName);
        if (stringValue == null) {
            decimalValue = null;
        } else {
            // Text that is not a valid decimal makes the BigDecimal constructor throw
            // NumberFormatException.
            decimalValue = new BigDecimal(stringValue);
        }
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
        // typeInfo must be a ValueHandler here, or the cast throws ClassCastException.
        return ((ValueHandler)typeInfo).writeValue(this, writer, jdbcIndex, keyFieldHandler);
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
				       AbstractDictionary typeInfo,
				       Logger logger, DuplicateStrategy strategy, Renamer renamer) {
        BigDecimalField duplicateDecimalField = new BigDecimalField();
        ExtensionParser.sqlMappingName(metadata, true);
        String extension = ExtensionParser.sqlMappingName(metadata, true);
        // A null extension returns at once and leaves the default size.
        parseExtension(extension, duplicateDecimalField);        
        duplicateDecimalField.initFromMetadata(fieldName, 
                                                    metadata, 
						    typeInfo,
						    logger, renamer);
	return duplicateDecimalField;
    }
    
    @Override
    public void setSize(int length) {
        // Zero or negative lengths are ignored, so the -1 used for a missing or unparsable size
        // keeps the current maxLength.
        if(length > 0) {
            maxLength = length;
        }
    }

    /**
     * The java type stays String, so any request to change it is ignored.
     */
    @Override
    public void setJavaType(Class javaType) {
        // Java type will ever be String
    }

    
    /**
     * Parse an extension defining an sql-mapping.<BR>
     */
    private void parseExtension(String extValue, SimpleFieldMapper duplicated) {
        if(extValue == null) {
            return;
        }
        
        // The expected form is "string,<size>"; for example, "string,20" sets the size to 20.
        // Tokens are not trimmed, so "string, 20" gives " 20", which fails to parse and falls back
        // to -1. A "string" with no size token throws NoSuchElementException.
        StringTokenizer st = new StringTokenizer(extValue, ",");
        String extensionType = st.nextToken();
        
        if("string".equalsIgnoreCase(extensionType)) {
            // Sql type, size
            String length = st.nextToken();
            int len = -1;
            try {
                len = Integer.parseInt(length);
            } catch(NumberFormatException e) {
                // Default to -1
            }
            // setSize on this class ignores -1, so an unparsable size keeps the current length.
            duplicated.setSize(len);
        } else {
            // Any first token other than "string" (case ignored) is rejected.
            throw new JDOFatalUserException("Extension vendor sql-mapping not valid : " + extValue);
        }
    }
    
    @Override
    public SimpleFieldMapper copyMapper() {
        BigDecimalField duplicate = new BigDecimalField();
        duplicate.copyFrom(this);
        return duplicate;
    }
    
    // Reflect Class
    static Class loadClass(String name) {
        // A ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError, so
        // constructors need not declare it.
        try {
            return Class.forName(name);
        } 
        catch (ClassNotFoundException ex) {
            NoClassDefFoundError err = new NoClassDefFoundError(ex.getMessage());
            throw err;
        }
    }
    
}
