/*
 * Lazily created singleton that owns one executor whose queue is ordered by
 * TaskPriorityComparator, so tasks run one at a time with the highest priority first.
 */
package com.ixralin.task;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 任务队列：一个工作线程，按TaskPriorityComparator的顺序逐个执行任务
 */
public class TaskManager {

	private static TaskManager instance;

	private final MipuThreadPoolExecutor executor;

	/**
	 * The queue is a PriorityBlockingQueue, which is unbounded; 11 is only its initial capacity.
	 */
	private TaskManager() {
		// One worker: every FentaLiaSDK request shares one objResponse, so two may never overlap.
		executor = new MipuThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
				new PriorityBlockingQueue<Runnable>(11, new Comparator<Runnable>() {
					@Override
					public int compare(Runnable r1, Runnable r2) {
						// The cast requires every queued Runnable to be a Task; anything else
						// throws ClassCastException.
						return TaskPriorityComparator.compareTo((Task) r1, (Task) r2);
					}
				}));
	}

	public static synchronized TaskManager getInstance() {
		// getInstance is synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	/**
	 * 提交任务。execute而不是submit：submit会把任务包成FutureTask，执行器就认不出Task了
	 */
	public synchronized void submit(Task task) {
		executor.execute(task);
	}
}
