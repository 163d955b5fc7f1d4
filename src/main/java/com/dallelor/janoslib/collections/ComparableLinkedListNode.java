package com.dallelor.janoslib.collections;

/**
 * A node that LinkedList keeps in order of its object.
 */
public class ComparableLinkedListNode extends LinkedListNode {
	public ComparableLinkedListNode(Comparable object) {
		super(object);
	}

	int compareTo(LinkedListNode other) {
		return ((Comparable) getObject()).compareTo(other.getObject());
	}
}
