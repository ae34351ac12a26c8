/*
 * Extends MemberMapping with references kept by field name: setReference stores a LinkFieldMapper,
 * while getReference returns the reversed form.
 */
package com.valbedor.lido.ds.mapping;

import com.valbedor.lido.ds.link.mapper.LinkFieldMapper;
import com.valbedor.lido.ds.link.mapper.ReversedLinkFieldMapper;

public interface ReferenceMemberMapping extends MemberMapping{
    ReversedLinkFieldMapper getReference(String aField);
    void setReference(String aField,LinkFieldMapper theField);
}
