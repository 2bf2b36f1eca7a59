package com.license4j.licensemanager.beans;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Record ids come from the clock in milliseconds. Each id given out is also above the one before
 * it, so records made in the same millisecond, in a loop or by concurrent requests, still get
 * ids of their own.
 */
public final class RecordID {
	private static final AtomicLong last = new AtomicLong();

	private RecordID() {
	}

	public static long next() {
		return last.updateAndGet(previous -> Math.max(previous + 1, System.currentTimeMillis()));
	}
}
