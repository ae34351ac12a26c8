package com.valbedor.lido.internal.query.tree;

/** 
 * Parent of method call expression. (For instance <code>.startsWith("a")</code>).
 * @see com.valbedor.lido.internal.query.tree.StartsWithExpression
 * @see com.valbedor.lido.internal.query.tree.EndsWithExpression
 */
public abstract class MethodCallExpression extends ExpressionNode {
   protected ExpressionNode[] arguments;

   /** Needed by the antlr parser generator. */
   public MethodCallExpression() {
      super();
   }

   /**
    * C'tor used by the compiler.
    * @param tokenType Token associated to the node.
    * @param text Text associated to the node.
    * @param resultClass Result of the method call.
    * @param target First child : the 'whatever.methodCall()'.
    * @param arguments The (if any) methodCall() call parameters.
    */
   public MethodCallExpression(final int tokenType, final String text, final Class resultClass, final ExpressionNode target, final ExpressionNode[] arguments) {
      super(tokenType, text, resultClass);
      this.arguments = arguments;
      // The target always takes slot 0. For example, two arguments give three children: target,
      // arg0, arg1.
      final int operandLength = 1 + (arguments == null ? 0 : arguments.length);
      final ExpressionNode[] newChildren = new ExpressionNode[operandLength];
      //-- First the target, then all arguments
      newChildren[0] = target;
      if (arguments != null)
         System.arraycopy(arguments, 0, newChildren, 1, arguments.length);
      setChildren(newChildren);
   }

   public Object clone() throws CloneNotSupportedException {
      final MethodCallExpression result = (MethodCallExpression) super.clone();
      // Clears the cached arguments so the clone rebuilds them from its own children instead of
      // sharing the original's array.
      result.arguments = null;
      return result;
   }

   public ExpressionNode getTarget() {
      ensureChildArray();
      if(children==null||children.length<1)
         return null;
      return children[0];
   }

   public String getMethodName() {
      // The method name is the node text, e.g. "startsWith".
      return getText();
   }

   public ExpressionNode[] getArguments() {
      ensureChildArray();
      // Lazily rebuilt from children[1..]. With only the target present, arguments stays null
      // rather than empty, and TreePrinter relies on that null for no-argument calls.
      if (arguments == null && children.length > 1) {
         arguments = new ExpressionNode[children.length - 1];
         System.arraycopy(children, 1, arguments, 0, arguments.length);
      }
      return arguments;
   }
}
