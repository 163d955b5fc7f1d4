package com.dallelor.janoslib.collections;

/**
 * A singly linked list kept in order, for several threads at once.
 */
public class LinkedList {
	private LinkedListNode	_first = null;

	/**
	 * Puts the node in order, after the nodes equal to it.
	 */
	public synchronized void addNode(ComparableLinkedListNode node) {
		LinkedListNode previous = null;
		LinkedListNode next = _first;
		while (null != next && 0 <= node.compareTo(next)) {
			previous = next;
			next = next._next;
		}
		node._next = next;
		if (null == previous) {
			_first = node;
		}
		else {
			previous._next = node;
		}
	}

	/**
	 * Peeks without removing. Returns null when the list is empty.
	 */
	public synchronized LinkedListNode getFirstNode() {
		return _first;
	}

	/**
	 * Removes and returns the first node, or null when the list is empty.
	 */
	public synchronized LinkedListNode pop() {
		LinkedListNode first = _first;
		if (null != first) {
			_first = first._next;
			first._next = null;
		}
		return first;
	}
}
