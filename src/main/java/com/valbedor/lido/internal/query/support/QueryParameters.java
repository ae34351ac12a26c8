/*
 * Holds the declared query parameters for one execution and binds values to them, either by
 * position in declaration order or by name from a map. Each value is checked with isCompatible
 * before bindValue stores it. checkAllBound then reports any symbol whose value is still
 * UndefinedValue, so the binding calls must come before it.
 */
package com.valbedor.lido.internal.query.support;

import com.valbedor.lido.internal.query.tree.DeclarationNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Symbol table used for execution of a query.
 * It implements functionalities of binding formal parameters.
 */
public class QueryParameters extends ParameterTable {
  /**
   * Names in the order addParameter received them; bindValues gives values[i] to the i-th name.
   */
  List parameterNames = new ArrayList();

  public void addParameter(DeclarationNode param) {
    super.addParameter(param);
    parameterNames.add(param.getDeclaredName());
  }

  public QueryParameters copy() {
    try {
      return (QueryParameters) clone();
    }
    catch (CloneNotSupportedException e) {
      QueryTreeBuilder.throwError("LIDOERR_UnexpectedCloneProblems", e);
    }
    return null;
  }

  protected void requireDefined(String name, DeclarationNode definition) {
    if (definition == null) {
      QueryTreeBuilder.throwError("LIDOEXC_UndefinedQueryParameter", name);
    }
  }

  /**
   * A null array binds nothing. Fewer values than names leaves the rest for checkAllBound to
   * report, while the first extra value is reported as a wrong count.
   */
  public void bindValues(Object[] values) {
    if (values != null) {
      Iterator it = parameterNames.iterator();
      for(int i=0; i < values.length; i++) {
        Object value = values[i];
        if (!it.hasNext()) {
          QueryTreeBuilder.throwError("LIDOEXC_WrongNumberOfQueryParameters");
        }
        String name = (String) it.next();
        checkType(name, value);
        bindValue(name, value);
      }
    }
  }

  /**
   * Entries are bound by name in the map's own iteration order, each checked for type first.
   */
  public void bindMap(Map bindings) {
    if (bindings != null) {
	  for (Iterator it = bindings.entrySet().iterator(); it.hasNext();) {
	    Map.Entry entry = (Map.Entry) it.next();
	    String name = (String) entry.getKey();
	    Object value = entry.getValue();
	    checkType(name, value);
	    bindValue(name, value);
	  }
	}
  }

  /**
   * Checks after the binding of the parameters that they all have a value.
   */
  public void checkAllBound() {
    if (symbols == null) {
      QueryTreeBuilder.throwError("LIDOERR_InvalidTableForExecution : ", getClass().getName());
    }
    for (Iterator it = symbols.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      if (entry.getValue() instanceof UndefinedValue) {
        QueryTreeBuilder.throwError("LIDOEXC_UnboundQueryParameter", entry.getKey());
      }
    }
  }

  private void checkType(String name, Object value) {
    if (!isCompatible(name, value)) {
      // The message names the declared result class and the value's class, or "null" for a null
      // value.
      QueryTreeBuilder.throwError("LIDOEXC_IncompatibleTypeOfQueryParameter", (((DeclarationNode) parameters.get(name)).getResultClass().getName()), ((value == null) ? "null" : value.getClass().getName()));
    }
  }

  public int getParameterCount() {
    return parameterNames.size();
  }
}
