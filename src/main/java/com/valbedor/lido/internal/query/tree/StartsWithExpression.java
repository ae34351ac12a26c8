/*
 * Models a startsWith call on a string-typed target and requires exactly one argument. A target of
 * another known class, or a missing or extra argument, throws JDOFatalUserException. Children are
 * the target followed by the argument, and between-child callbacks go to the shared
 * visitBaseMatch.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

import javax.jdo.JDOFatalUserException;

/**
 * startsWith is used like <code>{@literal .startsWith(otherString)}</code>.
 * @see NodeVisitor#visitStartsWith(StartsWithExpression)
 */
public final class StartsWithExpression extends MethodCallExpression{

   public StartsWithExpression(){
      super();
   }
   
   public StartsWithExpression(Token tk){
      this.initialize(tk);
   }
   
   public StartsWithExpression(final ExpressionNode target, final ExpressionNode[] arguments) {
      super(82, "startsWith", Boolean.class, target, arguments);
      final Class targetClass = target.getResultClass();
      // A null result class means the target's type is unknown, and such a target is accepted.
      if (targetClass != null && !String.class.isAssignableFrom(targetClass))
         throw new JDOFatalUserException("Invalid type : startsWith can only be applied on String (found : " + targetClass.getName() + ")", this);
      // With null arguments the children hold only the target at this point, and the call is
      // rejected.
      if(arguments==null||arguments.length!=1)
         throw new JDOFatalUserException("Invalid query : startsWith call must be used with a parameter",this);
   }

   /**
    * The argument is wrapped in a one-element array, so this form always satisfies the count
    * check.
    */
   public StartsWithExpression(final ExpressionNode target, final ExpressionNode argument){
      this(target,new ExpressionNode[]{argument});
   }

   public void accept(final NodeVisitor visitor) {
      visitor.visitStartsWith(this);
   }

   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }

   /**
    * Example with target s and a string argument "a": index 0 prints nothing, and at index 1
    * TreePrinter prints .startsWith( before the quoted argument. visitBaseWith then closes it,
    * giving s.startsWith("a").
    */
   public boolean acceptCondition(final NodeVisitor visitor,final Object child,int index){
      return visitor.visitBaseMatch(this,child,index);
   }
}
