/*
 * Declares a second, separate set of integer token-type codes as interface constants, with the
 * values 1 and then 3 through 94, each used once. Many names, such as EOF, IDENT and STATIC, also
 * appear in ParserTokenTypes with different values. A class that implements both interfaces gets a
 * compile-time ambiguity error on such a name unless it qualifies it with the interface name.
 */
package com.valbedor.lido.internal.java.lexer;

public interface QueryTokenTypes {
	int EOF = 1;
	int BOOLEAN = 3;
	int THROW = 4;
	int POW = 5;
	int NOT_EQ = 6;
	int LPAREN = 7;
	int EQUALS = 8;
	int MULT = 9;
	int AND = 10;
	int INT = 11;
	int SHORT = 12;
	int RBRACK = 13;
	int LNOT = 14;
	int INT_TYPE = 15;
	int ORDER_BY = 16;
	int STATIC = 17;
	int MINUS = 18;
	int TOKEN_19 = 19;
	int SWITCH = 20;
	int LITERAL_VOID = 21;
	int PLUS = 22;
	int LOCAL_EQ = 23;
	int YIELDS = 24;
	int CLOSE = 25;
	int MOD = 26;
	int OB_UPDATE = 27;
	int FLOAT = 28;
	int BYTE = 29;
	int LBRACK = 30;
	int SEMI = 31;
	int EXPLODE = 32;
	int SHIFT_RIGHT = 33;
	int RPAREN = 34;
	int PATH = 35;
	int UNARY_PLUS = 36;
	int UNARY_MINUS = 37;
	int UNQUALIFY = 38;
	int ELSE = 39;
	int PUBLIC = 40;
	int BETWEEN = 41;
	int DOT = 42;
	int INCR = 43;
	int NEW = 44;
	int OR = 45;
	int BOR = 46;
	int WS = 47;
	int ADD_OVERRIDE = 48;
	int DESC = 49;
	int NEXTTORRENT = 50;
	int GTE = 51;
	int THIS = 52;
	int CASE = 53;
	int BXOR = 54;
	int WHEN = 55;
	int INTERSECT = 56;
	int BXOR_EQUAL = 57;
	int LEQ = 58;
	int LBRACE = 59;
	int BNOT = 60;
	int INSTANCE_EQ = 61;
	int LITERAL_case = 62;
	int RBRACE = 63;
	int DIV = 64;
	int WHERE = 65;
	int NOT = 66;
	int OB_DELETE = 67;
	int HAS = 68;
	int COMMA = 69;
	int LITERAL_let = 70;
	int LITERAL_in = 71;
	int INFINITY = 72;
	int COLON = 73;
	int BITWISE = 74;
	int START = 75;
	int CHAR_TYPE = 76;
	int DELETE = 77;
	int OPERATOR = 78;
	int LOCAL_NEQ = 79;
	/**
	 * Codes from this set only match codes from the same set; a token numbered under
	 * ParserTokenTypes, where IDENT is 14, would not equal this 80.
	 */
	int IDENT = 80;
	int CHAR = 81;
	int DISTINCT = 82;
	int UNION = 83;
	int AND_OVERRIDE = 84;
	int DO = 85;
	int BETWEEN_PREPOSITION = 86;
	int LONG_TYPE = 87;
	int IMPLICIT_EXPLODE = 88;
	int LOCAL = 89;
	int OUT = 90;
	int FALSE = 91;
	int BYTE_TYPE = 92;
	int GT = 93;
	int STAR = 94;
}
