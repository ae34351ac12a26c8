/*
 * String constants for the query language's arithmetic, relational and logical operators,
 * available to any class that implements or references this interface.
 */
package com.valbedor.lido.internal.query;

public interface OperatorTokens {

    // Arithmetic operator
	public static final String OP_ADD = "+";
	public static final String OP_SUBTRACT = "-";
	public static final String OP_MULTIPLY = "*";
	public static final String OP_DIVIDE = "/";
	public static final String OP_MODULO = "%";
	
	/**
	 * The symbol form of negation; the keyword form is KEYWORD_NOT with the logical keywords.
	 */
	public static final String OP_NOT = "!";
     
    // Relational operator    
	public static final String OP_EQUAL = "==";
	public static final String OP_NOT_EQUAL = "!=";
	public static final String OP_LESS = "<";
	public static final String OP_GREATER = ">";
	public static final String OP_LESS_EQUAL = "<=";
	public static final String OP_GREATER_EQUAL = ">=";
	public static final String KEYWORD_OR = "OR";

	/**
	 * OR and AND use their keyword spellings rather than symbols, so OP_OR equals KEYWORD_OR and
	 * OP_AND equals KEYWORD_AND.
	 */
	public static final String OP_OR = KEYWORD_OR;
	
    // Logical operators    
	public static final String KEYWORD_AND = "AND";
	public static final String KEYWORD_NOT = "NOT";
	
	public static final String OP_AND = KEYWORD_AND;
	/**
	 * XOR has only the caret symbol and no keyword form.
	 */
	public static final String OP_XOR = "^";	
	
}
