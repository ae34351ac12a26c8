/*
 * Turns package metadata into per-class mappings, then acts as the lookup and dispatch point for
 * persistence operations on those classes. bindMetadata must run first: a MetadataMapper fills
 * mappersByName through addMapper, which also records the schema builders of key mappers in
 * oidTypes, and each registered mapper is then wrapped in a fetch or copy-key action stored in
 * classMappings. Record operations forward to the given EntityWriter or JdbcStoreManager. Oid
 * allocation and formatting go through a mapper's schema builder or the registered oid strategies,
 * and path and extent queries go to the shared QueryExecutor.
 */
package com.valbedor.lido.ds.jdbc.mapping;

import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.sql.EntityWriter;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.jdbc.action.AbstractFieldAction;
import com.valbedor.lido.ds.jdbc.action.CopyKeyFieldsAction;
import com.valbedor.lido.ds.jdbc.action.FetchFieldsAction;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.mapping2.MetadataMapper;
import com.valbedor.lido.ds.jdbc.mapping2.QueryExecutor;
import com.valbedor.lido.ds.jdbc.query.BatchedResultIterator;
import com.valbedor.lido.ds.jdbc.query.JdbcConnection;
import com.valbedor.lido.ds.jdbc.query.JdbcStoreManager;
import com.valbedor.lido.internal.ConfigContext;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.Storage;
import com.valbedor.lido.internal.context.FieldManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.PackageMetadata2;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.JDOFatalDataStoreException;
import javax.jdo.JDOFatalInternalException;
import javax.jdo.JDOFatalUserException;

/**
 * The mapping manager is in charge of converting the metadata information
 * into mappings objects.
 * Each field is mapped into JDBC information and storage strategies are invoked
 * as required
 */
public class JdbcMappingManager implements ClassMapping {

    private BasePersistenceManager context;
    /**
     * Actions keyed by fully qualified class name, filled by createMapping and read by
     * getClassInfo and getMappingByName.
     */
    private Hashtable classMappings;
    /**
     * Mappers list by 'full' class name
     */
    private Hashtable mappersByName;
    private AbstractDictionary datastore;
    /**
     * Registered oid types
     */
    private Set oidTypes = new HashSet();
    /**
     * Created afresh on each bindMetadata call and filled by MetadataMapper; null before the first
     * bind.
     */
    private Map loadedMap;
    private Logger logger;
    private QueryExecutor queryExecutor;
    private com.valbedor.lido.ds.jdbc.query2.QueryExecutor extentListener;
    private ConfigContext configuration;

    /**
     * The QueryExecutor receives this manager before datastore and context are assigned by the
     * public constructor.
     */
    private JdbcMappingManager() {
        classMappings = new Hashtable();
        mappersByName = new Hashtable();
        queryExecutor = new QueryExecutor(this);
    }

    public JdbcMappingManager(AbstractDictionary ds, BasePersistenceManager context) {
        this();
        datastore = ds;
        this.context = context;
    }

    public ConfigContext getMetadataContext() {
        return configuration;
    }

    public com.valbedor.lido.ds.jdbc.query2.QueryExecutor getExtentListener() {
        return extentListener;
    }

    public void setExtentListener(com.valbedor.lido.ds.jdbc.query2.QueryExecutor extentListener) {
        this.extentListener = extentListener;
    }

    /**
     * Sets the configuration and logger that later calls such as loadMapping use, so it must run
     * before them.
     */
    public void bindMetadata(PackageMetadata2 m, ConfigContext configuration) {
        this.configuration = configuration;
        logger = configuration.getLogger();
        loadedMap = new HashMap();
        MetadataMapper mapper = new MetadataMapper(this, datastore, configuration);
        // The mapper calls back into addMapper for each class, so mappersByName is populated when
        // this returns.
        mapper.buildMappings(this, m, loadedMap, this.context);
        //create mapping now
        Iterator classe = mappersByName.keySet().iterator();

        // Entries left from an earlier bind are not cleared, so their actions are rebuilt as well;
        // a repeated name simply replaces its previous action.
        while (classe.hasNext()) {
            String current = (String) classe.next();
            MemberMapping mapper2 = (MemberMapping) mappersByName.get(current);
            createMapping(current, mapper2);
        }

        // mappers are prepared only when debug logging is enabled
        if (logger.isEnabled(Logger.DEBUG))
            prepareMappers();
    }

    /**
     * Passes the logger to every registered mapper through setListener.
     */
    private void prepareMappers() {

        Collection mappers = mappersByName.values();

        Iterator iter = mappers.iterator();

        while (iter.hasNext()) {
            MemberMapping mymapper = (MemberMapping) iter.next();
            mymapper.setListener(logger);
        }
    }


    /**
     * A repeated name replaces the earlier mapper in mappersByName, but a builder already added to
     * oidTypes stays there.
     */
    public void addMapper(String name, MemberMapping classMapping) {
        if (classMapping.isKey()) {
            oidTypes.add(classMapping.getSchemaBuilder());
        }
        mappersByName.put(name, classMapping);

    }

    /**
     * Key mappers get a FetchFieldsAction and all others a CopyKeyFieldsAction, each built with
     * the context held at this moment; a later setContext does not reach actions already created.
     */
    public void createMapping(String name, MemberMapping classMapping) {

        AbstractFieldAction mapping = null;
        if (classMapping.isKey()) {
            mapping = new FetchFieldsAction(context, classMapping);
        } else {
            mapping = new CopyKeyFieldsAction(context, classMapping);
        }
        classMappings.put(name, mapping);
    }


    /**
     * Writes only the key fields; insertRecord is the variant that also passes the simple and
     * many-valued field arrays.
     */
    public void updateRecord(EntityWriter orm, KeyFieldManager ctx, MemberMapping mapper, BasePersistenceManager context) {
        orm.writeKeyFields(mapper, ctx, context);
    }

    public void insertRecord(EntityWriter orm, KeyFieldManager ctx, MemberMapping mapper, SimpleFieldMapper[] params, ManyFieldMapper[] localValues, BasePersistenceManager context) {
        orm.writeFields(mapper, params, localValues, ctx, context);
    }


    public void updateMapped(JdbcStoreManager itemset, KeyFieldManager ctx,
                             MemberMapping mapper, SimpleFieldMapper[] refs, ManyFieldMapper[] localValues, BasePersistenceManager context) {

        itemset.updateSelected(mapper, refs, localValues, ctx, context);

    }

    /**
     * Uses this manager's stored context rather than one supplied by the caller.
     */
    public void deleteMapped(JdbcStoreManager itemset, KeyFieldManager ctx, MemberMapping mapper) {
        itemset.updateWithContext(ctx, mapper, context);
    }


    public void fetchRecords(EntityWriter orm, KeyFieldManager ctx, MemberMapping mapper, FieldMapper[] params, int connectionOptimised, BasePersistenceManager managerContext) {
        orm.writeOwnedArray(mapper, ctx, params, connectionOptimised, managerContext);
    }

    public void queryRecord(EntityWriter orm, KeyFieldManager ctx, MemberMapping mapper, BasePersistenceManager context) {
        orm.writeObject(mapper, ctx, context);
    }


    /**
     * Allocates a new oid: an unregistered metatype raises a fatal internal exception, otherwise
     * the mapper's schema builder produces the oid through the writer's SqlWriter.
     */
    public Object getValue(EntityWriter orm, String metatype) {
        //retrieve context
        SqlWriter dc = orm.getStatementWriter();

        //find right type
        MemberMapping mapper = getMember(metatype);
        if (mapper == null)
            throw new JDOFatalInternalException("Type unknown :" + metatype + " ==> unable to allocate new oid");
        //new object id
        return mapper.getSchemaBuilder().getNewOid(dc, mapper);
    }

    /**
     * Returns the string built by the first strategy in oidTypes that accepts the key; if none
     * accepts, a fatal user exception reports the key's class and value.
     */
    public String formatValue(EntityWriter orm, Object key, boolean forSql) {
        // leave the exception when not found.

        SqlWriter dc = orm.getStatementWriter();


        for (Iterator iter = oidTypes.iterator(); iter.hasNext();) {
            DuplicateStrategy oclass = (DuplicateStrategy) iter.next();
            if (oclass.acceptsObject(key)) {
                return oclass.getClassFor(dc, key, this.context, forSql);
            }
        }
        // well, seems it was not the good type
        throw new JDOFatalUserException("The given oid can't be managed by a datastore strategy: Class = "
                + key.getClass().getName() + ", oid value = " + key);
    }

    /**
     * The string from formatValue with forSql set is used directly as the mapper key, so the
     * result is null unless it equals a registered class name.
     */
    public MemberMapping findMapperByOid(EntityWriter orm, Object oid) {
        //create plain oid
        String key = formatValue(orm, oid, true);
        //find mapper
        return getMember(key);
    }

    /**
     *
     * @param metadata String className
     * @return ClassMapping
     */
    public MemberMapping getMember(String metadata) {
        // Returns null for an unregistered name; getValue turns that into an exception, while
        // loadMapping passes it on.
        return (MemberMapping) mappersByName.get(metadata);
    }


    public Collection getMembers() {
        return mappersByName.values();
    }

    public AbstractDictionary getSchema() {
        return datastore;
    }

    /**
     * Only ends the writer's current batch.
     */
    public void createTables(EntityWriter orm) {
        orm.endBatch();
    }


    /**
     * Fills oids with the extent of the named class through the QueryExecutor and logs the
     * resulting count.
     */
    public void loadMapping(HashMap oids, SqlWriter ctx, String metadata, boolean setchanged) {
        logger.log(Logger.INFO, "################### EVALUATE EXTENT ##############");
        MemberMapping mapping = getMember(metadata);
        queryExecutor.fillExtent(oids, ctx, mapping, setchanged);
        logger.log(Logger.INFO, "Number of oids in Extent = " + oids.size());
        logger.log(Logger.INFO, "################### EXTENT READY ##############");
    }

    /**
     * Runs the query along the field path <code>fieldname</code> starting
     * from <code>mapping</code>.
     * If <code>valueorKey</code> and <code>left</code> are not null, the last
     * element of the path is compared with <code>left</code> as operator and
     * the condition is appended to <code>op</code>.
     *
     * @return Collection, or null when nothing matches
     */
    public Collection queryPath(EntityWriter orm, MemberMapping mapping, List fieldname,
                                StringBuffer op, String left, Object valueorKey, BasePersistenceManager mctx) {
        try {
            return queryExecutor.executeQuery(orm, mapping, fieldname, op, left, valueorKey, mctx);
        } catch (SQLException e) {
            throw new JDOFatalDataStoreException("Unable to analyse path SQLEXP :" + e.getMessage(), e);
        }
    }

    /**
     * Retrieve the action associated to given field/metatype and return it
     * when possible.
     */

    public FieldManager getClassInfo(Class metatype, Storage pm) {
        // Looks the action up by the class's fully qualified name and re-initialises that one
        // shared instance on every call; pm must be a com.valbedor.lido.ds.jdbc.JdbcStoreManager,
        // not the imported query class of the same simple name, or the cast fails.
        String metadata = metatype.getName();
        AbstractFieldAction action = (AbstractFieldAction) classMappings.get(metadata);
        if (action == null)
            throw new JDOFatalInternalException("Can't find mapping for " + metadata);
        action.initialize(metatype, (com.valbedor.lido.ds.jdbc.JdbcStoreManager) pm);
        return action;
    }

    /**
     * Unlike getClassInfo, returns null for unknown names and does not initialise the action.
     */
    public AbstractFieldAction getMappingByName(String metatype) {
        return (AbstractFieldAction) classMappings.get(metatype);
    }

    /**
     * Ends mapping usage for the given store manager.
     */
    public void closeMapping(JdbcStoreManager itemSet) {
        itemSet.flushPending();
    }

    public Map getLoadedMap() {
        return loadedMap;
    }

    public BatchedResultIterator createQueryHandler(BasePersistenceManager ctx, JdbcConnection conn, MemberMapping mapper, SimpleFieldMapper[] refs, ManyFieldMapper[] localValues, Object[] remoteValue, KeyFieldManager bCtx) {
        // All arguments pass unchanged to the mapper's schema builder, which creates the handler.
        return mapper.getSchemaBuilder().createJdbcHandler(ctx, conn, mapper, refs, localValues, remoteValue, bCtx);
    }

    /**
     * Changes the context used by later createMapping, formatValue and deleteMapped calls.
     */
    public void setContext(BasePersistenceManager context) {
        this.context = context;
    }
}
