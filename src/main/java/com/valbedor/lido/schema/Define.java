package com.valbedor.lido.schema;

import com.valbedor.lido.diff.MetadataComparer;

/**
 * The start named by the usage text of MetadataComparer.runDefine.
 */
public class Define {
    public static void main(String[] args) {
        MetadataComparer.runDefine(args);
    }
}
