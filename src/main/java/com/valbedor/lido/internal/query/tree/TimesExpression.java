package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * Performs multiplication on its child arguments.
 * @see NodeVisitor#visitTimes(TimesExpression)
 */
public final class TimesExpression extends BinaryExpression {
   public TimesExpression(){
      super();
   }
   
   public TimesExpression(Token tk){
      this.initialize(tk);
   }

   /**
    * C'tor with left expression and right expressions.
    * @param leftChild Left operand.
    * @param rightChild Right operand.
    */
   public TimesExpression(final ExpressionNode leftChild, final ExpressionNode rightChild) {
      // As in Minus and Plus, the null passed to super is replaced by the inherited numericClass.
      super(28, "Times", null, leftChild, rightChild);
      this.resultClass = numericClass;
   }

   public void accept(final NodeVisitor visitor) {
      visitor.visitTimes(this);
   }
   
   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }

   /**
    * The visitor's answer decides whether the next operand is evaluated. TreePrinter prints " * "
    * before index 1.
    */
   public boolean acceptCondition(final NodeVisitor visitor,final Object child,int index){
      return visitor.visitTimesSeparator(this,child,index);
   }
}
