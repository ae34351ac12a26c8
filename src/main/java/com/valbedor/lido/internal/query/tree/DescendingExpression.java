package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * Represents order on a query.
 * @see NodeVisitor#visitDescending(DescendingExpression)
 */
public final class DescendingExpression extends UnaryPredicateNode {

   /**
    * Returns false here and true in AscendingExpression, so this flag alone tells the two
    * orderings apart.
    */
   public boolean isNegated(){
      return false;
   }
   
   /** Default c'or needed by antlr parser generator. */
   public DescendingExpression(){
      super();
   }
   
   public DescendingExpression(Token tk){
      this.initialize(tk);
   }

   /**
    * C'tor with the ordered operand.
    * @param operand Unary operand.
    */
   public DescendingExpression(final ExpressionNode operand) {
      super(8, "DescendingOrderingExpression", operand);
   }

   public void accept(final NodeVisitor visitor) {
      // Entry callback before the operand. TreePrinter opens "Descending(" here.
      visitor.visitDescending(this);
   }

   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }
}
