/*
 * Greater-than node over two operands with a Boolean result. TreeEvaluator reaches
 * visitGreaterThan first, then visitGreaterSeparator before each child, then visitBaseWith once
 * the children are done.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * Test if the left child is greater than the right child. <code>{@literal .speedMax > 10}</code>
 *
 * @see NodeVisitor#visitGreaterThan(GreaterThanExpression)
 */
public final class GreaterThanExpression extends BinaryComparisonNode {
   public GreaterThanExpression(){
      super();
   }
   
   public GreaterThanExpression(Token tk){
      this.initialize(tk);
   }
   
   public GreaterThanExpression(final ExpressionNode leftChild, final ExpressionNode rightChild) {
      super(23, "GreaterThan", Boolean.class, leftChild, rightChild);
   }

   public void accept(final NodeVisitor visitor) {
      visitor.visitGreaterThan(this);
   }

   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }

   /**
    * Receives the previous child's value, or null at index 0. TreePrinter prints " > " at index 1,
    * so x and 10 render as x > 10. Returning false would leave the right operand unevaluated.
    */
   public boolean acceptCondition(final NodeVisitor visitor,final Object child,int index){
      return visitor.visitGreaterSeparator(this,child,index);
   }
}
