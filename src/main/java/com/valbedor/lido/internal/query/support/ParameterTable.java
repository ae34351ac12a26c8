package com.valbedor.lido.internal.query.support;

import com.valbedor.lido.internal.query.QueryCompilation;
import com.valbedor.lido.internal.query.tree.DeclarationNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The declared parameters of a query and their bound values.
 */
public abstract class ParameterTable implements Cloneable {

  /** Parameter name to bound value; UndefinedValue while unbound. */
  protected Map symbols = new HashMap();

  /** Parameter name to its declaration. */
  protected Map parameters = new HashMap();

  public void addParameter(DeclarationNode param) {
    String name = param.getDeclaredName();
    parameters.put(name, param);
    symbols.put(name, UndefinedValue.getInstance());
  }

  protected void bindValue(String name, Object value) {
    requireDefined(name, (DeclarationNode) parameters.get(name));
    symbols.put(name, value);
  }

  /**
   * A null value needs a non-primitive declared class; any other value must be an instance of
   * the declared class or of its wrapper.
   */
  protected boolean isCompatible(String name, Object value) {
    DeclarationNode declaration = (DeclarationNode) parameters.get(name);
    requireDefined(name, declaration);
    Class declared = declaration.getResultClass();
    if (declared == null) {
      return true;
    }
    if (value == null) {
      return !declared.isPrimitive();
    }
    return QueryCompilation.toWrapperClass(declared).isInstance(value);
  }

  public Object getValue(String name) {
    requireDefined(name, (DeclarationNode) parameters.get(name));
    return symbols.get(name);
  }

  /** Puts every parameter back to unbound. */
  public void reset() {
    for (Iterator it = parameters.keySet().iterator(); it.hasNext();) {
      symbols.put(it.next(), UndefinedValue.getInstance());
    }
  }

  /**
   * Called with the declaration found for a name (null when there is none).
   */
  protected void requireDefined(String name, DeclarationNode definition) {
  }

  protected Object clone() throws CloneNotSupportedException {
    ParameterTable copy = (ParameterTable) super.clone();
    copy.symbols = new HashMap(symbols);
    copy.parameters = new HashMap(parameters);
    return copy;
  }

  public String toString() {
    return symbols.toString();
  }
}
