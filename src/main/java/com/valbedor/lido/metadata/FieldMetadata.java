/*
 * Holds the metadata of one instance field: its name, type name, persistence kind code,
 * primary-key flag, default-fetch-group state, mapped key, field number and optional collection,
 * map or array sub-descriptors. Unset defaults are settled later by applyModifiers from reflection
 * modifier bits and the field's type name, using the codes and the collection type name set in
 * PersistenceUtil. The state is written and read field by field in a fixed order through
 * writeExternal and readExternal, followed by the superclass state. The Class for the type name is
 * resolved lazily and cached in a transient field.
 */
package com.valbedor.lido.metadata;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Modifier;

import com.valbedor.lido.metadata.loader.XmlWriter;

/**
 * Information about an instance field.
 *
 */
public class FieldMetadata extends FlaggedMetadata
{

	static final long serialVersionUID12 = -6093454682944379233L;
	
    // Constructor

    /**
     * Construct a default metadata.
     */
    public FieldMetadata() {
    }

    /**
     * Marks the kind as unknown so that applyModifiers can still choose it from the modifiers.
     */
    public FieldMetadata(String name) {
        fieldName = name;
        persistenceKind = PersistenceUtil.unknownCode;
    }

    public void setFieldNumber(int no) {
        fieldNumber = no;
    }
    
    public int getFieldNumber() {
        return fieldNumber;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    /**
     * Only the value 1 counts, so a field whose state is still -1 reads as not in the default
     * fetch group.
     */
    public boolean isDefaultFetchGroup() {
        return defaultFetchGroup == 1;
    }

    public void setCollection(CollectionMetadata md) {
        this.collection = md;
    }

    public void setMapMetadata(MapMetadata md) {
        this.mapMetadata = md;
    }

    public void setArrayMetadata(ArrayMetadata md) {
        this.arrayMetadata = md;
    }

    public void setFieldName(String name) {
        fieldName = name;
    }

    public void setPersistenceKind(int mode) {
        persistenceKind = mode;
    }

    public void setPrimaryKey(boolean flag) {
        primaryKey = flag;
    }
    
    public void setMappedKey(String name) {
        mappedKey = name;
    }
    
    /**
     * Writing 1 or 0 replaces the -1 marker, so applyModifiers and applyCollectionCheck leave this
     * choice alone afterwards.
     */
    public void setDefaultFetchGroup(boolean flag) {
        defaultFetchGroup = flag ? 1 : 0;
    }

    /**
     * Returns CollectionMetadata instance.
     */
    public CollectionMetadata getCollection() {
        return collection;
    }

    /**
     * Returns MapMetadata instance.
     */
    public MapMetadata getMapMetadata() {
        return mapMetadata;
    }

    /**
     * Returns ArrayMetadata instance.
     */
    public ArrayMetadata getArrayMetadata() {
        return arrayMetadata;
    }

    /**
     * Returns type name of elements in collection or array.
     */
    public String getElementName() {
        // An array descriptor wins over a collection descriptor, and map metadata is not
        // consulted, so a field with only a map gives null.
        if (arrayMetadata != null)
            return arrayMetadata.getTypeName();
        else if (collection != null)
            return collection.getTypeName();
        else
            return null;
    }

    /**
     * Returns name of field.
     */
    public String getFieldName() {
        return fieldName;
    }

    public int getPersistenceKind() {
        return persistenceKind;
    }
    
    public String getMappedKey() {
        return mappedKey;
    }

    /**
     * Fields whose kind is none or still unknown are not managed.
     */
    public boolean isManaged() {
        return isPersistent() || isTransactional();
    }
    
    public boolean isTransactional() {
        return persistenceKind == PersistenceUtil.transactionalCode;
    }
    
    public boolean isPersistent() {
        return persistenceKind == PersistenceUtil.persistentCode;
    }

    /**
     * For example, a managed List field named items gives "items(managed, java.util.List,
     * Collection" followed by the superclass text and ")".
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(fieldName);
        buf.append('(');
        buf.append(isManaged() ? "managed" : "non-managed");
        buf.append(", ");
        buf.append(typeName);

        if (hasMap())
            buf.append(", Map");
        
        if (hasCollection())
            buf.append(", Collection");
        
        if (hasArray())
            buf.append(", Array");
        
        buf.append(super.toString());
        buf.append(')');
        return buf.toString();
    }
    
    public boolean hasCollection() {
        return collection != null;
    }

    public boolean hasMap() {
        return mapMetadata != null;
    }
    
    public boolean hasArray() {
        return arrayMetadata != null;
    }
    
    /**
     * Writes descriptor as XML.
     */
    public void writeXml(XmlWriter writer) {
        // The "fromXML" attribute comes from the inherited getModified flag, and the superclass
        // adds its own content before the element is closed.
        writer.startElement("field-d");
        writer.addAttribute("fromXML",getModified()?"true":"false");
        writer.addAttribute("name", getFieldName());
        writer.addAttribute("default-fetch-group", isDefaultFetchGroup() ? "true" : "false");

        writer.addAttribute("primary-key", isPrimaryKey() ? "true" : "false");

        super.writeXml(writer);
        writer.endElement();
    }

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String name) {
		this.typeName = name;
	}

	/**
	 * The cache is set only after a successful lookup, so a type name that cannot be found raises
	 * UnsupportedOperationException again on every call. Because the cache is transient, it is
	 * null after readExternal and is filled again on first use.
	 */
	public Class getType(){
		if (resolvedType==null)
			resolvedType = resolveType();
		return resolvedType;
	}

	private Class resolveType() {
		return PersistenceUtil.classForName(getTypeName());
	}

	/**
	 * The order here must match readExternal exactly, and the leading 1L is read back and
	 * discarded. writeUTF cannot write null, so fieldName, typeName and mappedKey must be
	 * non-null; they start as empty strings.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeLong(1L);
		out.writeUTF(fieldName);
		out.writeUTF(typeName);
		out.writeInt(persistenceKind);
		out.writeBoolean(primaryKey);
		out.writeInt(defaultFetchGroup);
		out.writeUTF(mappedKey);
		out.writeObject(collection);
		out.writeObject(mapMetadata);
		out.writeObject(arrayMetadata);
		out.writeInt(fieldNumber);
		out.writeBoolean(xmlFlag);
		super.writeExternal(out);		
	}

	/**
	 * resolvedType is not restored, so getType resolves the type again after deserialization.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readLong();
		fieldName = in.readUTF();
		typeName = in.readUTF();
		persistenceKind = in.readInt();
		primaryKey = in.readBoolean();
		defaultFetchGroup = in.readInt();
		mappedKey = in.readUTF();
		collection = (CollectionMetadata)in.readObject();
		mapMetadata = (MapMetadata)in.readObject();
		arrayMetadata = (ArrayMetadata)in.readObject();
		fieldNumber = in.readInt();
		xmlFlag = in.readBoolean();
		super.readExternal(in);		
	}

    /**
     * For example, a transient field with unknown kind becomes noneCode, while a plain field of
     * type java.util.List becomes persistent with fetch group 0.
     */
    public void applyModifiers(String className,int modifiers) {
        boolean isFinal =Modifier.isFinal(modifiers);
        boolean isStatic=Modifier.isStatic(modifiers);
        boolean isTrans =Modifier.isTransient(modifiers);

        // Only an unknown kind is replaced, so a kind set earlier through setPersistenceKind is
        // kept.
        if ( persistenceKind == PersistenceUtil.unknownCode ){
          if (isTrans || isFinal || isStatic ) {
            persistenceKind = PersistenceUtil.noneCode;
          }
          else {
            persistenceKind = PersistenceUtil.persistentCode;
          }
        }
        // Only the -1 marker is resolved. className must exactly match an entry such as
        // "java.util.Map" to get 0; any other name gets 1.
        if (defaultFetchGroup == -1) {
            if (PersistenceUtil.collectionTypeNames.contains(className))
                defaultFetchGroup = 0;
            else
                defaultFetchGroup = 1;
        }
    }

    /**
     * Applies the same fetch-group default as applyModifiers but leaves the persistence kind
     * unchanged.
     */
    public void applyCollectionCheck(String className) {
        if ( persistenceKind == PersistenceUtil.unknownCode ){
        }
        if (defaultFetchGroup == -1) {
            if (PersistenceUtil.collectionTypeNames.contains(className))
                defaultFetchGroup = 0;
            else
                defaultFetchGroup = 1;
        }
    }

    // Attributes

    private String fieldName = "";
    private String typeName = "";
    private String mappedKey = ""; 
    private boolean primaryKey = false;
    // -1 until resolved; 1 means the field is in the default fetch group
    private int defaultFetchGroup = -1;
    private int persistenceKind = PersistenceUtil.unknownCode;
    private CollectionMetadata collection;
    private MapMetadata mapMetadata;
    private ArrayMetadata arrayMetadata;
    private int fieldNumber;
    private boolean xmlFlag = false;

    /**
     * Transient, so it is not part of the externalized state and is rebuilt by getType.
     */
    private transient Class resolvedType;
}
