package com.valbedor.lido.internal.query.tree;

/**
 * AST node corresponding to a declaration (either a parameter or a variable) in a query.
 * 
 */
@SuppressWarnings("serial")
public abstract class DeclarationNode extends ExpressionNode {

    protected String declaredName;

	public DeclarationNode()
	{}

	public DeclarationNode(int nodeType, String text, Class resultClass, String declaredName)
	{
		super(nodeType, text, resultClass);
		this.declaredName = declaredName;
	}

	public String getDeclaredName() {
		return declaredName;
	}

	public void setDeclaredName(String declaredName) {
		this.declaredName = declaredName;
	}

	/**
	 * Reads the field directly, without getResultClass's fallback to the descriptor, so a null
	 * result class throws NullPointerException.
	 */
	public String getTypeName() {
	    return resultClass.getName();
	}


}
