package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * Performs minus operation on its two child arguments.
 * @see NodeVisitor#visitMinus(MinusExpression)
 */
public final class MinusExpression extends BinaryExpression {
   public MinusExpression(){
      super();
   }
   
   public MinusExpression(Token tk){
      this.initialize(tk);
   }
   
   /**
    * C'tor with left expression and right expressions.
    * @param leftChild Left operand.
    * @param rightChild Right operand.
    */
   public MinusExpression(final ExpressionNode leftChild, final ExpressionNode rightChild) {
      // null goes to super, then resultClass is overwritten with the inherited numericClass.
      // PlusExpression and TimesExpression keep the same order.
      super(27, "Minus", null, leftChild, rightChild);
      this.resultClass = numericClass;
   }

   public void accept(final NodeVisitor visitor) {
      visitor.visitMinus(this);
   }
   
   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }

   /**
    * A false answer at index 1 makes TreeEvaluator skip the right operand.
    */
   public boolean acceptCondition(final NodeVisitor visitor,final Object child,int index){
      return visitor.visitMinusSeparator(this,child,index);
   }
}
