package com.valbedor.lido.internal.query.tree;

import antlr.Token;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * AST node corresponding to a logical not ('!') operator in a query.
 * 
 */
@SuppressWarnings("serial")
public final class NotNode extends UnaryNode {

	public NotNode()
	{}

    public NotNode(Token parseNode) { 
        super();
        initialize(parseNode);
    }

	public NotNode(ExpressionNode operand) 
	{
		// UnaryNode takes the result class from the operand, not Boolean; the operand must be
		// non-null and have no parent.
		super(32, "Not", operand);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public Object acceptWithArgs(NodeVisitor visitor, Object[] args) {
		return visitor.visitWithArgs(this, args);
	}

	/**
	 * Lets the visitor refuse the operand (visitNotMatch), as the binary nodes do: the evaluator
	 * skips it once a collection search has set the result of this node.
	 */
	@Override
	public boolean acceptCondition(NodeVisitor visitor, Object object1, int balance) {
		return visitor.visitNotMatch(this, object1, balance);
	}

}
