package com.valbedor.lido.ds.jdbc.mapping2;

import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.sql.EntityWriter;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.link.mapper.LinkFieldMapper;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;
import com.valbedor.lido.ds.jdbc.query.JdbcConnection;
import com.valbedor.lido.ds.jdbc.query.JdbcResultSet;
import com.valbedor.lido.ds.jdbc.exec.cache.StatementCache;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.internal.BasePersistenceManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.jdo.JDOFatalDataStoreException;
import javax.jdo.JDOFatalInternalException;
import javax.jdo.spi.PersistenceCapable;

/**
 * This class will act as an helper class to the mapping.
 * It will execute some query on a single connection
 */
public class QueryExecutor {

    private JdbcMappingManager manager;

    public QueryExecutor(JdbcMappingManager manager) {
        this.manager = manager;
    }


    /**
     * Fills the extent through the oid type of the given mapper.
     */
    public void fillExtent(HashMap oids, SqlWriter ctx, MemberMapping mapper, boolean setchanged) {

        DuplicateStrategy oclass = mapper.getSchemaBuilder();
        oclass.mapObjectIds(oids, ctx, mapper, setchanged);

    }


    /**
     * Follows the field path <code>path</code> from <code>mapper</code>,
     * reads the instances found at its end and walks the path back to its start.
     * left = comparison operator applied on the last path element
     * valueorKey = compared value or key, or null
     * op = buffer receiving the sql condition
     *
     * @return the matching instances, or null when nothing matches
     * @throws SQLException
     */
    public Collection executeQuery(EntityWriter orm, MemberMapping mapper, List path, StringBuffer op,
                                   String left, Object valueorKey, BasePersistenceManager mctx)
            throws SQLException {
        Vector queryPath;
        int pi;
        MemberMapping mtemp;
        SimpleFieldMapper ftemp;
        KeyFieldManager rbenv;
        List sequence;
        SimpleFieldMapper[] pfields;
        PersistenceCapable model;
        JdbcConnection ic = (JdbcConnection) orm.getStatementWriter();
        StatementCache qh = ic.getStatementRecorder();
        Statement stat = null;
        StringBuffer query = null;
        StringBuffer basequery = null;
        StringBuffer condition = null;

        //retrieve path
        queryPath = buildPath(mapper, path, manager);
        mapper = (MemberMapping) queryPath.lastElement();
        //generate where clause
        if (valueorKey != null && left != null) {
            SimpleFieldMapper finals = getSimpleField(mapper, (String) path.get(path.size() - 1));
            ((FieldMapper) finals).setObject(valueorKey, mctx);
            pfields = finals.getColumns();
            //build sql condition
            for (int i = 0; i < pfields.length; i++) {
                ftemp = pfields[i];
                op.append(ftemp.getColumnName()).append(" ").append(left).append(" ");
                op.append(ftemp.valueToString((Object) ((FieldMapper) ftemp).getObject(mctx, null, null, -1, null)));
            }
        }
        //buid queries list
        sequence = new ArrayList();
        sequence.add(mapper);
        collectSubclasses(mapper, sequence);

        //retrieve read environment
        rbenv = mapper.getValues();
        model = mapper.getPersistable();
        //retrieve read fields
        pfields = rbenv.getFields();
        basequery = new StringBuffer();
        //base query declaration
        basequery.append("SELECT ");
        String ndiv = "";
        //select list
        for (int i = 0; i < pfields.length; i++) {
            basequery.append(ndiv).append(((FieldMapper) pfields[i]).getColumnName());
            ndiv = ", ";
        }
        //add from clause
        basequery.append(" FROM ");

        condition = new StringBuffer("");
        if (op != null && op.length() != 0)
            condition.append(" WHERE ").append(op);
        query = new StringBuffer("");

        //iterate on queries
        Iterator iter = sequence.iterator();
        ArrayList finalresults = new ArrayList();
        stat = ic.createStatement();
        try {
        //execute queries
        while (iter.hasNext()) {
            mtemp = (MemberMapping) iter.next();
            query.append(basequery).append(mtemp.getColumnName()).append(condition);
            Collection olist = readResults(stat.executeQuery(query.toString()), rbenv, model, ic);
            if (!olist.isEmpty())
                finalresults.addAll(olist);

            query.delete(0, query.length());
        }
        } finally {
            stat.close();
        }

        if (finalresults.isEmpty())
            return null;

        //contains results at last round
        Collection results = finalresults;
        pi = path.size() - 2;
        //get the index of the last classmapping which is
        //the base class of refered data.
        int index = queryPath.lastIndexOf(mapper) - 1;

        for (int i = index; i >= 0; --i) {

            mtemp = (MemberMapping) queryPath.get(i);
            LinkFieldMapper rtemp = getLinkField(mtemp, (String) path.get(pi));
            Collection oid_list = reverseJoin(ic, qh, mtemp, query, results, rtemp, model);
            if (oid_list.isEmpty())
                return null;

            results = oid_list;
            pi--;
        }
        return results;
    }

    /**
     * Reads, by chunks of "sql-query-maxoid" objects, the instances of
     * <code>mapping</code> and its subclasses whose link key matches
     * one of the given objects.
     */
    private Collection reverseJoin(JdbcConnection ic, StatementCache qh, MemberMapping mapping, StringBuffer qret, Collection fvalues,
                                   LinkFieldMapper link, PersistenceCapable model)
            throws SQLException {
        try {
            StringBuffer field;
            PreparedRequest tps;
            MemberMapping mtemp;
            List rpath;
            SimpleFieldMapper[] pfields;
            Iterator iter;
            int pcnt, js;
            ArrayList finalresults = null;
            KeyFieldManager benv;
            Collection oid_list;
            SimpleFieldMapper[] tpfields;

            rpath = new ArrayList();
            rpath.add(mapping);
            //add subclasses
            collectSubclasses(mapping, rpath);
            String ndiv = "";
            //retrieve read environment
            benv = mapping.getValues();
            //read fields
            pfields = benv.getFields();
            field = new StringBuffer();
            //build query header
            field.append("SELECT ");
            for (int i = 0; i < pfields.length; i++) {
                field.append(ndiv).append(((FieldMapper) pfields[i]).getColumnName());
                ndiv = ", ";
            }

            //where clause of the remaining objects
            StringBuffer qlast = null;

            //result size
            int rsize = fvalues.size();
            int chunk = manager.getMetadataContext().getIntProperty("sql-query-maxoid", 30);
            pcnt = rsize % chunk;
            //number of iterations
            js = rsize / chunk;

            tpfields = link.getColumns();

            //where clause of a full chunk
            StringBuffer qrest = new StringBuffer(" WHERE ");

            if (tpfields.length > 1) {
                String ctr = " = ?";
                String lk = "";
                String underprefix = "";
                //for each iteration => n subqueries
                if (js > 0) {
                    //for each fields in iteration
                    for (int i = 0; i < rsize && i < chunk; i++, lk = " OR ") {
                        //add logical fields separator
                        qrest.append(lk);
                        //ref key syntax
                        lk = "( ";
                        for (int m = 0; m < tpfields.length; m++, lk = " AND ")
                            qrest.append(lk).append(((FieldMapper) tpfields[m]).getColumnName()).append(ctr);

                        //end of field
                        qrest.append(" )");
                    }
                }
                //remaining objects
                if (pcnt != 0) {
                    qlast = new StringBuffer(" WHERE ");
                    underprefix = "";
                    //for each remaining fields
                    for (int i = 0; i < pcnt; i++, underprefix = " OR ") {
                        //add field separator
                        qlast.append(underprefix);
                        //key fields list
                        underprefix = "( ";
                        //iterate on fields list
                        for (int m = 0; m < tpfields.length; m++, underprefix = " AND ")
                            qlast.append(underprefix).append(((FieldMapper) tpfields[m]).getColumnName()).append(ctr);

                        //end of ref key
                        qlast.append(" )");
                    }
                }
            } //use optimised query
            else {
                String ctr = "?";
                if (js > 0) {
                    String lk = "";
                    qrest.append(((FieldMapper) tpfields[0]).getColumnName()).append(" IN (");
                    //for each objects in current iteration
                    for (int i = 0; i < rsize && i < chunk; i++, lk = ", ")
                        qrest.append(lk).append(ctr);

                    //close IN expression
                    qrest.append(")");
                }
                //last iteration
                if (pcnt != 0) {
                    qlast = new StringBuffer(" WHERE ");
                    String lk = "";
                    qlast.append(((FieldMapper) tpfields[0]).getColumnName()).append(" IN (");
                    //for each remaining objects
                    for (int i = 0; i < pcnt; i++, lk = ", ")
                        qlast.append(lk).append(ctr);

                    //close IN expression
                    qlast.append(")");
                }
            }

            mtemp = null;
            finalresults = new ArrayList();

            //for each classes in classlist
            for (iter = rpath.iterator(); iter.hasNext();) {
                //current field to iterate
                Iterator vtps = fvalues.iterator();
                //go to next current classs
                mtemp = (MemberMapping) iter.next();
                //start a new query
                qret.delete(0, qret.length());
                //add from clause
                qret.append(field).append(" FROM ").append(mtemp.getColumnName());
                tps = null;
                if (js > 0) {
                    qret.append(qrest);

                    StringBuffer realbuf = qret;
                    //prepare query with number of parameters
                    tps = ic.prepareStatementWithKeys(realbuf.toString(), chunk * tpfields.length);
                    for (int k = 0; k < js; k++) {

                        int index = 1;
                        //add all values in the index
                        for (int i = 0; i < chunk; i++) {
                            link.setRelatedObject(vtps.next());
                            for (int f = 0; f < tpfields.length; f++) {
                                index = ((FieldMapper) tpfields[f]).bindParameter(tps, index, null);
                            }
                        }
                        //execute subquery
                        oid_list = readResults(tps.executeQuery(), benv, model, ic);
                        //add to final results
                        finalresults.addAll(oid_list);
                        //clear bind params
                        tps.clearParameters();
                    }
                    qh.releasePreparedStatement(realbuf.toString());
                }
                if (pcnt > 0) {
                    //wipe out tmp end of query
                    qret.delete(0, qret.length());

                    //build final complete query
                    qret.append(field).append(" FROM ").append(mtemp.getColumnName());
                    qret.append(qlast);

                    //prepare query with number of objects
                    tps = ic.prepareStatementWithKeys(qret.toString(), pcnt);

                    int index = 1;
                    //add values
                    for (int k = 0; k < pcnt; k++) {
                        link.setRelatedObject(vtps.next());
                        for (int f = 0; f < tpfields.length; f++) {
                            index = ((FieldMapper) tpfields[f]).bindParameter(tps, index, null);
                        }
                    }

                    oid_list = readResults(tps.executeQuery(), benv, model, ic);
                    finalresults.addAll(oid_list);
                    qh.releasePreparedStatement(qret.toString());
                }

            }
            return finalresults;
        } catch (Exception e) {
            throw new JDOFatalInternalException("Unable to cross reverse path", e);
        }
    }

    private Collection readResults(ResultSet rs, KeyFieldManager rbenv,
                                   PersistenceCapable model, JdbcConnection ic) {
        ArrayList resultCollection = new ArrayList();
        SimpleFieldMapper[] rfields = rbenv.getFields();
        try {
            JdbcResultSet jdrs = ic.acquireCursor(rs, null);
            while (rs.next()) {
                for (int i = 0; i < rfields.length; i++)
                    ((FieldMapper) rfields[i]).readValue(null, jdrs, rbenv, null);

                resultCollection.add(rbenv.createObjectId(model));
            }
            rs.close();
            return resultCollection;
        } catch (SQLException e) {
            throw new JDOFatalDataStoreException("Can't execute statement SQLEXP :" + e.getMessage(), e);
        }
    }

    /**
     * Retrieve the list of class mappings
     * from the first of the relation path. Be careful
     * internal field type is the target relation type, it must
     * be valid.
     *
     * @param mapper  ClassMapping
     * @param path    List
     * @param manager JdbcMappingManager
     * @return Vector
     */
    public static Vector buildPath(MemberMapping mapper, List path, JdbcMappingManager manager) {
        MemberMapping mtemp;
        LinkFieldMapper ltemp;
        String otemp;
        Vector queryPath = new Vector();
        mtemp = mapper;
        queryPath.add(mapper);

        for (int i = 0; i < path.size() - 1; i++) {
            if (mtemp == null)
                throw new JDOFatalInternalException("Unable to analyse path in query ");

            ltemp = (LinkFieldMapper) mtemp.getField((String) path.get(i));
            if (ltemp == null)
                throw new JDOFatalInternalException("Field not found, verify class type of query");

            otemp = ltemp.getTypeName();
            mtemp = manager.getMember(otemp);
            if (mtemp == null)
                throw new JDOFatalInternalException("Unable to locate mapper for relation : " + otemp);

            queryPath.add(mtemp);
        }
        return queryPath;
    }

    /**
     * Scan all subclasses and append found classes
     * to the input collection.
     *
     * @param mapping    ClassMapping
     * @param collection Collection
     */
    public static void collectSubclasses(MemberMapping mapping, Collection collection) {
        MemberMapping[] classes = mapping.getMembers();
        if (classes.length == 0)
            return;

        collection.addAll(Arrays.asList(classes));
        for (int i = 0; i < classes.length; i++)
            collectSubclasses(classes[i], collection);

    }


    public static SimpleFieldMapper getSimpleField(MemberMapping mapper, String fname) {
        SimpleFieldMapper finals = null;
        finals = mapper.getFieldMapping(fname);
        if (finals == null)
            throw new JDOFatalInternalException("Query helper : Unable to find simple field " + fname + " for type " +
                    mapper.getName());
        return finals;
    }


    public static LinkFieldMapper getLinkField(MemberMapping mapper, String fname) {
        LinkFieldMapper link = null;
        link = mapper.getDatastoreFor(fname);
        if (link == null)
            throw new JDOFatalInternalException("Query helper : Unable to find link field " + fname + " for type " +
                    mapper.getName());
        return link;
    }

}
