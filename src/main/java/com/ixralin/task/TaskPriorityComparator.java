/*
 * Ranks two tasks comparator-style: priority decides, and sequence number breaks ties.
 */
package com.ixralin.task;

public class TaskPriorityComparator {
	private static boolean IS_BIG_PRIORITY_FIRST = true;

	/**
	 * 按优先级比较两个任务，优先级相同时按序号比较。
	 */
	public static int compareTo(Task t1, Task t2) {
		int diff = 0;
		if (IS_BIG_PRIORITY_FIRST) {
			// E.g. priorities 5 and 3 give -2, so t1 sorts first.
			diff = t2.getPriority() - t1.getPriority();// 优先级一样时，就按seq来定
		} else {
			diff = t1.getPriority() - t2.getPriority();
		}
		if (diff == 0) {
			diff = t1.getSeqNum() - t2.getSeqNum();
		}

		return diff;
	}
}
