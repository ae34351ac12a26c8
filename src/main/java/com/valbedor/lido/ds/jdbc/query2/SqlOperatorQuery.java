/*
 * Translates query operators into SQL operators and their negations through two static tables, and
 * builds a result by fetching candidate state into a map keyed by id. When a FetchGroupNode fetch
 * group does not ask for fetch-group fields only, buildResult returns an empty collection.
 * Otherwise the store manager fills the map, and its key set becomes the result's ids.
 */
package com.valbedor.lido.ds.jdbc.query2;

import com.valbedor.lido.ds.jdbc.JdbcStoreManager;
import com.valbedor.lido.internal.java.QueryResult;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.query.tree.node.FetchGroupNode;
import com.valbedor.lido.metadata.PackageMetadata2;

import java.util.HashMap;
import java.util.Map;

public class SqlOperatorQuery extends com.valbedor.lido.internal.query.AbstractQuery {
    
    //a map from query operator to sql operator
    private static Map sqlOperatorMap = new HashMap();
    static {
      sqlOperatorMap.put("AND","and");
      sqlOperatorMap.put("OR","or");
      sqlOperatorMap.put(">",">");
      sqlOperatorMap.put("<","<");
      sqlOperatorMap.put(">=",">=");
      sqlOperatorMap.put("<=","<=");
      sqlOperatorMap.put("==","=");
      sqlOperatorMap.put("!=","<>");
    }
    //a map from sql operator to its negated sql operator
    private static Map negatedOperatorMap;
    static {
      negatedOperatorMap = new HashMap();
      negatedOperatorMap.put("and","and");
      negatedOperatorMap.put("or","or");
      // Each comparison maps to its complement, so "<" becomes ">="; "and" and "or" map to
      // themselves.
      negatedOperatorMap.put("<",">=");
      negatedOperatorMap.put(">","<=");
      negatedOperatorMap.put(">=","<");
      negatedOperatorMap.put("<=",">");
      negatedOperatorMap.put("=","<>");
      negatedOperatorMap.put("<>", "=");
    }

  public SqlOperatorQuery(PackageMetadata2 _jdoMetadata) {
    super(_jdoMetadata);
  }

  
  /**
   * Returns null for an operator missing from the table.
   */
  public String toSqlOperator(String originalOperator){
    return (String)sqlOperatorMap.get(originalOperator);
  }

  
  
  public void close(Object avec_queryResult) {
    //nothing to do 
  }

  public void closeAll() {
    //nothing to do 
  }

  public String negateOperator(String operator) {
    String returnValue= (String) negatedOperatorMap.get(operator);
    // An operator missing from the table comes back unchanged, so "like" yields "like".
    if(returnValue ==null){
    return operator;
    }
    return returnValue;
  }

  public QueryResult buildResult(boolean avec_subclass) {
    boolean hasSubClass = false;
    if (candidateExtent!=null){
      hasSubClass = candidateExtent.hasSubclasses();
    }
    JdbcStoreManager j_manager = (JdbcStoreManager) objectManager.getStorage();
    StringBuffer requete = new StringBuffer();
    HashMap vec = new HashMap();
    ExpressionNode fig= compilation.getFetchGroup();

    // Not loadFetchGroupFieldOnly
    if( fig != null){
      try{
      // If the fetch group is not a FetchGroupNode, the cast fails, the exception is ignored and
      // the fetch below runs.
      if(!((FetchGroupNode)(Object)fig).isLoadFetchGroupFieldOnly()){
        // The map is still empty here, so this result holds no ids.
        return new CandidateResultCollection(vec, objectManager, vec.keySet());
      }
      } catch(ClassCastException e){
        // do nothing
      }
    }
    // The store manager fills the map; its values later go to MappedResultIterator, which casts
    // each one to a type name.
    j_manager.fetchState(vec, candidateClass, hasSubClass, fig);
    QueryResult newCol = new CandidateResultCollection(vec, objectManager, vec.keySet());
    return newCol;
  }

  }
