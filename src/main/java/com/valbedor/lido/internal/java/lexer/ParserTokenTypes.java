/*
 * Declares one set of integer token-type codes as interface constants, so a class that implements
 * the interface can use the names unqualified. The values are 1 and then 3 through 94, each used
 * once. A name does not give its value: TOKEN_94 is 15 and TOKEN_95 is 93. Code must therefore
 * compare against the constant and never against a number taken from the name.
 */
package com.valbedor.lido.internal.java.lexer;

public interface ParserTokenTypes {
	/**
	 * EOF has the value 1 in both token interfaces, but other names differ; IDENT, for instance,
	 * is 14 here and 80 in QueryTokenTypes.
	 */
	int EOF = 1;
	int ILLEGAL = 3;
	int NULL = 4;
	int BXOR = 5;
	int CASE = 6;
	int BITWISE = 7;
	int MINUS = 8;
	int CHAR_TYPE = 9;
	int AND_OVERRIDE = 10;
	int OUT = 11;
	int LITERAL_let = 12;
	int COLON = 13;
	int IDENT = 14;
	int TOKEN_94 = 15;
	int BXOR_EQUAL = 16;
	int TOKEN_93 = 17;
	int BOR = 18;
	int STATIC = 19;
	int TOKEN_20 = 20;
	int ABSTRACT = 21;
	int NEW = 22;
	int INCR = 23;
	int PUBLIC = 24;
	int IMPORT = 25;
	int INTERFACE = 26;
	int BETWEEN = 27;
	int ATTRIB_ASC = 28;
	int EXTENDS = 29;
	int PLUS_ASSIGN = 30;
	int GT = 31;
	int STAR = 32;
	int BIGGER_THAN = 33;
	int SHIFT_RIGHT = 34;
	int ELSE = 35;
	int DIV_ASSIGN = 36;
	int NOT = 37;
	int LITERAL_true = 38;
	int LESS_EQUAL = 39;
	int COMMENT = 40;
	int INFINITY = 41;
	int LITERAL_false = 42;
	int LITERAL_this = 43;
	int PROTECTED = 44;
	int TOKEN_96 = 45;
	int BSR_ASSIGN = 46;
	int PAD = 47;
	int NOT_EQUAL = 48;
	int FINAL = 49;
	int SHIFT_RIGHT_ASSIGN = 50;
	int VOLATILE = 51;
	int LITERAL_null = 52;
	int AND = 53;
	int CHAR = 54;
	int LEQ = 55;
	int BAND_ASSIGN = 56;
	int PRIVATE = 57;
	int BAND = 58;
	int ASSIGN = 59;
	int PLUS = 60;
	int TILDE = 61;
	int INT_TYPE = 62;
	int MULT_ASSIGN = 63;
	int LITERAL_while = 64;
	int SUPER = 65;
	int COMMA = 66;
	int MINUS_ASSIGN = 67;
	int DIV = 68;
	int BOR_ASSIGN = 69;
	int GTE = 70;
	int FLOAT = 71;
	int BITWISE_ASSIGNMENT = 72;
	int DELETE = 73;
	int INSTANCE_EQ = 74;
	int HAS = 75;
	int BXOR_ASSIGNMENT = 76;
	int TOKEN_77 = 77;
	int FOR = 78;
	int LITERAL_import = 79;
	int LOCAL = 80;
	int MOD = 81; 
	int DO = 82;
	int BAND_EQUAL = 83;
	int LITERAL_in = 84;
	int COUNT = 85;
	int RBRACK = 86;
	int RPAREN = 87;
	int RBRACE = 88;
	int EQUAL = 89;
	int LITERAL_void = 90;
	int WS = 91;
	int LITERAL_new = 92;
	int TOKEN_95 = 93;
	int MOD_ASSIGN = 94;
}
