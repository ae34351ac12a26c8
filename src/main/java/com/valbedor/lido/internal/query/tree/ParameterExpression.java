package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.QueryCompilation;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * Represents a named query parameter in the tree.
 * 
 * @see NodeVisitor#visitParameter(ParameterExpression)
 */
public final class ParameterExpression extends IdentifierNode {
   //-- Empty c'tor used by antlr parser ---------------------------------------------------------------------------------------------
   public ParameterExpression(){
      super();
   }

   public ParameterExpression(Token tk){
      this.initialize(tk);
   }
   
   /**
    * C'tor with name and result class. 
    * @param resultClass The result of the expressions invocation.
    * @param parameterName Name of the expected parameter.
    */
   public ParameterExpression(final Class resultClass, final String parameterName) {
      // The parameter name becomes the node text. The declared type goes through
      // QueryCompilation.toWrapperClass before becoming the result class, as in
      // VariableExpression.
      super(86, parameterName, QueryCompilation.toWrapperClass(resultClass));
   }

   public void accept(final NodeVisitor visitor) {
      visitor.visitParameter(this);
   }
   
   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }
}
