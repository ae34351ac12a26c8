package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.QueryCompilation;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * Used to hold local variable of a query 'variables' clause.
 *  
 * @see NodeVisitor#visitVariable(VariableExpression)
 */
public final class VariableExpression extends IdentifierNode {
   /** C'tor used by antlr parser generator. */
   public VariableExpression(){
      super();
   }
   
   public VariableExpression(Token tk){
      this.initialize(tk);
   }

   public VariableExpression(final Class resultClass, final String identifier) {
      // The identifier becomes the node text. The result class goes through toWrapperClass, as for
      // ParameterExpression.
      super(85, identifier, QueryCompilation.toWrapperClass(resultClass));
   }

   public void accept(final NodeVisitor visitor) {
      visitor.visitVariable(this);
   }

   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }
}
