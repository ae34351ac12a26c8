package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * Performs bit or <code>|</code> on its child arguments.
 * @see NodeVisitor#visitBitOr(OrExpression)
 */
public final class OrExpression extends BinaryExpression {
   
   public OrExpression(){
      super();
   }
   
   public OrExpression(Token tk){
      this.initialize(tk);
   }

   /**
    * C'tor with left expression and right expressions.
    * @param leftChild Left operand.
    * @param rightChild Right operand.
    */
   public OrExpression(final ExpressionNode leftChild, final ExpressionNode rightChild) {
      // The result class is fixed to Boolean, as in AndExpression.
      super(93, "Or", Boolean.class, leftChild, rightChild);
   }

   public void accept(final NodeVisitor visitor) {
      visitor.visitBitOr(this);
   }
   
   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }

   /**
    * TreePrinter prints " | " at index 1 and returns true, so both operands are evaluated.
    */
   public boolean acceptCondition(final NodeVisitor visitor,final Object child,int index){
      return visitor.visitBitOrSeparator(this,child,index);
   }
}
