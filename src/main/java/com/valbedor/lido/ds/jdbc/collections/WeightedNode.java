/*
 * A tree node holding a value, a numeric weight, left and right children and a transient state
 * byte. The constructors pick the state: none for the empty node, leaf for a value with a weight,
 * branch for an explicit weight with children, and fixed when the weight is derived from the
 * children. markPending moves a node to pending unless it is fixed.
 */
package com.valbedor.lido.ds.jdbc.collections;

import com.valbedor.lido.ds.jdbc.pool.Node;

public class WeightedNode extends Node{
	private static transient byte STATE_NONE = 0;
	public static transient byte STATE_BRANCH = 1;
	public static transient byte STATE_FIXED = 2;
	public static transient byte STATE_PENDING = 3;
	private static transient byte STATE_LEAF = 4;
	public static transient byte STATE_ROOT = 5;

	/**
	 * Element states as the list mapper reads them: a node read from the store (leaf), one added
	 * (fixed, as insertion builds it), one whose value was set (pending), one unlinked (root).
	 */
	public static final byte LOADED = 4;
	public static final byte ADDED = 2;
	public static final byte MODIFIED = 3;
	public static final byte REMOVED = 5;
	
	private Object value;
	private double weight;
	private WeightedNode left;
	private WeightedNode right;
	private transient byte state;
	
	public WeightedNode(){
		value = null;
		left = null;
		right = null;
		state = STATE_NONE;
	}
	
	public WeightedNode(Object value, double weight){
		this.value = value;
		this.weight = weight;
		this.state = STATE_LEAF;
	}
	
	public WeightedNode(Object value, WeightedNode left, WeightedNode right, double weight){
		this.value = value;
		this.left = left;
		this.right = right;
		this.state = STATE_BRANCH;
		this.weight = weight;
	}
	
	/**
	 * Both children must be non-null because their states are read; a child in STATE_NONE counts
	 * as absent. With no children the weight is 1. With only a right child it is that child's
	 * weight plus 1 (2.5 gives 3.5). With only a left child it is 1 if that weight exceeds 1, else
	 * half of it (0.5 gives 0.25). With two children it is their mean (1 and 3 give 2).
	 */
	public WeightedNode(Object value, WeightedNode left, WeightedNode right){
		this.value = value;
		this.left = left;
		this.right = right;
		this.state = STATE_FIXED;
		byte leftState = left.getState();
		byte rightState = right.getState();
		if(leftState == STATE_NONE && rightState == STATE_NONE){
			//leaf
			this.weight = 1;
		}
		else if(leftState == STATE_NONE){
			this.weight = right.getWeight()+1;
		}
		else if(rightState == STATE_NONE){
			double leftWeight = left.getWeight();
			if(leftWeight > 1){
				this.weight = 1;
			}
			else{
				this.weight = (leftWeight)/2;
			}
		}
		else{
			this.weight = (right.getWeight()+left.getWeight())/2;
		}
	}
	
	public Object getValue(){
		return this.value;
	}
	
	public void setValue(Object value){
		this.value = value;
	}
	
	public WeightedNode getLeft(){
		return this.left;
	}
	
	public WeightedNode getRight(){
		return this.right;
	}
	
	public void setLeft(WeightedNode left){
		this.left = left;
	}
	
	public void setRight(WeightedNode right){
		this.right = right;
	}
	
	public double getWeight(){
		return this.weight;
	}
	
	public void markPending(){
		if(this.state != STATE_FIXED) this.state = STATE_PENDING;
	}
	
	public byte getState(){
		return this.state;
	}
	
	public void setState(byte state){
		this.state = state;
	}
	
	public void clearChildren(){
			this.left = null;
			this.right = null;
	}
	
	public boolean isFixed(){
		return this.state == STATE_FIXED ? true : false;
	}

}
