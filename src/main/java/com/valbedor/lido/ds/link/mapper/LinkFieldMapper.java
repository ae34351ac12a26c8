/*
 * Declares what link field mappers share: a reference to another persistent type, stored as key
 * columns and resolved through the related type's member mapping passed to initialize.
 */
package com.valbedor.lido.ds.link.mapper;

import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.internal.BasePersistenceManager;

public interface LinkFieldMapper extends FieldMapper {
    boolean isLink();

    boolean isForeignKey2();

    String getTypeName();

    MemberMapping getLinkType();

    /**
     * The shown implementations copy the key mapping that getMapping returns from linkType here,
     * when they build one.
     */
    void initialize(MemberMapping linkType, BasePersistenceManager stateManager);

    SimpleFieldMapper[] getColumns();

    void loadValues(KeyFieldManager mapping);

    void setRelatedObject(Object relatedObject);

    KeyFieldManager getMapping();
}
