/*
 * Extends the parser's CommonAST with a source position, a transient Type descriptor and a
 * per-node list of bindings. A node is filled from a token, from another node, or by configure.
 * The bindings are walked with a cursor: check hasNextBinding, call nextBinding, and call
 * resetBindings to rewind to the start.
 */
package com.valbedor.lido.internal.query.tree;

import antlr.CommonAST;
import antlr.Token;
import antlr.collections.AST;
import com.valbedor.lido.internal.query.types.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * AST node enhanced with a runtime type descriptor.
 * 
 */
@SuppressWarnings("serial")
public class TypedAstNode extends CommonAST implements Cloneable {

    protected int sourceLine = 0;
    protected int sourceColumn = 0;
    /**
     * Because the field is transient it is not serialized, so a deserialized node has no
     * descriptor until one is set again.
     */
    protected transient Type typeDescriptor;

    public TypedAstNode() {
    }

    public TypedAstNode(int type, String value, Type typeDescriptor) {
        configure(type, value, typeDescriptor);
    }

    /**
     * Copy constructor
     */
    public TypedAstNode(TypedAstNode astNode) {
        initialize(astNode);
    }

    /**
     * Initializes this node from a parser token.
     */
    public void initialize(Token t) {
        setType(t.getType());
        setText(t.getText());
        setSourceLine(t.getLine());
        setSourceColumn(t.getColumn());
    }

    /** Configure this node */
    public void configure(int type, String text, Type typeDescriptor) {
        this.setType(type);
        this.setText(text);
        this.setTypeDescriptor(typeDescriptor);
    }

    /**
     * Initializes this node from another node.
     */
    @Override
    public void initialize(AST t) {
        // The source node must itself be a TypedAstNode, otherwise the cast throws
        // ClassCastException; the descriptor reference is shared, not copied.
        TypedAstNode mnterm = (TypedAstNode) t;
        setType(mnterm.getType());
        setText(mnterm.getText());
        setSourceLine(mnterm.getSourceLine());
        setSourceColumn(mnterm.getSourceColumn());
        setTypeDescriptor(mnterm.getTypeDescriptor());
    }

    public void setSourceLine(int sourceLine) {
        this.sourceLine = sourceLine;
    }

    public int getSourceLine() {
        return sourceLine;
    }

    public void setSourceColumn(int sourceColumn) {
        this.sourceColumn = sourceColumn;
    }

    public int getSourceColumn() {
        return sourceColumn;
    }

    /**
     * @param typeDescriptor the typeDescriptor to set
     */
    public void setTypeDescriptor(Type typeDescriptor) {
        this.typeDescriptor = typeDescriptor;
    }

    /**
     * @return the typeDescriptor
     */
    public Type getTypeDescriptor() {
        return typeDescriptor;
    }

    /**
     * Return the string representation of this node, without the children.
     */
    @Override
    public String toString() {
        // For text "x" and class a.b.CNode, the result is "x [" followed by the descriptor's
        // string and then ", CNode]"; a null descriptor prints as "null".
        Type td = getTypeDescriptor();
        StringBuffer sb = new StringBuffer();
        sb.append(getText() == null ? "null" : getText());
        sb.append(" [");
        sb.append(td);
        sb.append(", ");
        String cl = getClass().getName();

        int idx = cl.lastIndexOf('.');
        if (idx > -1) {
            cl = cl.substring(idx + 1);
        }

        sb.append(cl);
        sb.append("]");
        return sb.toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Detaches the copy from its children and siblings so it shares no subtree links with the
        // original.
        TypedAstNode node = (TypedAstNode) super.clone();
        node.setFirstChild(null);
        node.setNextSibling(null);
        return node;
    }

    /**
     * Holds one variable-to-collection pairing plus the values already recorded for it;
     * containsValue compares values with equals through the list.
     */
    public class Binding {
        CollectionPathNode target;
        VariableExpression source;

        private Binding(CollectionPathNode target, VariableExpression source) {
            this.target = target;
            this.source = source;
            this.values = new ArrayList();
        }

        public CollectionPathNode getTarget() {
            return target;
        }

        public VariableExpression getSource() {
            return source;
        }

        private Collection values;

        public boolean containsValue(Object value) {
            return values.contains(value);
        }

        public void addValue(Object value) {
            values.add(value);
        }

    }

    /**
     * Appends bindings in call order and keeps duplicates; the list is created on first use.
     */
    public void addBinding(VariableExpression source, CollectionPathNode target) {
        if (bindings == null) {
            bindings = new ArrayList();
        }
        bindings.add(new Binding(target, source));
    }

    public Binding nextBinding() {
        // Call hasNextBinding first: if no binding was ever added the list is null, and past the
        // end the list throws IndexOutOfBoundsException.
        return (Binding) bindings.get(bindingIndex++);
    }

    public boolean hasNextBinding() {
        return bindingIndex < bindingCount();
    }

    private int bindingCount() {
        if (bindings != null) {
            return bindings.size();
        }
        return 0;
    }

    public void resetBindings() {
        // Only rewinds the cursor; the bindings and their recorded values stay.
        bindingIndex = 0;
    }

    private int bindingIndex = 0;

    private List bindings;

}
