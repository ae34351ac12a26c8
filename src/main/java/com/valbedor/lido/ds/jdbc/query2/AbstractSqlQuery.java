/*
 * Refuses the JDOQL-style parts of the query API for SQL queries. The init variants,
 * setObjectManager, the declare methods, the one-to-three-argument, map and array execute forms,
 * setOrdering and setCandidates(Collection) all throw UnsupportedOperationException without
 * reading their arguments. A concrete subclass therefore has to bring its own way of binding a
 * persistence manager and running its SQL. The constructor only hands the package metadata to
 * AbstractQuery.
 */
package com.valbedor.lido.ds.jdbc.query2;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.query.AbstractQuery;
import com.valbedor.lido.metadata.PackageMetadata2;

import java.util.Collection;
import java.util.Map;

import javax.jdo.Extent;

public abstract class AbstractSqlQuery extends AbstractQuery {


  /**
   * Keeps no state of its own, so the metadata is the only thing a subclass gets from this level.
   */
  public AbstractSqlQuery(PackageMetadata2 meta) {
    super(meta);
  }

  /**
   * Throws for any argument, null included, so a subclass that needs the persistence manager must
   * override this method.
   */
  public void setObjectManager(BasePersistenceManager u) {
    // The message ends with the runtime class, which names the concrete subclass that was called.
    throw new UnsupportedOperationException("[DefaultSQLQuery::init] This method should not be used in this class "+this.getClass());
  }

  public void initWithClassAndExtent(BasePersistenceManager u, Class pcClass, Extent ext) {
    throw new UnsupportedOperationException("[JdbcSQLQuery::init] This method should not be used in this class "+this.getClass());
  }

  public void initWithClassAndCandidates(BasePersistenceManager u, Class pcClass, Collection candidates) {
    throw new UnsupportedOperationException("[JdbcSQLQuery::init] This method should not be used in this class "+this.getClass());
  }

  public void initWithClassAndFilter(BasePersistenceManager u, Class pcClass, String filter) {
    throw new UnsupportedOperationException("[JdbcSQLQuery::init] This method should not be used in this class "+this.getClass());
  }

  public void initWithExtentAndFilter(BasePersistenceManager u, Extent ext, String filter) {
    throw new UnsupportedOperationException("[JdbcSQLQuery::init] This method should not be used in this class "+this.getClass());
  }

  public void initWithExtent(BasePersistenceManager u, Extent ext) {
    throw new UnsupportedOperationException("[JdbcSQLQuery::init] This method should not be used in this class "+this.getClass());
  }

  public void initWithCandidatesAndFilter(BasePersistenceManager u, Class pcClass, Collection candidates, String filter) {
    throw new UnsupportedOperationException("[JdbcSQLQuery::init] This method should not be used in this class "+this.getClass());
  }

  public void initWithClassExtentFilter(BasePersistenceManager u, Class pcClass, Extent ext, String filter) {
    throw new UnsupportedOperationException("[JdbcSQLQuery::init] This method should not be used in this class "+this.getClass());
  }

  public void initWithClass(BasePersistenceManager u, Class pcClass) {
    throw new UnsupportedOperationException("[JdbcSQLQuery::init] This method should not be used in this class "+this.getClass());
  }

  public void declareImports(String s) {
    throw new UnsupportedOperationException("declareImports can not be used to in sql query");
  }
  public void declareParameters(String params) {
    throw new UnsupportedOperationException("declareParameters can not be used to in sql query");
  }

  public void declareVariables(String vars) {
    throw new UnsupportedOperationException("declareVariables can not be used to in sql query");
  }

  /**
   * None of the positional execute forms can bind values here, so callers cannot pass query
   * arguments through these overloads.
   */
  public Object execute(Object arg1) {
    throw new UnsupportedOperationException("execute can not be used to in sql query");
  }

  public Object execute(Object arg1, Object arg2) {
    throw new UnsupportedOperationException("execute can not be used to in sql query");
  }

  public Object execute(Object arg1, Object arg2, Object arg3) {
    throw new UnsupportedOperationException("execute can not be used to in sql query");
  }

  /**
   * Map- and array-based execution fail the same way, so a subclass must define its own entry
   * point for running a query with values.
   */
  public Object executeWithMap(Map vars) {
    throw new UnsupportedOperationException("executeWithMap can not be used to in sql query");
  }

  public Object executeWithArray(Object[] vars) {
    throw new UnsupportedOperationException("executeWithArray can not be used to in sql query");
  }

  /**
   * Ordering and candidate collections have no meaning for a query written in SQL, so both setters
   * fail before they store anything.
   */
  public void setOrdering(String ord) {
    throw new UnsupportedOperationException("setOrdering can not be used to in sql query");
  }

  public void setCandidates(Collection pcs) {
    throw new UnsupportedOperationException("setCandidates(Collection pcs) can not be used to in sql query");
  }

}
