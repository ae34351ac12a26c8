/*
 * Mapper that also keeps reversed link fields registered by field name before binding. Its single
 * binding pass, resolveReferences, binds the declared reference fields, the named references and
 * the collection fields against the class mapping. It then builds allAttributes with the columns
 * of the kept references ahead of the mapper's own attributes; after that pass, getAllAttributes,
 * and through it getIndexedFields, return that array.
 */
package com.valbedor.lido.ds.jdbc.mapper;

import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.mapping.ReferenceMemberMapping;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.link.mapper.LinkFieldMapper;
import com.valbedor.lido.ds.link.mapper.ReversedLinkFieldMapper;
import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class JdbcReversedTypeMapper extends JdbcTypeMapper implements
		ReferenceMemberMapping {

	/**
	 * Field name to reversed link field; a repeated name keeps the last field, while
	 * referenceNames records the name again.
	 */
	protected HashMap namedReferences;
	protected ArrayList referenceNames;
	protected FieldMapper[] allAttributes;

	public JdbcReversedTypeMapper(JdbcMappingManager store) {
		super.store = store;
		referenceNames = new ArrayList();
		namedReferences = new HashMap();
	}

	public void addReference(String fieldName, LinkFieldMapper field) {
		referenceNames.add(fieldName);
		namedReferences.put(fieldName, field);
	}

	public ReversedLinkFieldMapper getNamedReference(String fieldName) {
		return (ReversedLinkFieldMapper) namedReferences
				.get(fieldName);
	}

	public void resolveReferences(ClassMapping manager) {
		Collection op = namedReferences.values();

		// These locals hide the fields of the same names, which stay unchanged; here they hold the
		// kept references and the column names already taken.
		List namedReferences = new ArrayList(op.size());
		List referenceNames = new ArrayList(op.size());

		for (int i = 0; i < referenceFields.length; i++) {
			LinkFieldMapper o = referenceFields[i];

			o.initialize(manager.getMember(o.getTypeName()), context);
		}

		// keeps one owning reference per column name
		for (Iterator it = op.iterator(); it.hasNext();) {
			ReversedLinkFieldMapper field = (ReversedLinkFieldMapper) it.next();

			((FieldMapper) field).setParentMapper(this);

			field.initialize(manager.getMember(field.getTypeName()), context);

			// One-to-many references add no columns; of two references with the same column name
			// only the first one met is kept, and the meeting order is the HashMap's iteration
			// order, which is unspecified.
			if (!field.isOneToMany()) {
				String t = ((SimpleFieldMapper) field).getColumnName();

				if (!referenceNames.contains(t)) {
					namedReferences.add(field);
					referenceNames.add(t);
				}
			}
		}

		for (int i = 0; i < manyFields.length; i++) {
			manyFields[i].initialize(manager, context);
		}

		List op2 = new ArrayList(namedReferences.size()); 
		
		for (Iterator it = namedReferences.iterator(); it.hasNext();) {
			LinkFieldMapper field = (LinkFieldMapper) it.next();

			SimpleFieldMapper[] cols = field.getColumns();

			for (int i = 0; i < cols.length; i++) {
				op2.add(cols[i]);
			}
		}

		// reference columns first, then the mapper's own attributes
		FieldMapper[] allColumns = new FieldMapper[attributes.length + op2.size()];

		int i = 0;
		for (Iterator it = op2.iterator(); it.hasNext();) {
			allColumns[i++] = (FieldMapper) it.next();
		}

		System.arraycopy(attributes, 0, allColumns, i, attributes.length);

		this.allAttributes = allColumns;
	}

	/**
	 * Null until resolveReferences has run.
	 */
	public FieldMapper[] getAllAttributes() {
		return this.allAttributes;
	}
	
	public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("[JdbcReversedTypeMapper] ");
			buffer.append("Type = ").append(this.typeName).append(" table name = ").append(this.tableName);
			buffer.append(" isDS ").append(this.isDS);	
  	  		return buffer.toString();
  	  }  

	public ReversedLinkFieldMapper getReference(String aField) {
		return getNamedReference(aField);
	}

	public void setReference(String aField, LinkFieldMapper theField) {
		addReference(aField, theField);
	}

	/**
	 * resolveReferences resolves the collection fields too here.
	 */
	public void attachToClass(ClassMapping classmapping) {
		resolveReferences(classmapping);
	}
}
