/*
 * Declares a query variable. The Class argument becomes the result class, and the String argument
 * is stored as the declared name that getDeclaredName returns.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

/**
 * AST node corresponding to a query variable.
 * 
 */
@SuppressWarnings("serial")
public final class VariableDeclarationNode extends DeclarationNode {
   
    public VariableDeclarationNode()
    {}

    public VariableDeclarationNode(Token status) { 
        super();
        initialize(status);
    }

    public VariableDeclarationNode(Class resultClass, String varType)
    {
        // The inherited getTypeName reads the class given here, so passing null makes it fail when
        // getTypeName is called.
        super(69, 
            "VariableDeclaration", resultClass, varType);
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object acceptWithArgs(NodeVisitor visitor, Object[] args) {
        return visitor.visitWithArgs(this, args);
    }

}
