package com.valbedor.lido.internal.query.tree.literal;

import antlr.Token;

import com.valbedor.lido.internal.query.tree.ExpressionNode;

/**
 * generic class representing a constant value
 * - knows how to interrogate its type, but it is always an Object
 */
public class Literal extends ExpressionNode
{
	/**
	 * Maps each boxed primitive wrapper to its typed subclass. Anything else, including null and
	 * String, becomes a plain Literal of type 88. The wrapper classes are disjoint, so the order
	 * of these tests does not change the outcome.
	 */
	static public Literal fromObject(Object value)
	{
		Literal node;
		
		if(value instanceof Boolean)
		{
			node = new BooleanLiteral((Boolean)value);
		}
		else if(value instanceof Byte)
		{
			node = new ByteLiteral((Byte)value);
		}
		else if(value instanceof Character)
		{
			node = new CharLiteral((Character)value);
		}
		else if(value instanceof Double)
		{
			node = new DoubleLiteral((Double)value);
		}
		else if(value instanceof Float)
		{
			node = new FloatLiteral((Float)value);
		}
		else if(value instanceof Integer)
		{
			node = new IntLiteral((Integer)value);
		}
		else if(value instanceof Long)
		{
			node = new LongLiteral((Long)value);
		}
		else if(value instanceof Short)
		{
			node = new ShortLiteral((Short)value);
		}
		else
		{
			node = new Literal(value);
		}
		
		return node;
	}
	
    protected Object value2 = null; // the constant value

    public Literal(){
		super();
	}

	 public Literal(Token x){
	    super();
		 initialize(x);
	 }

	public Literal(int ttype, String capitalizedTypeName, Object value2){
		// A null value records a null class instead of failing on getClass().
		super(ttype, capitalizedTypeName, (value2==null)? null : value2.getClass());
		this.value2 = value2;
	}

	public Literal(Object value2) {
		this(88, "Constant", value2);
	}

	public Object getValue2() {
		return(value2);
	}

	/**
	 * The visit entry of the literals is setTypeDescriptor(NodeVisitor), which each typed literal
	 * overrides; accept hands the visitor to it.
	 */
	public void accept(com.valbedor.lido.internal.query.visitor.NodeVisitor visitor) {
	    setTypeDescriptor(visitor);
	}

	public void setTypeDescriptor(com.valbedor.lido.internal.query.visitor.NodeVisitor visitor) {
	    visitor.visitLiteral(this);
	}

    public Object acceptWithArgs(com.valbedor.lido.internal.query.visitor.NodeVisitor visitor, Object[] args)
	{
		return (visitor.evalLiteral(this, args));
	}

}
