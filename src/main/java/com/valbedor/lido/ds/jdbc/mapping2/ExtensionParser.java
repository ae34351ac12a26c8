/*
 * Reads named metadata extensions and turns them into values the JDBC mapping needs: the datastore
 * identity type and column size, SQL names, the concrete collection class, single-table relation
 * mode, a custom mapper instance and column renames. Most string getters pass through trimOrNull,
 * so surrounding whitespace is dropped and an absent extension stays null. Invalid values end in
 * JDOFatalUserException instead of a default. Class objects for core types are loaded lazily into
 * static caches via loadClass.
 */
package com.valbedor.lido.ds.jdbc.mapping2;

import com.valbedor.lido.api.mapper.CustomMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.internal.ConfigContext;
import com.valbedor.lido.metadata.ExtensibleMetadata;
import com.valbedor.lido.metadata.PackageMetadata2;
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.HashMap;
import java.util.StringTokenizer;

import javax.jdo.JDOFatalUserException;

public class ExtensionParser {

	static Class numberType;
	static Class longType;
	static Class shortType;
	static Class integerType;
	
	static Class listType;
	static Class arrayListType;
	
	static Class setType;
	static Class collectionType;
	static Class hashSetType;
	
	static Class mapType;
	static Class hashMapType;
	
	/**
	 * Defaults to Long when the extension is absent. The keywords long, short, int and integer
	 * match case-insensitively; anything else is loaded as a class name in its original case and
	 * must be a Number subtype, so java.math.BigDecimal passes while java.lang.String is a fatal
	 * user error. The value is not trimmed, so "long " misses the keywords and fails as a class
	 * name.
	 */
	public static final Class oidType(ExtensibleMetadata metadata) {
		String extValue = metadata.getExtensionValue("valbedor.datastore-oidtype", false);
		Class oidType = null;
		if (extValue == null) {
			oidType = longType==null?(longType=loadClass("java.lang.Long")):longType; // default oidtype
		} else {
			String lowerValue = extValue.toLowerCase();
			
			if (lowerValue.equals("long")) { 
				oidType = longType==null?(longType=loadClass("java.lang.Long")):longType; 
			}
			if (lowerValue.equals("short")) {
				oidType = shortType==null?(shortType=loadClass("java.lang.Short")):shortType;
			}
			if (lowerValue.equals("int")) {
				oidType = integerType==null?(integerType=loadClass("java.lang.Integer")):integerType;
			}
			if (lowerValue.equals("integer")) {
				oidType = integerType==null?(integerType=loadClass("java.lang.Integer")):integerType;
			}
			if (oidType == null) {
				// try to load a class from a classname
				try {
					oidType = Class.forName(extValue);
					if (oidType == null || !(numberType==null?(numberType=loadClass("java.lang.Number")):numberType).isAssignableFrom(oidType)) {
						throw new JDOFatalUserException("Oid type must be a Number (java.lang.(Short, Integer or Long) = " + extValue);
					}
				} catch (ClassNotFoundException e) {
					throw new JDOFatalUserException("Unable to found oid type " + extValue, e);
				}
			}
		}
		return oidType;
	}

	/**
	 * Returns 255 unless the size extension is present; a non-numeric value such as "12a" is
	 * fatal, while zero or negative numbers parse and are returned unchanged.
	 */
	public static int oidColumnSize(PackageMetadata2 metadata) {
		int size = 255;
		String extValue = ((ExtensibleMetadata)metadata).getExtensionValue("valbedor.datastore-oidtype-size", false);
		if (extValue != null) {
			try {
				size = Integer.parseInt(extValue);
			} catch (NumberFormatException e) {
				throw new JDOFatalUserException("Oid type column size is not valid, extension = " + extValue, e);
			}
		}
		return size;
	}

	/**
	 * The error flag is forwarded unchanged to getExtensionValue; the result is trimmed, or null
	 * when the extension is absent.
	 */
	public static final String sqlMappingName(FieldMetadata fmd, boolean error) {
		return trimOrNull(((ExtensibleMetadata)fmd).getExtensionValue("valbedor.sql-mapping", error));
	}
	
	public static final String sqlName(ExtensibleMetadata md, boolean error) {
		return trimOrNull(md.getExtensionValue("valbedor.sql-name", error));
	}
	
	public static final String sqlOwnerName(ExtensibleMetadata md) {
		return trimOrNull(md.getExtensionValue("valbedor.sql-owner-name", true));
	}
	
	public static final String sqlKeyName(ExtensibleMetadata md) {
		return trimOrNull(md.getExtensionValue("valbedor.sql-key-name", true));
	}
	
	public static final String sqlValueName(ExtensibleMetadata md) {
		return trimOrNull(md.getExtensionValue("valbedor.sql-value-name", true));
	}
	
	public static final String sqlPosName(ExtensibleMetadata md) {
		return trimOrNull(md.getExtensionValue("valbedor.sql-pos-name", true));
	}
	
	/**
	 * With no extension, interface types get a concrete default: List becomes ArrayList, Set or
	 * Collection becomes HashSet, and Map becomes HashMap. Any other declared type, for example
	 * TreeMap, is returned as is. These defaults are among the exact types
	 * CollectionWrapperFactory selects on. An explicit extension is trimmed and loaded by name.
	 */
	public static final Class collectionType(FieldMetadata fmd) {
		String extValue = trimOrNull(((ExtensibleMetadata)fmd).getExtensionValue("valbedor.collection-type", true));
		Class collType;
		if (extValue == null) {
			collType = fmd.getType();
			if (collType == (listType==null?(listType=loadClass("java.util.List")):listType)) {
				collType = arrayListType==null?(arrayListType=loadClass("java.util.ArrayList")):arrayListType;
			} else if (collType == (setType==null?(setType=loadClass("java.util.Set")):setType) || 
					   collType == (collectionType==null?(collectionType=loadClass("java.util.Collection")):collectionType)) {
				collType = hashSetType==null?(hashSetType=loadClass("java.util.HashSet")):hashSetType;
			} else if (collType == (mapType==null?(mapType=loadClass("java.util.Map")):mapType)) {
				collType = hashMapType==null?(hashMapType=loadClass("java.util.HashMap")):hashMapType;
			}			
		} else {
			try {
				collType = Class.forName(extValue);
			} catch (ClassNotFoundException e) {
				throw new JDOFatalUserException("Unable to load type of collection " + extValue + " for field ", e);
			}
		}

		return collType;
	}
	
	public static final String sqlIndexName(FieldMetadata fmd) {
		return trimOrNull(((ExtensibleMetadata)fmd).getExtensionValue("valbedor.sql-index", true));
	}
	
	public static final String renamerName(ExtensibleMetadata md) {
		return trimOrNull(md.getExtensionValue("valbedor.renamer", true));
	}

	public static final String sqlReverseName(ExtensibleMetadata md) {
		return trimOrNull(md.getExtensionValue("valbedor.sql-reverse", true));
	}
	
	/**
	 * True only for the value single-table, ignoring case and surrounding spaces; an absent
	 * extension gives false.
	 */
	public static final boolean isSingleTable(ExtensibleMetadata fmd) {
		String value = fmd.getExtensionValue("valbedor.sql-relation-mapping", true);
		if (value != null && value.trim().equalsIgnoreCase("single-table")) {
			return true;
		}
		return false;
	}
	
	public static final String trimOrNull(String value) {
		if (value != null) {
			return value.trim();
		}
		return value;
	}
	
	/**
	 * Returns null when no custom mapper is named. Otherwise the class is resolved through the
	 * ConfigContext and created with its no-argument constructor. Lookup or instantiation failures
	 * become JDOFatalUserException carrying the cause.
	 */
	public static final CustomMapper customMapper(ExtensibleMetadata md, ConfigContext resolver) {
		String extValue = md.getExtensionValue("valbedor.custom-mapper", true);
		CustomMapper customMapper = null;
		if (extValue != null) {
			Class customMapperClass = null;
			try {
				customMapperClass = resolver.getClassForName(extValue);
			} catch (Exception e) {
				throw new JDOFatalUserException("Unable to find CustomMapper: "+extValue+" EXC: "+e.getMessage(),e);
			}
			try {
				customMapper = (CustomMapper)customMapperClass.newInstance();
			} catch (InstantiationException e) {
				throw new JDOFatalUserException("Unable to instanciate CustomMapper: "+extValue+" EXC: "+e.getMessage(),e);
			} catch (IllegalAccessException e) {
				throw new JDOFatalUserException("Unable to instanciate CustomMapper: "+extValue+" EXC: "+e.getMessage(),e);
			}
		}
		return customMapper;
	}
	
	/**
	 * Expects comma-separated oldName:newName pairs, exactly one per field; for example, "a:x,
	 * b:y" turns columns a and b into x and y. Pairs split at the first colon, so a new name may
	 * itself contain colons. A null value leaves the fields untouched.
	 */
	public static final void renameFields(String extValue, SimpleFieldMapper[] fields) {
		if (extValue == null) {
			return;
		}
		extValue = ExtensionParser.trimOrNull(extValue);
		// StringTokenizer skips empty tokens, so "a:x,,b:y" counts as two pairs.
		StringTokenizer st = new StringTokenizer(extValue, ",");
		int cnt = st.countTokens();
		if (cnt != fields.length) {
			throw new JDOFatalUserException("Unable to renames fields " + extValue + " number of tokens != number of fields");
		}
		HashMap<String, String> names = new HashMap<String, String>(cnt);
		while (st.hasMoreTokens()) {
			String current = st.nextToken();
			int idx = current.indexOf(':');
			if (idx == -1) {
				throw new JDOFatalUserException("Bad value for names extension: character ':' expected, values = " + current + " extension = " + extValue);
				
			}
			String fieldName = current.substring(0, idx).trim();
			String newName = current.substring(idx + 1, current.length()).trim();
			// A repeated old name overwrites the earlier pair. That leaves some field without a
			// mapping, so the loop below fails even though the token count matched.
			names.put(fieldName, newName);
		}
		// Every field must find its current column name among the keys. Renaming goes field by
		// field, so fields before a missing name are already renamed when the error is thrown.
		for (int i = 0; i < fields.length; i++) {
			FieldMapper sqlField = fields[i];
			String currentName = sqlField.getColumnName();
			String newName = (String)names.get(currentName);
			if (newName == null) {
				throw new JDOFatalUserException("Unable to rename field \"" + currentName + "\" tokens = " + names.toString() + " extension = " + extValue);
			} else {
				sqlField.setColumnName(newName);
			}
		}
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}	
}
