package com.valbedor.lido.ds.jdbc.mapper;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.core.MappingManager;
import com.valbedor.lido.ds.core.TypeMapper;
import com.valbedor.lido.ds.core.context.StoreContext;
import com.valbedor.lido.ds.core.field.Column;
import com.valbedor.lido.ds.core.field.link.ReferenceLink;
import com.valbedor.lido.ds.core.field.reference.ReferenceField;
import com.valbedor.lido.ds.core.registry.MappingRegistry;
import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;
import com.valbedor.lido.internal.PersistenceContext;
import com.valbedor.lido.internal.trace.Logger;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.spi.JDOImplHelper;

/**
 * Delegates value formatting, mapping info, field mapping and reference creation to the
 * MappingRegistry.
 */
public class JdbcTypeMapper extends AbstractTypeMapper {


	/**
	 * Leaves every field null; they must be set through the setters before initialize.
	 */
	public JdbcTypeMapper()
	{
		super();
	}
	public JdbcTypeMapper(JdbcMappingManager store, String tableName, String typeName,
			MappingRegistry mappingRegistry, PersistenceContext context, Class pcClass, Renamer renamer)
	{
		super();
		this.store = store;
		this.tableName = tableName;
		this.typeName = typeName;
		this.mappingRegistry = mappingRegistry;
		this.context = context;
		this.pcClass = pcClass;
		this.renamer = renamer;
		
	}

	public String formatValue(StoreContext type, Object value, PersistenceContext context, boolean keepSession) {
		// pcInstance is null until initialize has run.
		return mappingRegistry.formatValue(type, value, mappingInfo, this, pcInstance, context, keepSession);
	} 
	
	/**
	 * Builds the mapping info, then a prototype instance of the type.
	 */
	public void initialize() {
		mappingInfo = mappingRegistry.createMappingInfo(this, context);
		pcInstance = JDOImplHelper.getInstance().
						   newInstance(pcClass, null);
			    // si 	pcInstance == null : on cherche parmi les sous-types
				   if (pcInstance == null) {                   
						// This type's own class gives no instance, so it borrows one from the
						// first instantiable subtype and is marked fallback. Subtypes must be set
						// first, because the search reads getSubTypes.
						usesFallback = true;
						pcInstance = AbstractTypeMapper.createPersistenceInstance(this);
				
						if (pcInstance == null) {
						  // Neither the type nor any subtype can be instantiated, so the mapping
						  // cannot be used.
						  throw new JDOFatalInternalException("Unable to create pc for type " + typeName); // $NON-NLS-1$
						}
					  }
				   
	  } 
 	
	public ReferenceField createReferenceField(ReferenceLink link, String name, String mappedBy) {
		return mappingRegistry.createReferenceField(typeName, link, name, mappedBy);  
	} 
	
	public Column[] mapFields(Column[] columns) {
		return mappingRegistry.mapFields(this, columns);
	} 
 	
    public void resolveReferences(MappingManager manager) {
	  for (int i = 0; i < referenceFields.length; i++) {
		ReferenceField o = referenceFields[i];                                                       
  
		// Each target mapper is looked up by the type name the reference holds.
		o.resolve(manager.getTypeMapper(o.getTargetTypeName()), context);
	  } 
	} 
     
    public void resolveManyFields(MappingManager manager) {
        for (int i = 0; i < manyFields.length; i++) {
            manyFields[i].resolve(manager, context);
        } 
    } 
   
     
     
   
    public String toString() {
  			StringBuffer buffer = new StringBuffer();
  			buffer.append("[JdbcTypeMapper] ");
  			buffer.append("Type = ").append(typeName).append(" table name = ").append(tableName);
  			buffer.append(" isDS ").append(isDS);	
	  	  	return buffer.toString();
  	  }  
  	  
  	  /**
  	   * Requires simpleFields, manyFields and subTypes to be non-null.
  	   */
  	  public void printMapping(Logger log)
  	  { 
  	  	log.log(Logger.NULL_LEVEL, "##################### MAPPER MAPPING #######################");  
  	  	log.log(Logger.NULL_LEVEL, this.toString());
  	  	printSubTypes(log);
  	  	
  	  	log.log(Logger.NULL_LEVEL, "Contains "+this.simpleFields.length + " simple field(s) and "+this.manyFields.length + " many field(s)");
  	  	  	  
  	  	if(this.simpleFields.length >0)
  	  	{
  	  		log.log(Logger.NULL_LEVEL, "Print Simples :");
  	  		for(int i =0;i<simpleFields.length;i++)
  	  		{
  	  			log.log(Logger.NULL_LEVEL, simpleFields[i].toString());
  	  		}
  	  	}
  	  	if(this.manyFields.length >0)
  	  	{
  	  		log.log(Logger.NULL_LEVEL, "Print Manies :");
  	  		for(int i =0;i<manyFields.length;i++)
  	  		{
  	  			log.log(Logger.NULL_LEVEL, manyFields[i].toString());
  	  		}
  	  		
  	  	}
  	  	 log.log(Logger.NULL_LEVEL, "###########################################################");
  	  }
  	  
  	private void printSubTypes(Logger log)
	  {
  	  	if(this.subTypes.length>0)
  	  	{
  	  		StringBuffer buff = new StringBuffer(" Sub types :");
  	  		for(int i = 0;i<this.subTypes.length;i++)
  	  		{
  	  			TypeMapper stc  = subTypes[i];
  	  			buff.append(" ").append( stc.getTypeName());
  	  		}
  	  		log.log(Logger.NULL_LEVEL, buff.toString());  	  		
  	  	}
  	  	else 
  	  		log.log(Logger.NULL_LEVEL, "no subtypes");
  	  }
  	  
  	 



   
 
}
