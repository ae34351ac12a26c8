/*
 * Gives every NodeVisitor method a default by passing each concrete node type up a fixed ladder of
 * more general handlers, so a subclass overrides only the steps it needs. There are three parallel
 * ladders. The void one ends in visitBase(ExpressionNode), which does nothing. The With one ends
 * in visitBaseWith(ExpressionNode), which returns null. The match one ends in
 * visitBaseMatch(ExpressionNode), which returns true. Shared steps such as visitConstant and
 * visitNamed are public interface methods, while the general-type steps are protected overloads.
 * The class declares no fields, so any state a walk needs belongs to a subclass.
 */
package com.valbedor.lido.internal.query.visitor;

import com.valbedor.lido.internal.query.tree.AndExpression;
import com.valbedor.lido.internal.query.tree.AndNode;
import com.valbedor.lido.internal.query.tree.AscendingExpression;
import com.valbedor.lido.internal.query.tree.BinaryComparisonNode;
import com.valbedor.lido.internal.query.tree.BinaryExpression;
import com.valbedor.lido.internal.query.tree.CandidateClassExpression;
import com.valbedor.lido.internal.query.tree.CastExpression;
import com.valbedor.lido.internal.query.tree.CollectionPathNode;
import com.valbedor.lido.internal.query.tree.ComplementExpression;
import com.valbedor.lido.internal.query.tree.ContainsNode;
import com.valbedor.lido.internal.query.tree.DeclarationNode;
import com.valbedor.lido.internal.query.tree.DescendingExpression;
import com.valbedor.lido.internal.query.tree.DivideNode;
import com.valbedor.lido.internal.query.tree.EndsWithExpression;
import com.valbedor.lido.internal.query.tree.EqualsExpression;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.query.tree.FunctionCallNode;
import com.valbedor.lido.internal.query.tree.GreaterThanEqualsNode;
import com.valbedor.lido.internal.query.tree.GreaterThanExpression;
import com.valbedor.lido.internal.query.tree.IdentifierNode;
import com.valbedor.lido.internal.query.tree.IsEmptyNode;
import com.valbedor.lido.internal.query.tree.LessThanEqualsNode;
import com.valbedor.lido.internal.query.tree.LessThanNode;
import com.valbedor.lido.internal.query.tree.MethodCallExpression;
import com.valbedor.lido.internal.query.tree.MinusExpression;
import com.valbedor.lido.internal.query.tree.NotEqualsExpression;
import com.valbedor.lido.internal.query.tree.NotNode;
import com.valbedor.lido.internal.query.tree.OrExpression;
import com.valbedor.lido.internal.query.tree.OrNode;
import com.valbedor.lido.internal.query.tree.ParameterDeclarationNode;
import com.valbedor.lido.internal.query.tree.ParameterExpression;
import com.valbedor.lido.internal.query.tree.PathNode;
import com.valbedor.lido.internal.query.tree.PathSegmentNode;
import com.valbedor.lido.internal.query.tree.PlusExpression;
import com.valbedor.lido.internal.query.tree.StartsWithExpression;
import com.valbedor.lido.internal.query.tree.ThisExpression;
import com.valbedor.lido.internal.query.tree.TimesExpression;
import com.valbedor.lido.internal.query.tree.UnaryMinusExpression;
import com.valbedor.lido.internal.query.tree.UnaryNode;
import com.valbedor.lido.internal.query.tree.UnaryPlusNode;
import com.valbedor.lido.internal.query.tree.UnaryPredicateNode;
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
 * Default visitor: each node type delegates to the handler of its more general node type.
 */
public abstract class BaseVisitor implements NodeVisitor {
  /**
   * Root of the void chain, and by default it does nothing. Overriding it catches every node type
   * that no more specific handler intercepts on the way.
   */
  protected void visitBase(ExpressionNode node) { }
  /**
   * The cast picks the ExpressionNode overload at compile time. Without it the call would resolve
   * to this same method and recurse until StackOverflowError. The same applies to every visitBase,
   * visitBaseWith and visitBaseMatch overload that casts.
   */
  protected void visitBase(PathNode node) { visitBase((ExpressionNode) node); }
  /**
   * Meeting point for binary nodes in the void chain. And, Or, AndNode, OrNode, Divide, Minus,
   * Plus and Times arrive here directly, and the six comparisons arrive through the
   * BinaryComparisonNode overload below.
   */
  protected void visitBase(BinaryExpression node) { visitBase((ExpressionNode) node); }
  /**
   * Comparisons pass through the BinaryExpression handler, so overriding
   * visitBase(BinaryExpression) also sees them unless this overload is overridden too.
   */
  protected void visitBase(BinaryComparisonNode node) { visitBase((BinaryExpression) node); }
  /**
   * Only visitParameterDeclaration and visitVariableDeclaration forward here, so overriding this
   * one method intercepts both declaration kinds before they reach the root no-op.
   */
  protected void visitBase(DeclarationNode node) { visitBase((ExpressionNode) node); }
  /**
   * Contains, EndsWith, IsEmpty and StartsWith share this step in the void chain.
   */
  protected void visitBase(MethodCallExpression node) { visitBase((ExpressionNode) node); }
  /**
   * Receives the two ordering nodes, Ascending and Descending, in the void chain.
   */
  protected void visitBase(UnaryPredicateNode node) { visitBase((ExpressionNode) node); }
  /**
   * Complement, Not, UnaryMinus and UnaryPlus forward here. For example, visitNot(n) calls this
   * with n cast to UnaryNode, and with no override the call ends in the empty
   * visitBase(ExpressionNode).
   */
  protected void visitBase(UnaryNode node) { visitBase((ExpressionNode) node); }

  /**
   * In the With family, paths go through visitNamedWith rather than straight to the ExpressionNode
   * overload. Overriding visitNamedWith therefore also changes results for path segments and
   * collection paths. The cast requires every PathNode reaching here to be an IdentifierNode, or
   * it throws ClassCastException. The void and match chains for PathNode skip the named handler.
   */
  protected Object visitBaseWith(PathNode node, Object[] result) { return visitNamedWith( (IdentifierNode) node, result); }
  /**
   * With counterpart of the binary meeting point. The eight binary operators, and the six
   * comparisons through the next overload, all return whatever this returns, which is null by
   * default.
   */
  protected Object visitBaseWith(BinaryExpression node, Object[] result) { return visitBaseWith( (ExpressionNode) node, result); }
  /**
   * Worked chain: visitEqualsWith(e, r) casts e to BinaryComparisonNode and lands here. This casts
   * again to BinaryExpression, which casts to ExpressionNode and returns null. The same array
   * reference r is handed along at each step.
   */
  protected Object visitBaseWith(BinaryComparisonNode node, Object[] result) { return visitBaseWith( (BinaryExpression) node, result); }
  /**
   * Reached from visitParameterDeclarationWith and visitVariableDeclarationWith. Declarations have
   * no match method, so only this and the void overload serve them.
   */
  protected Object visitBaseWith(DeclarationNode node, Object[] result) { return visitBaseWith( (ExpressionNode) node, result); }
  /**
   * Contains, EndsWith, IsEmpty and StartsWith return through here, so one override gives all four
   * method-call nodes a shared With result.
   */
  protected Object visitBaseWith(MethodCallExpression node, Object[] result) { return visitBaseWith( (ExpressionNode) node, result); }
  /**
   * Ascending and Descending share this With step.
   */
  protected Object visitBaseWith(UnaryPredicateNode node, Object[] result) { return visitBaseWith( (ExpressionNode) node, result); }
  /**
   * Default With result: any node type nothing more specific handles yields null.
   */
  protected Object visitBaseWith(ExpressionNode node, Object[] result) { return null; }
  /**
   * Complement, Not, UnaryMinus and UnaryPlus return through here in the With chain.
   */
  protected Object visitBaseWith(UnaryNode node, Object[] result) { return visitBaseWith( (ExpressionNode) node, result); }

  /**
   * Both visitPathSegmentMatch and visitCollectionPathMatch arrive here. Because NodeVisitor has
   * no named match method, the answer comes straight from the ExpressionNode overload, while
   * visitBaseWith(PathNode) goes through visitNamedWith.
   */
  protected boolean visitBaseMatch(PathNode node, Object contextNode, int index) { return visitBaseMatch((ExpressionNode) node, contextNode, index); }
  /**
   * Match meeting point for AndExpression, AndNode, OrExpression, OrNode, Divide, Minus, Plus and
   * Times, and for the comparisons through the overload below. Each returns true unless a subclass
   * overrides a step.
   */
  protected boolean visitBaseMatch(BinaryExpression node, Object contextNode, int index) { return visitBaseMatch((ExpressionNode) node, contextNode, index); }
  /**
   * Example: visitLessSeparator(n, ctx, 3) reaches here, then visitBaseMatch(BinaryExpression),
   * then visitBaseMatch(ExpressionNode), and returns true. The contextNode and index are passed
   * through untouched.
   */
  protected boolean visitBaseMatch(BinaryComparisonNode node, Object contextNode, int index) { return visitBaseMatch((BinaryExpression) node, contextNode, index); }
  /**
   * Only visitFieldAccessMatch uses this; NodeVisitor has no match entry for a bare
   * IdentifierNode.
   */
  protected boolean visitBaseMatch(IdentifierNode node, Object contextNode, int index) { return visitBaseMatch((ExpressionNode) node, contextNode, index); }
  /**
   * Contains, EndsWith, IsEmpty and StartsWith match through here. The interface defaults
   * visitBaseMatch(StartsWithExpression) and visitBaseMatch(EndsWithExpression) also end here
   * after their per-type match methods.
   */
  protected boolean visitBaseMatch(MethodCallExpression node, Object contextNode, int index) { return visitBaseMatch((ExpressionNode) node, contextNode, index); }
  /**
   * Default match answer is true, so a node type with no overriding handler never rejects a
   * context.
   */
  protected boolean visitBaseMatch(ExpressionNode node, Object contextNode, int index) { return true; }
  /**
   * Ascending and Descending share this match step.
   */
  protected boolean visitBaseMatch(UnaryPredicateNode node, Object contextNode, int index) { return visitBaseMatch((ExpressionNode) node, contextNode, index); }
  /**
   * Complement, Not, UnaryMinus and UnaryPlus match through here, and no other match method in
   * this class forwards to it.
   */
  protected boolean visitBaseMatch(UnaryNode node, Object contextNode, int index) { return visitBaseMatch((ExpressionNode) node, contextNode, index); }

  /**
   * Void routing. Typed literals go to visitConstant, and parameter, variable, this,
   * FunctionCallNode and VariableReferenceNode go to visitNamed. Everything else goes to the
   * visitBase overload for its general type. Overriding visitConstant or visitNamed covers a whole
   * group at once.
   */
  public void visitPathSegment(PathSegmentNode node) { visitBase( (PathNode) node); }
  /**
   * A CollectionPathNode visited here ends at visitBase(PathNode) and then at the root no-op.
   * visitBase(PathNode) is the single override that sees both path kinds in this family.
   */
  public void visitCollectionPath(CollectionPathNode node) { visitBase( (PathNode) node); }
  public void visitAnd(AndExpression node) { visitBase( (BinaryExpression) node); }
  public void visitAscending(AscendingExpression node) { visitBase( (UnaryPredicateNode) node); }
  /**
   * Chain for a literal: visitBoolean casts to Literal and calls visitConstant, which calls the
   * root visitBase. Every typed literal method follows the same route, so visitInt(i) does nothing
   * unless visitInt, visitConstant or the root is overridden.
   */
  public void visitBoolean(BooleanLiteral node) { visitConstant( (Literal) node); }
  public void visitByte(ByteLiteral node) { visitConstant( (Literal) node); }
  /**
   * CandidateClassExpression and CastExpression have no intermediate group, so they go straight to
   * the root. Only an override of visitCandidateClass or visitCast, or of the root itself, sees
   * them.
   */
  public void visitCandidateClass(CandidateClassExpression node) { visitBase( (ExpressionNode) node); }
  public void visitCast(CastExpression node) { visitBase( (ExpressionNode) node); }
  public void visitChar(CharLiteral node) { visitConstant( (Literal) node); }
  public void visitComplement(ComplementExpression node) { visitBase( (UnaryNode) node); }
  /**
   * AndNode and AndExpression both reach visitBase(BinaryExpression), as do OrNode and
   * OrExpression. A subclass that must tell them apart has to override the per-type methods.
   */
  public void visitAndNode(AndNode node) { visitBase( (BinaryExpression) node); }
  public void visitOrNode(OrNode node) { visitBase( (BinaryExpression) node); }
  /**
   * Public, so an override also handles Literal values passed in directly, for example through the
   * NodeVisitor default visitLiteral(Literal).
   */
  public void visitConstant(Literal node) { visitBase( (ExpressionNode) node); }
  public void visitContains(ContainsNode node) { visitBase( (MethodCallExpression) node); }
  public void visitDescending(DescendingExpression node) { visitBase( (UnaryPredicateNode) node); }
  public void visitDivide(DivideNode node) { visitBase( (BinaryExpression) node); }
  public void visitDouble(DoubleLiteral node) { visitConstant( (Literal) node); }
  public void visitEndsWith(EndsWithExpression node) { visitBase( (MethodCallExpression) node); }
  public void visitEquals(EqualsExpression node) { visitBase( (BinaryComparisonNode) node); }
  /**
   * The cast means every FunctionCallNode must also be an IdentifierNode. VariableReferenceNode is
   * cast to FunctionCallNode below, giving the chain visitVariableReference, visitFieldAccessNoOp,
   * visitNamed, visitBase(ExpressionNode).
   */
  public void visitFieldAccessNoOp(FunctionCallNode node) { visitNamed( (IdentifierNode) node); }
  public void visitFloat(FloatLiteral node) { visitConstant( (Literal) node); }
  public void visitGreaterEqualsNode(GreaterThanEqualsNode node) { visitBase( (BinaryComparisonNode) node); }
  public void visitGreaterThan(GreaterThanExpression node) { visitBase( (BinaryComparisonNode) node); }
  /**
   * Collects ParameterExpression, VariableExpression, ThisExpression, FunctionCallNode and
   * VariableReferenceNode in the void chain. It also receives any node passed to the interface
   * defaults visit(IdentifierNode) or visit(PathNode).
   */
  public void visitNamed(IdentifierNode node) { visitBase( (ExpressionNode) node); }
  public void visitInt(IntLiteral node) { visitConstant( (Literal) node); }
  public void visitIsEmpty(IsEmptyNode node) { visitBase( (MethodCallExpression) node); }
  public void visitLessEquals(LessThanEqualsNode node) { visitBase( (BinaryComparisonNode) node); }
  public void visitLessThan(LessThanNode node) { visitBase( (BinaryComparisonNode) node); }
  public void visitLong(LongLiteral node) { visitConstant( (Literal) node); }
  public void visitMinus(MinusExpression node) { visitBase( (BinaryExpression) node); }
  /**
   * NotEquals passes through the BinaryComparisonNode handler, as its With and Separator forms
   * do.
   */
  public void visitNotEquals(NotEqualsExpression node) { visitBase( (BinaryComparisonNode) node); }
  public void visitNot(NotNode node) { visitBase( (UnaryNode) node); }
  public void visitOr(OrExpression node) { visitBase( (BinaryExpression) node); }
  public void visitParameter(ParameterExpression node) { visitNamed( (IdentifierNode) node); }
  public void visitParameterDeclaration(ParameterDeclarationNode node) { visitBase( (DeclarationNode) node); }
  public void visitPlus(PlusExpression node) { visitBase( (BinaryExpression) node); }
  public void visitShort(ShortLiteral node) { visitConstant( (Literal) node); }
  public void visitStartsWith(StartsWithExpression node) { visitBase( (MethodCallExpression) node); }
  /**
   * A subclass that wants variable references handled apart from function calls must override this
   * method; otherwise both share whatever visitFieldAccessNoOp does.
   */
  public void visitVariableReference(VariableReferenceNode node) { visitFieldAccessNoOp((FunctionCallNode) node); }
  public void visitThis(ThisExpression node) { visitNamed((IdentifierNode) node); }
  public void visitTimes(TimesExpression node) { visitBase( (BinaryExpression) node); }
  public void visitUnaryMinus(UnaryMinusExpression node) { visitBase( (UnaryNode) node); }
  public void visitUnaryPlus(UnaryPlusNode node) { visitBase( (UnaryNode) node); }
  public void visitVariable(VariableExpression node) { visitNamed( (IdentifierNode) node); }
  public void visitVariableDeclaration(VariableDeclarationNode node) { visitBase( (DeclarationNode) node); }

  /**
   * With routing follows the void family, with visitConstantWith, visitNamedWith and
   * visitFieldAccess as shared intermediate steps. Path nodes differ as noted at their overloads.
   */
  public Object visitPathSegmentWith(PathSegmentNode node, Object[] result) { return visitBaseWith( (PathNode) node, result); }
  /**
   * Example: visitCollectionPathWith(c, r) calls visitBaseWith((PathNode) c, r), which calls
   * visitNamedWith and then visitBaseWith(ExpressionNode). It returns null unless one of those
   * steps is overridden.
   */
  public Object visitCollectionPathWith(CollectionPathNode node, Object[] result) { return visitBaseWith( (PathNode) node, result); }
  public Object visitAndWith(AndExpression node, Object[] result) { return visitBaseWith( (BinaryExpression) node, result); }
  public Object visitAscendingWith(AscendingExpression node, Object[] result) { return visitBaseWith( (UnaryPredicateNode) node, result); }
  /**
   * Each typed literal With method forwards to visitConstantWith, so a subclass that evaluates all
   * literals alike can override that one method. For example, visitIntWith(i, r) leads to
   * visitConstantWith(i, r) and then to null.
   */
  public Object visitBooleanWith(BooleanLiteral node, Object[] result) { return visitConstantWith( (Literal) node, result); }
  public Object visitByteWith(ByteLiteral node, Object[] result) { return visitConstantWith( (Literal) node, result); }
  public Object visitCandidateClassWith(CandidateClassExpression node, Object[] result) { return visitBaseWith( (ExpressionNode) node, result); }
  public Object visitCastWith(CastExpression node, Object[] result) { return visitBaseWith( (ExpressionNode) node, result); }
  public Object visitCharWith(CharLiteral node, Object[] result) { return visitConstantWith( (Literal) node, result); }
  public Object visitComplementWith(ComplementExpression node, Object[] result) { return visitBaseWith( (UnaryNode) node, result); }
  public Object visitAndNodeWith(AndNode node, Object[] result) { return visitBaseWith( (BinaryExpression) node, result); }
  public Object visitOrNodeWith(OrNode node, Object[] result) { return visitBaseWith( (BinaryExpression) node, result); }
  public Object visitConstantWith(Literal node, Object[] result) { return visitBaseWith( (ExpressionNode) node, result); }
  public Object visitContainsWith(ContainsNode node, Object[] result) { return visitBaseWith( (MethodCallExpression) node, result); }
  public Object visitDescendingWith(DescendingExpression node, Object[] result) { return visitBaseWith( (UnaryPredicateNode) node, result); }
  public Object visitDivideWith(DivideNode node, Object[] result) { return visitBaseWith( (BinaryExpression) node, result); }
  public Object visitDoubleWith(DoubleLiteral node, Object[] result) { return visitConstantWith( (Literal) node, result); }
  public Object visitEndsWithWith(EndsWithExpression node, Object[] result) { return visitBaseWith( (MethodCallExpression) node, result); }
  public Object visitEqualsWith(EqualsExpression node, Object[] result) { return visitBaseWith( (BinaryComparisonNode) node, result); }
  /**
   * VariableReferenceNode reaches this through visitVariableReferenceWith, so an override here
   * affects both node types.
   */
  public Object visitFieldAccess(FunctionCallNode node, Object[] result) { return visitNamedWith( (IdentifierNode) node, result); }
  public Object visitVariableReferenceWith(VariableReferenceNode node, Object[] result) { return visitFieldAccess((FunctionCallNode) node, result); }
  public Object visitFloatWith(FloatLiteral node, Object[] result) { return visitConstantWith( (Literal) node, result); }
  public Object visitGreaterEqualsNodeWith(GreaterThanEqualsNode node, Object[] result) { return visitBaseWith( (BinaryComparisonNode) node, result); }
  public Object visitGreaterThanWith(GreaterThanExpression node, Object[] result) { return visitBaseWith( (BinaryComparisonNode) node, result); }
  /**
   * Shared With step for ParameterExpression, VariableExpression, ThisExpression,
   * FunctionCallNode, VariableReferenceNode, PathSegmentNode and CollectionPathNode. Whatever an
   * override returns here becomes the result for all seven.
   */
  public Object visitNamedWith(IdentifierNode node, Object[] result) { return visitBaseWith( (ExpressionNode) node, result); }
  public Object visitIntWith(IntLiteral node, Object[] result) { return visitConstantWith( (Literal) node, result); }
  public Object visitIsEmptyWith(IsEmptyNode node, Object[] result) { return visitBaseWith( (MethodCallExpression) node, result); }
  public Object visitLessEqualsWith(LessThanEqualsNode node, Object[] result) { return visitBaseWith( (BinaryComparisonNode) node, result); }
  public Object visitLessThanWith(LessThanNode node, Object[] result) { return visitBaseWith( (BinaryComparisonNode) node, result); }
  public Object visitLongWith(LongLiteral node, Object[] result) { return visitConstantWith( (Literal) node, result); }
  public Object visitMinusWith(MinusExpression node, Object[] result) { return visitBaseWith( (BinaryExpression) node, result); }
  public Object visitNotEqualsWith(NotEqualsExpression node, Object[] result) { return visitBaseWith( (BinaryComparisonNode) node, result); }
  public Object visitNotWith(NotNode node, Object[] result) { return visitBaseWith( (UnaryNode) node, result); }
  public Object visitOrWith(OrExpression node, Object[] result) { return visitBaseWith( (BinaryExpression) node, result); }
  public Object visitParameterWith(ParameterExpression node, Object[] result) { return visitNamedWith( (IdentifierNode) node, result); }
  public Object visitParameterDeclarationWith(ParameterDeclarationNode node, Object[] result) { return visitBaseWith( (DeclarationNode) node, result); }
  public Object visitPlusWith(PlusExpression node, Object[] result) { return visitBaseWith( (BinaryExpression) node, result); }
  public Object visitShortWith(ShortLiteral node, Object[] result) { return visitConstantWith( (Literal) node, result); }
  public Object visitStartsWithWith(StartsWithExpression node, Object[] result) { return visitBaseWith( (MethodCallExpression) node, result); }
  public Object visitThisWith(ThisExpression node, Object[] result) { return visitNamedWith((IdentifierNode) node, result); }
  public Object visitTimesWith(TimesExpression node, Object[] result) { return visitBaseWith( (BinaryExpression) node, result); }
  public Object visitUnaryMinusWith(UnaryMinusExpression node, Object[] result) { return visitBaseWith( (UnaryNode) node, result); }
  public Object visitUnaryPlusWith(UnaryPlusNode node, Object[] result) { return visitBaseWith( (UnaryNode) node, result); }
  public Object visitVariableWith(VariableExpression node, Object[] result) { return visitNamedWith( (IdentifierNode) node, result); }
  /**
   * Declarations end at visitBaseWith(DeclarationNode). The Object[] argument is passed on, but no
   * default in this class reads it.
   */
  public Object visitVariableDeclarationWith(VariableDeclarationNode node, Object[] result) { return visitBaseWith( (DeclarationNode) node, result); }

  /**
   * Match routing. Each method forwards to visitBaseMatch for its node's general type, so all of
   * them return true until a subclass overrides some step.
   */
  public boolean visitPathSegmentMatch(PathSegmentNode node, Object contextNode, int index) { return visitBaseMatch((PathNode) node, contextNode, index); }
  public boolean visitCollectionPathMatch(CollectionPathNode node, Object contextNode, int index) { return visitBaseMatch((PathNode) node, contextNode, index); }
  /**
   * AndExpression matches through visitBitAndSeparator and AndNode through visitAndSeparator
   * below. Both reach visitBaseMatch(BinaryExpression) with the same contextNode and index.
   */
  public boolean visitBitAndSeparator(AndExpression node, Object contextNode, int index) { return visitBaseMatch((BinaryExpression) node, contextNode, index); }
  public boolean visitAscendingMatch(AscendingExpression node, Object contextNode, int index) { return visitBaseMatch((UnaryPredicateNode) node, contextNode, index); }
  /**
   * CastExpression has a match entry but CandidateClassExpression does not, and the cast goes
   * straight to the ExpressionNode answer.
   */
  public boolean visitCastMatch(CastExpression node, Object contextNode, int index) { return visitBaseMatch((ExpressionNode) node, contextNode, index); }
  public boolean visitComplementMatch(ComplementExpression node, Object contextNode, int index) { return visitBaseMatch((UnaryNode) node, contextNode, index); }
  public boolean visitAndSeparator(AndNode node, Object contextNode, int index) { return visitBaseMatch((BinaryExpression) node, contextNode, index); }
  public boolean visitOrSeparator(OrNode node, Object contextNode, int index) { return visitBaseMatch((BinaryExpression) node, contextNode, index); }
  public boolean visitContainsMatch(ContainsNode node, Object contextNode, int index) { return visitBaseMatch((MethodCallExpression) node, contextNode, index); }
  public boolean visitDescendingMatch(DescendingExpression node, Object contextNode, int index) { return visitBaseMatch((UnaryPredicateNode) node, contextNode, index); }
  public boolean visitDivideSeparator(DivideNode node, Object contextNode, int index) { return visitBaseMatch((BinaryExpression) node, contextNode, index); }
  public boolean visitEndsWithMatch(EndsWithExpression node, Object contextNode, int index) { return visitBaseMatch((MethodCallExpression) node, contextNode, index); }
  public boolean visitEqualsSeparator(EqualsExpression node, Object contextNode, int index) { return visitBaseMatch((BinaryComparisonNode) node, contextNode, index); }
  /**
   * FunctionCallNode and, through the method below, VariableReferenceNode both end at
   * visitBaseMatch(IdentifierNode). In this family no other node type reaches that overload.
   */
  public boolean visitFieldAccessMatch(FunctionCallNode node, Object contextNode, int index) { return visitBaseMatch((IdentifierNode) node, contextNode, index); }
  /**
   * Overriding visitFieldAccessMatch also changes the answer for VariableReferenceNode, unless
   * this method is overridden as well.
   */
  public boolean visitVariableReferenceMatch(VariableReferenceNode node, Object contextNode, int index) { return visitFieldAccessMatch((FunctionCallNode) node, contextNode, index); }
  public boolean visitGreaterEqualSeparator(GreaterThanEqualsNode node, Object contextNode, int index) { return visitBaseMatch((BinaryComparisonNode) node, contextNode, index); }
  public boolean visitGreaterSeparator(GreaterThanExpression node, Object contextNode, int index) { return visitBaseMatch((BinaryComparisonNode) node, contextNode, index); }
  public boolean visitIsEmptyMatch(IsEmptyNode node, Object contextNode, int index) { return visitBaseMatch((MethodCallExpression) node, contextNode, index); }
  public boolean visitLessEqualSeparator(LessThanEqualsNode node, Object contextNode, int index) { return visitBaseMatch((BinaryComparisonNode) node, contextNode, index); }
  public boolean visitLessSeparator(LessThanNode node, Object contextNode, int index) { return visitBaseMatch((BinaryComparisonNode) node, contextNode, index); }
  public boolean visitMinusSeparator(MinusExpression node, Object contextNode, int index) { return visitBaseMatch((BinaryExpression) node, contextNode, index); }
  public boolean visitNotEqualsSeparator(NotEqualsExpression node, Object contextNode, int index) { return visitBaseMatch((BinaryComparisonNode) node, contextNode, index); }
  /**
   * Not ends at visitBaseMatch(UnaryNode) and then at true, the same as Complement, UnaryMinus and
   * UnaryPlus.
   */
  public boolean visitNotMatch(NotNode node, Object contextNode, int index) { return visitBaseMatch((UnaryNode) node, contextNode, index); }
  public boolean visitBitOrSeparator(OrExpression node, Object contextNode, int index) { return visitBaseMatch((BinaryExpression) node, contextNode, index); }
  public boolean visitPlusSeparator(PlusExpression node, Object contextNode, int index) { return visitBaseMatch((BinaryExpression) node, contextNode, index); }
  public boolean visitStartsWithMatch(StartsWithExpression node, Object contextNode, int index) { return visitBaseMatch((MethodCallExpression) node, contextNode, index); }
  /**
   * Returns true without delegating, so overriding visitBaseMatch(ExpressionNode) or
   * visitBaseMatch(IdentifierNode) never changes the answer for ThisExpression; only an override
   * of this method does. The void and With forms for ThisExpression do go through the named
   * handlers.
   */
  public boolean visitThisMatch(ThisExpression node, Object contextNode, int index) { return true; }
  public boolean visitTimesSeparator(TimesExpression node, Object contextNode, int index) { return visitBaseMatch((BinaryExpression) node, contextNode, index); }
  public boolean visitUnaryMinusMatch(UnaryMinusExpression node, Object contextNode, int index) { return visitBaseMatch((UnaryNode) node, contextNode, index); }
  /**
   * Last match method. UnaryPlus goes through visitBaseMatch(UnaryNode) and, with no overrides,
   * returns true.
   */
  public boolean visitUnaryPlusMatch(UnaryPlusNode node, Object contextNode, int index) { return visitBaseMatch((UnaryNode) node, contextNode, index); }

}
