package com.ixralin;

import static org.junit.Assert.assertTrue;

import com.ixralin.FentaLiaSDK.ResponseMethod;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/** A caller's ResponseMethod that the test waits for. */
public class Answer<T> extends ResponseMethod<T> {
	private static final AtomicInteger COUNT = new AtomicInteger();
	private final CountDownLatch done = new CountDownLatch(1);
	public volatile boolean ok;
	public volatile int code;
	public volatile T data;

	/** Makes the request with a fresh Answer and waits for its outcome (raw: any FentaLiaSDK call fits). */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static <T> Answer<T> call(Consumer<ResponseMethod> request) throws InterruptedException {
		Answer<T> answer = new Answer<T>();
		request.accept(answer);
		assertTrue("no answer", answer.done.await(10, TimeUnit.SECONDS));
		return answer;
	}

	/** A name no earlier test used (the stand-in cloud lives as long as the JVM). */
	public static String unique(String prefix) {
		return prefix + COUNT.incrementAndGet() + "x" + System.nanoTime() % 100000;
	}

	@Override
	public void success(int code, T data) {
		this.ok = true;
		this.code = code;
		this.data = data;
		done.countDown();
	}

	@Override
	public void failure(int code) {
		this.code = code;
		done.countDown();
	}
}
