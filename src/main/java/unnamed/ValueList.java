/*
 * Keeps values in a doubly linked chain of ListNode objects, oldest at head and newest at tail.
 * add returns the new node as a handle that remove and getValue take back. prev points from a node
 * toward the tail, next toward the head.
 */
package unnamed;

import java.util.Enumeration;

public class ValueList {
	private ListNode head;
	private ListNode tail;
	
	public ValueList() {
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		
		ListNode n = head;
		
		while (n != null) {
			if (n != head) sb.append(", ");
			
			sb.append(getValue(n));
			n = n.prev;
		}
		
		sb.append("}");
		
		return sb.toString();
	}
	
	/**
	 * Example: adding a then b gives head a, tail b, a.prev == b and b.next == a.
	 */
	public Object add(Object o) {
		ListNode node = new ListNode(this, null);
		
		if (head == null) {
			head = node;
			tail = node;
		} else {
			node.next = tail;
			tail.prev = node;
			tail = node;
		}
		
		node.value = o;
		return node;
		
	}
	
	/**
	 * o must be a node returned by add; when only one node remains, the list is emptied.
	 */
	public void remove(Object o) {
		ListNode node = (ListNode)o;
		if (head == null) {
			throw new RuntimeException("LinkedList is empty! You cannot remove any element.");
		} else if (head == tail) {
			head = null;
			tail = null;
		} else if (node == head) {
			head.prev.next = null;
			head = head.prev;
		} else if (node == tail) {
			tail.next.prev = null;
			tail = tail.next;
		} else {
			node.next.prev = node.prev;
			node.prev.next = node.next;
		}
	}
		
	public Object getValue(Object o) {
		Object result = null;
		ListNode node = (ListNode)o;
		
		result = node.value;
		
		return result;
	}
	
	public Enumeration elements() {
		return new ValueListEnumeration(this);
	}

	public void clear() {
		head = null;
		tail = null;
	}

	static ListNode getHead(ValueList l) {
		return l.head;
	}
}
