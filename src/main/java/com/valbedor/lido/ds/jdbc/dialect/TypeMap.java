package com.valbedor.lido.ds.jdbc.dialect;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import javax.jdo.JDOFatalInternalException;

/**
 * This paritially implements the SqlTypes interface by exposing
 * getters and setters for each SQL 92 type. 
 * This also hides the actual data sctructures that 
 * map java types and special SQL types into strings that can be used
 * in the DDL.
 */
 class TypeMap implements SqlTypes {

	/**
	 * Keys are Integer type codes and values are DDL type names.
	 */
	private HashMap typeNames;
	/**
	 * Keys are Class objects and values are the Integer type codes defined below.
	 */
	private HashMap classTypes;
    /**
     * Ordered by maxLength in ascending order, using the comparator built in the constructor.
     */
    private TreeSet sizedTypes;

	/**
	 * JDBC type code for string types
	 */
	public static Integer TYPE_VARCHAR;
	/**
	 * JDBC type code for long text fields 
	 */
	public static Integer TYPE_LONGVARCHAR;
	/**
	 * JDBC type code for integer - type mapping
	 */
	private static Integer TYPE_INTEGER;
	/**
	 * JDBC type code for number - type mapping
	 */
	private static Integer TYPE_NUMERIC;
	/**
	 * JDBC type code for short integer type mapping 
	 */
	private static Integer TYPE_SMALLINT;
	/**
	 * JDBC type code for float type mapping
	 */
	private static Integer TYPE_FLOAT;
	/**
	 * JDBC type code for double type mapping
	 */
	private static Integer TYPE_DOUBLE;
	/**
	 * JDBC type code for boolean type mapping
	 */
	private static Integer TYPE_TINYINT;
	/**
	 * JDBC type code for byte type mapping
	 */
	private static Integer TYPE_BINARY;
	/**
	 * JDBC type code for char field
	 */
	private static Integer TYPE_CHAR;
	/**
	 * JDBC type code for date field
	 */
	private static Integer TYPE_DATE;
	/**
	 * JDBC type code for CLOB type mapping 
	 */
	public static Integer TYPE_VARBINARY;
	/**
	 * JDBC type code for BLOB type mapping 
	 */
	public static Integer TYPE_BLOB;
	/**
	 * JDBC type code for time field 
	 */
	private static Integer TYPE_TIME;
	/**
	 * JDBC type code for Timestamp field 
	 */
	private static Integer TYPE_TIMESTAMP;
	/**
	 * JDBC type code for decimal type mapping 
	 */
	private static Integer TYPE_DECIMAL;
	
    public TypeMap() {
    	       // Sized types are compared by maxLength alone. Two entries with equal maxLength
    	       // count as equal, so the TreeSet keeps the first and ignores later ones.
    	       Comparator comparator = new Comparator() {
                   public int compare(Object t1, Object t2) {
                       SizedType left = (SizedType)t1;
                       SizedType right =(SizedType)t2;
                       return left.maxLength.compareTo(right.maxLength);
                   }
               };

        
        // This set starts empty, and each dialect fills it with addSizedType.
        sizedTypes = new TreeSet(comparator);
        // The static type codes are (re)assigned by every new instance
        TYPE_VARCHAR = new Integer(12);
        // The codes match the java.sql.Types constants, for example VARCHAR 12, LONGVARCHAR -1 and
        // BLOB 2004.
        TYPE_LONGVARCHAR = new Integer(-1);
        TYPE_INTEGER = new Integer(4);
        TYPE_NUMERIC = new Integer(2);
        TYPE_SMALLINT = new Integer(5);
        TYPE_FLOAT = new Integer(6);
        TYPE_DOUBLE = new Integer(8);
        TYPE_TINYINT = new Integer(-6);
        TYPE_BINARY = new Integer(-2);
        TYPE_CHAR = new Integer(1);
        TYPE_DATE = new Integer(91);
        TYPE_VARBINARY = new Integer(-3);
        TYPE_BLOB = new Integer(2004);
        TYPE_TIME = new Integer(92);
        TYPE_TIMESTAMP = new Integer(93);
        TYPE_DECIMAL = new Integer(3);
    	// This must run after the codes are assigned, because both tables use them. If the codes
    	// were still null, every entry would collapse onto a single null key.
    	initTypeNames();
    	initClassTypes();
    }
    
    /**
     * Returns a type name based on a key.
     *  If the key is not matched in the container,
     *  <code>null</code> is returned.
     * @param key
     * @return the type name
     */
    public String getTypeName(Object key) {
        // Returns null when the key has no entry. Lookup uses equals, so any Integer with the same
        // value finds the entry.
        return (String)typeNames.get(key);
    }
    
    

    /**
     * Returns the type name registered for a JDBC type code.
     * @param type
     */
    public String getTypeName(int type) {
        return getTypeName(new Integer(type));
    }

    /**
     * Returns the JDBC type code registered for a java class.
     * @param cls
     * @return the JDBC type code
     */
    public int getTypeCode(Class cls) {
        // Throws JDOFatalInternalException when cls has no entry. Only exact classes are matched,
        // so a subclass of a mapped class also fails, and so does null.
        Integer sqlType=null;
        try {
        	sqlType = (Integer)classTypes.get(cls);
        }
        catch (Exception ex) {
        	throw new JDOFatalInternalException("Unable to map "+cls+" into relational type");
        }
        if (sqlType == null) {
        	throw new JDOFatalInternalException("Unable to map "+cls+" into relational type");
        }
        return sqlType.intValue();
    }
	public void setTypeName(int key,String name) {
		typeNames.put(new Integer(key),name);
	}
	public void setTypeName(Object key,String name) {
		typeNames.put(key,name);
	}
	public String getIntegerName() {
		return getTypeName(TYPE_INTEGER);
	}
	public void setIntegerName(String name) {
		setTypeName(TYPE_INTEGER,name);
	}

	public String getNumericName() {
		return getTypeName(TYPE_NUMERIC);
	}
	public void setNumericName(String name) {
		setTypeName(TYPE_NUMERIC,name);
	}

	public String getTinyIntName() {
		return getTypeName(TYPE_TINYINT);
	}
	public void setTinyIntName(String name) {
		setTypeName(TYPE_TINYINT,name);
	}

	public String getBinaryName() {
		return getTypeName(TYPE_BINARY);
	}
	public void setBinaryName(String name) {
		setTypeName(TYPE_BINARY,name);
	}

	public String getCharName() {
		return getTypeName(TYPE_CHAR);
	}
	public void setCharName(String name) {
		setTypeName(TYPE_CHAR,name);
	}

	public String getDateName() {
		return getTypeName(TYPE_DATE);
	}
	public void setDateName(String name) {
		setTypeName(TYPE_DATE,name);
	}

	public String getFloatName() {
		return getTypeName(TYPE_FLOAT);
	}
	public void setFloatName(String name) {
		setTypeName(TYPE_FLOAT,name);
	}

	public String getBlobName() {
		return getTypeName(TYPE_BLOB);
	}
	public void setBlobName(String name) {
		setTypeName(TYPE_BLOB,name);
	}

	public String getSmallIntName() {
		return getTypeName(TYPE_SMALLINT);
	}
	public void setSmallIntName(String name) {
		setTypeName(TYPE_SMALLINT,name);
	}

	public String getVarBinaryName() {
		return getTypeName(TYPE_VARBINARY);
	}
	public void setVarBinaryName(String name) {
		setTypeName(TYPE_VARBINARY,name);
	}

	public void checkTimestampName() {
		getTypeName(TYPE_TIMESTAMP);
	}
	public void setTimestampName(String name) {
		setTypeName(TYPE_TIMESTAMP,name);
	}

	public void checkTimeName() {
		getTypeName(TYPE_TIME);
	}
	public void setTimeName(String name) {
		setTypeName(TYPE_TIME,name);
	}

	public void checkDecimalName() {
		getTypeName(TYPE_DECIMAL);
	}
	public void setDecimalName(String name) {
		setTypeName(TYPE_DECIMAL,name);		
	}
	public String getDoubleName() {
		return getTypeName(TYPE_DOUBLE);
	}
	public void setDoubleName(String name) {
		setTypeName(TYPE_DOUBLE,name);		
	}
	
	/**
	 * Replaces any earlier mapping for cls.
	 */
	public void registerClassType(Class cls,Integer type) {
		if (classTypes.containsKey(cls)) classTypes.remove(cls);
		classTypes.put(cls,type);
	}
	
	/**
	 * maxLength is an inclusive upper bound. A bound equal to one already present is ignored, as
	 * the comparator treats the two as equal.
	 */
	public void addSizedType(long maxLength,String name,int sqlType,boolean variable) {
		SizedType type = new SizedType(maxLength,name,sqlType,variable);
		sizedTypes.add(type);
	}
	
	/**
	 * One length tier: strings up to maxLength use sqlName, and sqlType is the code reported for
	 * that tier. Nothing in this class reads variable.
	 */
	class SizedType  {
		Long maxLength;
		String sqlName;
		int sqlType;
		boolean variable;
		public SizedType(long maxLength,String sqlName,int sqlType,boolean variable) {
            this.sqlType=sqlType;
            this.variable=variable;
			this.maxLength = new Long(maxLength);
			this.sqlName=sqlName;
		}
	}
	
	/**
	 * Returns the code of the first tier whose maxLength is at least the given length. With tiers
	 * 255 and 65535, a length of 255 picks the first tier, 256 picks the second, and 70000 falls
	 * back to the last. Throws NoSuchElementException if no sized type was added.
	 */
	public int getTypeForLength(long length) {
		for (Iterator iter = sizedTypes.iterator();iter.hasNext();) {
			SizedType current = (SizedType)iter.next();
			if (current.maxLength.longValue() >= length) return current.sqlType;
		}
		// No sized type is large enough: use the largest one
		SizedType last = (SizedType)sizedTypes.last();
		return last.sqlType;
	}
    /**
     * Uses the same search and fallback as getTypeForLength but returns the whole tier.
     */
    public SizedType findSizedType(int length) {
        for (Iterator iter = sizedTypes.iterator();iter.hasNext();) {
            SizedType current = (SizedType)iter.next();
            if (current.maxLength.longValue() >= length) return current;
        }
        // No sized type is large enough: use the largest one
        SizedType last = (SizedType)sizedTypes.last();
        return last;        
    }
    
	/**
	 * These defaults apply wherever a dialect does not set its own name. The LONGVARCHAR entry
	 * keeps a literal {0} in its text.
	 */
	private void initTypeNames() {
    	typeNames = new HashMap();
    	typeNames.put(TYPE_VARCHAR,"VARCHAR");
    	typeNames.put(TYPE_LONGVARCHAR,"VARCHAR({0})");
    	typeNames.put(TYPE_INTEGER,"INTEGER");
    	typeNames.put(TYPE_NUMERIC,"BIGINT");
    	typeNames.put(TYPE_SMALLINT,"SMALLINT");
    	typeNames.put(TYPE_FLOAT,"REAL");
    	typeNames.put(TYPE_DOUBLE,"DOUBLE");
    	typeNames.put(TYPE_TINYINT, "TINYINT");
    	typeNames.put(TYPE_BINARY,"SMALLINT");
    	typeNames.put(TYPE_CHAR, "CHAR(1)");
    	typeNames.put(TYPE_DATE,"TIMESTAMP");
    	typeNames.put(TYPE_VARBINARY, "CLOB");
    	typeNames.put(TYPE_BLOB, "BLOB");
    	typeNames.put(TYPE_TIME,"TIME");
    	typeNames.put(TYPE_TIMESTAMP, "TIMESTAMP");
    	typeNames.put(TYPE_DECIMAL, "DECIMAL");
    	
    }
    
	/**
	 * Primitive and boxed classes share a code, so int and Integer both give TYPE_INTEGER. byte[]
	 * (class name "[B") gives TYPE_BLOB.
	 */
	private void initClassTypes() {
		classTypes = new HashMap();
		classTypes.put( (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, TYPE_VARCHAR);
		classTypes.put(int.class,TYPE_INTEGER);
		classTypes.put(long.class,TYPE_NUMERIC);
		classTypes.put(short.class,TYPE_SMALLINT);
		classTypes.put(float.class,TYPE_FLOAT);
		classTypes.put(double.class,TYPE_DOUBLE);
		classTypes.put(boolean.class,TYPE_TINYINT);
		classTypes.put(byte.class,TYPE_BINARY);
		classTypes.put(char.class,TYPE_CHAR);
		classTypes.put( (sqlDateClass == null) ? (sqlDateClass = classForName("java.sql.Date")) : sqlDateClass,TYPE_DATE);
		
		classTypes.put( (integerClass == null) ? (integerClass = classForName("java.lang.Integer")) : integerClass,TYPE_INTEGER);
		classTypes.put( (longClass == null) ? (longClass = classForName("java.lang.Long")) : longClass,TYPE_NUMERIC);
		classTypes.put( (shortClass == null) ? (shortClass = classForName("java.lang.Short")) : shortClass,TYPE_SMALLINT);
		classTypes.put( (floatClass == null) ? (floatClass = classForName("java.lang.Float")) : floatClass,TYPE_FLOAT);
		classTypes.put( (doubleClass == null) ? (doubleClass = classForName("java.lang.Double")) : doubleClass,TYPE_DOUBLE);
		classTypes.put( (booleanClass == null) ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass,TYPE_TINYINT);
		classTypes.put( (byteClass == null) ? (byteClass = classForName("java.lang.Byte")) : byteClass,TYPE_BINARY);
		classTypes.put( (characterClass == null) ? (characterClass = classForName("java.lang.Character")) : characterClass,TYPE_CHAR);
		classTypes.put( (sqlDateClass == null) ? (sqlDateClass = classForName("java.sql.Date")) : sqlDateClass,TYPE_TIMESTAMP);		
		classTypes.put( (utilDateClass == null) ? (utilDateClass = classForName("java.util.Date")) : utilDateClass,TYPE_TIMESTAMP);		
		classTypes.put( (sqlTimeClass == null) ? (sqlTimeClass = classForName("java.sql.Time")) : sqlTimeClass,TYPE_TIME);
		classTypes.put( (sqlTimestampClass == null) ? (sqlTimestampClass = classForName("java.sql.Timestamp")) : sqlTimestampClass,TYPE_TIMESTAMP);
		classTypes.put( (byteArrayClass == null) ? (byteArrayClass = classForName("[B")) : byteArrayClass, TYPE_BLOB );
		
	}
    
    /**
     * These fields are filled lazily by initClassTypes on first construction and reused after
     * that.
     */
    static Class stringClass;              // = String.class
    static Class sqlDateClass;             // = java.sql.Date.class
    static Class integerClass;             // = Integer.class
    static Class longClass;                // = Long.class
    static Class shortClass;               // = Short.class
    static Class floatClass;               // = Float.class
    static Class doubleClass;              // = Double.class
    static Class booleanClass;             // = Boolean.class
    static Class byteClass;                // = Byte.class
    static Class characterClass;           // = Character.class
    static Class utilDateClass;            // = java.util.Date.class
    static Class sqlTimeClass;             // = java.sql.Time.class
    static Class sqlTimestampClass;        // = java.sql.Timestamp.class
    static Class byteArrayClass;	

    /**
     * Turns a missing class into NoClassDefFoundError, which is an Error rather than a checked
     * exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    
}
