/*
 * Represents division in a query tree. Its result class is numeric rather than Boolean, and the
 * visitor methods dispatch on the concrete node type.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * AST node corresponding to a binary divide ('/') operator in a query.
 * 
 */
public final class DivideNode extends BinaryExpression
{

	public DivideNode() {
	}

    public DivideNode(Token status) { 
        super();
        initialize(status);
    }

    public DivideNode(ExpressionNode leftNode, ExpressionNode rightNode) 
	{ 
        super(29, "Divide", null, leftNode, rightNode);
        // The super call receives a null result class, so the inherited numericResultClass is
        // assigned only after the super constructor has run with both operands.
        resultClass = numericResultClass;
	}

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Object acceptWithArgs(NodeVisitor visitor,  Object[] args) {
        return visitor.visitWithArgs(this, args);
    }

    @Override
    public boolean acceptCondition(NodeVisitor visitor, Object object1, int balance) { 
        return visitor.visitCondition(this, object1, balance);
    }
}
