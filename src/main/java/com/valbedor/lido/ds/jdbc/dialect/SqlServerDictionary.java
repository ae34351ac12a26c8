/*
 * Maps sized character types onto national types in typeMap: NCHAR for fixed ones, NVARCHAR up to
 * the 8000 bound, and NTEXT beyond it.
 */
package com.valbedor.lido.ds.jdbc.dialect;

class SqlServerDictionary extends SqlServerDialect2 {

    public SqlServerDictionary() {}

    protected void initSizedTypes() {
        typeMap.setCharName("NCHAR");
        typeMap.setVarBinaryName("NTEXT");
        typeMap.addSizedType(8000L , "NVARCHAR", TypeMap.TYPE_VARCHAR.intValue(), true);
        typeMap.addSizedType(Long.MAX_VALUE , "NTEXT", TypeMap.TYPE_VARBINARY.intValue(), false);
    }
}
