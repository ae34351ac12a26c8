/*
 * Renders a diff tree as nested XML by acting as the visitor for the diff node types. Each visit
 * method opens an element named for the change, writes the node's properties as attributes, sends
 * accept to the node's child changes so they land inside it, then closes the element. The
 * constructor starts the walk, so all output is in the shared XmlWriter before print is called.
 * Packages hold extension and class changes, classes hold extension and member changes, members
 * add optional collection, map and array changes, and extension changes are leaves.
 */
package com.valbedor.lido.diff.output;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.diff.tree.AddedClass;
import com.valbedor.lido.diff.tree.AddedForeignKey;
import com.valbedor.lido.diff.tree.AddedMember;
import com.valbedor.lido.diff.tree.ChangeBase;
import com.valbedor.lido.diff.tree.ChangeSet;
import com.valbedor.lido.diff.tree.ClassChange2;
import com.valbedor.lido.diff.tree.ClassChangeBase;
import com.valbedor.lido.diff.tree.ClassCreation;
import com.valbedor.lido.diff.tree.ClassDeletion;
import com.valbedor.lido.diff.tree.FieldChange;
import com.valbedor.lido.diff.tree.FieldCreation;
import com.valbedor.lido.diff.tree.FieldDeletion;
import com.valbedor.lido.diff.tree.MemberChange;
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
import com.valbedor.lido.metadata.PersistenceUtil;
import com.valbedor.lido.metadata.loader.XmlWriter;

import java.util.Iterator;

public class DiffPrinter implements DiffVisitor
{
    /**
     * Collects the output of the whole walk, and subclasses write to it too; it is created before
     * the constructor body runs, so it is ready when the walk starts.
     */
    protected XmlWriter printer = new XmlWriter();

    /**
     * Because the walk runs here, a subclass's overrides already apply, but any field a subclass
     * declares is not yet initialised while it runs.
     */
    public DiffPrinter(ChangeSet changeSet)
    {
        changeSet.accept(this);
    }

    /**
     * Builds nothing itself: it sends the writer's text, as filled during construction, to
     * standard output.
     */
    public void print()
    {
        System.out.println(printer.toString());
    }

    /**
     * Root of the output: everything in the change set goes inside one jdodiff element, extension
     * changes first and package-level changes second, each in its list's iteration order.
     */
    public void visitDiff(ChangeSet changeSet)
    {
        printer.startElement("jdodiff");

        // Every entry of getChildren must be a FieldChange and every entry of getChanges a
        // ClassChangeBase; anything else fails the cast with a ClassCastException.
        for (Iterator fieldChanges = changeSet.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        for (Iterator classChanges = changeSet.getChanges().iterator(); classChanges.hasNext(); )
        {
            ClassChangeBase classChange = (ClassChangeBase)classChanges.next();

            classChange.accept(this);
        }

        // Closing only after both loops keeps the children inside jdodiff; closing earlier would
        // leave them outside it.
        printer.endElement();
    }

    /**
     * ModifiedClass nodes, which ClassDiff2 builds when a package exists only on the new side, are
     * written as packagecreation, with the name taken from getClassName.
     */
    public void visitPackageCreation(ModifiedClass packageCreation)
    {
        printer.startElement("packagecreation");

        printer.addAttribute("name", packageCreation.getClassName());

        // The package's extension changes are written before its class changes, so they come first
        // inside the element.
        for (Iterator fieldChanges = packageCreation.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        for (Iterator classChanges = packageCreation.getMembers().iterator(); classChanges.hasNext(); )
        {
            // Members are cast to ClassChange2; each one picks its own visit method through
            // accept.
            ClassChange2 classChange = (ClassChange2)classChanges.next();

            classChange.accept(this);
        }

        printer.endElement();
    }

    /**
     * Same layout as packagecreation under another element name; ClassDiff2 builds these when a
     * package exists on both sides and its name, classes or extensions differ.
     */
    public void visitPackageUpdate(PackageUpdate packageUpdate)
    {
        printer.startElement("packageupdate");

        printer.addAttribute("name", packageUpdate.getClassName());

        for (Iterator fieldChanges = packageUpdate.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        for (Iterator classChanges = packageUpdate.getMembers().iterator(); classChanges.hasNext(); )
        {
            ClassChange2 classChange = (ClassChange2)classChanges.next();

            classChange.accept(this);
        }

        printer.endElement();
    }

    /**
     * Full form of a package deletion, still listing nested extension and class changes;
     * DiffDeletionPrinter replaces it with a name-only element.
     */
    public void visitPackageDeletion(PackageDeletion packageDeletion)
    {
        printer.startElement("packagedeletion");

        printer.addAttribute("name", packageDeletion.getClassName());

        for (Iterator fieldChanges = packageDeletion.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        for (Iterator classChanges = packageDeletion.getMembers().iterator(); classChanges.hasNext(); )
        {
            ClassChange2 classChange = (ClassChange2)classChanges.next();

            classChange.accept(this);
        }

        printer.endElement();
    }

    /**
     * ClassDeletion nodes call this method from their accept and are written as classcreation. The
     * int identity type and the boolean requireExtent become text by string concatenation, so 1
     * becomes "1" and true becomes "true".
     */
    public void visitClassCreation(ClassDeletion classDeletion)
    {
        printer.startElement("classcreation");

        printer.addAttribute("name", classDeletion.getName());
        printer.addAttribute("identityType", "" + classDeletion.getIdentityType());
        printer.addAttribute("objectIdClass", classDeletion.getObjectIdClass());
        printer.addAttribute("superclassname", classDeletion.getSuperclassName());
        printer.addAttribute("requireExtent", "" + classDeletion.isRequireExtent());

        for (Iterator fieldChanges = classDeletion.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        // Member changes follow the extension changes and are cast to MemberChange; each chooses
        // its visit method through its own accept.
        for (Iterator memberChanges = classDeletion.getChanges().iterator(); memberChanges.hasNext(); )
        {
            MemberChange memberChange = (MemberChange)memberChanges.next();

            memberChange.accept(this);
        }

        printer.endElement();
    }

    /**
     * ClassCreation nodes call this method and are written as classupdate, with the same
     * attributes and child order as classcreation.
     */
    public void visitClassUpdate(ClassCreation classCreation)
    {
        printer.startElement("classupdate");

        printer.addAttribute("name", classCreation.getName());
        printer.addAttribute("identityType", "" + classCreation.getIdentityType());
        printer.addAttribute("objectIdClass", classCreation.getObjectIdClass());
        printer.addAttribute("superclassname", classCreation.getSuperclassName());
        printer.addAttribute("requireExtent", "" + classCreation.isRequireExtent());

        for (Iterator fieldChanges = classCreation.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        for (Iterator memberChanges = classCreation.getChanges().iterator(); memberChanges.hasNext(); )
        {
            MemberChange memberChange = (MemberChange)memberChanges.next();

            memberChange.accept(this);
        }

        printer.endElement();
    }

    /**
     * RemovedIndex nodes are written as classdeletion with the full class attributes and all
     * nested changes; DiffDeletionPrinter replaces this with a name-only element.
     */
    public void visitClassDeletion(RemovedIndex removedIndex)
    {
        printer.startElement("classdeletion");

        printer.addAttribute("name", removedIndex.getName());
        printer.addAttribute("identityType", "" + removedIndex.getIdentityType());
        printer.addAttribute("objectIdClass", removedIndex.getObjectIdClass());
        printer.addAttribute("superclassname", removedIndex.getSuperclassName());
        printer.addAttribute("requireExtent", "" + removedIndex.isRequireExtent());

        for (Iterator fieldChanges = removedIndex.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        for (Iterator memberChanges = removedIndex.getChanges().iterator(); memberChanges.hasNext(); )
        {
            MemberChange memberChange = (MemberChange)memberChanges.next();

            memberChange.accept(this);
        }

        printer.endElement();
    }

    /**
     * Member-level element: nine attributes describe the member, then come its extension changes,
     * then up to three optional nested changes.
     */
    public void visitFieldCreation(ModifiedMember modifiedMember)
    {
        printer.startElement("fieldcreation");

        printer.addAttribute("name", modifiedMember.getName());
        printer.addAttribute("nullValue", modifiedMember.getJavaType());
        printer.addAttribute("index", "" + modifiedMember.getPosition());
        // The persistenceModifier text is whatever PersistenceUtil.codeToMode returns for the
        // getLength value.
        printer.addAttribute("persistenceModifier", PersistenceUtil.codeToMode(modifiedMember.getLength()));
        printer.addAttribute("typename", modifiedMember.getColumn());
        printer.addAttribute("embedded", "" + modifiedMember.isUnique());
        printer.addAttribute("defaultFetchGroup", "" + modifiedMember.isPrimaryKey());
        printer.addAttribute("managed", "" + modifiedMember.isIndexed());
        printer.addAttribute("primaryKey", "" + modifiedMember.isNullable());

        for (Iterator fieldChanges = modifiedMember.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        // The collection, map and array changes are each optional: a null one is skipped, and any
        // that exist are visited in that fixed order after the extension changes, so they nest
        // inside this element.
        ChangeBase changeBase = modifiedMember.getCollectionChange();

        if (changeBase != null)
        {
            changeBase.accept(this);
        }

        changeBase = modifiedMember.getMapChange();

        if (changeBase != null)
        {
            changeBase.accept(this);
        }

        changeBase = modifiedMember.getArrayChange();

        if (changeBase != null)
        {
            changeBase.accept(this);
        }

        printer.endElement();
    }


    /**
     * Same attributes and child order as fieldcreation, under the element name fieldupdate.
     */
    public void visitFieldUpdate(ModifiedMemberChange modifiedMemberChange)
    {
        printer.startElement("fieldupdate");

        printer.addAttribute("name", modifiedMemberChange.getName());
        printer.addAttribute("nullValue", modifiedMemberChange.getJavaType());
        printer.addAttribute("index", "" + modifiedMemberChange.getPosition());
        printer.addAttribute("persistenceModifier", PersistenceUtil.codeToMode(modifiedMemberChange.getLength()));
        printer.addAttribute("typename", modifiedMemberChange.getColumn());
        printer.addAttribute("embedded", "" + modifiedMemberChange.isUnique());
        printer.addAttribute("defaultFetchGroup", "" + modifiedMemberChange.isPrimaryKey());
        printer.addAttribute("managed", "" + modifiedMemberChange.isIndexed());
        printer.addAttribute("primaryKey", "" + modifiedMemberChange.isNullable());

        for (Iterator fieldChanges = modifiedMemberChange.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        ChangeBase changeBase = modifiedMemberChange.getCollectionChange();

        if (changeBase != null)
        {
            changeBase.accept(this);
        }

        changeBase = modifiedMemberChange.getMapChange();

        if (changeBase != null)
        {
            changeBase.accept(this);
        }

        changeBase = modifiedMemberChange.getArrayChange();

        if (changeBase != null)
        {
            changeBase.accept(this);
        }

        printer.endElement();
    }

    /**
     * Full form of a field deletion with its nested changes; DiffDeletionPrinter overrides it to
     * write only the name.
     */
    public void visitFieldDeletion(FieldDeletion fieldDeletion)
    {
        printer.startElement("fielddeletion");

        printer.addAttribute("name", fieldDeletion.getName());
        printer.addAttribute("nullValue", fieldDeletion.getJavaType());
        printer.addAttribute("index", "" + fieldDeletion.getPosition());
        printer.addAttribute("persistenceModifier", PersistenceUtil.codeToMode(fieldDeletion.getLength()));
        printer.addAttribute("typename", fieldDeletion.getColumn());
        printer.addAttribute("embedded", "" + fieldDeletion.isUnique());
        printer.addAttribute("defaultFetchGroup", "" + fieldDeletion.isPrimaryKey());
        printer.addAttribute("managed", "" + fieldDeletion.isIndexed());
        printer.addAttribute("primaryKey", "" + fieldDeletion.isNullable());

        for (Iterator fieldChanges = fieldDeletion.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        ChangeBase changeBase = fieldDeletion.getCollectionChange();

        if (changeBase != null)
        {
            changeBase.accept(this);
        }

        changeBase = fieldDeletion.getMapChange();

        if (changeBase != null)
        {
            changeBase.accept(this);
        }

        changeBase = fieldDeletion.getArrayChange();

        if (changeBase != null)
        {
            changeBase.accept(this);
        }

        printer.endElement();
    }

    /**
     * Collection-level elements carry the element type name, read from getTable, and the
     * embedded-element flag, then the node's extension changes. RemovedForeignKey nodes arrive
     * here, and ExtensionDiff builds them when a collection exists only on the new side.
     */
    public void visitCollectionCreation(RemovedForeignKey removedForeignKey)
    {
        printer.startElement("collectioncreation");

        printer.addAttribute("elementTypeName", removedForeignKey.getTable());
        printer.addAttribute("embeddedElement", "" + removedForeignKey.isEmbeddedElement());

        for (Iterator fieldChanges = removedForeignKey.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        printer.endElement();
    }

    /**
     * PackageCreation nodes, which ExtensionDiff builds when a collection's type name, enabled
     * flag or extensions differ, are written as collectionupdate.
     */
    public void visitCollectionUpdate(PackageCreation packageCreation)
    {
        printer.startElement("collectionupdate");

        printer.addAttribute("elementTypeName", packageCreation.getTable());
        printer.addAttribute("embeddedElement", "" + packageCreation.isEmbeddedElement());

        for (Iterator fieldChanges = packageCreation.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        printer.endElement();
    }

    /**
     * AddedForeignKey nodes, which ExtensionDiff builds when a collection exists only on the old
     * side, are written as collectiondeletion.
     */
    public void visitCollectionDeletion(AddedForeignKey addedForeignKey)
    {
        printer.startElement("collectiondeletion");

        printer.addAttribute("elementTypeName", addedForeignKey.getTable());
        printer.addAttribute("embeddedElement", "" + addedForeignKey.isEmbeddedElement());

        for (Iterator fieldChanges = addedForeignKey.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        printer.endElement();
    }

    /**
     * Map-level elements write the key and value type names and the embedded flags, then the
     * node's extension changes.
     */
    public void visitMapCreation(AddedClass addedClass)
    {
        printer.startElement("mapcreation");

        printer.addAttribute("keyTypeName", addedClass.getKeyTypeName());
        printer.addAttribute("valueTypeName", addedClass.getValueTypeName());
        printer.addAttribute("embeddedElement", "" + addedClass.isEmbeddedElement());
        printer.addAttribute("embeddedValue", "" + addedClass.isEmbeddedValue());
        printer.addAttribute("embeddedElement", "" + addedClass.isEmbeddedElement());

        for (Iterator fieldChanges = addedClass.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        printer.endElement();
    }

    /**
     * Same layout as mapcreation, written as mapupdate for ModifiedIndex nodes.
     */
    public void visitMapUpdate(ModifiedIndex modifiedIndex)
    {
        printer.startElement("mapupdate");

        printer.addAttribute("keyTypeName", modifiedIndex.getKeyTypeName());
        printer.addAttribute("valueTypeName", modifiedIndex.getValueTypeName());
        printer.addAttribute("embeddedElement", "" + modifiedIndex.isEmbeddedElement());
        printer.addAttribute("embeddedValue", "" + modifiedIndex.isEmbeddedValue());
        printer.addAttribute("embeddedElement", "" + modifiedIndex.isEmbeddedElement());

        for (Iterator fieldChanges = modifiedIndex.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        printer.endElement();
    }

    /**
     * Same layout again, written as mapdeletion for RemovedClassChange nodes.
     */
    public void visitMapDeletion(RemovedClassChange removedClassChange)
    {
        printer.startElement("mapdeletion");

        printer.addAttribute("keyTypeName", removedClassChange.getKeyTypeName());
        printer.addAttribute("valueTypeName", removedClassChange.getValueTypeName());
        printer.addAttribute("embeddedElement", "" + removedClassChange.isEmbeddedElement());
        printer.addAttribute("embeddedValue", "" + removedClassChange.isEmbeddedValue());
        printer.addAttribute("embeddedElement", "" + removedClassChange.isEmbeddedElement());

        for (Iterator fieldChanges = removedClassChange.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        printer.endElement();
    }

    /**
     * Array-level elements write the element type name, taken from getName, and the
     * embedded-element flag, then the extension changes.
     */
    public void visitArrayCreation(RemovedMember removedMember)
    {
        printer.startElement("arraycreation");

        printer.addAttribute("elementTypeName", removedMember.getName());
        printer.addAttribute("embeddedElement", "" + removedMember.isEmbeddedElement());

        for (Iterator fieldChanges = removedMember.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        printer.endElement();
    }

    /**
     * Same layout as arraycreation, written as arrayupdate for AddedMember nodes.
     */
    public void visitArrayUpdate(AddedMember addedMember)
    {
        printer.startElement("arrayupdate");

        printer.addAttribute("elementTypeName", addedMember.getName());
        printer.addAttribute("embeddedElement", "" + addedMember.isEmbeddedElement());

        for (Iterator fieldChanges = addedMember.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        printer.endElement();
    }

    /**
     * Same layout again, written as arraydeletion for RemovedMemberChange nodes.
     */
    public void visitArrayDeletion(RemovedMemberChange removedMemberChange)
    {
        printer.startElement("arraydeletion");

        printer.addAttribute("elementTypeName", removedMemberChange.getName());
        printer.addAttribute("embeddedElement", "" + removedMemberChange.isEmbeddedElement());

        for (Iterator fieldChanges = removedMemberChange.getChildren().iterator(); fieldChanges.hasNext(); )
        {
            FieldChange fieldChange = (FieldChange)fieldChanges.next();

            fieldChange.accept(this);
        }

        printer.endElement();
    }

    /**
     * Extension elements are leaves: the key is the wrapped extension's qualified key, the value
     * and inherited flag come through FieldChange as well, and nothing is nested.
     */
    public void visitExtensionCreation(FieldCreation fieldCreation)
    {
        printer.startElement("extensioncreation");

        printer.addAttribute("key", fieldCreation.getOldValue());
        printer.addAttribute("value", fieldCreation.getNewValue());
        printer.addAttribute("inherited", "" + fieldCreation.isInherited());

        printer.endElement();
    }

    /**
     * RemovedClass nodes, which FieldDiff builds when an extension's key, value or inherited flag
     * changed, are written as extensionupdate with the new side's data.
     */
    public void visitExtensionUpdate(RemovedClass removedClass)
    {
        printer.startElement("extensionupdate");

        printer.addAttribute("key", removedClass.getOldValue());
        printer.addAttribute("value", removedClass.getNewValue());
        printer.addAttribute("inherited", "" + removedClass.isInherited());

        printer.endElement();
    }

    /**
     * RemovedSequence wraps the old extension, so the key, value and flag written here are the
     * ones before the deletion.
     */
    public void visitExtensionDeletion(RemovedSequence removedSequence)
    {
        printer.startElement("extensiondeletion");

        printer.addAttribute("key", removedSequence.getOldValue());
        printer.addAttribute("value", removedSequence.getNewValue());
        printer.addAttribute("inherited", "" + removedSequence.isInherited());

        printer.endElement();
    }
}
