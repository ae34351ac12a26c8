package com.valbedor.lido.ds.link.mapper;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.mapping2.ExtensionParser;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.AbstractFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.ExtensibleMetadata;
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.HashMap;
import java.util.StringTokenizer;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.JDOFatalUserException;
import javax.jdo.spi.PersistenceCapable;

/**
 * This is a link mapped to the key fields of an object with application identity
 */
public class AppIdLinkFieldMapper extends SimpleFieldMapper implements LinkFieldMapper {

    /**
     * Fully qualified relation type name
     */
    protected String typeName;
    /**
     * The MemberMapping describing the related member (resolved in initialisation)
     */
    protected MemberMapping linkType;
    /**
     * dummy PersistenceCapable: it is used to help id value population
     */
    protected PersistenceCapable relatedObject;
    /**
     * Adapter which is used to populate the relatedObject
     */
    protected KeyFieldManager mapping;
    /**
     * related field name
     */
    protected String relationFieldName;
    /**
     * The sql name extension
     */
    protected String sqlName;

    /**
     * Leaves typeName and javaType unset; the other constructor loads the relation type.
     */
    public AppIdLinkFieldMapper() {
        relationFieldName = null;
    }

    protected void initMappers() {

    }

    /**
     * Unlike datastore links, an unknown relation type is fatal here.
     */
    public AppIdLinkFieldMapper(String typeName) {
        this.typeName = typeName;
        try {
            javaType = Class.forName(typeName);
        } catch (ClassNotFoundException e) {
            throw new JDOFatalInternalException("Unable to load relation type in App Id link", e);
        }
        relationFieldName = null;
    }

    public boolean isLink() {
        return true;
    }

    /**
     * The number of raw values needed by this field
     *
     * @return the number of column mappers
     */
    public int getValueCount() {
        return mappers.length;
    }

    /**
     * Is this link mapped to a foreign key ?
     *
     * @return always false
     */
    public boolean isForeignKey2() {
        // Application identity links are mapped to copied key columns, never reported as a foreign
        // key.
        return false;
    }

    /**
     * The name of the relation (type name)
     *
     * @return the type name
     */
    public String getTypeName() {
        return typeName;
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
        // Mapping is appropriate to the related object
        Object oid = mapping.createObjectId(relatedObject);

        // A null oid means no related object, so the field reads as null.
        if (oid == null)
            return null;

        Object related = null;
        // relationFieldName is set only when the link type has no key members; the value is then
        // loaded by field name instead of by type name.
        if (relationFieldName != null)
            related = manager.loadFieldValue(oid, relationFieldName, false, null);
        else
            related = manager.getFieldValue(oid, typeName, false, null);

        return related;
    }

    /**
     * Set all values of this field mapper from the given mapping
     *
     * @param mapping the source mapping
     */
    public void loadValues(KeyFieldManager mapping) {
        // Simply copy the identity values of the soruce mapping
        SimpleFieldMapper[] sourceFields = mapping.getFields();
        // Copies by position: field i of the source feeds column i, so the source must not have
        // more fields than this link has columns.
        for (int i = 0; i < sourceFields.length; i++) {
            Object value = sourceFields[i].getBuffer(); // Only members
            mappers[i].setObject(value, null);
        }
    }

    /**
     * Set the related object by using a dummy instance in order to set the identity fields
     *
     * @param relatedObject the new dummy volue in which field the identity values will be put
     */
    public void setRelatedObject(Object relatedObject) {
        mapping.populateObjectId(relatedObject, this.relatedObject);
    }

    /**
     * Set the object in the PC space in order to be in sync with the JDBC mapped value
     *
     * @param value   the value in the PC space
     * @param manager the current persitence manager
     */
    public void setObject(Object value, BasePersistenceManager manager) {
        Object oid = null;
        if (value == null)
            oid = null;
        else {
            // A non-null value must already have an object id; otherwise the link cannot be
            // stored.
            oid = manager.getObjectId(value);
            if (oid == null) {
                throw new JDOFatalUserException("Unable to find oid for PC : " + value.getClass().getName() + " => " + value);
            }
        }

        mapping.populateObjectId(oid, relatedObject);
    }


    /**
     * Read the value from the jdbc sql result and set this value of the persistence capable object
     * @param writer         the sqlWriter
     * @param reader         the result reader
     * @param mapping        the current mapping (can be null)
     * @param manager        the persistence manager that loads the field
     */
    public void readValue(SqlWriter writer, ResultValueReader reader, KeyFieldManager mapping, BasePersistenceManager manager) {
        // Columns are read in mapper order, which must match the column order of the SELECT.
        for (int i = 0; i < mappers.length; i++) {
            mappers[i].readValue(writer, reader, null, manager);
        }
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
        int nextPosition = position;
        // Each column mapper returns the next free position, so all key columns are bound one
        // after another.
        for (int i = 0; i < mappers.length; i++) {
            nextPosition = mappers[i].bindParameter(context, nextPosition, keyFieldManager);
        }
        return nextPosition;
    }


    /**
     * Not supported by links: always throws
     */
    public FieldMapper initFromMetadata(String fieldName, FieldMetadata desc, AbstractDictionary typeHash, Logger logger, DuplicateStrategy selectiveDupOp, Renamer renamer) {
        throw new UnsupportedOperationException("[AppIdLinkFieldMapper::instanciateNew] This method should not be used in this class " + getClass());
    }

    public SimpleFieldMapper[] getColumns() {
        return mappers;
    }

    /**
     * Initialise the link once the related type is known
     *
     * @param linkType   the mapping of the related type
     */
    public void initialize(MemberMapping linkType, BasePersistenceManager stateManager) {
        if (linkType == null)
            throw new JDOFatalUserException("Application Identity Link Error : Type must be specified for field " + fieldName + " link type: " + typeName);
        this.linkType = linkType;

        if (linkType.getKeyMembers().length <= 0)
            relationFieldName = typeName;

        // The dummy instance is the target of populateObjectId() in setObject() and the source of
        // createObjectId() in getObject().
        relatedObject = linkType.getPersistable();

        mapping = linkType.getValues().copy();
        mappers = mapping.getFields();

        // Must run after mappers is assigned, since the column names are applied to those mappers.
        setColumnNames();
    }

    public void initFromMetadata(String fieldName, FieldMetadata fieldInfo, AbstractDictionary typeHash, Logger logger, Renamer renamer) {
        // The superclass initialisation is not called; the needed parts are applied one by one
        // below.
        String name = fieldInfo.getFieldName();
        // Save the sql extension name
        sqlName = ExtensionParser.sqlName((ExtensibleMetadata) fieldInfo, true);

        // Parent init
        setMapping(fieldInfo.getFieldName(), name, fieldInfo.isPrimaryKey());
        initIndexFromMetadata(fieldInfo, logger);
        setEmbedded(fieldInfo.isDefaultFetchGroup());
        setTypeInfo(typeHash);
        setJavaType(fieldInfo.getType());
    }

    /**
     * Initialize all the column names
     */
    private void setColumnNames() {
        // sqlName format is "keyField:column" pairs separated by commas, e.g.
        // "id:owner_id,code:owner_code". The number of pairs must equal the number of key columns,
        // and every key field must be named, except that a single key column may be given as a
        // plain column name.
        if (sqlName != null) {
            HashMap names = new HashMap();
            StringTokenizer tpk = new StringTokenizer(sqlName, ",");
            int nb = tpk.countTokens();

            if (nb == 1 && mappers.length == 1 && sqlName.indexOf(':') == -1) {
                mappers[0].setColumnName(sqlName);
                return;
            }

            if (nb != mappers.length) {
                throw new JDOFatalUserException("Bad sqlname extension for link " + fieldName + " extension = " + sqlName + " parent = " + parentMapper.getName());
            }
            while (tpk.hasMoreTokens()) {
                String strTok = tpk.nextToken();
                int pos = strTok.indexOf(':');
                if (pos == -1)
                    throw new JDOFatalUserException("Bad token \"" + strTok + "\" in extension " + sqlName + " for link field " + fieldName + " parent = " + parentMapper.getName());

                String name = strTok.substring(0, pos);
                String jdbcName = strTok.substring(pos + 1, strTok.length());
                // Names are used as written, without normalisation; a repeated key field keeps its
                // last column.
                names.put(name, jdbcName);
            }

            for (int i = 0; i < mappers.length; i++) {
                AbstractFieldMapper mapper = mappers[i];
                String mapperFieldName = mapper.getFieldName();
                String mapperColumnName = (String) names.get(mapperFieldName);

                // Every key field must appear in sqlName.
                if (mapperColumnName == null)
                    throw new JDOFatalInternalException("Unable to find mapping name for field named " + mapperFieldName + " of owner link field " + fieldName);

                mapper.setColumnName(mapperColumnName);
            }

        } else {
            // Without sqlName each key column is prefixed with the link field name, e.g. field
            // "owner" and column "id" give "owner_id".
            for (int i = 0; i < mappers.length; i++) {
                SimpleFieldMapper mapper = mappers[i];
                mapper.setColumnName(fieldName + "_" + mapper.getColumnName());
            }
        }
    }

    public void setPrimaryKey(boolean primaryKey) {
        // Key columns exist only after initialize(), so this must be called after it.
        for (int i = 0; i < mappers.length; i++) {
            mappers[i].setPrimaryKey(primaryKey);
        }
        super.setPrimaryKey(primaryKey);
    }

    public KeyFieldManager getMapping() {
        return mapping;
    }

    public SimpleFieldMapper copyMapper() {
        throw new UnsupportedOperationException("[makeCopy] This method should not be used in this class " + getClass());
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[LinkFieldMapper (App ID)] ");
        buffer.append("filedName = ").append(fieldName);
        if (mappers.length != 1) {
            buffer.append(", columnNames = {");
            String delim = "";
            for (int i = 0; i < mappers.length; i++) {
                buffer.append(delim).append(mappers[i].getColumnName());
                delim = ", ";
            }
            buffer.append("}");
        } else
            buffer.append(", columnName = ").append(mappers[0].getColumnName());

        buffer.append(", type = ").append(javaType.getName());
        return buffer.toString();
    }
}
