/*
 * Tracks query variables by name. For each it records the nodes that use it, at most one
 * constraint node and at most one other variable named as its dependsOn, then checks the whole
 * set. Each variable must be declared first, since addDependency and setConstraint report
 * undeclared names. verifyAll follows the dependsOn links depth-first, with a three-state mark to
 * detect cycles, and reports variables that lack a constraint or a using node. mergeFrom combines
 * another checker's info for the same names, and the copy constructor gives per-variable info that
 * can change independently.
 */
package com.valbedor.lido.internal.query.support;

import com.valbedor.lido.internal.query.tree.TypedAstNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Manage the declared variables, their constraints and their dependencies.
 * <ul>
 * <li>On declaration: the variable is added to the map.</li>
 * <li>On dependency definition: the using node is recorded and the dependency between the two variables is stored.</li>
 * <li>On constraint definition: the constraint is stored for the variable.</li>
 * <li>On verification:
 *   <ul>
 *   <li>dependencies must not be cyclic.</li>
 *   <li>each variable has a constraint.</li>
 *   <li>each variable is used.</li>
 *   </ul>
 * </ul>
 */
public class VariableChecker {
  /**
   * Per-variable record; state is the visit mark set by verifyVariable and reset to UNVISITED by
   * one branch of mergeFrom.
   */
  static class VariableInfo {
    static final int UNVISITED = 0;
    static final int VISITING = 1;
    static final int DONE = 2;
    TypedAstNode constraint = null;
    Set dependents = new HashSet();
    String dependsOn = null;
    int state = UNVISITED;

    VariableInfo() {
    }

    VariableInfo(VariableInfo other) {
  	  this.constraint = other.constraint;
  	  // The dependents set is copied into a new HashSet so the copy can grow on its own; the node
  	  // objects inside are shared.
  	  this.dependents = new HashSet(other.dependents);
  	  this.dependsOn = other.dependsOn;
  	  this.state = other.state;
    }
  }

  protected Map variables = new HashMap();

  public VariableChecker() {
  }

  public VariableChecker(VariableChecker other) {
  	for(Iterator it = other.variables.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry)it.next();
      variables.put(entry.getKey(), new VariableInfo((VariableInfo)entry.getValue()));
	}
  }

  public void declareVariable(String name) {
    // Declaring a name again replaces its record, discarding earlier dependents and constraint.
    variables.put(name, new VariableInfo());
  }

  public void addDependency(TypedAstNode dependent, String depends_on) {
    // Variables are keyed by the using node's text.
    String depent_name = dependent.getText();
    VariableInfo dependent_info = (VariableInfo) variables.get(depent_name);
    if (dependent_info == null) {
      QueryTreeBuilder.throwError("LIDOERR_VariableCheckerUndefinedVariable");
    }
    dependent_info.dependents.add(dependent);
    
    // When depends_on is given, that variable records the dependent's name as its dependsOn, so
    // addDependency(node for x, "y") sets y.dependsOn to "x". A second such link for the same
    // variable is reported.
    if(depends_on !=null) {
      VariableInfo depends_info = (VariableInfo) variables.get(depends_on);
      if (depends_info == null) {
        QueryTreeBuilder.throwError("LIDOERR_VariableCheckerUndefinedVariable", depends_on);
      }
      if (depends_info.dependsOn != null) {
        QueryTreeBuilder.throwError("LIDOERR_VariableCheckerMultipleDependencies", depends_on, dependent.getText(), depends_info.dependsOn);
      }
      depends_info.dependsOn = depent_name;
    }
  }

  public void setConstraint(TypedAstNode vertex, TypedAstNode constraint) {
    String name = vertex.getText();
    VariableInfo info = (VariableInfo) variables.get(name);
    if (info == null) {
      QueryTreeBuilder.throwError("LIDOERR_VariableCheckerUndefinedVariable", name);
    }
    String constraint_name = (info.constraint == null) ? null : info.constraint.getText();
    // Repeating a constraint with the same text is accepted and the later node replaces the
    // earlier one; a different text is reported.
    if (constraint_name != null && !constraint_name.equals(constraint.getText()))
      QueryTreeBuilder.throwError("LIDOEXC_UnsupportedMultipleConstraints", name);
    info.constraint = constraint;
  }

  public void mergeFrom(VariableChecker other) {
  	// Only names in this checker are visited; names present only in other are ignored.
  	for (Iterator it = variables.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      String var_name = (String)entry.getKey();
      VariableInfo info = (VariableInfo)entry.getValue();
  	  VariableInfo other_info = (VariableInfo)other.variables.get(var_name);
      // A side with no constraint and no users takes the other side's info wholesale; its
      // dependents set then is the other checker's set object, not a copy.
      if ((info.constraint == null && info.dependents.size() == 0)) {
      	info.constraint = other_info.constraint;
		    info.dependents = other_info.dependents;
	      info.dependsOn = other_info.dependsOn;
	      info.state = other_info.state;
      } else if ((other_info.constraint != null || other_info.dependents.size() != 0)) {
        // When both sides have data: matching constraints keep this side's values, but if either
        // side lacks a constraint the constraint, dependsOn and visit mark are cleared. The users
        // of both sides are then united.
        if(info.constraint != null && other_info.constraint != null)
  	    {
    	    if(!other_info.constraint.getText().equals(info.constraint.getText()))
    	      QueryTreeBuilder.throwError("LIDOEXC_DifferentConstraints");
    	}
    	else
    	{
      	info.constraint = null;
      	info.dependsOn = null;
      	info.state = VariableInfo.UNVISITED;
        }
      	info.dependents.addAll(other_info.dependents);
      }
    }
  }
 
  /**
   * Verification that all the variables have a definition.
   */
  public void verifyAll() {
    for (Iterator it = variables.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry)it.next();
      String name = (String)entry.getKey();
      VariableInfo info = (VariableInfo)entry.getValue();
      verifyVariable(name, info);
    }
  }

  /**
   * Recursive method to control a variable defintion
   */
  protected void verifyVariable(String name, VariableInfo info) {
    // UNVISITED becomes VISITING and the check continues. Meeting a VISITING variable again means
    // the dependsOn chain loops, e.g. x names y and y names x. DONE variables were already
    // checked.
    switch (info.state) {
      case VariableInfo.UNVISITED :
        info.state = VariableInfo.VISITING;
        break;

      case VariableInfo.VISITING :
        QueryTreeBuilder.throwError("LIDOEXC_UnsupportedCyclicConstaint");

      case VariableInfo.DONE :
    	return;
    }

    // The named variable is verified before this one's own checks, so a chain is checked from its
    // far end back.
    if (info.dependsOn != null) {
      VariableInfo other = (VariableInfo) variables.get(info.dependsOn);
 	  verifyVariable(info.dependsOn, other);
    }

    if (info.constraint == null) {
      QueryTreeBuilder.throwError("LIDOEXC_UnconstraintVariable : ", name);
    }
    if (info.dependents.size() == 0) {
      QueryTreeBuilder.throwError("LIDOEXC_UnusedVariable : ", name);
    }

    // Marking DONE lets verifyAll skip this variable when it is reached again through another
    // chain.
    info.state = VariableInfo.DONE;
  }

  protected void propagateConstraint(VariableInfo info) {
    // Each using node without children gets its own dupTree copy of the constraint, so no two
    // nodes share one subtree; nodes that already have a child keep it.
    for (Iterator it = info.dependents.iterator(); it.hasNext();) {
      TypedAstNode vertex = (TypedAstNode) it.next();
      if (vertex.getFirstChild() == null) {
        vertex.setFirstChild(NodeFactory.getInstance().dupTree(info.constraint));
      }
    }
  }
}
