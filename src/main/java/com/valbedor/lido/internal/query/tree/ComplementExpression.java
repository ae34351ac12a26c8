package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * Represents a bit complement operation.
 * @see NodeVisitor#visitComplement(ComplementExpression)
 */
public final class ComplementExpression extends UnaryNode {
   //-- Empty c'tor used by antlr parser ---------------------------------------------------------------------------------------------
   public ComplementExpression(){
      super();
   }
   
   public ComplementExpression(Token tk){
      this.initialize(tk);
   }
   
   /**
    * C'tor with operand.
    * @param operand Complemented expression.
    */
   public ComplementExpression(final ExpressionNode operand) {
      super(33, "Complement", operand);
   }

   public void accept(final NodeVisitor visitor) {
      // Entry callback runs before the operand, so TreePrinter's "~" lands in front of it.
      visitor.visitComplement(this);
   }

   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      // Exit callback. It receives the values of the children that TreeEvaluator evaluated.
      return visitor.visitBaseWith(this,childrenArgs);
   }
}
