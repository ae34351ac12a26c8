package com.valbedor.lido.internal.query.support;

import antlr.ASTFactory;
import antlr.collections.AST;

import com.valbedor.lido.internal.query.tree.AndExpression;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.query.tree.OrExpression;

/**
 * Implementation of ASTFactory to create ExpressionNodes.
 * Singleton pattern.
 */
public class NodeFactory extends ASTFactory {
  private static NodeFactory instance = new NodeFactory();

  public static NodeFactory getInstance() {
    return instance;
  }

  protected NodeFactory() {
    super();
    // Point the inherited ANTLR factory state at ExpressionNode so the base-class creation methods
    // build that node class.
    theASTNodeTypeClass = new ExpressionNode().getClass();
    theASTNodeType = theASTNodeTypeClass.getName();
    // The parser asks the factory for the nodes of LOR (93) and LAND (94): they are the bitwise
    // OrExpression and AndExpression, which the type checker handles as BinaryExpressions.
    setTokenTypeASTNodeType(93, OrExpression.class.getName());
    setTokenTypeASTNodeType(94, AndExpression.class.getName());
  }

  public AST create() {
    return new ExpressionNode();
  }

  public AST create(AST other) {
    // The source node must be an ExpressionNode; any other AST type fails this cast.
    ExpressionNode node = (ExpressionNode)other;
    return cloneNode(node);
  }

  public ExpressionNode cloneNode(ExpressionNode node) {
    try {
      // A null node gives null; otherwise the node's own clone decides how deep the copy goes.
      return (node == null) ? (ExpressionNode)null :(ExpressionNode)node.clone();
    } catch (CloneNotSupportedException _ex) {
      QueryTreeBuilder.throwError("LIDOERR_UnexpectedExceptionClone", node.getText());
    }
    return null;
  }
}
