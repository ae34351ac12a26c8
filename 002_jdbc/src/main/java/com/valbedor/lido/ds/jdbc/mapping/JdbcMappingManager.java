package com.valbedor.lido.ds.jdbc.mapping;

import com.valbedor.lido.ds.common.ClassMapping;
import com.valbedor.lido.ds.common.MappingManager;
import com.valbedor.lido.ds.common.store.RecordStore;
import com.valbedor.lido.ds.common.store.StoreContext;
import com.valbedor.lido.ds.common.bind.BindContext;
import com.valbedor.lido.ds.common.field.Column;
import com.valbedor.lido.ds.common.field.ColumnRef;
import com.valbedor.lido.ds.common.field.Parameter;
import com.valbedor.lido.ds.common.oid.OidType;
import com.valbedor.lido.ds.jdbc.JdbcSession;
import com.valbedor.lido.ds.jdbc.action.AbstractFieldAction;
import com.valbedor.lido.ds.jdbc.action.CopyKeyFieldsAction;
import com.valbedor.lido.ds.jdbc.action.FetchFieldsAction;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.mapping2.MetadataMapper;
import com.valbedor.lido.ds.jdbc.mapping2.QueryExecutor;
import com.valbedor.lido.ds.jdbc.query.BatchedResultIterator;
import com.valbedor.lido.ds.jdbc.query.JdbcConnection;
import com.valbedor.lido.ds.jdbc.query.JdbcStoreManager;
import com.valbedor.lido.ds.jdbc.query2.ExtentListener;
import com.valbedor.lido.internal.ClassResolver;
import com.valbedor.lido.internal.ManagerContext;
import com.valbedor.lido.internal.Session;
import com.valbedor.lido.internal.handler.FieldHandler;
import com.valbedor.lido.internal.logging.Logger2;
import com.valbedor.lido.metadata.Metadata;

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
public class JdbcMappingManager implements MappingManager {

    private ManagerContext context;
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
    private Map loadedMap;
    private Logger2 logger;
    private QueryExecutor queryExecutor;
    private ExtentListener extentListener;
    private ClassResolver configuration;

    private JdbcMappingManager() {
        classMappings = new Hashtable();
        mappersByName = new Hashtable();
        queryExecutor = new QueryExecutor(this);
    }

    public JdbcMappingManager(AbstractDictionary ds, ManagerContext context) {
        this();
        datastore = ds;
        this.context = context;
    }

    public ClassResolver getConfiguration() {
        return configuration;
    }

    public ExtentListener getExtentListener() {
        return extentListener;
    }

    public void setExtentListener(ExtentListener extentListener) {
        this.extentListener = extentListener;
    }

    public void initialize(Metadata m, ClassResolver configuration) {
        this.configuration = configuration;
        logger = configuration.getLogger();
        loadedMap = new HashMap();
        MetadataMapper mapper = new MetadataMapper(this, datastore, configuration);
        mapper.buildMappings(this, m, loadedMap, this.context);
        //create mapping now
        Iterator classe = mappersByName.keySet().iterator();

        while (classe.hasNext()) {
            String current = (String) classe.next();
            ClassMapping mapper2 = (ClassMapping) mappersByName.get(current);
            createMapping(current, mapper2);
        }

        // mappers are prepared only when debug logging is enabled
        if (logger.isEnabled(Logger2.DEBUG))
            prepareMappers();
    }

    private void prepareMappers() {

        Collection mappers = mappersByName.values();

        Iterator iter = mappers.iterator();

        while (iter.hasNext()) {
            ClassMapping mymapper = (ClassMapping) iter.next();
            mymapper.prepare(logger);
        }
    }


    public void addMapper(String name, ClassMapping classMapping) {
        if (classMapping.isOidClass()) {
            oidTypes.add(classMapping.getOidType());
        }
        mappersByName.put(name, classMapping);

    }

    public void createMapping(String name, ClassMapping classMapping) {

        AbstractFieldAction mapping = null;
        if (classMapping.isOidClass()) {
            mapping = new FetchFieldsAction(context, classMapping);
        } else {
            mapping = new CopyKeyFieldsAction(context, classMapping);
        }
        classMappings.put(name, mapping);
    }


    public void insertRecord(RecordStore orm, BindContext ctx, ClassMapping mapper, ManagerContext context) {
        orm.insert(mapper, ctx, context);
    }

    public void updateRecord(RecordStore orm, BindContext ctx, ClassMapping mapper, Column[] params, Parameter[] localValues, ManagerContext context) {
        orm.update(mapper, params, localValues, ctx, context);
    }


    public void updateMapped(JdbcStoreManager itemset, BindContext ctx,
                             ClassMapping mapper, Column[] refs, Parameter[] localValues, ManagerContext context) {

        itemset.updateRecord(mapper, refs, localValues, ctx, context);

    }

    public void deleteMapped(JdbcStoreManager itemset, BindContext ctx, ClassMapping mapper) {
        itemset.delete(ctx, mapper, context);
    }


    public void deleteRecord(RecordStore orm, BindContext ctx, ClassMapping mapper, ColumnRef[] params, int connectionOptimised, ManagerContext managerContext) {
        orm.delete(mapper, ctx, params, connectionOptimised, managerContext);
    }

    public void clearRecords(RecordStore orm, BindContext ctx, ClassMapping mapper, ManagerContext context) {
        orm.clear(mapper, ctx, context);
    }


    public Object newObjectId(RecordStore orm, String metatype) {
        //retrieve context
        StoreContext dc = orm.getStoreContext();

        //find right type
        ClassMapping mapper = getMapper(metatype);
        if (mapper == null)
            throw new JDOFatalInternalException("Type unknown :" + metatype + " ==> unable to allocate new oid");
        //new object id
        return mapper.getOidType().createId(dc, mapper);
    }

    public String toOidString(RecordStore orm, Object key, boolean forSql) {
        // leave the exception when not found.

        StoreContext dc = orm.getStoreContext();


        for (Iterator iter = oidTypes.iterator(); iter.hasNext();) {
            OidType oclass = (OidType) iter.next();
            if (oclass.accepts(key)) {
                return oclass.format(dc, key, this.context, forSql);
            }
        }
        // well, seems it was not the good type
        throw new JDOFatalUserException("The given oid can't be managed by a datastore strategy: Class = "
                + key.getClass().getName() + ", oid value = " + key);
    }

    public ClassMapping findMapperByOid(RecordStore orm, Object oid) {
        //create plain oid
        String key = toOidString(orm, oid, true);
        //find mapper
        return getMapper(key);
    }

    /**
     *
     * @param metadata String className
     * @return ClassMapping
     */
    public ClassMapping getMapper(String metadata) {
        return (ClassMapping) mappersByName.get(metadata);
    }


    public Collection getMappers() {
        return mappersByName.values();
    }

    public AbstractDictionary getDatastore() {
        return datastore;
    }

    public void finish(RecordStore orm) {
        orm.finish();
    }


    public void evaluateExtent(HashMap oids, StoreContext ctx, String metadata, boolean setchanged) {
        logger.log(Logger2.INFO, "################### EVALUATE EXTENT ##############");
        ClassMapping mapping = getMapper(metadata);
        queryExecutor.fillExtent(oids, ctx, mapping, setchanged);
        logger.log(Logger2.INFO, "Number of oids in Extent = " + oids.size());
        logger.log(Logger2.INFO, "################### EXTENT READY ##############");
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
    public Collection queryPath(RecordStore orm, ClassMapping mapping, List fieldname,
                                StringBuffer op, String left, Object valueorKey, ManagerContext mctx) {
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

    public FieldHandler getFieldHandler(Class metatype, Session pm) {
        String metadata = metatype.getName();
        AbstractFieldAction action = (AbstractFieldAction) classMappings.get(metadata);
        if (action == null)
            throw new JDOFatalInternalException("Can't find mapping for " + metadata);
        action.initialize(metatype, (JdbcSession) pm);
        return action;
    }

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

    public BatchedResultIterator createQueryHandler(ManagerContext ctx, JdbcConnection conn, ClassMapping mapper, Column[] refs, Parameter[] localValues, Object[] remoteValue, BindContext bCtx) {
        return mapper.getOidType().createQueryHandler(ctx, conn, mapper, refs, localValues, remoteValue, bCtx);
    }

    public void setContext(ManagerContext context) {
        this.context = context;
    }
}
