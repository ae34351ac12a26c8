package com.valbedor.lido.ds.a.e.mapping;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.spi.PersistenceCapable;

/**
 * Class which define mapping to an array of array of bytes.<BR>
 * 
 */
public class ByteArraysField extends BinaryField {
    /**
     * chunks is the value as the instance holds it; serialized is its encoded form as stored in
     * the column.
     */
    private byte[][] chunks;
    private byte[] serialized;

    static Class byteArrayClass;
    

    public ByteArraysField() {
        super();
        Class o = byteArrayClass;
        if (o == null) {
            // "[B" is the binary name of byte[], so the java type is byte[] for the encoded form,
            // not byte[][].
            byteArrayClass = o = loadClass("[B");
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
     * Cache the sql type matching the java type of this field.<BR>
     */
    public void writeStatement() {
        position = typeInfo.getTypeCode(javaType);
    }
    
    /**
     * Get the object value from the mapper.<BR>
     * A null value is returned when the value is null.<BR>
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
        if (nullValue) {
            return null;
        } else {
            return chunks;
        }
    }
    
    /**
     * Set the value held by this mapper, and serialize it.<BR>
     */
    public void setObject(Object value, BasePersistenceManager context) {
        if(value == null) {
            nullValue = true;
        } else {
            nullValue = false;
            // The layout is an int count, then for each entry a one-byte null marker, followed for
            // non-null entries by an int length and the bytes. For example, {{1,2}, null} encodes
            // to 4 + (1+4+2) + 1 = 12 bytes.
            byte[][] byteArrays = (byte[][]) value;
            int length = byteArrays.length;
            int totalSize = 0;
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    if (byteArrays[i] != null) {
                        totalSize += byteArrays[i].length;
                    }
                }
            }
            
            // size is the sum of the array lengths
            // 4 is added for a int for the number of arrays
            // 4 * byteArrays.length is added for the length of each byte array

            // ints are used : maximum size is 0x7fffffff bytes
            ByteArrayOutputStream os = new ByteArrayOutputStream(4 + totalSize + 4 * byteArrays.length);
            DataOutputStream dos = new DataOutputStream(os);
            try {
                // The count comes first so that readValue can size the outer array before it reads
                // the entries.
                dos.writeInt(byteArrays.length);

                for (int i = 0; i < byteArrays.length; i++) {
                    if (byteArrays[i] == null) {
                        dos.writeBoolean(true);
                    } else {
                        dos.writeBoolean(false);
                        dos.writeInt(byteArrays[i].length);
                        dos.write(byteArrays[i]);
                    }
                }
                dos.flush();
                serialized = os.toByteArray();
            } catch (IOException e) {
                throw new JDOFatalInternalException("Unable to read byte[][] field, named = " + fieldName, e);
            }
        }
    }
  
    /**
     * Read the value from the result reader, and deserialize it.
     * 
     * @param writer - writer to generate statement
     * @param reader - reader where to extract the value
     * @param fieldHandler - field handler
     * @param context - context to process object retrieval
     */
    public void readValue(SqlWriter writer, ResultValueReader reader, KeyFieldManager fieldHandler, 
            BasePersistenceManager context) {
        // Decoding runs only while nullValue is false, and the layout read here must match the
        // one written by setObject.
        serialized = ((ValueHandler) typeInfo).readValue(this, reader, columnName);
        if (!nullValue) {
            try {
                ByteArrayInputStream is = new ByteArrayInputStream(serialized);
                DataInputStream dis = new DataInputStream(is);
                byte[] bytes = null;
                int length = dis.readInt();
                // A negative count throws NegativeArraySizeException, which, like any other
                // decoding error, becomes a JDOFatalInternalException.
                chunks = new byte[length][];

                for (int i = 0; i < length; i++) {
                    bytes = null;

                    // A true marker means the entry was null, and the entry is left null.
                    if (!dis.readBoolean()) {
                        bytes = new byte[dis.readInt()];
                        dis.read(bytes);
                    }

                    chunks[i] = bytes;
                }
            } catch (Exception e) {
                throw new JDOFatalInternalException("Unable to extract byte[][] field = " + fieldName + " from the database", e);
            }
            nullValue = false;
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
        ValueHandler handler = (ValueHandler) typeInfo;
        // typeInfo must be a ValueHandler here, or the cast throws ClassCastException.
        return handler.writeValue(this, writer, jdbcIndex, keyFieldHandler);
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
        ByteArraysField duplicate = new ByteArraysField();
        duplicate.initFromMetadata(fieldName, metadata, typeInfo, logger, renamer);
        return duplicate;
    }
    
    @Override
    public void setJavaType(Class javaType) {
        // Java type will ever be byte[][]
    }

      
    @Override
    public SimpleFieldMapper copyMapper() {
        ByteArraysField duplicate = new ByteArraysField();
        duplicate.copyFrom(this);
        return duplicate;
    }

    // -----------------------------------------------
    // Case of binary field.
    // -----------------------------------------------
    
    /**
     * Return the serialized form of the arrays.
     */
    public byte[] getBytes() {
        // Returns the stored array itself, not a copy.
        return serialized;
    }
    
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
