/*
 * Inequality node over two operands with a Boolean result. Its accept methods route TreeEvaluator
 * to visitNotEquals, then to visitNotEqualsSeparator before each child, then to visitBaseWith
 * after both.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/** 
 * Tests two objects non equality.
 * @see NodeVisitor#visitNotEquals(NotEqualsExpression)
 */
public final class NotEqualsExpression extends BinaryComparisonNode {
   public NotEqualsExpression(){
      super();
   }
   
   public NotEqualsExpression(Token tk){
      this.initialize(tk);
   }

   public NotEqualsExpression(final ExpressionNode leftChild, final ExpressionNode rightChild) {
      super(21, "NotEquals", Boolean.class, leftChild, rightChild);
   }

   public void accept(final NodeVisitor visitor) {
      visitor.visitNotEquals(this);
   }

   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }

   /**
    * TreePrinter's separator prints " != " only at index 1, giving a != b. A false return would
    * end the walk before the right operand.
    */
   public boolean acceptCondition(final NodeVisitor visitor,final Object child,int index){
      return visitor.visitNotEqualsSeparator(this,child,index);
   }
}
