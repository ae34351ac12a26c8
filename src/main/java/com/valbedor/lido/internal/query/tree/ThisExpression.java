package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * Represents a {@code this} identifier expression.
 * @see NodeVisitor#visitThis(ThisExpression)
 */
public final class ThisExpression extends IdentifierNode {
   /** Empty c'tor used by antlr parser. */
   public ThisExpression(){
      super();
   }

   public ThisExpression(Token tk){
      this.initialize(tk);
   }

   /**
    * C'tor with expression result class. 
    * @param resultClass The result of the expressions invocation.
    */
   public ThisExpression(final Class resultClass) {
      // The text is always "this" and the result class is kept as given. Parameter and variable
      // nodes pass theirs through toWrapperClass instead.
      super(6, "this", resultClass);
   }

   public void accept(final NodeVisitor visitor) {
      visitor.visitThis(this);
   }
   
   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }
}
