/*
 * Base for queued work. It holds a fixed priority, a sequence number that orders tasks of equal
 * priority, and a state; run just calls doTask. notifyFinished wakes threads waiting on the task's
 * own monitor.
 */
package com.ixralin.task;

/**
 * 交给TaskManager排队执行的任务：优先级高的先执行，优先级相同时按提交顺序（seqNum）
 */
public abstract class Task implements Runnable {
	/** 高优先级 **/
	public static final int TASK_PRIORITY_HEIGHT = 10;
	/** 执行中 **/
	public static final int TASK_STATUS_RUNNING = 1;
	/** 已完成 **/
	public static final int TASK_STATUS_DOWN = 2;

	private final int priority;
	private int seqNum;
	/**
	 * Volatile, so a state set on the worker thread is seen by other threads.
	 */
	private volatile int state;

	public Task(int priority) {
		this.priority = priority;
	}

	/**
	 * 任务的具体工作，在TaskManager的线程中执行
	 */
	protected abstract void doTask();

	@Override
	public void run() {
		doTask();
	}

	public int getPriority() {
		return priority;
	}

	public int getSeqNum() {
		return seqNum;
	}

	public void setSeqNum(int seqNum) {
		this.seqNum = seqNum;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * 唤醒在此任务上等待完成的线程
	 */
	public synchronized void notifyFinished() {
		notifyAll();
	}
}
