package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

import javax.jdo.JDOFatalUserException;

/**
 * Represents a cast between two classes.
 * @see NodeVisitor#visitCast(CastExpression)
 */
public final class CastExpression extends ExpressionNode {
   //-- Empty c'tor used by antlr parser ---------------------------------------------------------------------------------------------
   public CastExpression(){
      super();
   }

   public CastExpression(Token tk){
      this.initialize(tk);
   }

   /**
    * Constructs the tree associated to the cast.
    * @param targetClass The wished class for the result.
    * @param expression The casted expression.
    */
   public CastExpression(final Class targetClass, final ExpressionNode expression) {
      super(77, "Cast", targetClass);
      // The child is set before the check, so the thrown exception carries a complete node.
      setChildren(new ExpressionNode[] {expression});
      final Class expressionClass = expression.getResultClass();
      // Rejects casts where neither class is assignable to the other, while up- and downcasts
      // pass. For example, (Object) on a String passes and (Integer) on a String throws. An
      // unknown operand type (null) skips the check.
      if (expressionClass != null
      &&!targetClass.isAssignableFrom(expressionClass)
      &&!expressionClass.isAssignableFrom(targetClass))
         throw new JDOFatalUserException("Invalid cast : (" + targetClass.getName() + ") " + expressionClass.getName(), this);
   }

   public String getTypeName() {
      return resultClass.getName();
   }

   /** @return {@code expression} as defined in constructor.*/
   public ExpressionNode getOperand() {
      ensureChildArray();
      // Returns null rather than failing when the node has no operand child.
      if(children==null||children.length<1)
         return null;
      return children[0];
   }

   public void accept(final NodeVisitor visitor) {
      visitor.visitCast(this);
   }
   
   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }
}
