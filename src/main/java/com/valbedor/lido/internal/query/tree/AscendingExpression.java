package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * Represents order on a query.
 * @see NodeVisitor#visitAscending(AscendingExpression)
 */
public final class AscendingExpression extends UnaryPredicateNode {

   /**
    * Returns true here and false in DescendingExpression, so this flag alone tells the two
    * orderings apart.
    */
   public boolean isNegated(){
      return true;
   }

   /** Default c'or needed by antlr parser generator. */
   public AscendingExpression(){
      super();
   }

   public AscendingExpression(Token tk){
      this.initialize(tk);
   }

   /**
    * C'tor with the ordered operand.
    * @param operand Unary operand.
    */
   public AscendingExpression(final ExpressionNode operand) {
      super(7, "AscendingOrderingExpression", operand);
   }

   public void accept(final NodeVisitor visitor) {
      // Entry callback before the operand. TreePrinter opens "Ascending(" here.
      visitor.visitAscending(this);
   }

   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }
}
