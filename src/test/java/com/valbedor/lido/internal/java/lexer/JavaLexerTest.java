/*
 * Runs JavaLexer over short query strings and renders each token as its name from
 * QueryParser._tokenNames followed by its text, so one string comparison checks a whole token
 * sequence.
 */
package com.valbedor.lido.internal.java.lexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import antlr.Token;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The query lexer emits the token numbers of QueryParser's token table.
 */
public class JavaLexerTest {

    /**
     * Stops at EOF_TYPE, which is not added; any lexer error reaches the caller.
     */
    private static List tokens(String text) throws TokenStreamException {
        JavaLexer lexer = new JavaLexer(new StringReader(text));
        List tokens = new ArrayList();
        Token t;
        while ((t = lexer.nextToken()).getType() != Token.EOF_TYPE) {
            tokens.add(QueryParser._tokenNames[t.getType()] + " " + t.getText());
        }
        return tokens;
    }

    @Test
    public void operatorsKeywordsAndLiterals() throws TokenStreamException {
        // Keywords render quoted, identifiers as an identifier, and each literal kind under its
        // own name.
        assertEquals("[\"this\" this, DOT ., an identifier age, GE >=, INT_LITERAL 3, OR ||, "
            + "\"null\" null, NOT_EQUALS !=, an identifier x, LAND &, LONG_LITERAL 2L, LOR |, "
            + "FLOAT_LITERAL 1.5e2f, AND &&, DOUBLE_LITERAL .5, STAR *, NOT !, \"true\" true, "
            + "CHAR_LITERAL '\\n', SEMI ;, ASSIGN =, SL <<]",
            tokens("this.age >= 3 || null != x & 2L | 1.5e2f && .5 * !true '\\n'; = <<").toString());
    }

    @Test
    public void stringEscapesAreTranslatedAndCommentsSkipped() throws TokenStreamException {
        assertEquals("[STRING_LITERAL \"a\tb\"A\", COMMA ,]", tokens("\"a\\tb\\\"\\u0041\" /* c\n */ , // end").toString());
    }

    @Test
    public void positionsCountLines() throws TokenStreamException {
        JavaLexer lexer = new JavaLexer(new StringReader("a ==\r\n  b"));
        lexer.nextToken();
        lexer.nextToken();
        Token b = lexer.nextToken();
        assertEquals(2, b.getLine());
        assertEquals(3, b.getColumn());
    }

    @Test
    public void unknownCharacterIsAnError() throws TokenStreamException {
        try {
            tokens("a % b");
            fail();
        } catch (TokenStreamRecognitionException e) {
            assertEquals(1, e.recog.getLine());
        }
    }
}
