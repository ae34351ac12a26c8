/*
 * Declares a query parameter by name and Java class. getDeclaredName returns the name, and the
 * inherited getTypeName reads the class, so the class must be non-null.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * AST node corresponding to a query parameter. 
 * 
 */
@SuppressWarnings("serial")
public final class ParameterDeclarationNode extends DeclarationNode {

	public ParameterDeclarationNode() 
	{}

    /**
     * A node built from a token has no declared name and no result class.
     */
    public ParameterDeclarationNode(Token status) { 
        super();
        initialize(status);
    }

	public ParameterDeclarationNode(Class resultClass, String paramName)
	{
		super(68, 
		    "ParameterDeclaration", resultClass, paramName);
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
