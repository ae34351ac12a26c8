/*
 * Equality node over two operands with a Boolean result. Its accept methods hand it to visitEquals
 * before the children, to visitEqualsSeparator before each child, and to visitBaseWith after the
 * children.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/** 
 * Tests two objects equality.
 * @see NodeVisitor#visitEquals(EqualsExpression)
 */
public final class EqualsExpression extends BinaryComparisonNode {
   public EqualsExpression(){
      super();
   }

   public EqualsExpression(Token tk){
      this.initialize(tk);
   }

   public EqualsExpression(final ExpressionNode leftChild, final ExpressionNode rightChild) {
      super(20, "Equals", Boolean.class, leftChild, rightChild);
   }

   public void accept(final NodeVisitor visitor) {
      visitor.visitEquals(this);
   }

   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }

   /**
    * TreePrinter prints " == " only at index 1, so operands a and b render as a == b. A false
    * return would stop before b is evaluated.
    */
   public boolean acceptCondition(final NodeVisitor visitor,final Object child,int index){
      return visitor.visitEqualsSeparator(this,child,index);
   }
}
