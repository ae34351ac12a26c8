package com.valbedor.lido.ds.a.e.mapping;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.dialect.DateLiteralFormat;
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
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jdo.spi.PersistenceCapable;

/**
 * Class which define mapping of a date to a full timestamp.
 *
 */
public class FullDateField extends AbstractDateField {
    /**
     * A null here means the column value is null; see isNullValue.
     */
    private Date dateValue;

    // Reflect classes
    static Class timestampClass;
    static Class dateClass;


    public FullDateField() {
        super();

        Class o = timestampClass;
        if (o == null) {
            // The Timestamp class is loaded once and cached in the static field.
            timestampClass = o = loadClass("java.sql.Timestamp");
        }
        javaType = o;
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
     * Cache the sql type matching the java type of this field, and the date formats
     * of the datastore settings.<BR>
     */
    public void writeStatement() {
        // Cache the mapping to the sql type
        position = typeInfo.getTypeCode(javaType);

        // Format to use for new set date
        DateLiteralFormat config = typeInfo.getTimestampType();
        // Both formats come from the datastore settings, so this must run after typeInfo is set
        // and before parseDate or valueToString is used. fromMapping does this in that order.
        parseFormat = new SimpleDateFormat(config.getPattern());
        displayFormat = config.getDateFormat();
    }
    
    /**
     * Check if this field handle a null value.<BR>
     * 
     * @return true if the value is set to null
     */
    public boolean isNullValue() {
        return (dateValue == null);
    }
    
    /**
     * Return the internal buffer to read value from instance of the class
     * having this field.
     */
    public Object getBuffer() {
        return dateValue;
    }
    
    /**
     * Get the object value from the mapper, wrapped for the instance when a state
     * manager is given.<BR>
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
        // With no state manager the plain Date is returned. Otherwise it is passed to
        // Wrappers.wrap with the field index i.
        if(stateManager == null) {
            return dateValue;
        } else {
            Class clazz = dateClass;
            if (clazz == null) {
                dateClass = clazz = loadClass("java.util.Date");
            }
            DateWrapper date = (DateWrapper) Wrappers.wrap(clazz, existing, dateValue, instance, stateManager, i);
            return date;
        }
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
        Date date = reader.getTimestampByName(columnName);
        // When the reader reports wasNull, the value is taken as null. Otherwise the timestamp
        // is copied into a plain Date, which keeps only millisecond precision.
        if(reader.wasNull()) {
            dateValue = null;
        } else {
            dateValue = new Date(date.getTime());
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
            // The full date and time are kept, unlike CustomDateField, whose pattern may drop
            // parts.
            Timestamp sqlTimestamp = new Timestamp(dateValue.getTime());
            writer.setTimestamp(jdbcIndex, sqlTimestamp);
        }
        return jdbcIndex + 1;
    }
    
    /**
     * Not supported for this class.<BR>
     */
    public FieldMapper initFromMetadata(String fieldName, FieldMetadata metadata,
            AbstractDictionary typeInfo, Logger logger, DuplicateStrategy strategy, Renamer renamer) {
        // Instances of this class are built directly by their constructor, as fromMapping does.
        throw new UnsupportedOperationException("[FullDateField::duplicate] This method should not be used in this class");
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
        AbstractDateField duplicate = new FullDateField();
        duplicate.copyFrom(this);
        copyFormatsTo(duplicate);
        return duplicate;
    }  
    

    static Class loadClass(String name) {
        try{
            return Class.forName(name);
        } 
        catch (ClassNotFoundException ex) {
            NoClassDefFoundError err = new NoClassDefFoundError(ex.getMessage());
            throw err;
        }
    }


}
