/*
 * Extends the standard thread pool so that Task submissions carry a sequence number and report
 * their lifecycle. execute stamps each Task from a counter shared by all instances, then hands it
 * to the pool. A worker thread later calls beforeExecute, the task itself, then afterExecute,
 * which set the Task's state to running and then done and notify it. Other Runnables pass through
 * unchanged.
 */
package com.ixralin.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MipuThreadPoolExecutor extends ThreadPoolExecutor {
	// 优先级相同的情况下，用此作为任务排列的可选方式（依执行顺序）。
	private static int currentTaskIndex = 0;

	public MipuThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

	public MipuThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
				threadFactory);
	}

	public MipuThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
				handler);
	}

	public MipuThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
			RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
				threadFactory, handler);
	}

	/**
	 * 任务执行之后调用，将任务标记为完成并通知
	 */
	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		// The pool calls this even when the task threw (t is then non-null), so a failed Task is
		// still marked done and notified.
		if (r instanceof Task) {
			Task task = (Task) r;
			task.setState(Task.TASK_STATUS_DOWN);
			task.notifyFinished();
		}
	}

	/**
	 * 任务执行前调用，将任务标记为运行中
	 */
	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		if (r instanceof Task) {
			Task task = (Task) r;
			task.setState(Task.TASK_STATUS_RUNNING);
		}
		super.beforeExecute(t, r);
	}

	@Override
	public void execute(Runnable command) {
		// The number is set before super.execute, so it is in place before the pool can queue or
		// compare the task.
		if (command instanceof Task) synchronized (MipuThreadPoolExecutor.class) {
			Task task = (Task) command;
			task.setSeqNum(currentTaskIndex);
			// Handed-out numbers run from 0 to Integer.MAX_VALUE - 1; once that last value is
			// assigned, the increment reaches MAX_VALUE and the counter restarts at 0.
			if (++currentTaskIndex >= Integer.MAX_VALUE) {
				currentTaskIndex = 0;
			}
		}
		super.execute(command);
	}

}
