/*
 * Default JDBC mapper that hands key building, value formatting, reference creation and field
 * flattening to its DuplicateStrategy. initialize builds the primary key information and a
 * prototype instance, falling back to a subtype's instance and setting usesFallback when the class
 * gives none. resolveReferences and resolveManyFields bind fields against a class mapping, and
 * printMapping writes a summary to a logger.
 */
package com.valbedor.lido.ds.jdbc.mapper;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapping.field.MappingFactory;
import com.valbedor.lido.ds.link.mapper.LinkFieldMapper;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.trace.Logger;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.spi.JDOImplHelper;

public class JdbcTypeMapper extends AbstractTypeMapper {


	public JdbcTypeMapper()
	{
		super();
	}
	/**
	 * Sets the core state in one call; the field arrays, subtypes and parent still have to come
	 * through the setters before initialize and the resolve methods run.
	 */
	public JdbcTypeMapper(JdbcMappingManager store, String tableName, String typeName,
			DuplicateStrategy mappingRegistry, BasePersistenceManager context, Class pcClass, Renamer renamer)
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

	public String formatValue(SqlWriter type, Object value, BasePersistenceManager context, boolean keepSession) {
		// Passes the key information and prototype built by initialize, so initialize must have
		// run first.
		return mappingRegistry.resolveClassFromId(type, value, mappingInfo, this, pcInstance, context, keepSession);
	} 
	
	public void initialize() {
		mappingInfo = mappingRegistry.buildPrimaryKey(this, context);
		pcInstance = JDOImplHelper.getInstance().
						   newInstance(pcClass, null);
			    // si 	pcInstance == null : on cherche parmi les sous-types
				   if (pcInstance == null) {                   
						// Set before the subtype search, so it stays true even when the search
						// fails and the exception below is thrown; the search reads getMembers, so
						// setSubTypes must have run.
						usesFallback = true;
						pcInstance = AbstractTypeMapper.createPersistenceInstance(this);
				
						if (pcInstance == null) {
						  // Reached when the class and every subtype searched give null.
						  throw new JDOFatalInternalException("Unable to create pc for type " + typeName); // $NON-NLS-1$
						}
					  }
				   
	  } 
 	
	public LinkFieldMapper createReferenceField(MappingFactory link, String name, String mappedBy) {
		return mappingRegistry.createColumnHandler(typeName, link, name, mappedBy);  
	} 
	
	public SimpleFieldMapper[] mapFields(SimpleFieldMapper[] columns) {
		return mappingRegistry.flattenFields(this, columns);
	} 
 	
    public void resolveReferences(ClassMapping manager) {
	  for (int i = 0; i < referenceFields.length; i++) {
		LinkFieldMapper o = referenceFields[i];                                                       
  
		// Each reference is bound to the mapping that the class mapping returns for the
		// reference's type name, together with this mapper's context.
		o.initialize(manager.getMember(o.getTypeName()), context);
	  } 
	} 
     
    public void resolveManyFields(ClassMapping manager) {
        for (int i = 0; i < manyFields.length; i++) {
            manyFields[i].initialize(manager, context);
        } 
    } 
   
     
     
   
    public String toString() {
  			StringBuffer buffer = new StringBuffer();
  			buffer.append("[JdbcTypeMapper] ");
  			buffer.append("Type = ").append(typeName).append(" table name = ").append(tableName);
  			buffer.append(" isDS ").append(isDS);	
	  	  	return buffer.toString();
  	  }  
  	  
  	  public void printMapping(Logger log)
  	  { 
  	  	log.log(Logger.NULL_LEVEL, "##################### MAPPER MAPPING #######################");  
  	  	log.log(Logger.NULL_LEVEL, this.toString());
  	  	printSubTypes(log);
  	  	
  	  	// Reads the lengths of both arrays, so setSimpleFields and setManyFields must have run.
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
  	  
  	/**
  	 * Logs the subtype names on one line, or "no subtypes" for an empty array.
  	 */
  	private void printSubTypes(Logger log)
	  {
  	  	if(this.subTypes.length>0)
  	  	{
  	  		StringBuffer buff = new StringBuffer(" Sub types :");
  	  		for(int i = 0;i<this.subTypes.length;i++)
  	  		{
  	  			MemberMapping stc  = subTypes[i];
  	  			buff.append(" ").append( stc.getName());
  	  		}
  	  		log.log(Logger.NULL_LEVEL, buff.toString());  	  		
  	  	}
  	  	else 
  	  		log.log(Logger.NULL_LEVEL, "no subtypes");
  	  }
  	  
  	 



   
 
}
