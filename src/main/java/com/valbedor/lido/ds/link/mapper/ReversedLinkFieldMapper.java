package com.valbedor.lido.ds.link.mapper;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.mapping2.ExtensionParser;
import com.valbedor.lido.ds.mapping.ClassMapping;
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
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.jdo.JDOFatalUserException;
import javax.jdo.spi.PersistenceCapable;

/**
 * This class maps an 1-N field
 */
public class ReversedLinkFieldMapper extends SimpleFieldMapper implements LinkFieldMapper {

    /**
     * Class mapping owning this field, used to resolve the link type
     */
    private ClassMapping owner;
    /**
     * relation type name
     */
    private String typeName;
    /**
     * The MemberMapping describing the related member (resolved in initialisation)
     */
    private MemberMapping linkType;

    /**
     * dummy PersistenceCapable: it is used to help id value population
     */
    private PersistenceCapable relatedObject;
    /**
     * Adapter which is used to populate the relatedObject
     */
    private KeyFieldManager mapping;


    /**
     * related field name (set when the link type has no key members)
     */
    private String relationFieldName;


    /**
     * Key mapping extension
     */
    private String extension;

    /**
     * Suffix of the generated foreign key column names
     */
    private int position2;

    /**
     * Is this link mapped to a foreign key ?
     */
    private boolean foreignKey2 = false;

    /**
     * other side of related 1-N
     */
    private LinkFieldMapper relatedMapper;

    /**
     * is the opposite side of 1-N
     */
    private boolean oneToMany;


    /**
     * Only stores the arguments; nothing is resolved until writeStatement() looks up typeName on
     * the owner and runs initialize().
     */
    public ReversedLinkFieldMapper(ClassMapping thisClass, String typeName, String extension, int position) {
        owner = thisClass;
        this.typeName = typeName;
        this.extension = extension;
        position2 = position;
    }

    protected void initMappers() {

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
        // Column count comes from the related type's key fields, so it is only meaningful after
        // initialize() has set mappers.
        return mappers.length;
    }

    /**
     * Is this link mapped to a foreign key ?
     *
     * @return true if this field is mapped to a foreign key
     */
    public boolean isForeignKey2() {
        return foreignKey2;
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

    /**
     * Resolves the link type from the owner and initialises the link
     */
    public void writeStatement() {
        // Throws JDOFatalUserException when the owner has no member named typeName, since
        // initialize() rejects a null link type.
        initialize(owner.getMember(typeName), null);
    }

    /**
     * Get the object mapped by this field (in Persistence capable space)
     *
     * @param manager     current persistence manager
     * @param stateManager current state manager
     * @param pc           the current persistence capable object
     * @param fieldNumber  the pc field number
     * @param state        the current field state
     * @return the value of the field in the persistence object
     */
    public Object getObject(BasePersistenceManager manager, ManagedStateManager stateManager, PersistenceCapable pc, int fieldNumber, Object state) {
        // Mapping is appropriate to the related object
        Object oid = mapping.createObjectId(relatedObject);

        // A null oid means there is no related object, so the field reads as null.
        if (oid == null)
            return null;

        Object related = null;
        // relationFieldName is set only when the link type has no key members; then the value is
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
        // Copies by position: the source must have no more fields than this mapper has columns,
        // and field i of the source feeds column i here.
        for (int i = 0; i < sourceFields.length; i++) {
            Object value = sourceFields[i].getObject(null, null, null, -1, null); // Only members
            mappers[i].setObject(value, null);
        }
    }

    /**
     * Set the related object by using a dummy instance in order to set the identity fields
     *
     * @param relatedObject the new dummy volue in which field the identity values will be put
     */
    public void setRelatedObject(Object relatedObject) {
        // Writes the identity values of the given object into the dummy relatedObject that
        // getObject() later turns back into an oid.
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
        // A null value is passed on as a null oid to reset the dummy object's identity fields.
        if (value == null)
            oid = null;
        else {
            oid = manager.getObjectId(value);
            // A non-null value must already have an object id, otherwise the link cannot be
            // stored.
            if (oid == null) {
                throw new JDOFatalUserException("Unable to find oid for PC : " + value.getClass().getName() + " => " + value);
            }
        }
        mapping.populateObjectId(oid, relatedObject);
    }

    /**
     * Read the value from the jdbc sql result and set this value of the persistence capable object
     *
     * @param writer the sqlWriter
     * @param reader the result reader
     * @param mapper the current mapper (can be null)
     * @param manager the persistence manager that loads the field
     */
    public void readValue(SqlWriter writer, ResultValueReader reader, KeyFieldManager mapper, BasePersistenceManager manager) {
        // Columns are read in mapper order, which must match the column order used when the SELECT
        // was written.
        for (int i = 0; i < mappers.length; i++) {
            mappers[i].readValue(writer, reader, null, manager);
        }
    }

    /**
     * Fill the statement with the values contained in the java object model (source object)
     *
     * @param context     jdbcParameter Context
     * @param position    the current position in the statement parameter list (start at 1)
     * @param mapper      the current mapper
     * @return the next available position in the parameter list
     */
    public int bindParameter(PreparedRequest context, int position, KeyFieldManager mapper) {
        int nextPosition = position;
        // Each column mapper returns the next free position, so the parameters of all key columns
        // are bound one after another.
        for (int i = 0; i < mappers.length; i++) {
            nextPosition = mappers[i].bindParameter(context, nextPosition, mapper);
        }
        return nextPosition;
    }

    /**
     * Not supported by links: always throws
     */
    public FieldMapper initFromMetadata(String fieldName, FieldMetadata desc, AbstractDictionary typeHash, Logger logger, DuplicateStrategy selectiveDupOp, Renamer renamer) {
        throw new UnsupportedOperationException("[ReversedLinkFieldMapper::instanciateNew] This method should not be used in this class " + getClass());
    }

    public SimpleFieldMapper[] getColumns() {
        return mappers;
    }

    /**
     * Initialise the link once the related type is known
     *
     * @param linkType the mapping of the related type
     */
    public void initialize(MemberMapping linkType, BasePersistenceManager stateManager) {
        if (linkType == null) {
            throw new JDOFatalUserException("Reverse Link Error : Type must be specified for field " + fieldName + " link type: " + typeName);
        }

        this.linkType = linkType;

        // foreignKey2 is computed before parseExtension(), whose last branch depends on it.
        foreignKey2 = linkType.isKey();
        if (linkType.getKeyMembers().length <= 0)
            relationFieldName = typeName;

        // The dummy instance is taken before the mapping is built, so getObject() and setObject()
        // have an object to fill.
        relatedObject = linkType.getPersistable();


        parseExtension();
    }

    /**
     * Extension format is "indicator:value"; without ':' the whole string is the value and it is
     * handled as a dbField mapping. For example "javaField:items" gives indicator "javaField" and
     * value "items".
     */
    private void parseExtension() {
        if (extension != null) {
            int pos = extension.indexOf(':');
            boolean explicitIndication = pos != -1;

            String indicator = "";
            if (explicitIndication) {
                indicator = extension.substring(0, pos);
                indicator = ExtensionParser.trimOrNull(indicator);
            }
            // With no ':' pos is -1, so substring(0) keeps the whole extension.
            extension = extension.substring(pos + 1, extension.length());

            extension = ExtensionParser.trimOrNull(extension);

            // javaField: this side reuses the key layout of the named link field on the same class
            // and becomes the inverse (oneToMany) side.
            if (explicitIndication && indicator.equalsIgnoreCase("javaField")) {
                // Try related link type
                try {
                    LinkFieldMapper field = (LinkFieldMapper) parentMapper.getField(extension);
                    if (field == null)
                        throw new JDOFatalUserException("Unable to map 1-N field for relation " + typeName + " noticed field does not exist");
                    relatedMapper = field;

                    mapping = field.getMapping().copy();
                    mappers = mapping.getFields();

                    oneToMany = true;
                } catch (ClassCastException ex) {
                    throw new JDOFatalUserException("Unable to map 1-N field for relation " + typeName + " noticed field must be a link", ex);
                }

            } else {

                // An empty indicator (no ':') is accepted here; any explicit indicator other than
                // dbField is rejected.
                if (!indicator.equalsIgnoreCase("dbField") && explicitIndication)
                    throw new JDOFatalUserException("Wrong 1-N extension, specify explicit or implicit reverse key ==> " + indicator);

                mapping = linkType.getValues().copy();
                mappers = mapping.getFields();
                // Columns not named in the extension keep the column names of the link type's key
                // schema.
                Map renaming = parseLegacyNames(extension);
                for (int i = 0; i < mappers.length; i++) {
                    AbstractFieldMapper mapper = mappers[i];
                    String newMapping = (String) renaming.get(mapper.getFieldName());
                    if (newMapping != null)
                        mapper.setColumnName(newMapping);
                }


                relatedMapper = this;

                oneToMany = false;

            }

        } else if (foreignKey2) {
            mapping = linkType.getValues().copy();
            mappers = mapping.getFields();
            // No extension: key columns of a foreign key link are renamed with the position
            // suffix, e.g. column "id" at position 2 becomes "fk_id_2". When the link is not a
            // foreign key, relatedMapper and oneToMany stay unset.
            for (int i = 0; i < mappers.length; i++) {
                SimpleFieldMapper mapper = mappers[i];
                mapper.setColumnName("fk_" + mapper.getColumnName() + "_" + position2);
            }

            relatedMapper = this;

            oneToMany = false;
        }
    }


    /**
     * Parses "field=column" pairs separated by commas, e.g. "id=ref_id,code=ref_code" gives
     * {id=ref_id, code=ref_code}. An empty string gives an empty map, a repeated field keeps its
     * last column, and a token without '=' throws.
     */
    private static Map parseLegacyNames(String strNames) {
        Map nameMapping = new HashMap();

        StringTokenizer tpk = new StringTokenizer(strNames, ",");

        while (tpk.hasMoreTokens()) {
            String strTok = tpk.nextToken();

            int pos = strTok.indexOf('=');

            if (pos == -1)
                throw new JDOFatalUserException("Legacy name extension not valid " + strNames + " token: " + strTok);

            String key = strTok.substring(0, pos);
            key = ExtensionParser.trimOrNull(key);
            String value = strTok.substring(pos + 1, strTok.length());
            value = ExtensionParser.trimOrNull(value);

            nameMapping.put(key, value);
        }

        return nameMapping;
    }

    public SimpleFieldMapper copyMapper() {
        // The constructor receives the extension as left by parseExtension(), with the indicator
        // already stripped.
        ReversedLinkFieldMapper newInstance = new ReversedLinkFieldMapper(owner, typeName, extension, position2);

        // Member's members of SimpleFieldMapper
        newInstance.copyFrom(this);

        newInstance.linkType = linkType;
        // All copies share one dummy object, which only carries identity values.
        newInstance.relatedObject = relatedObject; // Only dummy reference
        // The mapping is duplicated with copy() rather than shared with this instance.
        newInstance.mapping = mapping.copy(); // Complete copy
        newInstance.relationFieldName = relationFieldName;
        newInstance.foreignKey2 = foreignKey2;
        newInstance.oneToMany = oneToMany;
        newInstance.relatedMapper = relatedMapper == this ? newInstance : relatedMapper;

        return newInstance;
    }

    public KeyFieldManager getMapping() {
        return mapping;
    }

    public boolean isOneToMany() {
        return oneToMany;
    }

    public LinkFieldMapper getRelatedMapper() {
        return relatedMapper;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[LinkFieldMapper (Reversed Link)] ");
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

        buffer.append(", type = ").append(javaType == null ? typeName : javaType.getName());
        return buffer.toString();
    }
}
