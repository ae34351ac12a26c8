package com.valbedor.lido.internal.java.lexer;

import antlr.ANTLRHashString;
import antlr.ByteBuffer;
import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.CharStreamIOException;
import antlr.InputBuffer;
import antlr.LexerSharedInputState;
import antlr.NoViableAltForCharException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;

import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Lexer of the query language (filters, declarations, orderings and imports). Its token types are
 * the numbers of QueryParser's token table (_tokenNames), which the tree walkers repeat; the
 * *TokenTypes interfaces of this package hold other numbers and are not used here.
 * <p>
 * Keywords come from the literals table, checked on every identifier. String literals keep their
 * quotes and have their escapes translated; character literals keep their quotes and their escape
 * as written. White space and comments are skipped. Assignment, increment and shift operators are
 * recognised so that the parser can reject them by name; any other character is an error.
 */
public class JavaLexer extends CharScanner implements TokenStream
{
	private static final int EOF = 1;
	private static final int EQUALS = 20;
	private static final int NOT_EQUALS = 21;
	private static final int GE = 22;
	private static final int GT = 23;
	private static final int LE = 24;
	private static final int LT = 25;
	private static final int PLUS = 26;
	private static final int MINUS = 27;
	private static final int STAR = 28;
	private static final int DIV = 29;
	private static final int OR = 30;
	private static final int AND = 31;
	private static final int NOT = 32;
	private static final int BNOT = 33;
	private static final int INT_LITERAL = 34;
	private static final int LONG_LITERAL = 35;
	private static final int FLOAT_LITERAL = 36;
	private static final int DOUBLE_LITERAL = 37;
	private static final int CHAR_LITERAL = 38;
	private static final int STRING_LITERAL = 39;
	private static final int IDENT = 40;
	private static final int DOT = 41;
	private static final int LPAREN = 42;
	private static final int RPAREN = 43;
	private static final int COMMA = 44;
	private static final int SEMI = 46;
	private static final int ASSIGN = 55;
	private static final int DIV_ASSIGN = 56;
	private static final int PLUS_ASSIGN = 57;
	private static final int INC = 58;
	private static final int MINUS_ASSIGN = 59;
	private static final int DEC = 60;
	private static final int STAR_ASSIGN = 61;
	private static final int SR = 62;
	private static final int SL = 63;
	private static final int LOR_ASSIGN = 64;
	private static final int LAND_ASSIGN = 65;
	private static final int LOR = 93;
	private static final int LAND = 94;

	public JavaLexer(InputStream in)
	{
		this(new ByteBuffer(in));
	}

	public JavaLexer(Reader in)
	{
		this(new CharBuffer(in));
	}

	public JavaLexer(InputBuffer in)
	{
		this(new LexerSharedInputState(in));
	}

	public JavaLexer(LexerSharedInputState state)
	{
		super(state);
		caseSensitiveLiterals = true;
		setCaseSensitive(true);
		literals = new Hashtable();
		addLiteral("import", 4);
		addLiteral("this", 6);
		addLiteral("ascending", 7);
		addLiteral("descending", 8);
		addLiteral("boolean", 9);
		addLiteral("byte", 10);
		addLiteral("char", 11);
		addLiteral("short", 12);
		addLiteral("int", 13);
		addLiteral("long", 14);
		addLiteral("float", 15);
		addLiteral("double", 16);
		addLiteral("null", 17);
		addLiteral("true", 18);
		addLiteral("false", 19);
	}

	private void addLiteral(String keyword, int type)
	{
		literals.put(new ANTLRHashString(keyword, this), new Integer(type));
	}

	public Token nextToken() throws TokenStreamException
	{
		try
		{
			while (true)
			{
				resetText();
				if (LA(1) == EOF_CHAR)
				{
					uponEOF();
					return makeToken(Token.EOF_TYPE);
				}
				int type = scanToken();
				if (type != Token.SKIP)
				{
					Token token = makeToken(type);
					token.setText(new String(text.getBuffer(), 0, text.length()));
					return token;
				}
			}
		}
		catch (RecognitionException e)
		{
			throw new TokenStreamRecognitionException(e);
		}
		catch (CharStreamException e)
		{
			if (e instanceof CharStreamIOException)
				throw new TokenStreamIOException(((CharStreamIOException) e).io);
			throw new TokenStreamException(e.getMessage());
		}
	}

	/** Reads one token and gives its type, or Token.SKIP for white space and comments. */
	private int scanToken() throws RecognitionException, CharStreamException
	{
		char c = LA(1);
		switch (c)
		{
		case ' ':
		case '\t':
		case '\f':
			consume();
			return Token.SKIP;
		case '\r':
		case '\n':
			newlineChars();
			return Token.SKIP;
		case '(':
			consume();
			return LPAREN;
		case ')':
			consume();
			return RPAREN;
		case ',':
			consume();
			return COMMA;
		case ';':
			consume();
			return SEMI;
		case '~':
			consume();
			return BNOT;
		case '.':
			if (isDigit(LA(2)))
				return number();
			consume();
			return DOT;
		case '=':
			consume();
			return next('=') ? EQUALS : ASSIGN;
		case '!':
			consume();
			return next('=') ? NOT_EQUALS : NOT;
		case '>':
			consume();
			if (next('='))
				return GE;
			if (next('>'))
			{
				next('>');
				next('=');
				return SR;
			}
			return GT;
		case '<':
			consume();
			if (next('='))
				return LE;
			if (next('<'))
			{
				next('=');
				return SL;
			}
			return LT;
		case '+':
			consume();
			if (next('+'))
				return INC;
			return next('=') ? PLUS_ASSIGN : PLUS;
		case '-':
			consume();
			if (next('-'))
				return DEC;
			return next('=') ? MINUS_ASSIGN : MINUS;
		case '*':
			consume();
			return next('=') ? STAR_ASSIGN : STAR;
		case '/':
			if (LA(2) == '/')
				return lineComment();
			if (LA(2) == '*')
				return blockComment();
			consume();
			return next('=') ? DIV_ASSIGN : DIV;
		case '|':
			consume();
			if (next('|'))
				return OR;
			return next('=') ? LOR_ASSIGN : LOR;
		case '&':
			consume();
			if (next('&'))
				return AND;
			return next('=') ? LAND_ASSIGN : LAND;
		case '\'':
			return charLiteral();
		case '"':
			return stringLiteral();
		default:
			if (isDigit(c))
				return number();
			if (Character.isJavaIdentifierStart(c))
				return identifier();
			throw new NoViableAltForCharException(c, getFilename(), getLine(), getColumn());
		}
	}

	/** Consumes the given character if it comes next. */
	private boolean next(char c) throws CharStreamException
	{
		if (LA(1) != c)
			return false;
		consume();
		return true;
	}

	private static boolean isDigit(char c)
	{
		return c >= '0' && c <= '9';
	}

	/** "\r\n", "\r" or "\n", counted as one line. */
	private void newlineChars() throws CharStreamException
	{
		if (LA(1) == '\r' && LA(2) == '\n')
			consume();
		consume();
		newline();
	}

	private int lineComment() throws CharStreamException
	{
		consume();
		consume();
		while (LA(1) != '\n' && LA(1) != '\r' && LA(1) != EOF_CHAR)
			consume();
		return Token.SKIP;
	}

	private int blockComment() throws RecognitionException, CharStreamException
	{
		consume();
		consume();
		while (!(LA(1) == '*' && LA(2) == '/'))
		{
			char c = LA(1);
			if (c == EOF_CHAR)
				throw new NoViableAltForCharException(c, getFilename(), getLine(), getColumn());
			if (c == '\r' || c == '\n')
				newlineChars();
			else
				consume();
		}
		consume();
		consume();
		return Token.SKIP;
	}

	private int identifier() throws CharStreamException
	{
		do
		{
			consume();
		}
		while (LA(1) != EOF_CHAR && Character.isJavaIdentifierPart(LA(1)));
		return testLiteralsTable(IDENT);
	}

	/**
	 * Decimal integer, long (l or L suffix), float (f or F suffix) or double (a point, an exponent
	 * or a d or D suffix). Suffixes stay in the text.
	 */
	private int number() throws RecognitionException, CharStreamException
	{
		boolean floating = false;
		while (isDigit(LA(1)))
			consume();
		if (LA(1) == '.')
		{
			floating = true;
			consume();
			while (isDigit(LA(1)))
				consume();
		}
		if (LA(1) == 'e' || LA(1) == 'E')
		{
			floating = true;
			consume();
			if (LA(1) == '+' || LA(1) == '-')
				consume();
			if (!isDigit(LA(1)))
				throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
			while (isDigit(LA(1)))
				consume();
		}
		char suffix = LA(1);
		if (suffix == 'f' || suffix == 'F')
		{
			consume();
			return FLOAT_LITERAL;
		}
		if (suffix == 'd' || suffix == 'D')
		{
			consume();
			return DOUBLE_LITERAL;
		}
		if (!floating && (suffix == 'l' || suffix == 'L'))
		{
			consume();
			return LONG_LITERAL;
		}
		return floating ? DOUBLE_LITERAL : INT_LITERAL;
	}

	/** A character literal: the quotes and an escape stay as written. */
	private int charLiteral() throws RecognitionException, CharStreamException
	{
		match('\'');
		if (LA(1) == '\\')
			escape(false);
		else
			literalChar('\'');
		match('\'');
		return CHAR_LITERAL;
	}

	/** A string literal: the quotes stay, the escapes are replaced by the characters they stand for. */
	private int stringLiteral() throws RecognitionException, CharStreamException
	{
		match('"');
		while (LA(1) != '"')
		{
			if (LA(1) == '\\')
				escape(true);
			else
				literalChar('"');
		}
		match('"');
		return STRING_LITERAL;
	}

	/** One plain character of a literal: neither its closing quote, a line end nor the end of input. */
	private void literalChar(char quote) throws RecognitionException, CharStreamException
	{
		char c = LA(1);
		if (c == quote || c == '\r' || c == '\n' || c == EOF_CHAR)
			throw new NoViableAltForCharException(c, getFilename(), getLine(), getColumn());
		consume();
	}

	/**
	 * An escape sequence: \b \t \n \f \r \" \' \\, a unicode escape \\uXXXX or an octal escape
	 * of up to three digits. With translate set, the text of the escape is replaced by its
	 * character.
	 */
	private void escape(boolean translate) throws RecognitionException, CharStreamException
	{
		int start = text.length();
		match('\\');
		char c = LA(1);
		char value;
		switch (c)
		{
		case 'b': value = '\b'; consume(); break;
		case 't': value = '\t'; consume(); break;
		case 'n': value = '\n'; consume(); break;
		case 'f': value = '\f'; consume(); break;
		case 'r': value = '\r'; consume(); break;
		case '"': value = '"'; consume(); break;
		case '\'': value = '\''; consume(); break;
		case '\\': value = '\\'; consume(); break;
		case 'u':
		{
			while (LA(1) == 'u')
				consume();
			int code = 0;
			for (int i = 0; i < 4; i++)
			{
				int digit = Character.digit(LA(1), 16);
				if (digit < 0)
					throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
				code = code * 16 + digit;
				consume();
			}
			value = (char) code;
			break;
		}
		default:
			if (c < '0' || c > '7')
				throw new NoViableAltForCharException(c, getFilename(), getLine(), getColumn());
			int code = c - '0';
			int maxDigits = (c <= '3') ? 3 : 2;
			consume();
			for (int i = 1; i < maxDigits && LA(1) >= '0' && LA(1) <= '7'; i++)
			{
				code = code * 8 + (LA(1) - '0');
				consume();
			}
			value = (char) code;
		}
		if (translate)
		{
			text.setLength(start);
			text.append(value);
		}
	}
}
