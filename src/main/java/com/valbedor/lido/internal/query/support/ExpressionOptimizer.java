/*
 * Folds query expression nodes whose operands are literal nodes (type 88) into new literal nodes,
 * and simplifies && and || when one side is a boolean constant. Each fold method takes the
 * operator node and its operand nodes. It returns one of three things: the operator node
 * unchanged, one of the operands, or a fresh literal. A fresh literal is built with
 * Literal.fromObject and given type 88, its string text and the operator's type descriptor.
 * Arithmetic picks its Java operation from the operator's type descriptor, with primitive types
 * first mapped to wrapper types; other types are reported through QueryTreeBuilder.throwError. The
 * QueryCompilation is consulted only when && is folded over a contains node.
 */
package com.valbedor.lido.internal.query.support;

import com.valbedor.lido.internal.query.QueryCompilation;
import com.valbedor.lido.internal.query.tree.BinaryExpression;
import com.valbedor.lido.internal.query.tree.CollectionPathNode;
import com.valbedor.lido.internal.query.tree.ContainsNode;
import com.valbedor.lido.internal.query.tree.EqualsExpression;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.query.tree.NotEqualsExpression;
import com.valbedor.lido.internal.query.tree.NotNode;
import com.valbedor.lido.internal.query.tree.TypedAstNode;
import com.valbedor.lido.internal.query.tree.VariableExpression;
import com.valbedor.lido.internal.query.tree.literal.Literal;
import com.valbedor.lido.internal.query.types.BuiltinTypes;
import com.valbedor.lido.internal.query.types.NumericType;
import com.valbedor.lido.internal.query.types.PrimitiveType;
import com.valbedor.lido.internal.query.types.Type;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.jdo.I18NHelper;
import javax.jdo.JDOFatalUserException;

/**
 * Constant folding and boolean simplification of query expression trees.
 * Node type 88 is the literal node type.
 */
public class ExpressionOptimizer implements QueryBuilder {
  /**
   * Resolves the contains variable to its collection path node in foldAnd; set once by the
   * constructor.
   */
  private QueryCompilation symbolResolver;
  /**
   * Resource bundle used by throwError to turn a message key and parameter into text.
   */
  private static I18NHelper messages = I18NHelper.getInstance("com.valbedor.lido.resources.QueryBundle");
  private static final String ERROR_PREFIX = "LiDOQUERY_ERR: ";
  /**
   * Type constants that select the arithmetic branch in each fold method and that isConstant
   * compares against.
   */
  protected BuiltinTypes types;

  public ExpressionOptimizer(BuiltinTypes types, QueryCompilation symbolResolver) {
    this.types = types;
    this.symbolResolver = symbolResolver;
  }

  /**
   * Formats the keyed message with one parameter and throws JDOFatalUserException with
   * ERROR_PREFIX in front, so it does not return normally.
   */
  public static void throwError(String key, Object param) {
    String msg = messages.msg(key, param);
    throw new JDOFatalUserException(ERROR_PREFIX + msg);
  }
	
  /**  
   * Folding of &&.
   * If one operand is a boolean constant, the node is replaced by the other operand or by false.
   */
  public ExpressionNode foldAnd(ExpressionNode andNode, ExpressionNode cst, ExpressionNode expr) {
    // Result when neither side folds: the && node is kept as it is.
    ExpressionNode ret = andNode;
    // Manage the rewrite of the tree for the contains (node type 81).
    if (cst.getType() == 81) {
      // The && is replaced by its other operand, which receives the contains node's bindings plus
      // one binding from the contains variable (the second child of the contains) to the
      // collection path the resolver holds for it; the contains test itself leaves the tree.
      ret = expr;
      ContainsNode contains = (ContainsNode) cst;
      VariableExpression var = (VariableExpression) contains.getFirstChild().getNextSibling();
      CollectionPathNode collectionVar = (CollectionPathNode) symbolResolver.getNode(var);
      // The contains node's bindings are copied in iteration order, and the variable's own binding
      // is added after them.
      while(contains.hasNextBinding()) {
        TypedAstNode.Binding binding = contains.nextBinding();
        ret.addBinding(binding.getSource(), binding.getTarget());
      }
      ret.addBinding(var, collectionVar);
      return ret;
    }
		
    // Only the first constant side is used: true && false folds through cst and returns expr,
    // which is the false literal.
    if (isConstant(cst)) {
      ret = foldAndConstant(andNode, ((Literal) cst).getValue2(), expr);
    } else if (isConstant(expr)) {
      ret = foldAndConstant(andNode, ((Literal) expr).getValue2(), cst);
    }
    return ret;
  }

  /**
   * Folding of ||.
   */
  public ExpressionNode foldOr(ExpressionNode orNode, ExpressionNode op1, ExpressionNode op2) {
    ExpressionNode ret = orNode;
	// As in foldAnd, op1 is checked first; false || x returns x, and true || x returns a new true
	// literal.
	if (isConstant(op1)) {
      ret = foldOrConstant(orNode, ((Literal) op1).getValue2(), op2);
    } else if (isConstant(op2)) {
      ret = foldOrConstant(orNode, ((Literal) op2).getValue2(), op1);
    }
    return ret;
  }
  
  /**
   * Folding of ==/!=.
   */
  public ExpressionNode foldEquality(ExpressionNode eqNode, ExpressionNode op1, ExpressionNode op2, boolean negate) {
    ExpressionNode ret = eqNode;
	// Folds only when both operands are literal nodes, whatever their types; anything else leaves
	// the node unchanged.
	if ((op1.getType() == 88) && (op2.getType() == 88)) {
      return evaluateEquality(eqNode, op1, op2, negate);
    }
    return eqNode;
  }
  
  /**
   * Folding of ==/!=.
   */
  public ExpressionNode foldEqualityChecked(ExpressionNode eqNode, ExpressionNode op1, ExpressionNode op2, boolean negate) {
    ExpressionNode ret = eqNode;
	if ((op1.getType() == 88) && (op2.getType() == 88)) {
      // Same test and result as foldEquality; the folded literal replaces the operator node.
      ret = evaluateEquality(eqNode, op1, op2, negate);
    }
    return ret;
  }
  
  /**
   * Folding of ==/!=.
   */
  public ExpressionNode foldEqualityTyped(ExpressionNode eqNode, ExpressionNode op1, ExpressionNode op2, boolean negate) {
    ExpressionNode ret = eqNode;
	boolean op1Cst = (op1.getType() == 88);
	boolean op2Cst = (op2.getType() == 88);
	if (op1Cst && op2Cst) {
      // Both flags must hold; a single literal operand does not fold.
      ret = evaluateEquality(eqNode, op1, op2, negate);
    }
    return ret;
  }
  /**
   * Folding of !.
   */
  public ExpressionNode foldNot(ExpressionNode notNode, ExpressionNode op1) {
    ExpressionNode ret = notNode;
	// A literal operand is inverted: Boolean true gives false and false gives true, while any
	// non-Boolean value, null included, gives true.
	if (op1.getType() == 88) {
      Object value = ((Literal) op1).getValue2();
      if (value instanceof Boolean) {
        value = new Boolean(! ((Boolean) value).booleanValue());
      } else {
        value = Boolean.TRUE;
      }
      ret = Literal.fromObject(value);
      ret.setType(88);
      ret.setText(value.toString());
      // The new literal keeps the ! node's type descriptor, and its text is "true" or "false".
      ret.setTypeDescriptor(notNode.getTypeDescriptor());
    }
	return ret;
  }
  
  /**  
   * Folding of +.
   */
  public ExpressionNode foldAdd(ExpressionNode andNode, ExpressionNode op1, ExpressionNode op2) {
    ExpressionNode ret = andNode;

	if ((op1.getType() == 88) && (op2.getType() == 88)) {
      Object value = null;
      Object c1 = ((Literal) op1).getValue2();
      Object c2 = ((Literal) op2).getValue2();
      // With one null operand the result is the other operand's value unchanged, e.g. null + 5
      // gives 5.
      if ((c1 == null) || (c2 == null)) {
        value = (c1 == null) ? c2 : c1;
      } else {
        // The operator's descriptor, not the operands' runtime classes, picks the arithmetic: an
        // int-typed + over Integer 2 and Long 3 computes with intValue and yields Integer 5.
        Type ttype = andNode.getTypeDescriptor();
        if (ttype instanceof PrimitiveType) {
          ttype = ((PrimitiveType) ttype).toWrapperType();
        }
        if (ttype.equals(types.INTEGER)) {
          // int addition wraps on overflow as Java defines it, e.g. Integer.MAX_VALUE + 1 gives
          // Integer.MIN_VALUE; the long branch wraps the same way.
          value = new Integer(((Number) c1).intValue() + ((Number) c2).intValue());
        } else if (ttype.equals(types.LONG)) {
          value = new Long(((Number) c1).longValue() + ((Number) c2).longValue());
        } else if (ttype.equals(types.FLOAT)) {
          value = new Float(((Number) c1).floatValue() + ((Number) c2).floatValue());
        } else if (ttype.equals(types.DOUBLE)) {
          value = new Double(((Number) c1).doubleValue() + ((Number) c2).doubleValue());
        } else if (ttype.equals(types.BIG_DECIMAL)) {
          // Both operands go through BIG_DECIMAL.convert, so mixed Number classes can be added; a
          // non-Number operand is reported by toBigDecimal.
          BigDecimal bg1 = toBigDecimal(c1);
          BigDecimal bg2 = toBigDecimal(c2);
          value = bg1.add(bg2);
        } else if (ttype.equals(types.BIG_INTEGER)) {
          BigInteger bg1 = toBigInteger(c1);
          BigInteger bg2 = toBigInteger(c2);
          value = bg1.add(bg2);
        } else {
          // Reached by any descriptor outside the six numeric wrapper types listed above.
          QueryTreeBuilder.throwError("LIDOERR_OptimizerInvalidType", ttype.getTypeName());
        }
      }

      ret = Literal.fromObject(value);
      ret.setType(88);
      ret.setText(value.toString());
      ret.setTypeDescriptor(andNode.getTypeDescriptor());
    }
    return ret;
  }
  
  /**
   * Folding of +.
   */
  public ExpressionNode foldConcat(ExpressionNode combineNode, ExpressionNode op1, ExpressionNode op2) {
    ExpressionNode ret = combineNode;
	if ((op1.getType() == 88) && (op2.getType() == 88)) {
      Object value = null;
      Object c1 = ((Literal) op1).getValue2();
      Object c2 = ((Literal) op2).getValue2();
      if ((c1 == null) || (c2 == null)) {
        value = (c1 == null) ? c2 : c1;
      } else {
        // Both values are turned into strings with toString, so Integer 3 joined with "a" gives
        // "3a"; a null operand instead yields the other value itself, not its string form.
        c1 = c1.toString();
        c2 = c2.toString();
        value = new StringBuffer().append(c1).append(c2).toString();
      }

      ret = Literal.fromObject(value);
      ret.setType(88);
      ret.setText(value.toString());
      ret.setTypeDescriptor(combineNode.getTypeDescriptor());
    }
    return ret;
  }
  
  /**
   * Folding of -.
   */
  public ExpressionNode foldSubtract(ExpressionNode diffNode, ExpressionNode op1, ExpressionNode op2) {
    ExpressionNode ret = diffNode;
	if ((op1.getType() == 88) && (op2.getType() == 88)) {
      Object value = null;
      Object c1 = ((Literal) op1).getValue2();
      Object c2 = ((Literal) op2).getValue2();
      // A null subtrahend leaves the minuend's value as the result.
      if (c2 == null) {
        value = c1;
      } else {
        if (c1 == null) {
          // A null minuend counts as 0, so null - 4 under an int type gives Integer -4.
          c1 = new Integer(0);
        }
        Type ttype = diffNode.getTypeDescriptor();
        if (ttype instanceof PrimitiveType) {
          ttype = ((PrimitiveType) ttype).toWrapperType();
        }
        if (ttype.equals(types.INTEGER)) {
          value = new Integer(((Number) c1).intValue() - ((Number) c2).intValue());
        } else if (ttype.equals(types.LONG)) {
          value = new Long(((Number) c1).longValue() - ((Number) c2).longValue());
        } else if (ttype.equals(types.FLOAT)) {
          value = new Float(((Number) c1).floatValue() - ((Number) c2).floatValue());
        } else if (ttype.equals(types.DOUBLE)) {
          value = new Double(((Number) c1).doubleValue() - ((Number) c2).doubleValue());
        } else if (ttype.equals(types.BIG_DECIMAL)) {
          BigDecimal bg1 = toBigDecimal(c1);
          BigDecimal bg2 = toBigDecimal(c2);
          value = bg1.subtract(bg2);
        } else if (ttype.equals(types.BIG_INTEGER)) {
          BigInteger bg1 = toBigInteger(c1);
          BigInteger bg2 = toBigInteger(c2);
          value = bg1.subtract(bg2);
        } else {
          QueryTreeBuilder.throwError("LIDOERR_OptimizerInvalidType", ttype.getTypeName());
        }
      }

      ret = Literal.fromObject(value);
      ret.setType(88);

      ret.setText(value.toString());
      ret.setTypeDescriptor(diffNode.getTypeDescriptor());
    }
    return ret;
  }
  
  /**
   * Folding of *.
   */
  public ExpressionNode foldMultiply(ExpressionNode times, ExpressionNode op1, ExpressionNode op2) {
    ExpressionNode ret = times;
	if ((op1.getType() == 88) && (op2.getType() == 88)) {
      Number value = null;
      Object c1 = ((Literal) op1).getValue2();
      Object c2 = ((Literal) op2).getValue2();
      // Null operands count as Integer 0 before conversion, e.g. null * 7 under a long type gives
      // 0L.
      if (c1 == null) {
        c1 = new Integer(0);
      }
      if (c2 == null) {
        c2 = new Integer(0);
      }
      Type ttype = times.getTypeDescriptor();
      if (ttype instanceof PrimitiveType) {
        ttype = ((PrimitiveType) ttype).toWrapperType();
      }
      if (ttype.equals(types.INTEGER)) {
        value = new Integer(((Number) c1).intValue() * ((Number) c2).intValue());
      } else if (ttype.equals(types.LONG)) {
        value = new Long(((Number) c1).longValue() * ((Number) c2).longValue());
      } else if (ttype.equals(types.FLOAT)) {
        value = new Float(((Number) c1).floatValue() * ((Number) c2).floatValue());
      } else if (ttype.equals(types.DOUBLE)) {
        value = new Double(((Number) c1).doubleValue() * ((Number) c2).doubleValue());
      } else if (ttype.equals(types.BIG_DECIMAL)) {
        BigDecimal bg1 = toBigDecimal(c1);
        BigDecimal bg2 = toBigDecimal(c2);
        value = bg1.multiply(bg2);
      } else if (ttype.equals(types.BIG_INTEGER)) {
        BigInteger bg1 = toBigInteger(c1);
        BigInteger bg2 = toBigInteger(c2);
        value = bg1.multiply(bg2);
      } else {
        QueryTreeBuilder.throwError("LIDOERR_OptimizerInvalidType", ttype.getTypeName());
      }

      ret = Literal.fromObject(value);
      ret.setType(88);
      ret.setText(value.toString());
      ret.setTypeDescriptor(times.getTypeDescriptor());
    }
    return ret;
  }
  
  /**  
   * Folding of /.
   */
  public ExpressionNode foldDivide(ExpressionNode div, ExpressionNode op1, ExpressionNode op2) {
    ExpressionNode ret = div;
	if ((op1.getType() == 88) && (op2.getType() == 88)) {
      Number value = null;
      Object c1 = ((Literal) op1).getValue2();
      Object c2 = ((Literal) op2).getValue2();
      // Null operands count as Integer 0, just as in foldMultiply.
      if (c1 == null) {
        c1 = new Integer(0);
      }
      if (c2 == null) {
        c2 = new Integer(0);
      }
      Type ttype = div.getTypeDescriptor();
      if (ttype instanceof PrimitiveType) {
        ttype = ((PrimitiveType) ttype).toWrapperType();
      }
      if (ttype.equals(types.INTEGER)) {
        // Integer division truncates toward zero: 7 / 2 gives 3 and -7 / 2 gives -3.
        value = new Integer(((Number) c1).intValue() / ((Number) c2).intValue());
      } else if (ttype.equals(types.LONG)) {
        value = new Long(((Number) c1).longValue() / ((Number) c2).longValue());
      } else if (ttype.equals(types.FLOAT)) {
        value = new Float(((Number) c1).floatValue() / ((Number) c2).floatValue());
      } else if (ttype.equals(types.DOUBLE)) {
        value = new Double(((Number) c1).doubleValue() / ((Number) c2).doubleValue());
      } else if (ttype.equals(types.BIG_DECIMAL)) {
        BigDecimal bg1 = toBigDecimal(c1);
        BigDecimal bg2 = toBigDecimal(c2);
        // The quotient keeps the scale of bg1 and rounds half-even: 5 / 2 at scale 0 gives 2 (2.5
        // rounded to the even neighbour), and 7 / 2 gives 4.
        value = bg1.divide(bg2, BigDecimal.ROUND_HALF_EVEN);
      } else if (ttype.equals(types.BIG_INTEGER)) {
        BigInteger bg1 = toBigInteger(c1);
        BigInteger bg2 = toBigInteger(c2);
        // BigInteger division truncates toward zero like the int and long branches.
        value = bg1.divide(bg2);
      } else {
        QueryTreeBuilder.throwError("LIDOERR_OptimizerInvalidType", ttype.getTypeName());
      }

      ret = Literal.fromObject(value);
      ret.setType(88);
      ret.setText(value.toString());
      ret.setTypeDescriptor(div.getTypeDescriptor());
    }
    return ret;
  }

  /**
   * Folding of - (neg).
   */
  public ExpressionNode foldNegate(ExpressionNode subOp, ExpressionNode cst) {
    ExpressionNode ret = subOp;
	if (cst.getType() == 88) {
      Number value = null;
      Object c1 = ((Literal) cst).getValue2();
      Type ttype = subOp.getTypeDescriptor();
      // Negation is delegated to the operator's NumericType, so the numeric type decides how the
      // operand's value is negated.
      if (ttype instanceof NumericType) {
        value = ((NumericType) ttype).negate((Number) c1);
      } else {
        QueryTreeBuilder.throwError("LIDOERR_OptimizerInvalidType", ttype.getTypeName());
      }

      ret = Literal.fromObject(value);
      ret.setType(88);

      ret.setText(value.toString());
      ret.setTypeDescriptor(subOp.getTypeDescriptor());
    }
    return ret;
  }

  public BigDecimal toBigDecimal(Object n) {
    BigDecimal val = null;
    // Any Number is accepted and converted by the BIG_DECIMAL type; anything else is reported with
    // the value's text.
    if (n instanceof Number) {
      val = (BigDecimal) types.BIG_DECIMAL.convert((Number) n);
    } else {
      QueryTreeBuilder.throwError("LIDOERR_OptimizerNumberExpected", n.toString());
    }
    return val;
  }

  public BigInteger toBigInteger(Object n) {
    BigInteger val = null;
    // Same rule as toBigDecimal, using the BIG_INTEGER type's conversion.
    if (n instanceof Number) {
      val = (BigInteger) types.BIG_INTEGER.convert((Number) n);
    } else {
      QueryTreeBuilder.throwError(new StringBuffer().append("LIDOERR_OptimizerNumberExpected : ").append("getBigIntegerValue").append(" + ").append(
        n.toString()).toString());
    }
    return val;
  }

  public ExpressionNode evaluateEquality(ExpressionNode eqNode, ExpressionNode op1, ExpressionNode op2, boolean negate) {
    Object c1 = ((Literal) op1).getValue2();
    Object c2 = ((Literal) op2).getValue2();
    boolean result = false;
    // Uses equals, so runtime classes matter: Integer 1 and Long 1 are unequal. Two nulls are
    // equal, and one null against a value is unequal.
    if ((c1 == null) && (c2 == null)) {
      result = true;
    } else if ((c1 != null) && (c2 != null)) {
      result = c1.equals(c2);
    }
    // For != the result is flipped after comparison, so two nulls give false.
    if (negate) {
      result = !result;
    }
    Object value = result ? Boolean.TRUE : Boolean.FALSE;

    ExpressionNode ret = Literal.fromObject(value);
    ret.setType(88);

    ret.setText(value.toString());
    ret.setTypeDescriptor(eqNode.getTypeDescriptor());
    return ret;
  }

  private ExpressionNode simplifyIf(Object cst, ExpressionNode craptRoot, boolean negate) {
    ExpressionNode ret = null;
    // Returns the expression itself when the constant (flipped if negate) is true, otherwise its
    // logical negation. A non-Boolean constant counts as false before the flip.
    boolean test = (cst instanceof Boolean) ? ((Boolean) cst).booleanValue() : false;
    if (negate)
      test = !test;
    if (test) {
      ret = craptRoot;
    } else {
      // Types 20 and 21 are the types this method gives new == and != nodes, and 32 the type it
      // gives ! nodes; == and != are swapped, ! is unwrapped, and anything else is wrapped.
      switch (craptRoot.getType()) {
        case 20 :
          ret = new NotEqualsExpression();
          ret.configure(21, "!=", types.BOOLEAN);
          // The new node takes over the original first child, so the operand chain moves without
          // copying, and its type descriptor is set to the original's operand type.
          ret.setFirstChild(craptRoot.getFirstChild());
          ((BinaryExpression) ret).setTypeDescriptor(((BinaryExpression) craptRoot).getOperandType());
          break;

        case 21 :
          ret = new EqualsExpression();
          ret.configure(20, "==", types.BOOLEAN);
          ret.setFirstChild(craptRoot.getFirstChild());
          ((BinaryExpression) ret).setTypeDescriptor(((BinaryExpression) craptRoot).getOperandType());
          break;

        case 32 :
          // A ! node is removed by returning its operand.
          ret = (ExpressionNode) craptRoot.getFirstChild();
          break;

        default :
          ret = new NotNode();
          ret.configure(32, "!", types.BOOLEAN);
          ret.setFirstChild(craptRoot);
      }
      // The original root is detached from any sibling, since it is either dropped or now the only
      // child of a new ! node.
      craptRoot.setNextSibling(null);
    }
    return ret;
  }

  /**
   * Replaces an && whose constant operand is known: true keeps the other operand, anything else gives false.
   */
  private ExpressionNode foldAndConstant(ExpressionNode andNode, Object cst, ExpressionNode expr) {
    ExpressionNode ret = null;
    if ((cst instanceof Boolean) && ((Boolean) cst).booleanValue()) {
      ret = expr;
      // Clearing the sibling link detaches the kept operand from the other operand so it can stand
      // where the && was.
      expr.setNextSibling(null);
    } else {
      // A false constant and any non-Boolean constant both fold the whole && to false.
      ret = Literal.fromObject(Boolean.FALSE);
      ret.setType(88);
      ret.setText("false");
      ret.setTypeDescriptor(andNode.getTypeDescriptor());
    }
    return ret;
  }
	
  /**  
   * Replaces an || whose constant operand is known: true gives true, anything else keeps the other operand.
   */
  private ExpressionNode foldOrConstant(ExpressionNode orNode, Object cst, ExpressionNode expr) {
    ExpressionNode ret = null;
    if ((cst instanceof Boolean) && ((Boolean) cst).booleanValue()) {
      ret = Literal.fromObject(Boolean.TRUE);
      ret.setType(88);
      ret.setText("true");
      ret.setTypeDescriptor(orNode.getTypeDescriptor());
    } else {
      ret = expr;
      // As in foldAndConstant, the kept operand is cut loose from its former sibling.
      expr.setNextSibling(null);
    }
    return ret;
  }
	
  public boolean isConstant(ExpressionNode expr) {
    // Requires both a literal node and the BOOLEAN descriptor, so foldAnd and foldOr do not treat
    // numeric or string literals as boolean constants.
    return (expr.getType() == 88) && types.BOOLEAN.equals(expr.getTypeDescriptor());
  }
}
