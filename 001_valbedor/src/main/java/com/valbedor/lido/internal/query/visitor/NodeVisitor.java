package com.valbedor.lido.internal.query.visitor;

import com.valbedor.lido.internal.query.tree.AndExpression;
import com.valbedor.lido.internal.query.tree.AndNode;
import com.valbedor.lido.internal.query.tree.AscendingExpression;
import com.valbedor.lido.internal.query.tree.CandidateClassExpression;
import com.valbedor.lido.internal.query.tree.CastExpression;
import com.valbedor.lido.internal.query.tree.CollectionPathNode;
import com.valbedor.lido.internal.query.tree.ComplementExpression;
import com.valbedor.lido.internal.query.tree.ContainsNode;
import com.valbedor.lido.internal.query.tree.DescendingExpression;
import com.valbedor.lido.internal.query.tree.DivideNode;
import com.valbedor.lido.internal.query.tree.EndsWithExpression;
import com.valbedor.lido.internal.query.tree.EqualsExpression;
import com.valbedor.lido.internal.query.tree.FunctionCallNode;
import com.valbedor.lido.internal.query.tree.GreaterThanEqualsNode;
import com.valbedor.lido.internal.query.tree.GreaterThanExpression;
import com.valbedor.lido.internal.query.tree.IdentifierNode;
import com.valbedor.lido.internal.query.tree.IsEmptyNode;
import com.valbedor.lido.internal.query.tree.LessThanEqualsNode;
import com.valbedor.lido.internal.query.tree.LessThanNode;
import com.valbedor.lido.internal.query.tree.MinusExpression;
import com.valbedor.lido.internal.query.tree.NotEqualsExpression;
import com.valbedor.lido.internal.query.tree.NotNode;
import com.valbedor.lido.internal.query.tree.OrExpression;
import com.valbedor.lido.internal.query.tree.OrNode;
import com.valbedor.lido.internal.query.tree.ParameterDeclarationNode;
import com.valbedor.lido.internal.query.tree.ParameterExpression;
import com.valbedor.lido.internal.query.tree.PathSegmentNode;
import com.valbedor.lido.internal.query.tree.PlusExpression;
import com.valbedor.lido.internal.query.tree.StartsWithExpression;
import com.valbedor.lido.internal.query.tree.ThisExpression;
import com.valbedor.lido.internal.query.tree.TimesExpression;
import com.valbedor.lido.internal.query.tree.UnaryMinusExpression;
import com.valbedor.lido.internal.query.tree.UnaryPlusNode;
import com.valbedor.lido.internal.query.tree.VariableDeclarationNode;
import com.valbedor.lido.internal.query.tree.VariableExpression;
import com.valbedor.lido.internal.query.tree.VariableReferenceNode;
import com.valbedor.lido.internal.query.tree.literal.BooleanLiteral;
import com.valbedor.lido.internal.query.tree.literal.ByteLiteral;
import com.valbedor.lido.internal.query.tree.literal.CharLiteral;
import com.valbedor.lido.internal.query.tree.literal.DoubleLiteral;
import com.valbedor.lido.internal.query.tree.literal.FloatLiteral;
import com.valbedor.lido.internal.query.tree.literal.IntLiteral;
import com.valbedor.lido.internal.query.tree.literal.Literal;
import com.valbedor.lido.internal.query.tree.literal.LongLiteral;
import com.valbedor.lido.internal.query.tree.literal.ShortLiteral;

/**
 * Each node type has up to three entry points: a void visit, a "With" visit that takes an Object[]
 * and returns an Object, and a boolean match that takes a context object and an int index. A new
 * node type needs its methods declared here, and every implementing class must then supply them;
 * BaseVisitor gives defaults.
 */
public interface NodeVisitor {
  /**
   * Void family. Nothing flows back to the caller, so a visitor that gathers data has to keep it
   * in its own state.
   */
  public void visitPathSegment(PathSegmentNode node);
  public void visitCollectionPath(CollectionPathNode node);
  public void visitAnd(AndExpression node);
  public void visitAscending(AscendingExpression node);
  public void visitBoolean(BooleanLiteral node);
  public void visitByte(ByteLiteral node);
  public void visitCandidateClass(CandidateClassExpression node);
  public void visitCast(CastExpression node);
  public void visitChar(CharLiteral node);
  public void visitComplement(ComplementExpression node);
  public void visitAndNode(AndNode node);
  public void visitOrNode(OrNode node);
  /**
   * Takes the Literal supertype while the seven typed literal methods take subtypes, so a caller
   * holding only a Literal reaches this one.
   */
  public void visitConstant(Literal node);
  public void visitContains(ContainsNode node);
  public void visitDescending(DescendingExpression node);
  public void visitDivide(DivideNode node);
  public void visitDouble(DoubleLiteral node);
  public void visitEndsWith(EndsWithExpression node);
  public void visitEquals(EqualsExpression node);
  /**
   * For FunctionCallNode the void form is named visitFieldAccessNoOp, the With form
   * visitFieldAccess and the match form visitFieldAccessMatch.
   */
  public void visitFieldAccessNoOp(FunctionCallNode node);
  public void visitVariableReference(VariableReferenceNode node);
  public void visitFloat(FloatLiteral node);
  public void visitGreaterEqualsNode(GreaterThanEqualsNode node);
  public void visitGreaterThan(GreaterThanExpression node);
  public void visitNamed(IdentifierNode node);
  public void visitInt(IntLiteral node);
  public void visitIsEmpty(IsEmptyNode node);
  public void visitLessEquals(LessThanEqualsNode node);
  public void visitLessThan(LessThanNode node);
  public void visitLong(LongLiteral node);
  public void visitMinus(MinusExpression node);
  public void visitNotEquals(NotEqualsExpression node);
  public void visitNot(NotNode node);
  public void visitOr(OrExpression node);
  public void visitParameter(ParameterExpression node);
  public void visitParameterDeclaration(ParameterDeclarationNode node);
  public void visitPlus(PlusExpression node);
  public void visitShort(ShortLiteral node);
  public void visitStartsWith(StartsWithExpression node);
  public void visitThis(ThisExpression node);
  public void visitTimes(TimesExpression node);
  public void visitUnaryMinus(UnaryMinusExpression node);
  public void visitUnaryPlus(UnaryPlusNode node);
  public void visitVariable(VariableExpression node);
  public void visitVariableDeclaration(VariableDeclarationNode node);

  /**
   * With family. The returned Object and the Object[] argument are not constrained by this
   * interface; their meaning is fixed by each implementation and its callers.
   */
  public Object visitPathSegmentWith(PathSegmentNode node, Object[] result);
  public Object visitCollectionPathWith(CollectionPathNode node, Object[] result);
  public Object visitAndWith(AndExpression node, Object[] result);
  public Object visitAscendingWith(AscendingExpression node, Object[] result);
  public Object visitBooleanWith(BooleanLiteral node, Object[] result);
  public Object visitByteWith(ByteLiteral node, Object[] result);
  public Object visitCandidateClassWith(CandidateClassExpression node, Object[] result);
  public Object visitCastWith(CastExpression node, Object[] result);
  public Object visitCharWith(CharLiteral node, Object[] result);
  public Object visitComplementWith(ComplementExpression node, Object[] result);
  public Object visitAndNodeWith(AndNode node, Object[] result);
  public Object visitOrNodeWith(OrNode node, Object[] result);
  public Object visitConstantWith(Literal node, Object[] result);
  public Object visitContainsWith(ContainsNode node, Object[] result);
  public Object visitDescendingWith(DescendingExpression node, Object[] result);
  public Object visitDivideWith(DivideNode node, Object[] result);
  public Object visitDoubleWith(DoubleLiteral node, Object[] result);
  public Object visitEndsWithWith(EndsWithExpression node, Object[] result);
  public Object visitEqualsWith(EqualsExpression node, Object[] result);
  /**
   * Lacks the With suffix used by the rest of this group, though it takes the same arguments.
   */
  public Object visitFieldAccess(FunctionCallNode node, Object[] result);
  public Object visitVariableReferenceWith(VariableReferenceNode node, Object[] result);
  public Object visitFloatWith(FloatLiteral node, Object[] result);
  public Object visitGreaterEqualsNodeWith(GreaterThanEqualsNode node, Object[] result);
  public Object visitGreaterThanWith(GreaterThanExpression node, Object[] result);
  public Object visitNamedWith(IdentifierNode node, Object[] result);
  public Object visitIntWith(IntLiteral node, Object[] result);
  public Object visitIsEmptyWith(IsEmptyNode node, Object[] result);
  public Object visitLessEqualsWith(LessThanEqualsNode node, Object[] result);
  public Object visitLessThanWith(LessThanNode node, Object[] result);
  public Object visitLongWith(LongLiteral node, Object[] result);
  public Object visitMinusWith(MinusExpression node, Object[] result);
  public Object visitNotEqualsWith(NotEqualsExpression node, Object[] result);
  public Object visitNotWith(NotNode node, Object[] result);
  public Object visitOrWith(OrExpression node, Object[] result);
  public Object visitParameterWith(ParameterExpression node, Object[] result);
  public Object visitParameterDeclarationWith(ParameterDeclarationNode node, Object[] result);
  public Object visitPlusWith(PlusExpression node, Object[] result);
  public Object visitShortWith(ShortLiteral node, Object[] result);
  public Object visitStartsWithWith(StartsWithExpression node, Object[] result);
  public Object visitThisWith(ThisExpression node, Object[] result);
  public Object visitTimesWith(TimesExpression node, Object[] result);
  public Object visitUnaryMinusWith(UnaryMinusExpression node, Object[] result);
  public Object visitUnaryPlusWith(UnaryPlusNode node, Object[] result);
  public Object visitVariableWith(VariableExpression node, Object[] result);
  public Object visitVariableDeclarationWith(VariableDeclarationNode node, Object[] result);

  /**
   * Match family. It has no entries for the literals, CandidateClassExpression,
   * ParameterExpression, VariableExpression, IdentifierNode or either declaration node, so those
   * types can only be visited through the void and With forms.
   */
  public boolean visitPathSegmentMatch(PathSegmentNode node, Object contextNode, int index);
  public boolean visitCollectionPathMatch(CollectionPathNode node, Object contextNode, int index);
  /**
   * Binary operators and comparisons use Separator names here. AndExpression and OrExpression map
   * to visitBitAndSeparator and visitBitOrSeparator, while AndNode and OrNode map to
   * visitAndSeparator and visitOrSeparator.
   */
  public boolean visitBitAndSeparator(AndExpression node, Object contextNode, int index);
  public boolean visitAscendingMatch(AscendingExpression node, Object contextNode, int index);
  public boolean visitCastMatch(CastExpression node, Object contextNode, int index);
  public boolean visitComplementMatch(ComplementExpression node, Object contextNode, int index);
  public boolean visitAndSeparator(AndNode node, Object contextNode, int index);
  public boolean visitOrSeparator(OrNode node, Object contextNode, int index);
  public boolean visitContainsMatch(ContainsNode node, Object contextNode, int index);
  public boolean visitDescendingMatch(DescendingExpression node, Object contextNode, int index);
  public boolean visitDivideSeparator(DivideNode node, Object contextNode, int index);
  public boolean visitEndsWithMatch(EndsWithExpression node, Object contextNode, int index);
  public boolean visitEqualsSeparator(EqualsExpression node, Object contextNode, int index);
  public boolean visitFieldAccessMatch(FunctionCallNode node, Object contextNode, int index);
  public boolean visitVariableReferenceMatch(VariableReferenceNode node, Object contextNode, int index);
  public boolean visitGreaterEqualSeparator(GreaterThanEqualsNode node, Object contextNode, int index);
  public boolean visitGreaterSeparator(GreaterThanExpression node, Object contextNode, int index);
  public boolean visitIsEmptyMatch(IsEmptyNode node, Object contextNode, int index);
  public boolean visitLessEqualSeparator(LessThanEqualsNode node, Object contextNode, int index);
  public boolean visitLessSeparator(LessThanNode node, Object contextNode, int index);
  public boolean visitMinusSeparator(MinusExpression node, Object contextNode, int index);
  public boolean visitNotEqualsSeparator(NotEqualsExpression node, Object contextNode, int index);
  public boolean visitNotMatch(NotNode node, Object contextNode, int index);
  public boolean visitBitOrSeparator(OrExpression node, Object contextNode, int index);
  public boolean visitPlusSeparator(PlusExpression node, Object contextNode, int index);
  public boolean visitStartsWithMatch(StartsWithExpression node, Object contextNode, int index);
  public boolean visitThisMatch(ThisExpression node, Object contextNode, int index);
  public boolean visitTimesSeparator(TimesExpression node, Object contextNode, int index);
  public boolean visitUnaryMinusMatch(UnaryMinusExpression node, Object contextNode, int index);
  public boolean visitUnaryPlusMatch(UnaryPlusNode node, Object contextNode, int index);

}
