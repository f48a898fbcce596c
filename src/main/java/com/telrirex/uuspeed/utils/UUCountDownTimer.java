package com.telrirex.uuspeed.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * The Handler is built without an explicit Looper, so it binds to the constructing thread's
 * Looper. onTick and onFinish run on that thread.
 */
public abstract class UUCountDownTimer {
    private static final int MSG = 1;
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    private boolean stopFlag = false;

    /**
     * @param millisInFuture The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public UUCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     *
     * 手动取消定时器
     */
    public final void cancel() {

        mHandler.removeMessages(MSG);
        // If a message is still handled after this call, stopFlag sends it to onFinish instead of
        // onTick.
        stopFlag = true;
    }

    /**
     *
     * 启动定时器
     * @return The counter objet for supporting.
     */
    public synchronized final UUCountDownTimer start() {
        // A non-positive duration calls onFinish synchronously, and nothing is posted.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        // 此处重置停止标志，使其可以再次启动定时
        stopFlag = false;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    /**
     * 要求子类实现完成定时结束时要做的操作
     */
    public abstract void onFinish();

    /**
     * 要求子类实现完成每次间隔任务的操作
     *
     * @param millisUntilFinished millis until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (UUCountDownTimer.this) {
                // The remaining time is measured on elapsedRealtime, so wall-clock changes do not
                // shift it.
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                // 判断后加入了stopFlag标志，作用是当定时被手动停止时可以不再响应定时Handler
                // 而普通定时器还会再执行一次onTick再finish
                if (millisLeft <= 0 || stopFlag) {
                    onFinish();
                } else {
                    onTick(millisLeft);

                    // The two clock reads nearly cancel, so the delay is about mCountdownInterval.
                    // With 1000 ms, each tick comes about 1000 ms after the previous onTick
                    // returns, so ticks drift later by the time onTick takes.
                    long delay = SystemClock.elapsedRealtime() + mCountdownInterval - SystemClock.elapsedRealtime();

                    while (delay < 0) delay += mCountdownInterval;

                    // Near the end, wait only for the time that is left so onFinish is not late.
                    delay = Math.max(0, Math.min(delay, mStopTimeInFuture - SystemClock.elapsedRealtime()));

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
