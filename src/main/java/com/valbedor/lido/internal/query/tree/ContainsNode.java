/*
 * Models a contains() call whose receiver must be a collection and which takes exactly one element
 * argument. The constructors check both rules before the node can be used, and the accept methods
 * dispatch to the visitor's overloads.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.Token;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

import javax.jdo.JDOFatalUserException;
import java.util.Collection;

/**
 * AST node corresponding to a "contains()" method call in a query.
 * The syntax supported by JDOQL is of the form <CODE>(collection-expr).contains(element-expr)</CODE>.
 * 
 */
public final class ContainsNode extends MethodCallExpression {
	
	public ContainsNode()
	{}

    public ContainsNode(Token parseNode) { 
        super();
        initialize(parseNode);
    }

    public ContainsNode(ExpressionNode collectionNode, ExpressionNode elementNode) 
    { 
        // Wraps the single element in a one-entry array so both constructors share the checks in
        // the array constructor.
        this(collectionNode, new ExpressionNode[] { elementNode });
    }

    public ContainsNode(ExpressionNode collectionNode, ExpressionNode[] argumentNodes) 
    { 
        super(81, "contains", 
            Boolean.class, 
            collectionNode, argumentNodes);
        // A null result class means the type is not yet known and passes the check. A receiver
        // typed String fails with "found : java.lang.String", and an argument array of length 0 or
        // 2 fails the check below.
        Class colClass = collectionNode.getResultClass();
        if (colClass != null && !Collection.class.isAssignableFrom(colClass)) {
            throw new JDOFatalUserException(
                "Invalid type, should be a collection, found : " + colClass.getName(),
                this);
        }
        if (argumentNodes == null || argumentNodes.length != 1) {
            throw new JDOFatalUserException("Invalid query : contains call must be used with a parameter", this);
        }
    }

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public Object acceptWithArgs(NodeVisitor visitor, Object[] args) {
		return visitor.visitWithArgs(this, args);
	}

	@Override
    public boolean acceptCondition(NodeVisitor visitor, Object object1, int balance) { 
        return visitor.visitCondition(this, object1, balance);
    }

}
