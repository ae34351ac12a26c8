/*
 * Describes a map-typed field by the type names of its keys and values and an embedded flag.
 * getKeyField and getValueField build FieldMetadata views of the key and the value once, under the
 * names "key" and "value", and cache them in transient fields. Because those fields are transient,
 * the views are rebuilt after deserialization. qualifyWith turns bare type names into qualified
 * names using the name of a package descriptor.
 */
package com.valbedor.lido.metadata;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Information about a map field.
 *
 */
public class MapMetadata extends TypedMetadata {

	static final long serialVersionUID10 = -5267595110264408565L;
	
    private String keyType;
    private String valueType;
    private boolean embedded;
    private transient FieldMetadata keyField;
    private transient FieldMetadata valueField;
 
    /**
     * Construct a default metadata.
     */
    public MapMetadata() {
        // A new descriptor starts disabled, not embedded, with key and value types both
        // java.lang.Object.
        setEnabled(false);
        setEmbedded(false);
        setKeyType("java.lang.Object");
        setValueType("java.lang.Object");
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getKeyType() {
        return keyType;
    }
 
    public String getValueType() {
        return valueType;
    }
    
    public boolean isEmbedded() {
        return embedded;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }
    
    /**
     * The view is built on the first call only, so a later setKeyType does not change the cached
     * key field. Its enabled flag is copied from this descriptor, and vendor extensions are
     * attached under the name "key".
     */
    public FieldMetadata getKeyField() {
        if (keyField == null) {
            String name = "key";
            keyField = new FieldMetadata();
            keyField.setFieldName(name);
            keyField.setTypeName(getKeyType());
            keyField.setEnabled(getEnabled());
            addVendorExtensions(name, keyField);
        }
        return keyField;
    }

    /**
     * Unlike the key view, the value view takes its enabled flag from isEmbedded, so a map that is
     * not embedded yields a disabled value field.
     */
    public FieldMetadata getValueField() {
        if (valueField == null) {
            String name = "value";
            valueField = new FieldMetadata();
            valueField.setFieldName(name);
            valueField.setTypeName(getValueType());
            valueField.setEnabled(isEmbedded());
            addVendorExtensions(name, valueField);
        }
        return valueField;
    }

    
    /**
     * Externalizable implementation.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        // The leading 1L is read back and ignored by readExternal, which reads the remaining
        // values in the same order.
        out.writeLong(1L);
        out.writeUTF(keyType);
		out.writeUTF(valueType);
		out.writeBoolean(embedded);
		super.writeExternal(out);		
    }

    /**
     * Externalizable implementation.
     */
    public void readExternal(ObjectInput in) 
		throws IOException,ClassNotFoundException {
		in.readLong();
		keyType = in.readUTF();
		valueType = in.readUTF();
		embedded = in.readBoolean();
		super.readExternal(in);		
    }

    /**
     * Bare non-primitive names get the name of mymd as a prefix. For example, if mymd is named
     * "a.b", "Item" becomes "a.b.Item", while "java.util.Date" is unchanged. A second call adds
     * nothing, because the name now contains a dot.
     */
    public void qualifyWith(PackageMetadata mymd) {
        if (keyType.indexOf('.') == -1 && !isPrimitiveType(keyType))
            keyType = mymd.getName()+"."+keyType;

        if (valueType.indexOf('.') == -1 && !isPrimitiveType(valueType))
            valueType = mymd.getName()+"."+valueType;
    }
}
