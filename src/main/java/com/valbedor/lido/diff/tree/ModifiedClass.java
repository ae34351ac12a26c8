/*
 * Class-level node carrying package metadata, member changes and children; accept routes it to
 * visitPackageCreation, the only callback that takes this type.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.PackageMetadata;

import java.util.List;

public class ModifiedClass extends ClassChangeBase {

    public ModifiedClass(PackageMetadata packageMetadata, List members, List changes) {
        super(packageMetadata, members, changes);
    }

	public void accept(DiffVisitor visitor) {
		visitor.visitPackageCreation(this);
	}

}
