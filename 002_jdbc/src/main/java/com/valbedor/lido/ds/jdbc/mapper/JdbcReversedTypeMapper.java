package com.valbedor.lido.ds.jdbc.mapper;

import com.valbedor.lido.ds.core.MappingManager;
import com.valbedor.lido.ds.core.ReversedTypeMapper;
import com.valbedor.lido.ds.core.field.Column;
import com.valbedor.lido.ds.core.field.ColumnRef;
import com.valbedor.lido.ds.core.field.MappedField;
import com.valbedor.lido.ds.core.field.reference.ReferenceField;
import com.valbedor.lido.ds.core.field.reference.ReversedReference;
import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * References are registered by field name through addReference. resolveReferences then builds the
 * column list that getAllAttributes returns.
 */
public class JdbcReversedTypeMapper extends JdbcTypeMapper implements
		ReversedTypeMapper {

	protected HashMap namedReferences;
	protected ArrayList referenceNames;
	protected ColumnRef[] allAttributes;

	public JdbcReversedTypeMapper(JdbcMappingManager store) {
		super.store = store;
		referenceNames = new ArrayList();
		namedReferences = new HashMap();
	}

	/**
	 * Adding a duplicate name replaces the map entry but leaves both names in the list.
	 */
	public void addReference(String fieldName, ReferenceField field) {
		referenceNames.add(fieldName);
		namedReferences.put(fieldName, field);
	}

	public ReversedReference getNamedReference(String fieldName) {
		// Every stored field must be a ReversedReference, or this cast throws.
		return (ReversedReference) namedReferences
				.get(fieldName);
	}

	public void resolveReferences(MappingManager manager) {
		Collection op = namedReferences.values();

		// These locals shadow the fields of the same name. The fields themselves are left
		// unchanged.
		List namedReferences = new ArrayList(op.size());
		List referenceNames = new ArrayList(op.size());

		for (int i = 0; i < referenceFields.length; i++) {
			ReferenceField o = referenceFields[i];

			o.resolve(manager.getTypeMapper(o.getTargetTypeName()), context);
		}

		// keeps one owning reference per column name
		for (Iterator it = op.iterator(); it.hasNext();) {
			// The owner is set before resolve so the field is bound to this mapper when it
			// resolves.
			ReversedReference field = (ReversedReference) it.next();

			((MappedField) field).setOwner(this);

			field.resolve(manager.getTypeMapper(field.getTargetTypeName()), context);

			// Inverse references add no columns. Among owning references sharing a column name,
			// the first met in HashMap iteration order is kept.
			if (!field.isInverse()) {
				String t = ((Column) field).getColumnName();

				if (!referenceNames.contains(t)) {
					namedReferences.add(field);
					referenceNames.add(t);
				}
			}
		}

		for (int i = 0; i < manyFields.length; i++) {
			manyFields[i].resolve(manager, context);
		}

		List op2 = new ArrayList(namedReferences.size()); 
		
		for (Iterator it = namedReferences.iterator(); it.hasNext();) {
			ReferenceField field = (ReferenceField) it.next();

			Column[] cols = field.getColumns();

			for (int i = 0; i < cols.length; i++) {
				op2.add(cols[i]);
			}
		}

		// reference columns first, then the mapper's own attributes
		ColumnRef[] allColumns = new ColumnRef[attributes.length + op2.size()];

		// For example, 2 reference columns and 3 attributes give length 5, with the attributes at
		// indices 2 to 4.
		int i = 0;
		for (Iterator it = op2.iterator(); it.hasNext();) {
			allColumns[i++] = (ColumnRef) it.next();
		}

		System.arraycopy(attributes, 0, allColumns, i, attributes.length);

		this.allAttributes = allColumns;
	}

	/**
	 * Null until resolveReferences has run.
	 */
	public ColumnRef[] getAllAttributes() {
		return this.allAttributes;
	}
	
	public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("[JdbcReversedTypeMapper] ");
			buffer.append("Type = ").append(this.typeName).append(" table name = ").append(this.tableName);
			buffer.append(" isDS ").append(this.isDS);	
  	  		return buffer.toString();
  	  }  
}
