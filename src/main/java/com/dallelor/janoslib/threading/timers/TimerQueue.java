/*
 * Queue of timer tasks kept in a collections linked list of comparable nodes. The timer reads its
 * first node as the next task to run and pops it after running. Both reading and popping return
 * null when the list is empty.
 */
package com.dallelor.janoslib.threading.timers;

import com.dallelor.janoslib.collections.ComparableLinkedListNode;
import com.dallelor.janoslib.collections.LinkedList;
import com.dallelor.janoslib.collections.LinkedListNode;

public class TimerQueue {
	private final LinkedList _timers = new LinkedList();

	/**
	 * Each task is wrapped in a comparable node, and its position depends on
	 * `TimerTask.compareTo`, which compares next execution times.
	 */
	public void addTimerTask(TimerTask timerTask) {
		_timers.addNode(new ComparableLinkedListNode(timerTask));
	}
	
	public TimerTask getNextTimerTask() {
		LinkedListNode nextTimerNode = _timers.getFirstNode();
		TimerTask nextTimer = null;
		if (null != nextTimerNode) {
			nextTimer = (TimerTask) nextTimerNode.getObject();
		}
		return nextTimer;
	}
	
	public TimerTask removeNextTimer() {
		LinkedListNode nextTimerNode = _timers.pop();
		TimerTask nextTimer = null;
		if (null != nextTimerNode) {
			nextTimer = (TimerTask) nextTimerNode.getObject();
		}
		return nextTimer;
	}	
}
