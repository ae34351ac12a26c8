/*
 * Collects the string constants shared by the SQL mapping layer: fixed table and column names,
 * extension keys under the valbedor. prefix, and the plain values those keys can take.
 */
package com.valbedor.lido.ds.mapping;

public interface MappingKeys {
    /**
     * TableOidAllocator creates this table with ID_COLUMN as a unique indexed key and TYPE_COLUMN
     * as a second indexed column. It stores one row per allocated oid, with the member name as its
     * type. loadExtent and formatKey read oid/type pairs back from it.
     */
    public static final String ID_TABLE    = "LIDOIDTABLE";
    public static final String ID_COLUMN   = "LIDOID";
    public static final String TYPE_COLUMN = "LIDOTYPE";
    /**
     * This one-row table holds LAST_ID_COLUMN, which TableOidAllocator advances by its block size
     * through setSequenceValue. The value read back ends the reserved block: with block size 10
     * and 30 read back, nextOid starts at 20 and selectRecord hands out 21 to 30. A value of 0 or
     * a missing row is rejected as inconsistent.
     */
    public static final String ID_MAX_TABLE = "LIDOIDMAX";
    public static final String LAST_ID_COLUMN = "LIDOLAST";
    public static final String FK_COLUMN = "LIDOFK";
    public static final String POS_COLUMN = "LIDOPOS";
    public static final String VALUE_COLUMN = "LIDOVALUE";
    public static final String KEY_COLUMN = "LIDOKEY";
    public static final String PK_COLUMN = "LIDOPK";

    public static final String NAME_PLACEHOLDER = "{name}";

    // here are keys used to bind member/class infos into metadata sql-mapping
    public static final String SQL_MAPPING_KEY   = "valbedor.sql-mapping";
    public static final String COLLECTION_TYPE_KEY = "valbedor.collection-type";

    /**
     * These keys share the valbedor. prefix with SQL_MAPPING_KEY. They are metadata property
     * names, unlike the bare table and column names above, which go into SQL.
     */
    public static final String SQL_NAME_KEY = "valbedor.sql-name";
    public static final String SQL_OWNER_NAME_KEY = "valbedor.sql-owner-name";
    public static final String SQL_KEY_NAME_KEY = "valbedor.sql-key-name";
    public static final String SQL_VALUE_NAME_KEY = "valbedor.sql-value-name";
    public static final String SQL_POS_NAME_KEY = "valbedor.sql-pos-name";
    public static final String SQL_RELATION_MAPPING_KEY = "valbedor.sql-relation-mapping";
    public static final String RENAMER_KEY = "valbedor.renamer";
    public static final String SQL_INDEX_KEY = "valbedor.sql-index";
    public static final String SQL_REVERSE_KEY = "valbedor.sql-reverse";

    public static final String TEMPORAL_ID_SEQUENCE_KEY = "valbedor.temporal-id-sequence";

    public static final String DATASTORE_OIDTYPE_KEY = "valbedor.datastore-oidtype";
    public static final String DATASTORE_OIDTYPE_SIZE_KEY = "valbedor.datastore-oidtype-size";

    public static final String SINGLE_TABLE = "single-table";
    public static final String TEMPORAL_MAPPING_KEY = "valbedor.temporal-mapping";
    public static final String TEMPORAL_ID_TYPE_KEY = "valbedor.temporal-id-type";
    public static final String TEMPORAL_ID_NAMES_KEY = "valbedor.temporal-id-names";
    public static final String TEMPORAL_TIME_TYPE_KEY = "valbedor.temporal-time-type";
    public static final String TEMPORAL_FIELD_NAMES_KEY = "valbedor.temporal-field-names";

    public static final String START_FIELD = "start";
    public static final String END_FIELD = "end";
    public static final String ID_FIELD = "id";
    public static final String TYPE_FIELD = "type";
    public static final String VERSION_FIELD = "version";

    public static final String DATASTORE_VALUE = "datastore";
    public static final String APPLICATION_VALUE = "application";

    /**
     * The duplicate values pair the datastore or application prefix with a duplicate or
     * temporal-duplicate suffix. They are plain values, not keys.
     */
    public static final String DATASTORE_DUPLICATE = "datastore-duplicate";
    public static final String APPLICATION_DUPLICATE = "application-duplicate";

    public static final String DATASTORE_TEMPORAL_DUPLICATE = "datastore-temporal-duplicate";
    public static final String APPLICATION_TEMPORAL_DUPLICATE = "application-temporal-duplicate";


    /**
     * FULL_DATE, TIME_ONLY and DATE_ONLY, like the type names below, are unprefixed values rather
     * than property keys.
     */
    public static final String FULL_DATE = "full-date";
    public static final String TIME_ONLY = "time-only";
    public static final String DATE_ONLY = "date-only";

    public static final String STRING_TYPE = "string";
    public static final String DATE_TYPE = "date";
    public static final String DOUBLE_TYPE = "double";
    public static final String LONG_TYPE = "long";

    public static final String USER_VALUE = "user";
}
