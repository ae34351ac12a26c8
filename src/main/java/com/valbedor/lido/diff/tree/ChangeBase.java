/*
 * Base of the diff tree nodes: it keeps the child-change list it is given, and each subclass picks
 * its own visitor callback.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.diff.Visitable;

import java.util.List;

public abstract class ChangeBase implements Visitable {

	private List children;
	
	public ChangeBase(List children) {
		this.children = children;
	}
	
	public List getChildren() {
		return children;
	}

	public abstract void accept(DiffVisitor visitor);
}
