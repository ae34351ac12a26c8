package com.valbedor.lido.ds.jdbc;

import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.api.exception.DatastoreException;
import com.valbedor.lido.api.sequence.Sequence;
import com.valbedor.lido.ds.core.ClassMapping;
import com.valbedor.lido.ds.core.access.StoreConnection;
import com.valbedor.lido.ds.core.field.Column;
import com.valbedor.lido.ds.core.field.ColumnRef;
import com.valbedor.lido.ds.core.field.FieldHandler;
import com.valbedor.lido.ds.core.key.KeyDescriptor;
import com.valbedor.lido.ds.jdbc.action.AbstractFieldAction;
import com.valbedor.lido.ds.jdbc.datasource.ConnectionManager;
import com.valbedor.lido.ds.jdbc.datasource.JdbcSettings;
import com.valbedor.lido.ds.jdbc.query2.QueryExecutor;
import com.valbedor.lido.ds.jdbc.query.BatchedResultIterator;
import com.valbedor.lido.ds.jdbc.query.JdbcConnection;
import com.valbedor.lido.ds.jdbc.query.JdbcSession;
import com.valbedor.lido.ds.jdbc.sequence.JdbcSequence;
import com.valbedor.lido.internal.AbstractStoreManager;
import com.valbedor.lido.internal.PersistenceManagerImpl;
import com.valbedor.lido.internal.StoreManager;
import com.valbedor.lido.internal.handler.ObjectHandler;
import com.valbedor.lido.internal.query.ResultLoader;
import com.valbedor.lido.internal.query.result.ResultCollection;
import com.valbedor.lido.internal.state.ObjectStateManager;
import com.valbedor.lido.internal.state.PersistenceManager2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.spi.PersistenceCapable;

public class JdbcStoreManager extends AbstractStoreManager
{
    private PersistenceManagerImpl storeContext;
    private com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager adapter;
    private JdbcSession session;
    private JdbcConnection jdbcConnection;
    private Map metadataByClass;
    private String databaseName;
    private QueryExecutor valueTransformer;

    public JdbcStoreManager(PersistenceManagerImpl storeContext)
    {
        PersistenceManagerFactory pmFactory = (PersistenceManagerFactory) storeContext.getPersistenceManagerFactory();
        ConnectionManager connMgrFactory = (ConnectionManager) pmFactory.getContext();
        JdbcSettings connInfo = (JdbcSettings) storeContext.getStoreSettings();
        this.storeContext = storeContext;
        this.adapter = connInfo.getSettings();
        adapter.setContext(storeContext);

        this.databaseName = adapter.getDatastore().getDatabaseName();
        this.metadataByClass = adapter.getLoadedMap();

        // The session is obtained once here and these fields are never reassigned. Its dispatcher
        // must be a JdbcConnection or the cast fails.
        this.session = connMgrFactory.getConnection();
        this.jdbcConnection = (JdbcConnection) this.session.getDispatcher();
        this.valueTransformer = adapter.getExtentListener();
    }

    public void reset()
    {
    }

    public String getDatabaseName()
    {
        return this.databaseName;
    }

    /**
     * The key string must parse as a long; a null or non-numeric string throws
     * NumberFormatException.
     */
    public Object parseKey(String serializedKey)
    {
        return new Long(serializedKey);
    }

    public ObjectHandler createHandler(Class type)
    {
        return adapter.getMapping(type, this);
    }

    public ResultLoader createStateLoader(HashMap conditions,
                                          String aliasName,
                                          String ownerObjId,
                                          boolean include,
                                          boolean tryRequest,
                                          PersistenceManagerImpl associatedCtx)
    {
        return valueTransformer.executeFilter(
                conditions, adapter, this.session, associatedCtx,
                aliasName, ownerObjId, include, tryRequest);
    }

    /**
     * Ids whose class has loaded metadata are rendered by their own ClassMapping. Any other id
     * falls back to the mapping manager, which receives the session rather than the JDBC
     * connection.
     */
    public String resolveSql(Object oid, boolean op)
    {
        ClassMapping classMapping = null;
        classMapping = (ClassMapping) metadataByClass.get(oid.getClass().getName());
        if (classMapping == null) {
            return adapter.toOidString(this.session, oid, op);
        }
        else {
            return classMapping.toOidString(this.jdbcConnection, oid, this.storeContext, op);
        }
    }

    /**
     * Unlike resolveSql, a missing mapping is fatal here, and the flag passed on is always true.
     */
    public String buildTableSql(Object oid, String clsName)
    {
        ClassMapping classMapping = adapter.getMapper(clsName);
        if (classMapping == null) {
            throw new JDOFatalInternalException("Unable to locate relational metadata for type [" + clsName + "]");
        }
        return classMapping.toOidString(this.jdbcConnection, oid, this.storeContext, true);
    }

    public Object lookupCachedObject(String targetOid)
    {
        return adapter.newObjectId(this.session, targetOid);
    }

    public void persistRecord(KeyDescriptor dataTable, ClassMapping classMapping)
    {
        adapter.insertRecord(this.session, dataTable, classMapping, this.storeContext);
    }

    public void updateRecord(KeyDescriptor dataTable,
                             ClassMapping classMapping,
                             Column[] fields,
                             FieldHandler[] handlers)
    {
        adapter.updateRecord((StoreConnection) session, dataTable, classMapping, fields,
                handlers, this.storeContext);
    }

    public void insertRecord(KeyDescriptor dataTable,
                             ClassMapping classMapping,
                             Column[] fields,
                             FieldHandler[] handlers)
    {
        adapter.writeRecord(this.session, dataTable, classMapping, fields,
                handlers, this.storeContext);
    }

    public void applyRecord(KeyDescriptor dataTable, ClassMapping classMapping)
    {
        adapter.applyRecord(this.session, dataTable, classMapping);
    }

    public void updateFields(KeyDescriptor data,
                             ClassMapping mapping,
                             ColumnRef[] fieldsToUpdate,
                             int flags)
    {
        adapter.deleteRecord(this.session, data, mapping, fieldsToUpdate, flags, this.storeContext);
    }

    public void refreshRecord(KeyDescriptor refTable,
                              ClassMapping refMapping)
    {
        adapter.clearRecords(this.session, refTable, refMapping, this.storeContext);
    }

    public void insertBatch(List instances, List entries)
    {
        insertBatchInternal(instances, entries, false);
    }

    public void insertBatchNotify(List contexts, List objs)
    {
        insertBatchInternal(contexts, objs, true);
    }

    /**
     * Loads the given instances with one batched query per class. contexts and objs are parallel
     * lists: the state manager for contexts[i] is objs[i], so objs must be at least as long and in
     * the same order. When loaded is true, each bound instance also has its fields loaded.
     */
    private void insertBatchInternal(List contexts,
                                     List objs,
                                     boolean loaded)
    {
        // Groups list positions by runtime class name; for example, classes [A, B, A] give A ->
        // [0, 2] and B -> [1].
        HashMap typeGroups = new HashMap();
        int currentPos = 0;
        String aType;
        ArrayList timestamps;
        Iterator e;
        for (e = contexts.iterator(); e.hasNext(); )
        {
            Object inst = e.next();
            aType = inst.getClass().getName();
            timestamps = (ArrayList) typeGroups.get(aType);
            if (timestamps == null)
            {
                timestamps = new ArrayList();
                typeGroups.put(aType, timestamps);
            }
            timestamps.add(new Integer(currentPos));
            ++currentPos;
        }

        // Maps each object id to its state manager across all classes; for a duplicate id only the
        // last state manager put is kept.
        HashMap index = new HashMap();
        // HashMap iteration means the classes are queried in no fixed order.
        for (Iterator it = typeGroups.keySet().iterator(); it.hasNext(); )
        {
            aType = (String) it.next();
            timestamps = (ArrayList) typeGroups.get(aType);
            Object[] oids = new Object[timestamps.size()];
            int j = 0;
            for (e = timestamps.iterator(); e.hasNext(); )
            {
                Integer pos = (Integer) e.next();
                ObjectStateManager pmRef = (ObjectStateManager) objs.get(pos.intValue());
                Object oid = pmRef.getObjectId();

                oids[j++] = oid;
                index.put(oid, pmRef);
            }
            // The no-op handler stays set while this class's rows are read, and the default
            // handler is put back once they are consumed.
            AbstractFieldAction fm = adapter.getMappingByName(aType);
            fm.useNoOpHandler();

            Column[] fields = fm.getKeyFields();
            FieldHandler[] handlers = fm.getOtherFields();
            ClassMapping cm = fm.getClassMetadata();
            KeyDescriptor dataTable = cm.getKeyDescriptor();

            PersistenceCapable nullInst = cm.getPrototype();

            // Building the iterator already runs the first query; ids are fetched in chunks of the
            // sql-query-maxoid setting.
            BatchedResultIterator batchedTrx =
                    adapter.createQueryHandler(storeContext,
                    jdbcConnection, cm, fields, handlers, oids, dataTable);

            // Each row writes its values into dataTable, so the key extracted next is that row's
            // id. It must equal, by equals and hashCode, an id stored in index. Otherwise pmRef is
            // null, and unless objs holds a null, indexOf returns -1 and contexts.get throws
            // IndexOutOfBoundsException.
            while (batchedTrx.nextRow())
            {
                Object id = dataTable.extractKey(nullInst);
                ObjectStateManager pmRef = (ObjectStateManager) index.get(id);
                // The position is found by an equals search of objs, one linear scan per row, and
                // the first equal entry wins.
                int position = objs.indexOf(pmRef);
                PersistenceCapable instance = (PersistenceCapable) contexts.get(position);
                pmRef.bindInstance(instance);
                if (loaded)
                {
                    pmRef.loadFields(instance, null, false, true);
                }
            }
            fm.useDefaultHandler();
        }
    }

    public void onLifecycleEvent(PersistenceCapable target,
                                 PersistenceManager2 pm,
                                 Object callable,
                                 int position,
                                 StoreManager.CallbackState event)
    {
        // Only LOAD events are handled; all other events are ignored.
        if (event == StoreManager.LOAD)
        {
            AbstractFieldAction fm = (AbstractFieldAction) pm.getFieldAction();
            fm.fetchAllFields(callable, target);
        }
    }

    public StoreManager.CallbackState getCallbackState(Object pc, int aState)
    {
        return super.getCallbackState(pc, aState);
    }

    public void onTransactionStart()
    {
    }

    public void flushPending()
    {
        adapter.finish((StoreConnection) session);
    }

    public void commitChanges()
    {
        adapter.closeMapping(session);
    }

    public void closeCurrentConnection()
    {
        session.close();
    }

    public StoreManager asAdapter()
    {
        return this;
    }

    public String getDatastoreType()
    {
        return "JDBC";
    }

    public com.valbedor.lido.ds.core.MappingManager getAdapter()
    {
        return this.adapter;
    }

    public void fetchState(HashMap dataMap,
                           Class selectedType,
                           boolean an_int,
                           ResultCollection resultCollection)
    {
        valueTransformer.collectCandidates(
                dataMap, selectedType, an_int, resultCollection,
                this.storeContext, this.session);
    }

    public Object getJdbcConnection()
    {
        return this.jdbcConnection.getConnection();
    }

    /**
     * The isolation level changes only when optimistic locking is requested and the datastore is
     * not set to keep its default; otherwise the connection is left as it is. A driver refusal is
     * rethrown as DatastoreException.
     */
    public void setOptimisticIsolation(boolean optimisticLocking)
    {
        if (optimisticLocking && !adapter.getDatastore().useDefaultIsolation())
        {
            try
            {
                int level = adapter.getDatastore().getOptimisticIsolationLevel();
                jdbcConnection.getConnection().setTransactionIsolation(level);
            }
            catch (SQLException e)
            {
                throw new DatastoreException("Could not set transaction level for optimistic locking in LiDO", e);
            }
        }
    }

    /**
     * @param name  a name for the sequence
     * @return  the sequence
     */
    public Sequence createSequence(String name)
    {
        // Each call creates and registers a new sequence, even for a name already used.
        JdbcSequence jdbcSequence = new JdbcSequence(jdbcConnection, name,
                storeContext);
        storeContext.registerSequence(jdbcSequence);
        return jdbcSequence;
    }
}
