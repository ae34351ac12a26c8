package com.valbedor.lido.internal.query.visitor;

import com.valbedor.lido.internal.query.tree.ExpressionNode;

/**
 * This class is used to evaluate expression tree.
 * It will automatically invoke visitor method associated to node's type :
 * 1/ Process expression node callback
 * 2/ Process children nodes from left to right if ExpressionNode#acceptCondition(NodeVisitor,Object,int) returns true
 * 3/ Process expression node callback when all children have been processed
 */
public final class TreeEvaluator {

   /**
    * Evaluate expression tree using callback in the given visitor
     * Client classes will perform query-specific operations using this callback.
     * @param root Starting node of expression tree.
     * @param visitor Visitor to be used on the tree
     * @return Return value of the evaluation of the main node. 
     */
   public Object evaluate(final ExpressionNode root,final NodeVisitor visitor) {
      // A null root, including a null child on recursion, yields null and triggers no callbacks.
      if(root==null)
         return null;
      root.accept(visitor);
      ExpressionNode[] childs = root.getChildren();
      Object[] childrenValues = null;
      if(childs!=null){      
         childrenValues = new Object[childs.length];
         // Each child is gated on the previous sibling's value, which is null for index 0. A false
         // answer stops the loop and leaves the remaining slots null.
         for (int i = 0; i < childs.length; ++i) {
            //-- Ensure expression is true to continue ...
            if(root.acceptCondition(visitor,(i==0?null:childrenValues[i-1]),i)){
               childrenValues[i] = evaluate(childs[i],visitor);
            }else break;
         }
      }
      // childrenValues is null, not empty, when getChildren returns null.
      return root.acceptWithArgs(visitor, childrenValues);
   }
}
