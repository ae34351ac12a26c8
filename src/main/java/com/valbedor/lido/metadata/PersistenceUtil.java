/*
 * Provides static helpers for persistence metadata. It converts between the persistence-mode names
 * "none", "transactional" and "persistent" and their int codes, and resolves type names, including
 * primitives and primitive arrays, to Class objects. It also holds the set of collection and map
 * type names that FieldMetadata uses to choose default-fetch-group values.
 */
package com.valbedor.lido.metadata;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PersistenceUtil 
{

  private static final String noneName = "none";  
  private static final String transactionalName = "transactional"; 
  private static final String persistentName = "persistent";

  public static final int unknownCode = -1;
  public static final int noneCode = 0;
  public static final int transactionalCode = 1;
  public static final int persistentCode = 2;

  public static final int noneFlag = 0;
  public static final int transactionalFlag = 1;



  /**
   * Primitive names are checked first because Class.forName cannot load them. Primitive array
   * names are mapped to JVM descriptors, so "long[]" loads "[J", and each result is cached in a
   * static field. Any other name is loaded and initialized through the thread's context class
   * loader, and a name that cannot be found raises UnsupportedOperationException.
   */
  public static Class classForName(String name){
	if ("int".equals(name)){
		 return int.class;
       }
       if ("boolean".equals(name)){
          return boolean.class;
       }
       if ("byte".equals(name)){
          return byte.class;
       }
       if ("char".equals(name)){
          return char.class;
       }
       if ("double".equals(name)){
          return double.class;
       }
       if ("float".equals(name)){
          return float.class;
       }
       if ("long".equals(name)){
          return long.class;
       }
       if ("short".equals(name)){
          return short.class;
       }
       if ("int[]".equals(name)){
			if(intArrayClass==null)
				intArrayClass = loadClass("[I");
          return intArrayClass;
       }
       if ("boolean[]".equals(name)){
			if(booleanArrayClass==null)
				booleanArrayClass = loadClass("[Z");
          return booleanArrayClass;
       }
       if ("byte[]".equals(name)){ 
			if(byteArrayClass==null)
				byteArrayClass = loadClass("[B");
          return byteArrayClass;
       }
       if ("char[]".equals(name)){
 			if(charArrayClass==null)
				charArrayClass = loadClass("[C");
          return charArrayClass;
       }
       if ("double[]".equals(name)){
			if(doubleArrayClass==null)
				doubleArrayClass = loadClass("[D");
          return doubleArrayClass;
       }
       if ("float[]".equals(name)){
			if(floatArrayClass==null)
				floatArrayClass = loadClass("[F");
          return floatArrayClass;
       }
       if ("long[]".equals(name)){
			if(longArrayClass==null)
				longArrayClass = loadClass("[J");
          return longArrayClass;
       }
       if ("short[]".equals(name)){
			if(shortArrayClass==null)
				shortArrayClass = loadClass("[S");
          return shortArrayClass;
       }    
       try{
          return Class.forName(	name,true,
				Thread.currentThread().getContextClassLoader());
       }
       catch(ClassNotFoundException e){        
         throw new UnsupportedOperationException(
           "The field type : "+name+" is not found");
       }
   }
  

  /**
   * The returned numbers equal noneCode, transactionalCode and persistentCode. Any other string,
   * including null, gives -1, which is unknownCode.
   */
  public static int modeToCode(String mode){
    if ( noneName.equals(mode) ) return 0;
    if ( transactionalName.equals(mode) ) return 1;
    if ( persistentName.equals(mode) ) return 2;
    return -1;
  }
  
  /**
   * This is the inverse of modeToCode and returns null for any other code, including unknownCode.
   */
  public static String codeToMode(int code){
    switch (code) {
      case 0: return noneName;
      case 1: return transactionalName;
      case 2: return persistentName;     
    }
    return null;
  }

  /**
   * Uses Class.forName without the context class loader and turns a lookup failure into
   * NoClassDefFoundError.
   */
  static Class loadClass(String name)
  {
    try
    {
		return Class.forName(name);
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
    
  }

  /**
   * These caches for primitive array classes start as null and are filled on first request in
   * classForName.
   */
  static Class intArrayClass;
  static Class booleanArrayClass;
  static Class byteArrayClass;
  static Class charArrayClass;
  static Class doubleArrayClass;
  static Class floatArrayClass;
  static Class longArrayClass;
  static Class shortArrayClass;



  /**
   * The set is matched by exact name, so a type such as java.util.LinkedHashMap is not in it and
   * such a field gets default fetch group 1.
   */
  public static Set collectionTypeNames = new HashSet(Arrays.asList(new String []
  {
    "java.util.Map",
    "java.util.Hashtable",
    "java.util.HashMap",
    "java.util.TreeMap",
    "java.util.Collection",
    "java.util.List",
    "java.util.ArrayList",
    "java.util.Vector",
    "java.util.LinkedList",
    "java.util.Set",        	  
    "java.util.HashSet",     
    "java.util.TreeSet"
  }));

}
