/*
 * Declares the contract between query tree nodes and the code that walks them, in void, With and
 * match forms for each node type. The default methods near the end take concrete node types and
 * forward each one to a single abstract per-type method. That method is chosen at compile time
 * from the argument's static type. Implementations supply the abstract methods, either directly or
 * by extending BaseVisitor. No state is declared here, so the meaning of the With result and of
 * the match context and index rests with each implementation.
 */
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
import com.valbedor.lido.internal.query.tree.PathNode;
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
  /**
   * A typed literal method. The default visitLiteral overloads below reach it when the caller's
   * static type is the concrete literal class.
   */
  public void visitBoolean(BooleanLiteral node);
  public void visitByte(ByteLiteral node);
  public void visitCandidateClass(CandidateClassExpression node);
  /**
   * CastExpression and CandidateClassExpression both have void and With forms, but only
   * CastExpression also has a match form.
   */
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
  /**
   * Void form for VariableReferenceNode, reached from the default visit(VariableReferenceNode).
   */
  public void visitVariableReference(VariableReferenceNode node);
  public void visitFloat(FloatLiteral node);
  public void visitGreaterEqualsNode(GreaterThanEqualsNode node);
  public void visitGreaterThan(GreaterThanExpression node);
  /**
   * Takes the IdentifierNode supertype, so it accepts any identifier or path. Both
   * visit(IdentifierNode) and visit(PathNode) forward here.
   */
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
  /**
   * Last void method. Declarations have a With form but no match form.
   */
  public void visitVariableDeclaration(VariableDeclarationNode node);

  /**
   * With family. The returned Object and the Object[] argument are not constrained by this
   * interface; their meaning is fixed by each implementation and its callers.
   */
  public Object visitPathSegmentWith(PathSegmentNode node, Object[] result);
  /**
   * Reached from visitWithArgs(CollectionPathNode), which passes the Object[] on as given.
   */
  public Object visitCollectionPathWith(CollectionPathNode node, Object[] result);
  public Object visitAndWith(AndExpression node, Object[] result);
  public Object visitAscendingWith(AscendingExpression node, Object[] result);
  public Object visitBooleanWith(BooleanLiteral node, Object[] result);
  public Object visitByteWith(ByteLiteral node, Object[] result);
  /**
   * CandidateClassExpression has no match form, so this and visitCandidateClass are its only
   * entries, reached by default through visitBaseWith(CandidateClassExpression).
   */
  public Object visitCandidateClassWith(CandidateClassExpression node, Object[] result);
  public Object visitCastWith(CastExpression node, Object[] result);
  public Object visitCharWith(CharLiteral node, Object[] result);
  public Object visitComplementWith(ComplementExpression node, Object[] result);
  public Object visitAndNodeWith(AndNode node, Object[] result);
  public Object visitOrNodeWith(OrNode node, Object[] result);
  /**
   * With form of visitConstant. evalLiteral(Literal) forwards here, and in BaseVisitor every typed
   * literal With method does too.
   */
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
  /**
   * With form for VariableReferenceNode, reached from visitWithArgs(VariableReferenceNode).
   */
  public Object visitVariableReferenceWith(VariableReferenceNode node, Object[] result);
  public Object visitFloatWith(FloatLiteral node, Object[] result);
  public Object visitGreaterEqualsNodeWith(GreaterThanEqualsNode node, Object[] result);
  public Object visitGreaterThanWith(GreaterThanExpression node, Object[] result);
  /**
   * Named With step. Both visitWithArgs(IdentifierNode) and visitWithArgs(PathNode) reach it.
   */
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
  /**
   * Reached by default through visitBaseWith(ParameterExpression). ParameterExpression has no
   * match form.
   */
  public Object visitParameterWith(ParameterExpression node, Object[] result);
  public Object visitParameterDeclarationWith(ParameterDeclarationNode node, Object[] result);
  public Object visitPlusWith(PlusExpression node, Object[] result);
  public Object visitShortWith(ShortLiteral node, Object[] result);
  public Object visitStartsWithWith(StartsWithExpression node, Object[] result);
  /**
   * With form for ThisExpression. In BaseVisitor it forwards to visitNamedWith, while its match
   * form returns true directly.
   */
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
  /**
   * Like visitPathSegmentMatch, this gets a context object and an index, and the boolean it
   * returns is interpreted by the caller.
   */
  public boolean visitCollectionPathMatch(CollectionPathNode node, Object contextNode, int index);
  /**
   * Binary operators and comparisons use Separator names here. AndExpression and OrExpression map
   * to visitBitAndSeparator and visitBitOrSeparator, while AndNode and OrNode map to
   * visitAndSeparator and visitOrSeparator.
   */
  public boolean visitBitAndSeparator(AndExpression node, Object contextNode, int index);
  /**
   * Default entry points below exist only for the match methods of AndNode, OrNode, DivideNode,
   * GreaterThanEqualsNode, LessThanEqualsNode, LessThanNode, ContainsNode, the two path nodes,
   * StartsWith and EndsWith. The others, including this one, must be called by name.
   */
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
  /**
   * Match form for FunctionCallNode. VariableReferenceNode has its own entry on the next line.
   */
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
  /**
   * ThisExpression is the only named node, besides FunctionCallNode and VariableReferenceNode,
   * that has a match form.
   */
  public boolean visitThisMatch(ThisExpression node, Object contextNode, int index);
  public boolean visitTimesSeparator(TimesExpression node, Object contextNode, int index);
  public boolean visitUnaryMinusMatch(UnaryMinusExpression node, Object contextNode, int index);
  public boolean visitUnaryPlusMatch(UnaryPlusNode node, Object contextNode, int index);


  /**
   * Entry points under the names the node classes call: each one routes its node to the
   * per-type method above, so the visitors need to implement only those.
   */
  public default void visit(AndNode node) { visitAndNode(node); }
  /**
   * Each visit overload is chosen from the static type of the argument at the call site, not its
   * runtime class. A node held in an IdentifierNode variable therefore reaches visitNamed even if
   * it is a FunctionCallNode.
   */
  public default void visit(OrNode node) { visitOrNode(node); }
  public default void visit(DivideNode node) { visitDivide(node); }
  public default void visit(GreaterThanEqualsNode node) { visitGreaterEqualsNode(node); }
  public default void visit(LessThanEqualsNode node) { visitLessEquals(node); }
  public default void visit(LessThanNode node) { visitLessThan(node); }
  public default void visit(ContainsNode node) { visitContains(node); }
  public default void visit(CollectionPathNode node) { visitCollectionPath(node); }
  /**
   * A PathSegmentNode passed under its own static type reaches visitPathSegment. The same object
   * held as a PathNode goes to visitNamed through visit(PathNode), so in BaseVisitor the two calls
   * pass through different intermediate handlers.
   */
  public default void visit(PathSegmentNode node) { visitPathSegment(node); }
  /**
   * FunctionCallNode's void entry is visitFieldAccessNoOp rather than a method named after the
   * node.
   */
  public default void visit(FunctionCallNode node) { visitFieldAccessNoOp(node); }
  public default void visit(VariableReferenceNode node) { visitVariableReference(node); }
  public default void visit(IdentifierNode node) { visitNamed(node); }
  /** A bare PathNode has no entry of its own and is visited as the IdentifierNode it is. */
  public default void visit(PathNode node) { visitNamed(node); }
  public default void visit(IsEmptyNode node) { visitIsEmpty(node); }
  public default void visit(NotNode node) { visitNot(node); }
  public default void visit(UnaryPlusNode node) { visitUnaryPlus(node); }
  public default void visit(ParameterDeclarationNode node) { visitParameterDeclaration(node); }
  public default void visit(VariableDeclarationNode node) { visitVariableDeclaration(node); }
  /**
   * AndExpression and OrExpression use visitBitAnd and visitBitOr instead of visit overloads,
   * which leaves visit(AndNode) and visit(OrNode) for the other two logical node types.
   */
  public default void visitBitAnd(AndExpression node) { visitAnd(node); }
  public default void visitBitOr(OrExpression node) { visitOr(node); }
  /**
   * Overloads are picked at compile time. visitLiteral(x) with x declared as Literal calls
   * visitConstant even when x is an IntLiteral at run time, while x declared as IntLiteral calls
   * visitInt.
   */
  public default void visitLiteral(Literal node) { visitConstant(node); }
  public default void visitLiteral(BooleanLiteral node) { visitBoolean(node); }
  public default void visitLiteral(ByteLiteral node) { visitByte(node); }
  public default void visitLiteral(CharLiteral node) { visitChar(node); }
  public default void visitLiteral(DoubleLiteral node) { visitDouble(node); }
  public default void visitLiteral(FloatLiteral node) { visitFloat(node); }
  public default void visitLiteral(IntLiteral node) { visitInt(node); }
  public default void visitLiteral(LongLiteral node) { visitLong(node); }
  public default void visitLiteral(ShortLiteral node) { visitShort(node); }

  /**
   * With entry points. Each passes the Object[] through and returns the per-type method's result
   * unchanged.
   */
  public default Object visitWithArgs(AndNode node, Object[] result) { return visitAndNodeWith(node, result); }
  public default Object visitWithArgs(OrNode node, Object[] result) { return visitOrNodeWith(node, result); }
  public default Object visitWithArgs(DivideNode node, Object[] result) { return visitDivideWith(node, result); }
  public default Object visitWithArgs(GreaterThanEqualsNode node, Object[] result) { return visitGreaterEqualsNodeWith(node, result); }
  public default Object visitWithArgs(LessThanEqualsNode node, Object[] result) { return visitLessEqualsWith(node, result); }
  public default Object visitWithArgs(LessThanNode node, Object[] result) { return visitLessThanWith(node, result); }
  public default Object visitWithArgs(ContainsNode node, Object[] result) { return visitContainsWith(node, result); }
  public default Object visitWithArgs(CollectionPathNode node, Object[] result) { return visitCollectionPathWith(node, result); }
  public default Object visitWithArgs(PathSegmentNode node, Object[] result) { return visitPathSegmentWith(node, result); }
  /**
   * FunctionCallNode's With entry forwards to visitFieldAccess, the one method in that group
   * without the With suffix.
   */
  public default Object visitWithArgs(FunctionCallNode node, Object[] result) { return visitFieldAccess(node, result); }
  public default Object visitWithArgs(VariableReferenceNode node, Object[] result) { return visitVariableReferenceWith(node, result); }
  public default Object visitWithArgs(IdentifierNode node, Object[] result) { return visitNamedWith(node, result); }
  /**
   * Passes the PathNode to visitNamedWith without a cast, which compiles only because PathNode is
   * assignable to IdentifierNode.
   */
  public default Object visitWithArgs(PathNode node, Object[] result) { return visitNamedWith(node, result); }
  public default Object visitWithArgs(IsEmptyNode node, Object[] result) { return visitIsEmptyWith(node, result); }
  public default Object visitWithArgs(NotNode node, Object[] result) { return visitNotWith(node, result); }
  public default Object visitWithArgs(UnaryPlusNode node, Object[] result) { return visitUnaryPlusWith(node, result); }
  public default Object visitWithArgs(ParameterDeclarationNode node, Object[] result) { return visitParameterDeclarationWith(node, result); }
  public default Object visitWithArgs(VariableDeclarationNode node, Object[] result) { return visitVariableDeclarationWith(node, result); }
  /**
   * These public defaults share the name visitBaseWith with BaseVisitor's protected overloads but
   * take concrete types. Calling visitBaseWith on an AndExpression-typed value reaches
   * visitAndWith. In BaseVisitor that method casts to BinaryExpression, so it lands on the
   * protected general overload and does not return here, which keeps the two from calling each
   * other in a loop.
   */
  public default Object visitBaseWith(AndExpression node, Object[] result) { return visitAndWith(node, result); }
  public default Object visitBaseWith(OrExpression node, Object[] result) { return visitOrWith(node, result); }
  public default Object visitBaseWith(AscendingExpression node, Object[] result) { return visitAscendingWith(node, result); }
  public default Object visitBaseWith(DescendingExpression node, Object[] result) { return visitDescendingWith(node, result); }
  public default Object visitBaseWith(CandidateClassExpression node, Object[] result) { return visitCandidateClassWith(node, result); }
  public default Object visitBaseWith(CastExpression node, Object[] result) { return visitCastWith(node, result); }
  public default Object visitBaseWith(ComplementExpression node, Object[] result) { return visitComplementWith(node, result); }
  public default Object visitBaseWith(EndsWithExpression node, Object[] result) { return visitEndsWithWith(node, result); }
  public default Object visitBaseWith(StartsWithExpression node, Object[] result) { return visitStartsWithWith(node, result); }
  /**
   * EqualsExpression example: visitBaseWith(e, r) gives visitEqualsWith(e, r). BaseVisitor then
   * walks BinaryComparisonNode, BinaryExpression and ExpressionNode and yields null.
   */
  public default Object visitBaseWith(EqualsExpression node, Object[] result) { return visitEqualsWith(node, result); }
  public default Object visitBaseWith(NotEqualsExpression node, Object[] result) { return visitNotEqualsWith(node, result); }
  public default Object visitBaseWith(GreaterThanExpression node, Object[] result) { return visitGreaterThanWith(node, result); }
  public default Object visitBaseWith(PlusExpression node, Object[] result) { return visitPlusWith(node, result); }
  public default Object visitBaseWith(MinusExpression node, Object[] result) { return visitMinusWith(node, result); }
  public default Object visitBaseWith(TimesExpression node, Object[] result) { return visitTimesWith(node, result); }
  public default Object visitBaseWith(UnaryMinusExpression node, Object[] result) { return visitUnaryMinusWith(node, result); }
  /**
   * Parameter, This and Variable expressions enter the With family through these three defaults,
   * and BaseVisitor then sends all three to visitNamedWith.
   */
  public default Object visitBaseWith(ParameterExpression node, Object[] result) { return visitParameterWith(node, result); }
  public default Object visitBaseWith(ThisExpression node, Object[] result) { return visitThisWith(node, result); }
  public default Object visitBaseWith(VariableExpression node, Object[] result) { return visitVariableWith(node, result); }
  /**
   * evalLiteral mirrors visitLiteral for the With family, with the same compile-time choice, so a
   * Literal-typed argument reaches visitConstantWith.
   */
  public default Object evalLiteral(Literal node, Object[] result) { return visitConstantWith(node, result); }
  public default Object evalLiteral(BooleanLiteral node, Object[] result) { return visitBooleanWith(node, result); }
  public default Object evalLiteral(ByteLiteral node, Object[] result) { return visitByteWith(node, result); }
  public default Object evalLiteral(CharLiteral node, Object[] result) { return visitCharWith(node, result); }
  public default Object evalLiteral(DoubleLiteral node, Object[] result) { return visitDoubleWith(node, result); }
  public default Object evalLiteral(FloatLiteral node, Object[] result) { return visitFloatWith(node, result); }
  public default Object evalLiteral(IntLiteral node, Object[] result) { return visitIntWith(node, result); }
  public default Object evalLiteral(LongLiteral node, Object[] result) { return visitLongWith(node, result); }
  public default Object evalLiteral(ShortLiteral node, Object[] result) { return visitShortWith(node, result); }

  /**
   * Each visitCondition forwards contextNode and index unchanged and returns the per-type answer.
   * With BaseVisitor, an AndNode goes to visitAndSeparator, then visitBaseMatch(BinaryExpression),
   * and returns true.
   */
  public default boolean visitCondition(AndNode node, Object contextNode, int index) { return visitAndSeparator(node, contextNode, index); }
  public default boolean visitCondition(OrNode node, Object contextNode, int index) { return visitOrSeparator(node, contextNode, index); }
  public default boolean visitCondition(DivideNode node, Object contextNode, int index) { return visitDivideSeparator(node, contextNode, index); }
  public default boolean visitCondition(GreaterThanEqualsNode node, Object contextNode, int index) { return visitGreaterEqualSeparator(node, contextNode, index); }
  public default boolean visitCondition(LessThanEqualsNode node, Object contextNode, int index) { return visitLessEqualSeparator(node, contextNode, index); }
  public default boolean visitCondition(LessThanNode node, Object contextNode, int index) { return visitLessSeparator(node, contextNode, index); }
  /**
   * ContainsNode enters matching through visitCondition, while StartsWith and EndsWith enter
   * through visitBaseMatch below. IsEmptyNode has no default match entry.
   */
  public default boolean visitCondition(ContainsNode node, Object contextNode, int index) { return visitContainsMatch(node, contextNode, index); }
  public default boolean visitCondition(CollectionPathNode node, Object contextNode, int index) { return visitCollectionPathMatch(node, contextNode, index); }
  public default boolean visitCondition(PathSegmentNode node, Object contextNode, int index) { return visitPathSegmentMatch(node, contextNode, index); }
  /**
   * In BaseVisitor, visitStartsWithMatch casts to MethodCallExpression before calling
   * visitBaseMatch, so it reaches the protected overload rather than this default. Without that
   * cast the call would return here and recurse until StackOverflowError.
   */
  public default boolean visitBaseMatch(StartsWithExpression node, Object contextNode, int index) { return visitStartsWithMatch(node, contextNode, index); }
  /**
   * EndsWith follows the same route as StartsWith: here, then visitEndsWithMatch, then in
   * BaseVisitor visitBaseMatch(MethodCallExpression), which returns true.
   */
  public default boolean visitBaseMatch(EndsWithExpression node, Object contextNode, int index) { return visitEndsWithMatch(node, contextNode, index); }
}
