package com.valbedor.lido.ds.jdbc.query2;

import com.valbedor.lido.ds.jdbc.JdbcStoreManager;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.java.QueryResult;

import java.util.HashMap;
import java.util.Map;

import javax.jdo.JDOFatalUserException;

public class JdbcSQLQuery extends AbstractSqlQuery {
  boolean loadFlag;
  
  public JdbcSQLQuery() {
    super(null);
    this.loadFlag = false;
  }
  
  public void initWithSource(BasePersistenceManager avec_mgr, String avec_variables,
      Object avec_filter) {
    super.objectManager = avec_mgr;
    super.filter = (String) avec_filter;
  }
    
  /**
   * null implementation
   */
  public void prepare() {
  }

  /**
   * null implementation
   */
  protected void resetState() {}

  /**
   * null implementation
   */
  public void close(Object avec_queryResult) {
  }

  /**
   * null implementation
   */
  public void closeAll() {
  }
  
  protected Object executeQuery() {
    boolean subclasses = true;
    String className = candidateClass == null ? null : candidateClass.getName();

    if(candidateClass == null) {
      if(candidateExtent == null) {
        throw new JDOFatalUserException("Candidate Class has not been notice, unable to get object with sql query");
      }
      else {
        className = candidateExtent.getCandidateClass().getName(); 
        subclasses = candidateExtent.hasSubclasses();
      }
    }

    JdbcStoreManager j_manager = (JdbcStoreManager) objectManager.getStorage();
    return j_manager.createStateLoader(new HashMap(), this.filter, className, subclasses, this.loadFlag, objectManager);
  }

  /**
   * null implementation
   */
  public void declareParameters(String avec_variables) {
  }

  /**
   * execute => SQL filter
   * specific property: 
   * <table border="1">
   * <tr valign="top">
   * <td><center>PROPERTY</center></td>
   * <td><center>VALUE</center></td>
   * <td><center>MANDATORY (for select query)</center></td>
   * <td><center>UTILITY</center></td>
   * </tr>
   * <tr>
   * <td>"load"</td>
   * <td> a boolean value
   * <BR>(the default value is False)</td>
   * <td> NON </td>
   * <td>this property is used to define if we should load the fetch group of the object or not.</td>
   * </tr>
   * </table>
   */
  public Object execute(Object avec_filter) {
    Map map = parseHints((String) avec_filter);
    
    // check for load property
    String load = (String) map.get("load");
    this.loadFlag = new Boolean(load).booleanValue();
    return executeQuery();
  }

  public Object execute(Object avec_v1, Object avec_filter) {
    throw new UnsupportedOperationException("[JdbcSQLQuery::execute] This method should not be used in this class "+this.getClass());
  }

  public Object execute(Object avec_v1, Object avec_v2, Object avec_filter) {
    throw new UnsupportedOperationException("[JdbcSQLQuery::execute] This method should not be used in this class "+this.getClass());
  }

  public Object execute() {
    this.loadFlag = false;
    return executeQuery();
  }

  public Object executeWithMap(Map avec_parameters) {
    throw new UnsupportedOperationException("[JdbcSQLQuery::executeWithMap] This method should not be used in this class "+this.getClass());
  }

  public QueryResult buildResult(boolean avec_subclass) {
    throw new UnsupportedOperationException("[JdbcSQLQuery::internalExecute] This method should not be used in this class "+this.getClass());
  }

}
