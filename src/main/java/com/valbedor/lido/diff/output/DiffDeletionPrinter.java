/*
 * Prints the same XML diff as DiffPrinter but reduces each deletion element to a bare marker.
 * Package, class and field deletions keep only their name, extension deletions keep only their
 * key, and collection, map and array deletions carry no attributes at all. None of these overrides
 * visits children, so nothing nested under a deleted node is written. Creation and update elements
 * still come from the inherited methods.
 */
package com.valbedor.lido.diff.output;

import com.valbedor.lido.diff.tree.AddedForeignKey;
import com.valbedor.lido.diff.tree.ChangeSet;
import com.valbedor.lido.diff.tree.FieldDeletion;
import com.valbedor.lido.diff.tree.PackageDeletion;
import com.valbedor.lido.diff.tree.RemovedClassChange;
import com.valbedor.lido.diff.tree.RemovedIndex;
import com.valbedor.lido.diff.tree.RemovedMemberChange;
import com.valbedor.lido.diff.tree.RemovedSequence;

public class DiffDeletionPrinter extends DiffPrinter
{
    public DiffDeletionPrinter(ChangeSet changeSet)
    {
        // The superclass constructor walks the change set at once, and Java dispatches to these
        // overrides even from there, so the reduced forms are what reach the writer.
        super(changeSet);
    }

    public void visitPackageDeletion(PackageDeletion packageDeletion)
    {
        printer.startElement("packagedeletion");

        printer.addAttribute("name", packageDeletion.getClassName());

        printer.endElement();
    }

    public void visitClassDeletion(RemovedIndex removedIndex)
    {
        printer.startElement("classdeletion");

        printer.addAttribute("name", removedIndex.getName());

        printer.endElement();
    }

    public void visitFieldDeletion(FieldDeletion fieldDeletion)
    {
        printer.startElement("fielddeletion");

        printer.addAttribute("name", fieldDeletion.getName());

        printer.endElement();
    }

    public void visitCollectionDeletion(AddedForeignKey addedForeignKey)
    {
        printer.startElement("collectiondeletion");

        printer.endElement();
    }

    public void visitMapDeletion(RemovedClassChange removedClassChange)
    {
        printer.startElement("mapdeletion");

        printer.endElement();
    }

    public void visitArrayDeletion(RemovedMemberChange removedMemberChange)
    {
        printer.startElement("arraydeletion");

        printer.endElement();
    }

    public void visitExtensionDeletion(RemovedSequence removedSequence)
    {
        printer.startElement("extensiondeletion");

        printer.addAttribute("key", removedSequence.getOldValue());

        printer.endElement();
    }
}
