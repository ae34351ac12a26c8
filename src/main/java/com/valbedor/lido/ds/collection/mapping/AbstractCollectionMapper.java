/*
 * Holds the state shared by mappers that keep a collection in a separate join table: the value
 * mapper and its column mappers, the element class taken from that mapper, the configured key and
 * value column names, and a change tracker that subclasses fill.
 */
package com.valbedor.lido.ds.collection.mapping;

import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.internal.wrappers.CollectionTracker;

public abstract class AbstractCollectionMapper extends ManyFieldMapper {

    protected CollectionTracker tracker;

    /**
     * Class of an element of a collection.
     */
    protected Class elementClass;

    protected SimpleFieldMapper valueField;

    /**
     * Columns of the value field.
     */
    protected SimpleFieldMapper[] valueFields;

    protected String keyColumn;

    protected String valueColumn;

    public SimpleFieldMapper getValueField() {
        return valueField;
    }

    /**
     * Also sets elementClass from the field's Java type, so a null field throws
     * NullPointerException; ArrayFieldMapper later uses elementClass to type the arrays it builds.
     */
    public void setValueField(SimpleFieldMapper field) {
        valueField = field;
        elementClass = valueField.getJavaType();
    }

    public Object getBuffer() {
        throw new UnsupportedOperationException("[CollectionManyFieldMapper::getBuffer] This method should not be used in this class "
                + getClass());
    }

    public void setColumnNames(String keyColumn, String valueColumn) {
        this.keyColumn = keyColumn;
        this.valueColumn = valueColumn;
    }
}
