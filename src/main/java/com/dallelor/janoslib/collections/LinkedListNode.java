/*
 * Holds one object and the link to the next node in a LinkedList.
 */
package com.dallelor.janoslib.collections;

public class LinkedListNode {
	private final Object	_object;
	LinkedListNode			_next = null;

	public LinkedListNode(Object object) {
		_object = object;
	}

	public Object getObject() {
		return _object;
	}
}
