package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * Performs addition on its child arguments.
 * @see NodeVisitor#visitPlus(PlusExpression)
 */
public final class PlusExpression extends BinaryExpression {
   public PlusExpression(){
      super();
   }
   public PlusExpression(Token tk){
      this.initialize(tk);
   }

   /**
    * C'tor with left expression and right expressions.
    * @param leftChild Left operand.
    * @param rightChild Right operand.
    */
   public PlusExpression(final ExpressionNode leftChild, final ExpressionNode rightChild) {
      super(26, "Plus", null, leftChild, rightChild);
      // As in Minus and Times, the null passed to super is replaced by the inherited numericClass.
      this.resultClass = numericClass;
   }

   public void accept(final NodeVisitor visitor) {
      visitor.visitPlus(this);
   }

   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }

   /**
    * The visitor's answer decides whether the right operand is evaluated. TreePrinter prints " + "
    * before index 1.
    */
   public boolean acceptCondition(final NodeVisitor visitor,final Object child,int index){
      return visitor.visitPlusSeparator(this,child,index);
   }
}
