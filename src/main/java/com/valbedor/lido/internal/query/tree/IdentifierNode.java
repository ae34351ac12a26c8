package com.valbedor.lido.internal.query.tree;

import antlr.Token;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * AST node corresponding to a simple identifier (no dots!) in a query.
 * 
 */
@SuppressWarnings("serial")
public class IdentifierNode extends ExpressionNode {

	public IdentifierNode() {
	}

    public IdentifierNode(Token status) { 
        super();
        initialize(status);
    }

	/**
	 *	Constructor for an expression node.
	 */
	public IdentifierNode(int nodeType, String value, Class resultClass)
	{
		super(nodeType, value, resultClass);
	}
	
	/**
	 * Subclasses override this: FunctionCallNode returns the function name and PathNode the
	 * segment name instead of the text.
	 */
	public String getIdentifier() {
	    return getText();
	}
	
	/**
	 * Reads the field, not getResultClass, so a null result class throws NullPointerException.
	 */
	public String getTypeName() {
	    return resultClass.getName();
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public Object acceptWithArgs(NodeVisitor visitor, Object[] args) {
		return visitor.visitWithArgs(this, args);
	}

}
