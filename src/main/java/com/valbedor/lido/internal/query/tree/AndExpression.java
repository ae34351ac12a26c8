/*
 * Bit-and node over two operands. Its three accept methods send TreeEvaluator's callbacks to
 * visitBitAnd before the children, to visitBitAndSeparator before each child, and to visitBaseWith
 * after the children.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/** 
 * Performs bit and <code>&amp;</code> (not logical and).
 *
 * @see NodeVisitor#visitBitAnd(AndExpression)
 */
public final class AndExpression extends BinaryExpression {
   public AndExpression(){
      super();
   }
   
   public AndExpression(Token tk){
      this.initialize(tk);
   }

   public AndExpression(final ExpressionNode leftChild, final ExpressionNode rightChild) {
      super(94, "And", Boolean.class, leftChild, rightChild);
   }

   public void accept(final NodeVisitor visitor) {
      visitor.visitBitAnd(this);
   }

   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }

   /**
    * TreeEvaluator calls this before child i, passing child i-1's value (null at index 0). A false
    * return skips the remaining operands.
    */
   public boolean acceptCondition(final NodeVisitor visitor,final Object child,int index){
      return visitor.visitBitAndSeparator(this,child,index);
   }
}
