package com.valbedor.lido.internal.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valbedor.lido.internal.query.execution.QueryExecutor;
import com.valbedor.lido.internal.query.tree.AndNode;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.query.tree.GreaterThanExpression;
import com.valbedor.lido.internal.query.tree.OrNode;
import com.valbedor.lido.internal.query.tree.literal.Literal;
import com.valbedor.lido.internal.trace.NullTracer;
import com.valbedor.lido.scomodel.Holder;
import com.valbedor.lido.scomodel.Part;
import com.valbedor.lido.testmodel.Person;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.jdo.JDOFatalUserException;
import javax.jdo.JDOUserException;

import org.junit.Test;

/**
 * JDOQL compilation (lexer, parser, type checker, optimiser) and in-memory evaluation over a
 * candidate collection of transient instances, as Query.setCandidates(Collection) runs it.
 */
public class QueryCompilerTest {

    private final Person anna = new Person("Anna", 31);
    private final Person alan = new Person("Alan", 29);
    private final Person bob = new Person("Bob", 40);
    private final List people = Arrays.asList(new Person[] { anna, alan, bob });

    private QueryCompiler compiler() {
        QueryCompiler compiler = new QueryCompiler(null, null);
        compiler.setLogger(new NullTracer());
        return compiler;
    }

    private QueryCompilation compile(String filter, String parameters, String variables, Object[] values) {
        QueryCompiler compiler = compiler();
        QueryCompilation compilation = compiler.compileQuery(null, filter, parameters, variables, null, Person.class);
        compilation.setParameterValues(values);
        compiler.optimize(compilation);
        return compilation;
    }

    private List names(QueryCompilation compilation, List candidates) {
        List names = new ArrayList();
        Iterator i = new QueryExecutor(null, Person.class, candidates, compilation).execute().iterator();
        while (i.hasNext()) {
            names.add(((Person) i.next()).getName());
        }
        return names;
    }

    @Test
    public void filterWithDeclaredParametersSelectsInMemory() {
        QueryCompilation compilation = compile("age > minAge && name.startsWith(prefix)",
            "int minAge, String prefix", null, new Object[] { Integer.valueOf(30), "A" });
        assertEquals(Arrays.asList(new String[] { "Anna" }), names(compilation, people));
    }

    @Test
    public void bitwiseOperatorsAreBooleanOperators() {
        assertEquals(Arrays.asList(new String[] { "Anna", "Bob" }),
            names(compile("age > 30 | name == \"Alan\" & false", null, null, null), people));
        assertEquals(Arrays.asList(new String[] { "Alan" }),
            names(compile("age < 40 & !(name.endsWith(\"a\"))", null, null, null), people));
    }

    @Test
    public void containsBindsTheVariableToTheElements() {
        anna.setNicknames(Arrays.asList(new String[] { "Annie", "Nan" }));
        bob.setNicknames(Arrays.asList(new String[] { "Bobby" }));
        alan.setNicknames(new ArrayList());
        QueryCompilation compilation = compile("nicknames.contains(n) && n == \"Bobby\"", null, "String n", null);
        assertEquals(Arrays.asList(new String[] { "Bob" }), names(compilation, people));
    }

    @Test
    public void doubleConstantAddedToABigDecimalKeepsItsDecimalValue() {
        QueryCompilation compilation = compile("p + 0.1 == q", "java.math.BigDecimal p, java.math.BigDecimal q", null,
            new Object[] { new BigDecimal("0"), new BigDecimal("0.1") });
        assertEquals(Arrays.asList(new String[] { "Anna", "Alan", "Bob" }), names(compilation, people));
    }

    @Test
    public void isEmptyOnAVariablePathIsEvaluatedInMemory() {
        // only a's owner has no parts
        Part a = new Part("a");
        Part b = new Part("b");
        a.setOwner(new Holder());
        Holder one = new Holder();
        Holder two = new Holder();
        one.setParts(Arrays.asList(new Part[] { a }));
        two.setParts(Arrays.asList(new Part[] { b }));
        b.setOwner(two);
        QueryCompiler compiler = compiler();
        QueryCompilation compilation = compiler.compileQuery("import com.valbedor.lido.scomodel.Part",
            "parts.contains(p) && p.owner.parts.isEmpty()", null, "Part p", null, Holder.class);
        compiler.optimize(compilation);
        Iterator i = new QueryExecutor(null, Holder.class, Arrays.asList(new Holder[] { one, two }), compilation)
            .execute().iterator();
        assertTrue(i.next() == one && !i.hasNext());
    }

    @Test
    public void precedenceOfTheOperators() {
        ExpressionNode root = compiler().compileQuery(null, "age < 20 || age > 30 && name == \"x\"", null, null, null,
            Person.class).getFilterNode();
        assertTrue(root instanceof OrNode);
        assertTrue(((OrNode) root).getRight() instanceof AndNode);
    }

    @Test
    public void constantsAreFolded() {
        ExpressionNode root = compile("age > 10 + 2 * (7 - 2)", null, null, null).getOrderingNode();
        assertTrue(root instanceof GreaterThanExpression);
        assertEquals(Integer.valueOf(20), ((Literal) ((GreaterThanExpression) root).getRight()).getValue2());
        ExpressionNode folded = compile("age > 1 || 2 == 2", null, null, null).getOrderingNode();
        assertEquals(Boolean.TRUE, ((Literal) folded).getValue2());
        ExpressionNode kept = compile("true && age > 1", null, null, null).getOrderingNode();
        assertTrue(kept instanceof GreaterThanExpression);
    }

    @Test
    public void parameterValuesAreCheckedAgainstTheirDeclaration() {
        try {
            compile("name == p", "String p", null, new Object[] { Integer.valueOf(1) });
            fail();
        } catch (JDOFatalUserException e) {
            assertEquals("LiDOQUERY_ERR: Incompatible value for a query parameter: java.lang.String expected, "
                + "java.lang.Integer given.", e.getMessage());
        }
        try {
            compile("name == p", "String p", null, new Object[] { "a", "b" });
            fail();
        } catch (JDOFatalUserException e) {
            assertEquals("LiDOQUERY_ERR: More values than declared query parameters.", e.getMessage());
        }
    }

    @Test
    public void typeErrorsGiveTheBundleMessage() {
        assertCompileError("name > 5", "LiDOQUERY_ERR: Invalid operand types for the operator.");
        assertCompileError("age", "LiDOQUERY_ERR: The filter must be a boolean expression; found int (line 1, column 1).");
        assertCompileError("age == 1 && salary > 2",
            "LiDOQUERY_ERR: Undefined identifier salary (line 1, column 13).");
        assertCompileError("name.startsWith(1)",
            "LiDOQUERY_ERR: Argument of type int given where java.lang.String is expected (line 1, column 17).");
    }

    private void assertCompileError(String filter, String message) {
        try {
            compiler().compileQuery(null, filter, null, null, null, Person.class);
            fail(filter);
        } catch (JDOFatalUserException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test(expected = JDOUserException.class)
    public void syntaxErrorIsAUserError() {
        compiler().compileQuery(null, "age > ", null, null, null, Person.class);
    }

    @Test
    public void orderingRegistersOneSubFilterPerKey() {
        QueryCompilation compilation = compiler().compileQuery(null, null, null, null, "age ascending, name descending",
            Person.class);
        assertEquals(2, compilation.getSubFilters().size());
    }
}
