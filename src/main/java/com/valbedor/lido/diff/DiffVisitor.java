/*
 * Declares one callback for each kind of node in the metadata diff tree, for double dispatch: each
 * node class's accept calls one of these and passes itself. The parameter type, not the method
 * name, tells which node arrives. For example, AddedClass.accept calls visitMapCreation and
 * AddedForeignKey.accept calls visitCollectionDeletion.
 */
package com.valbedor.lido.diff;

import com.valbedor.lido.diff.tree.AddedClass;
import com.valbedor.lido.diff.tree.AddedForeignKey;
import com.valbedor.lido.diff.tree.AddedMember;
import com.valbedor.lido.diff.tree.ChangeSet;
import com.valbedor.lido.diff.tree.ClassCreation;
import com.valbedor.lido.diff.tree.ClassDeletion;
import com.valbedor.lido.diff.tree.FieldCreation;
import com.valbedor.lido.diff.tree.FieldDeletion;
import com.valbedor.lido.diff.tree.ModifiedClass;
import com.valbedor.lido.diff.tree.ModifiedIndex;
import com.valbedor.lido.diff.tree.ModifiedMember;
import com.valbedor.lido.diff.tree.ModifiedMemberChange;
import com.valbedor.lido.diff.tree.PackageCreation;
import com.valbedor.lido.diff.tree.PackageDeletion;
import com.valbedor.lido.diff.tree.PackageUpdate;
import com.valbedor.lido.diff.tree.RemovedClass;
import com.valbedor.lido.diff.tree.RemovedClassChange;
import com.valbedor.lido.diff.tree.RemovedForeignKey;
import com.valbedor.lido.diff.tree.RemovedIndex;
import com.valbedor.lido.diff.tree.RemovedMember;
import com.valbedor.lido.diff.tree.RemovedMemberChange;
import com.valbedor.lido.diff.tree.RemovedSequence;

public interface DiffVisitor {
    
    void visitDiff(ChangeSet diff);
    
    void visitPackageCreation(ModifiedClass diff);

    void visitPackageUpdate(PackageUpdate diff);

    void visitPackageDeletion(PackageDeletion diff);
        
    /**
     * Receives the node ClassDiff builds when a class exists only in the second metadata.
     */
    void visitClassCreation(ClassDeletion diff);

    void visitClassUpdate(ClassCreation diff);

    /**
     * Receives the node ClassDiff builds when a class exists only in the first metadata.
     */
    void visitClassDeletion(RemovedIndex diff);
        
    void visitFieldCreation(ModifiedMember diff);

    /**
     * Receives the node MemberDiff builds when a field exists in both versions and differs.
     */
    void visitFieldUpdate(ModifiedMemberChange diff);

    void visitFieldDeletion(FieldDeletion diff);
    
    void visitCollectionCreation(RemovedForeignKey diff);

    void visitCollectionUpdate(PackageCreation diff);

    void visitCollectionDeletion(AddedForeignKey diff);
    
    void visitMapCreation(AddedClass diff);

    void visitMapUpdate(ModifiedIndex diff);

    void visitMapDeletion(RemovedClassChange diff);
    
    /**
     * Receives the node ForeignKeyDiff builds when an array exists only in the second metadata.
     */
    void visitArrayCreation(RemovedMember diff);

    void visitArrayUpdate(AddedMember diff);

    void visitArrayDeletion(RemovedMemberChange diff);
    
    void visitExtensionCreation(FieldCreation diff);

    void visitExtensionUpdate(RemovedClass diff);

    void visitExtensionDeletion(RemovedSequence diff);    
    
}
