package com.valbedor.lido.internal.query.tree;

import antlr.Token;

import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * Represents the class of the candidates for a query.
 *
 * @see NodeVisitor#visitCandidateClass(CandidateClassExpression)
 */
public final class CandidateClassExpression extends ExpressionNode {
   public CandidateClassExpression(){
      super();
   }

   public CandidateClassExpression(Token tk){this.initialize(tk);}

   /**
    * C'tor with the candidate class.
    * @param candidateClass The class of the query candidates.
    */
   public CandidateClassExpression(final Class candidateClass) {
      // The candidate class becomes the node's result class.
      super(67, "CandidateClass", candidateClass);
   }

   /**
    * Change the result class for that node. 
    * @param candidateClass The new candidate class.
    */
   public void setCandidateClass(Class candidateClass){
      // Only the result class changes; the token type and text stay as constructed.
      this.resultClass=candidateClass;
   }

   public void accept(final NodeVisitor visitor) {
      visitor.visitCandidateClass(this);
   }

   public Object acceptWithArgs(final NodeVisitor visitor, final Object[] childrenArgs) {
      return visitor.visitBaseWith(this,childrenArgs);
   }
}
