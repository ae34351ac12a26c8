/*
 * Models an endsWith call on a string-typed target that takes exactly one argument, and rejects
 * any other call with JDOFatalUserException at construction. MethodCallExpression stores the
 * target as child 0 and the argument after it. Between-child callbacks go to the visitor's generic
 * visitBaseMatch rather than to a method specific to endsWith.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

import javax.jdo.JDOFatalUserException;

/**
 * endsWith is used like <code>{@literal .endsWith(otherString)}</code>.
 * @see NodeVisitor#visitEndsWith(EndsWithExpression)
 */
public final class EndsWithExpression extends MethodCallExpression{

   public EndsWithExpression(){
      super();
   }
   
   public EndsWithExpression(Token tk){
      this.initialize(tk);
   }
   
   public EndsWithExpression(final ExpressionNode target, final ExpressionNode[] arguments) {
      super(83, "endsWith", Boolean.class, target, arguments);
      // The type check is skipped when the target's result class is unknown (null). A target typed
      // as String passes.
      final Class targetClass = target.getResultClass();
      if (targetClass != null && !String.class.isAssignableFrom(targetClass))
         throw new JDOFatalUserException("Invalid type : endsWith can only be applied on String (found : " + targetClass.getName() + ")", this);
      // This runs after super, so the children array is already built when the count is checked.
      // Both null and two or more arguments are rejected.
      if(arguments==null||arguments.length!=1)
         throw new JDOFatalUserException("Invalid query : endsWith call must be used with a parameter",this);
   }

   /**
    * The single argument is wrapped in a one-element array, so the count check always passes.
    */
   public EndsWithExpression(final ExpressionNode target, final ExpressionNode argument){
      this(target,new ExpressionNode[]{argument});
   }

   public void accept(final NodeVisitor visitor) {
      visitor.visitEndsWith(this);
   }

   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }

   public boolean acceptCondition(final NodeVisitor visitor,final Object child,int index){
      return visitor.visitBaseMatch(this,child,index);
   }
}
