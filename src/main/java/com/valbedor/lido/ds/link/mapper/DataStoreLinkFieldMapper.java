package com.valbedor.lido.ds.link.mapper;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;

import javax.jdo.JDOUserException;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.JDOFatalUserException;

/**
 * This is a link mapped to the datastore object Id or the database Id field
 */
public class DataStoreLinkFieldMapper extends SimpleFieldMapper implements LinkFieldMapper {
    /**
     * Fully qualified relation type name
     */
    private String className;
    /**
     * The MemberMapping describing the related member (resolved in initialisation)
     */
    private MemberMapping linkType;
    /**
     * used to store the value
     */
    private SimpleFieldMapper memberMapper;
    /**
     * The null value for the null link
     */
    private Long nullOid;
    /**
     * If resolution is done using field name resolution
     */
    private String extension;
    /**
     * The mapping mode in order to resolve the oid field:
     * 0 by object id, 1 by the extension field name, 2 by the class name
     */
    private int mode = 0;
    /**
     * Key field manager of the link type, named after this field
     */
    KeyFieldManager mapping;

    /**
     * The mapping mode is chosen from the type name. A type that cannot be loaded, an interface or
     * java.lang.Object (any case) gives mode 0, where the oid alone is resolved through
     * getObjectById.
     */
    public DataStoreLinkFieldMapper(String type) {
        className = type;
        try {
            javaType = Class.forName(type);
        } catch (ClassNotFoundException e) {
            // Nothing to do : javaType still null
        }

        if (javaType == null || javaType.isInterface() || ("java.lang.Object").equalsIgnoreCase(type) || type == null)
            mode = 0;
        else if (extension != null)
            mode = 1;
        else
            mode = 2;

        // An oid of 0 stands for a null link: setObject(null) writes it and getObject() turns it
        // back into null.
        nullOid = new Long(0);
    }

    public boolean isLink() {
        return true;
    }

    /**
     * The number of raw values needed by this field
     *
     * @return always 1
     */
    public int getValueCount() {
        // A datastore identity is a single numeric column.
        return 1;
    }

    /**
     * Is this link mapped to a foreign key ?
     *
     * @return always true
     */
    public boolean isForeignKey2() {
        return true;
    }

    /**
     * The name of the relation (type name)
     *
     * @return the type name
     */
    public String getTypeName() {
        return className;
    }

    /**
     * The relative mapper specifying the member of this link
     *
     * @return return the resolved member mapper
     */
    public MemberMapping getLinkType() {
        return linkType;
    }

    /**
     * The type of the field
     *
     * @return the type of the field
     */
    public Class getJavaType() {
        return javaType;
    }

    public void writeStatement() {
        // Nothing !
    }

    /**
     * Get the object mapped by this field (in Persistence capable space)
     *
     * @param manager        the current persistence manager
     * @param stateManager    current state manager
     * @param pc             the current persitence capable object
     * @param fieldNumber    the pc field number
     * @param state          the current field state
     * @return the value of the field in the persistence object
     */
    public Object getObject(BasePersistenceManager manager, ManagedStateManager stateManager, PersistenceCapable pc, int fieldNumber, Object state) {
        // Resolve oid to object !
        Number oid = (Number) memberMapper.getBuffer();
        // The buffer must hold a Number; 0 is the null link written by setObject(null).
        if (oid.longValue() == 0) // Test of the null value
            return null;
        else {
            Object related = null;
            switch (mode) {
                // Mode 0 resolves the oid directly, mode 1 loads through the extension field name,
                // mode 2 resolves through the class name.
                case 0:
                    related = manager.getObjectById(oid, false);
                    break;
                case 1:
                    related = manager.loadFieldValue(oid, extension, false, null);
                    break;
                case 2:
                    related = manager.getFieldValue(oid, className, false, null);
                    break;
                default:
            }
            manager.getConfigContext().getLogger().logWithThreeArgs(Logger.dumpCategory, "Resolved oid: {0} to: {1} with algo: {2}", oid, (related == null ? null : related.getClass()), new Integer(mode));
            return related;
        }
    }

    /**
     * Set all values of this field mapper from the given mapping
     *
     * @param mapping the source mapping
     */
    public void loadValues(KeyFieldManager mapping) {
        // Simply copy the identity values of the soruce mapping
        Number fieldValue = (Number) mapping.getFields()[0].getBuffer();
        // Only the first field of the source mapping is used, since a datastore id has a single
        // value.
        memberMapper.setObject(fieldValue, null);
    }

    /**
     * Set the related object by using a dummy instance in order to set the identity fields
     *
     * @param relatedObject the new dummy volue in which field the identity values will be put
     */
    public void setRelatedObject(Object relatedObject) {
        // OId is the related object
        memberMapper.setObject(relatedObject, null);
    }

    /**
     * Set the object in the PC space in order to be in sync with the JDBC mapped value
     *
     * @param value   the value in the PC space
     * @param manager the current persitence manager
     */
    public void setObject(Object value, BasePersistenceManager manager) {
        // Only persistence capable objects have an oid that can be stored in the link column.
        if (value != null && !(value instanceof PersistenceCapable))
            throw new JDOUserException("Object = " + value + " must be a Persistencecapable Object");

        Number oid = null;
        if (value == null)
            oid = nullOid;
        else {
            // Datastore identities are numeric here; an oid of any other type fails this cast.
            oid = (Number) manager.getObjectId(value);
            if (oid == null) {
                throw new JDOFatalUserException("Unable to find oid for PC : " + value.getClass().getName() + " => " + value);
            }
        }

        memberMapper.setLongValue(oid.longValue());
    }


    /**
     * Read the value from the jdbc sql result and set this value of the persistence capable object
     * @param writer         the sqlWriter
     * @param reader         the result reader
     * @param mapping        the current mapping (can be null)
     * @param manager        the persistence manager that loads the field
     */
    public void readValue(SqlWriter writer, ResultValueReader reader, KeyFieldManager mapping, BasePersistenceManager manager) {
        // Simple delegation
        memberMapper.readValue(writer, reader, null, manager);
    }

    /**
     * Fill the statement with the values contained in the java object model (source object)
     *
     * @param context         jdbcParameter Context
     * @param position       the current position in the statement parameter list (start at 1)
     * @param keyFieldManager    the current mapping
     * @return the next available position in the parameter list
     */
    public int bindParameter(PreparedRequest context, int position, KeyFieldManager keyFieldManager) {
        // Simple delegation
        memberMapper.bindParameter(context, position, null);
        // Exactly one parameter is bound, so the next position is always position + 1.
        return position + 1;
    }


    /**
     * Not supported by links: always throws
     */
    public FieldMapper initFromMetadata(String fieldName, FieldMetadata desc, AbstractDictionary typeHash, Logger logger, DuplicateStrategy selectiveDupOp, Renamer renamer) {
        throw new UnsupportedOperationException("[DataStoreLinkFieldMapper::instanciateNew] This method should not be used in this class " + getClass());
    }

    public SimpleFieldMapper[] getColumns() {
        return mappers;
    }

    /**
     * Initialise the link once the related type is known
     *
     * @param linkType the mapping of the related type (can be null)
     */
    public void initialize(MemberMapping linkType, BasePersistenceManager stateManager) {
        // When linkType is null, getLinkType() keeps returning null even though the parent mapping
        // is used below.
        this.linkType = linkType;

        if (linkType != null) {
            // Without key members the related object is resolved by class name, which is stored in
            // extension.
            if (linkType.getKeyMembers().length <= 0)
                extension = className;
        } else
            // Without a link type the parent mapping is used
            linkType = parentMapper;

        mapping = linkType.getValues().copy();

        // Copy the constructor column !
        mapping.getFields()[0].setColumnName(columnName);
        mapping.getFields()[0].setFieldName(fieldName);

    }

    public void initFromMetadata(String fieldName, FieldMetadata fieldInfo, AbstractDictionary typeHash, Logger logger, Renamer renamer) {
        super.initFromMetadata(fieldName, fieldInfo, typeHash, logger, renamer);

        // Fix the value in the linked object !
        if (memberMapper != null) {
            memberMapper.setColumnName(columnName);
            memberMapper.setFieldName(fieldName);
        }
    }

    public void setFieldName(String fieldName) {
        super.setFieldName(fieldName);
        if (memberMapper != null)
            memberMapper.setFieldName(fieldName);
    }

    public void setColumnName(String columnName) {
        super.setColumnName(columnName);
        if (memberMapper != null)
            memberMapper.setColumnName(columnName);
    }

    public void setMemberMapper(SimpleFieldMapper mapper) {
        // The link always has exactly one column: getColumns() and toString() read this single
        // mapper.
        memberMapper = mapper;
        mappers = new SimpleFieldMapper[]{mapper};

        mapper.setColumnName(columnName);
        mapper.setFieldName(fieldName);
    }

    /**
     * setMemberMapper() must have been called first, because the member mapper is used unchecked.
     */
    public void setPrimaryKey(boolean primaryKey) {
        memberMapper.setPrimaryKey(primaryKey);
        super.setPrimaryKey(primaryKey);
    }

    public String valueToString(Object o) {
        // Values are formatted like the member mapper's raw oid, not like the linked object.
        return memberMapper.valueToString(o);
    }

    public KeyFieldManager getMapping() {
        return mapping;
    }

    public SimpleFieldMapper copyMapper() {
        throw new UnsupportedOperationException("[makeCopy] This method should not be used in this class " + getClass());
    }


    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[LinkFieldMapper (DS ID)] ");
        buffer.append("filedName = ").append(fieldName);

        buffer.append(", columnName = ").append(mappers[0].getColumnName());

        buffer.append(", type = ").append(javaType == null ? className : javaType.getName());
        return buffer.toString();
    }
}
