/*
 * Configures a dialect for Microsoft Access. It turns off the for-update default, registers its
 * product name, reports no identity support, builds character column definitions and maps SQL type
 * keys to Access DDL names. Date, time and timestamp values are rendered as JDBC escape literals.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.internal.product.SchemaExecutor;
import com.valbedor.lido.internal.product.SequenceSettings;

public class AccessDialect extends AbstractDictionary {
    protected void initDefaults() {
        super.initDefaults();
        // Replaces the inherited default, so it has to come after super.initDefaults() has run.
        forUpdate=false;
    }

    public void initFunctions() {
        SchemaExecutor.registerProduct(getProductName());
    }


    public String getProductName() {
        return SequenceSettings.MS_ACCESS + "1";
    }
	
    public boolean supportsIdentity() {
        return false;
    }
    

    /**
     * A length up to 255 yields the varchar type name followed by the length between
     * getOpenParen() and getCloseParen(); for example, 40 gives the name, an open paren, 40 and a
     * close paren. A length of 256 or more yields only the long-varchar type name, with no length.
     */
    public String getColumnDefinition (int length) {
        StringBuffer colDef = new StringBuffer();
        if (length < 256) {
			colDef.append(typeMap.getTypeName(TypeMap.TYPE_VARCHAR));
			colDef.append(getOpenParen());
            colDef.append(length);
			colDef.append(getCloseParen()); 
        } else {
            colDef.append(typeMap.getTypeName(TypeMap.TYPE_LONGVARCHAR));
        }
        return colDef.toString();
    }
    
    protected void initTypes() {
        // The quoted prefix and suffix wrap the pattern so the output reads {d '...'} with the
        // date in single quotes; timestamp and time follow the same shape with ts and t.
        dateType = new DateLiteralFormat("'{d' ''","yyyy-MM-dd","'''}'");
        timestampType = new DateLiteralFormat("'{ts' ''","yyyy-MM-dd HH:mm:ss","'''}'");
        timeType = new DateLiteralFormat("'{t' ''","HH:mm:ss","'''}'");
    }

    
    protected void initSpecifics() {
        typeMap.setCharName("CHAR(1)");
        typeMap.setTinyIntName("BIT");
        typeMap.setBinaryName("BYTE");
        typeMap.setSmallIntName("SMALLINT");
        typeMap.setIntegerName("INTEGER");
        typeMap.setNumericName("INTEGER");
        typeMap.setFloatName("REAL");
        typeMap.setDoubleName("DOUBLE");
        typeMap.setDateName("DATETIME");
        typeMap.setTimestampName("DATETIME");
        typeMap.setTimeName("DATETIME");
        typeMap.setVarBinaryName("LONGCHAR");
        typeMap.setBlobName("LONGBINARY");
        typeMap.setDecimalName("INTEGER");        
        // A single sized entry whose bound is the largest long, so every length lookup resolves to
        // this VARCHAR entry.
        typeMap.addSizedType(Long.MAX_VALUE,"VARCHAR",TypeMap.TYPE_VARCHAR.intValue(),true);
    }
}
