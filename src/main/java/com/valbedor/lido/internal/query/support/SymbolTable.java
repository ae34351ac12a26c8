package com.valbedor.lido.internal.query.support;

import com.valbedor.lido.internal.query.tree.DeclarationNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Data structure managing the declaration of symbols.
 * Registering an already declared name returns the existing declaration.
 */
public class SymbolTable {
  protected Map symbols;

  public SymbolTable() {
    symbols = new HashMap();
  }

  /**
   * The first declaration wins: returns null when the name is new, otherwise the existing
   * declaration, leaving it in place.
   */
  public DeclarationNode register(String name, DeclarationNode declaration) {
    DeclarationNode other = (DeclarationNode) symbols.get(name);
    if (other == null) {
      symbols.put(name, declaration);
    }
    return other;
  }

  public boolean contains(String name) {
    return (lookup(name) != null);
  }

  public DeclarationNode lookup(String name) {
    return (DeclarationNode) symbols.get(name);
  }

}
