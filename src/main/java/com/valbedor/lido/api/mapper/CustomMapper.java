package com.valbedor.lido.api.mapper;

/**
 * A user converter for one field, named by the extension "valbedor.custom-mapper" and built with
 * its no-argument constructor. The field is stored as getStorageType(), with the mapper of that
 * type.
 */
public interface CustomMapper {
    public Class getStorageType();

    public Object toStorage(Object value);

    public Object fromStorage(Object value);
}
