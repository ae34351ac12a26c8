package com.valbedor.lido.internal.query.tree;

import antlr.Token;
import com.valbedor.lido.internal.query.visitor.NodeVisitor;

import javax.jdo.JDOFatalUserException;
import java.util.Collection;

/**
 * AST node corresponding to a "isEmpty()" method call in a query.
 * The syntax supported by JDOQL is of the form <CODE>(collection-expr).isEmpty()</CODE>.
 * 
 */
public final class IsEmptyNode extends MethodCallExpression {

	public IsEmptyNode()
	{}

    public IsEmptyNode(Token parseNode) { 
        super();
        initialize(parseNode);
    }

	public IsEmptyNode(ExpressionNode collectionNode) 
	{ 
	    // No arguments are passed, and the result is Boolean.
	    super(84, "isEmpty",  
	        Boolean.class, 
	        collectionNode, null);
        Class colClass = collectionNode.getResultClass();
	    // A null result class means the type is not known yet and passes; only a known
	    // non-Collection class is rejected. This runs after super so the exception can name this
	    // node.
	    if (colClass != null && !Collection.class.isAssignableFrom(colClass)) {
	        throw new JDOFatalUserException(
	            "Invalid type, should be a collection, found : " + colClass.getName(),
	            this);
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

	/**
	 * Lets the visitor refuse the collection operand, as NotNode does: the evaluator skips it
	 * once a collection search has set the result of this node.
	 */
	@Override
	public boolean acceptCondition(NodeVisitor visitor, Object object1, int balance) {
		return visitor.visitIsEmptyMatch(this, object1, balance);
	}

}
