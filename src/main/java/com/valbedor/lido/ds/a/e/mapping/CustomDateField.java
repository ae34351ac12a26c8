package com.valbedor.lido.ds.a.e.mapping;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.internal.wrappers.DateWrapper;
import com.valbedor.lido.internal.wrappers.Wrappers;
import com.valbedor.lido.metadata.FieldMetadata;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.spi.PersistenceCapable;

/**
 * Class which define mapping of a date to a timestamp, using a custom date format.
 *
 */
public class CustomDateField extends AbstractDateField {

    /**
     * A null here means the column value is null; see isNullValue.
     */
    private Date dateValue;

    // Reflect classes
    static Class timestampClass;
    static Class dateClass;


    /**
     * This constructor leaves parseFormat unset; the public constructor sets it from a pattern.
     */
    protected CustomDateField() {
        super();
        initFieldType();
    }
    
    /**
     * The pattern goes to SimpleDateFormat, which throws IllegalArgumentException for an invalid
     * pattern.
     */
    public CustomDateField(String type) {
        this();
        // Java Format
        parseFormat = new SimpleDateFormat(type);
    }
    
    // Init method to override to have other java types defined.
    protected void initFieldType() {
        // default type timestamp
        Class clazz = timestampClass;
        // The Timestamp class is loaded once and cached in the static field.
        if (clazz == null) {
            timestampClass = clazz = loadClass("java.sql.Timestamp");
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
        return dateValue;
    }
    
    /**
     * Give the java type of this field.
     */
    public Class getJavaType() {
        return javaType;
    }
    
    /**
     * Cache the sql type matching the java type of this field.<BR>
     */
    public void writeStatement() {
        // Caches the sql type code that writeToStatement uses when writing a null.
        position = typeInfo.getTypeCode(javaType);
    }
    
    /**
     * Check if this field handle a null value.<BR>
     * 
     * @return true if the value is set to null
     */
    public boolean isNullValue() {
        return dateValue == null;
    }
    
    /**
     * Get the object value from the mapper, wrapped for the instance.<BR>
     * 
     * @param context - context to process object retrieval
     * @param stateManager - state manager for the instance
     * @param existing - existing object value
     * @return The object instance
     */
    public Object getObject(BasePersistenceManager context, ManagedStateManager stateManager, PersistenceCapable instance,
            int i, Object existing) {
        // The Date class is loaded once and cached. The value is passed to Wrappers.wrap together
        // with the instance, the state manager and the field index i, and the result must be a
        // DateWrapper.
        Class clazz = dateClass;
        if (clazz == null) {
            dateClass = clazz = loadClass("java.util.Date");
        }
        DateWrapper date = (DateWrapper) Wrappers.wrap(clazz, existing, dateValue, instance, stateManager, i);
        return date;
    }
    
    /**
     * Set the value held by this mapper.<BR>
     */
    public void setObject(Object value, BasePersistenceManager context) {
        dateValue = (Date) value;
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
        Date date = reader.getDateByName(columnName); 
        // When the reader reports wasNull, the value is taken as null. Otherwise a new Date is
        // built from the millisecond time of the value read.
        if (reader.wasNull()) {
            this.dateValue = null;
        } else {
            this.dateValue = new Date(date.getTime());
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
        if(dateValue == null) {
            writer.setNull(jdbcIndex, position);
        } else {
            // Formatting and then parsing again drops whatever the pattern does not hold. For
            // example, with "yyyy-MM-dd" the time of day becomes midnight in the default time
            // zone.
            String timestamp = parseFormat.format(dateValue);
            Timestamp sqlTimestamp = null;
            try {
                sqlTimestamp = new Timestamp(parseFormat.parse(timestamp).getTime());
            } catch(ParseException e) {
                // This can only fail if the pattern's own output does not parse back.
                throw new JDOFatalInternalException("Unable to parse date " + timestamp, e);
            }
            writer.setTimestamp(jdbcIndex, sqlTimestamp);
        }
        return jdbcIndex + 1;
    }
    
    /**
     * Implementation of the method to append sql type to a buffer.<BR>
     *
     * @param sql - buffer to append to the sql type.
     */
    public void appendSqlType(StringBuffer sql) {
        // The type name is looked up from the java type on every call and is not cached.
        int type = typeInfo.getTypeCode(getJavaType());
        String typeName = typeInfo.getTypeName(type);
        sql.append(typeName);
    }
    
    /**
     * Convert a value to its quoted sql literal.
     */
    public String valueToString(Object property_) {
        // Unlike the base class, this uses parseFormat rather than displayFormat, and the
        // formatted text is wrapped in single quotes.
        String dateStr = parseFormat.format((Date) property_);
        return new StringBuffer().append("'").append(dateStr).append("'").toString();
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
        // Built with the constructor that takes no pattern, so parseFormat is not set here.
        CustomDateField duplicate = new CustomDateField();
        duplicate.initFromMetadata(fieldName, metadata, typeInfo, logger, renamer);
        return duplicate;
    }
    
    /**
     * The java type stays Timestamp, so any request to change it is ignored.
     */
    @Override
    public void setJavaType(Class javaType) {
        // Java type will ever be Timestamp
    }

      
    @Override
    public SimpleFieldMapper copyMapper() {
        CustomDateField duplicate = new CustomDateField();
        duplicate.copyFrom(this);
        copyFormatsTo(duplicate);
        return duplicate;
    }  
    


    static Class loadClass(String name) {
        try{
            return Class.forName(name);
        } 
        catch (ClassNotFoundException ex) {
            // A ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError.
            NoClassDefFoundError err = new NoClassDefFoundError(ex.getMessage());
            throw err;
        }
    }


}
