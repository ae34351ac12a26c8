/*
 * Base for class-level nodes that carry package metadata, a list of member changes and a child
 * list; getClassName returns the name from the package metadata.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.metadata.PackageMetadata;

import java.util.List;

public abstract class ClassChangeBase extends ChangeBase {

	private List members;
	
	private PackageMetadata packageMetadata;
	
	public ClassChangeBase(PackageMetadata packageMetadata, List members, List children) {
		super(children);
		
		this.packageMetadata = packageMetadata;
		this.members = members;
	}

	public String getClassName() {
		return packageMetadata.getName();
	}

	public List getMembers() {
		return members;
	}

}
