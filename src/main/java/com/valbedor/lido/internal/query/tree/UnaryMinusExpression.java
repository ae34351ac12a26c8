package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * Represents a unary minus expression.
 * @see NodeVisitor#visitUnaryMinus(UnaryMinusExpression)
 */
public final class UnaryMinusExpression extends UnaryNode {
   //-- Empty c'tor used by antlr parser ---------------------------------------------------------------------------------------------
   public UnaryMinusExpression(){
      super();
   }
   
   public UnaryMinusExpression(Token tk){
      this.initialize(tk);
   }
   
   /**
    * C'tor with operand.
    * @param operand Negated expression.
    */
   public UnaryMinusExpression(final ExpressionNode operand) {
      super(74, "UnaryMinus", operand);
   }

   public void accept(final NodeVisitor visitor) {
      // Entry callback runs before the operand, so TreePrinter's "-" lands in front of it.
      visitor.visitUnaryMinus(this);
   }

   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      // Exit callback. It receives the values of the children that TreeEvaluator evaluated.
      return visitor.visitBaseWith(this,childrenArgs);
   }
}
