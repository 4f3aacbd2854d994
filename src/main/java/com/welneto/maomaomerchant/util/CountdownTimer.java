/*
 * Counts down using Handler messages: start fixes an end time on SystemClock.elapsedRealtime and
 * posts a message. Each message handled either calls onTick and schedules the next one, or calls
 * onFinish once time is up. start, cancel and the handler all lock the same instance, and the
 * cancelled flag drops a message already taken off the queue.
 */
package com.welneto.maomaomerchant.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 基于Handler的计时器
 */
abstract public class CountdownTimer {
	/**
	 * 毫秒
	 */
	private final long millisInFuture;
	/**
	 * 毫秒
	 */
	private final long countDownInterval;
	/**
	 * 毫秒
	 */
	private long stopTimeMillis;

	private boolean cancelled = false;

	/**
	 * A no-argument Handler uses the constructing thread's Looper, so build the timer on a Looper
	 * thread; the callbacks run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			synchronized (CountdownTimer.this) {
				if (cancelled)
					return;

				long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

				if (millisLeft <= 0) {
					onFinish();
				} else if (millisLeft < countDownInterval){
					// no tick, just delay until done
					sendMessageDelayed(obtainMessage(1), millisLeft);
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					// Example: with a 1000 ms interval and an onTick that took 2500 ms, the delay
					// of -1500 becomes 500, so the skipped ticks are dropped.
					long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

					// special case: user's onTick took more than interval to complete, skip to next interval
					while (delay < 0) delay += countDownInterval;

					sendMessageDelayed(obtainMessage(1), delay);
				}
			}
		}
	};

	public CountdownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public final synchronized void cancel() {
		cancelled = true;
		handler.removeMessages(1);
	}

	public final synchronized CountdownTimer start() {
		cancelled = false;

		// A zero or negative duration finishes at once on the calling thread, without posting
		// anything.
		if (millisInFuture <= 0) {
			onFinish();
		} else {
			stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
			handler.sendMessage(handler.obtainMessage(1));
		}

		return this;
	}

	abstract public void onTick(long millisUntilFinished);

	abstract public void onFinish();
}
