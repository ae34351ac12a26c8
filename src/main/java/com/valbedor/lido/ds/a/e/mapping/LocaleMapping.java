/*
 * Stores a java.util.Locale field in a string column as language, country and variant joined by
 * colons. setObject encodes the locale into stringValue. readValue decodes the string returned by
 * the ValueHandler through parseLocale, and binding hands the mapper to the same handler. The
 * column definition comes from typeInfo and maxLength, and an optional sql-mapping extension of
 * the form string,size sets the size on a newly built mapper. The Java type is fixed to String.
 */
package com.valbedor.lido.ds.a.e.mapping;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.dialect.ValueHandler;
import com.valbedor.lido.ds.jdbc.mapping2.ExtensionParser;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.jdo.JDOFatalUserException;
import javax.jdo.JDOUserException;
import javax.jdo.spi.PersistenceCapable;

public class LocaleMapping extends StringField2 {

	/**
	 * Decoded value. getObject and getBuffer return it as is, without looking at nullValue.
	 */
	private Locale locale;

    //temp object
    private StringBuffer localeBuffer = new StringBuffer();
	
	/**
	 * Lazily filled cache of String.class shared by every instance and set by the first
	 * constructor call.
	 */
	static Class stringClass;

	public LocaleMapping() {
		super();
		javaType = (stringClass != null) ? stringClass
				: (stringClass = loadClass("java.lang.String"));
	}
	
	public Object getBuffer() {
		return locale;
	}
	
	public Class getJavaType() {
		return javaType;
	}

	public Object getObject(BasePersistenceManager pm,
			ManagedStateManager sm, PersistenceCapable pc, int fieldNumber,
			Object currentValue) {
		
		return locale;
	}
	
	public void setObject(Object newValue,
			BasePersistenceManager pm) {
		
		// A null locale clears stringValue but leaves nullValue unchanged.
		locale = (Locale) newValue;
        if (locale ==null)
            stringValue = null;
        else {
            // Example: new Locale("en","US") encodes as "en:US:". getVariant returns an empty
            // string rather than null, so the variant separator is always written.
            localeBuffer.append(locale.getLanguage()).append(":").append(locale.getCountry());
            String variant = locale.getVariant();
            if (variant != null)
                localeBuffer.append(":").append(variant);
            // The buffer is an instance field reused across calls, so it is emptied right after
            // this to let the next encoding start from nothing.
            stringValue = localeBuffer.toString();
            //reset
            localeBuffer.delete(0,localeBuffer.length());
        }
	}	
	
	/**
	 * A null string from the handler gives a null locale. A string with fewer than two
	 * colon-separated fields makes parseLocale throw JDOUserException.
	 */
	public void readValue(SqlWriter session, ResultValueReader rsReader,
			KeyFieldManager keyFieldManager, 
			BasePersistenceManager pm) {

		//read jdbc value
		stringValue = ((ValueHandler) typeInfo).readValue(this,rsReader,columnName);

        //convert
        if (stringValue != null)
            locale = parseLocale(stringValue);
        else
            locale = null;
	}	

	public int bindParameter(PreparedRequest preparedStatement,
			int index, KeyFieldManager keyFieldManager) {

		return ((ValueHandler) typeInfo).writeValue(this,preparedStatement,index,keyFieldManager);
	}	
	
	@Override
	public void appendSqlType(StringBuffer buf) {

        // The column definition is taken from typeInfo for the length held in maxLength.
        buf.append(typeInfo.getColumnDefinition(maxLength));
    }


	public FieldMapper initFromMetadata(String fieldName, FieldMetadata fieldMetaData,
			AbstractDictionary handler, Logger logger,
			DuplicateStrategy duplicateStrategy, Renamer renamer) {

        SimpleFieldMapper field = new LocaleMapping();
        // The extension may be null, and then appendExtensionSql leaves the size alone.
        String extension = ExtensionParser.sqlMappingName(fieldMetaData, true);
        // The extension size is applied to the new mapper before that mapper's own
        // initFromMetadata runs.
        appendExtensionSql(extension,field);
		field.initFromMetadata(fieldName,fieldMetaData,handler,logger,renamer);
		
		return field;
	}

    /**
     * Empty fields are kept in place, so a trailing colon gives an empty variant. For example,
     * "fr:FR:" becomes new Locale("fr","FR"), "fr::" becomes new Locale("fr"), while "fr:FR:X"
     * keeps X as the variant. Fewer than two fields are rejected.
     */
    private Locale parseLocale(String localeString) {

        String language;
        String country;
        String variant;
        Locale locale = null;

        // The -1 limit keeps trailing empty strings, so "en:US:" splits into "en", "US" and an
        // empty variant, matching what setObject writes.
        String[] parts = localeString.split(":", -1);
        language=null;
        country=null;
        variant=null;

        if (parts.length < 2)
            throw new JDOUserException("Locale data is not valid for field "+columnName+" : "+localeString);
        language = parts[0];
        country = parts[1];
        // Parts after the third are ignored, so "a:b:c:d" gives new Locale("a","b","c").
        if (parts.length > 2) {
            variant = parts[2];
            locale = new Locale(language,country,variant);
        }
        else
            locale = new Locale(language,country);

        return locale;
    }
     

	public void setJavaType(Class javaType) {
		//do nothing
	}
	
    private void appendExtensionSql(String sqlExt, SimpleFieldMapper field) {

        if (sqlExt == null)
            return;

        // Tokens are not trimmed. "string,40" sets size 40, and "string, 40" fails to parse and
        // sets -1.
        StringTokenizer tk = new StringTokenizer(sqlExt,",");
        // An empty extension makes nextToken throw NoSuchElementException.
        String javaType = tk.nextToken();
        // The match ignores case, so "STRING,40" is accepted. Any other first token, such as
        // "int,4", throws JDOFatalUserException.
        if ("string".equalsIgnoreCase(javaType)) {
            // "string" with no size token throws NoSuchElementException here.
            String size = tk.nextToken();
            int val = -1;
            try {
                val = Integer.parseInt(size);
            }
            catch (NumberFormatException e) {
                //ignore
            }
            field.setSize(val);
        }
        else
            throw new JDOFatalUserException("Extension vendor sql-mapping not valid : "+sqlExt);
    }

	public SimpleFieldMapper copyMapper() {
		SimpleFieldMapper field = new LocaleMapping();
		field.copyFrom(this);
		return field;
	}
	
    static Class loadClass(String name) {
        try {
            return (Class.forName(name));
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
