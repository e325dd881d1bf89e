/*
 * Background worker that loops forever, taking request configs from the dispatcher's queue and
 * running each one as a RequestHandle on a fixed pool of 20 threads. take() blocks while the queue
 * is empty. Any exception, including an interrupt, is printed and the loop goes on.
 */
package com.dorlaria.request;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestConsumer extends Thread {
	private DefaultRequestDispatcher dispatcher = null;
	private ExecutorService pool;
	public static final int MAX_POOL_SIZE = 20;

	public RequestConsumer(DefaultRequestDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		pool = Executors.newFixedThreadPool(MAX_POOL_SIZE);
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);// 设置线程运行优先级
		while (true) {
			try {
				Object cfg = dispatcher.queue.take();
				if (cfg != null) {
					RequestHandle task = new RequestHandle(); // 创建任务实例
					task.setCfg(cfg);
					pool.execute(task); // 执行任务
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
