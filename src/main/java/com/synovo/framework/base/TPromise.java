/*
 * One-shot asynchronous task with a chain of then callbacks and a single error callback. start()
 * spawns a worker that runs execute(), and an exception escaping execute() becomes a rejection.
 * settle() records the first value or exception under the lock, runs onEnd once, and delivers only
 * if start() has already run. Otherwise a later start() delivers on its caller's thread without
 * spawning a worker. deliver() feeds each then's result into the next, and a then that returns
 * another TPromise hands it the remaining callbacks and starts it.
 */
package com.synovo.framework.base;

import com.synovo.framework.helper.StackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Promise run by start(): execute() runs on a worker thread, and the subclass settles it with
 * resolve or reject. Only the first settle counts. The callbacks run on the thread that settles;
 * a promise settled before start() delivers from start() instead of executing.
 */
public abstract class TPromise {

    public static abstract class OnResolve<T> {
        public abstract Object onResolve(T v);
    }

    public interface OnError {
        void onError(Exception e);
    }

    /**
     * Typed as Object callbacks so values can pass between thens of different types. A type
     * mismatch throws ClassCastException inside deliver, which routes it to fail.
     */
    private final List<OnResolve<Object>> thens = new ArrayList<>();
    private OnError onError;

    private Thread worker;
    private boolean started;
    private boolean settled;
    private boolean interrupted;
    private boolean ended;
    private Object value;
    private Exception exception;

    @SuppressWarnings("unchecked")
    public TPromise then(OnResolve<?> onResolve) {
        thens.add((OnResolve<Object>) onResolve);
        return this;
    }

    public TPromise error(OnError onError) {
        this.onError = onError;
        return this;
    }

    public void start() {
        boolean deliverNow;
        synchronized (this) {
            // A second start, or a start after interrupt, does nothing.
            if (started || interrupted) {
                return;
            }
            started = true;
            // Captured under the lock so that deliver or worker.start run outside it, and
            // callbacks never run while this object is locked.
            deliverNow = settled;
            if (!settled) {
                worker = new Thread(() -> {
                    try {
                        execute();
                    } catch (Exception e) {
                        reject(e);
                    }
                });
            }
        }
        if (deliverNow) {
            deliver();
        } else {
            worker.start();
        }
    }

    protected abstract void execute();

    /**
     * Called once, after the promise settles or is interrupted.
     */
    protected void onEnd() {
    }

    protected void resolve(Object value) {
        settle(value, null);
    }

    protected void reject(Exception e) {
        settle(null, e);
    }

    /**
     * Stops the worker; nothing is delivered afterwards.
     */
    protected void interrupt() {
        Thread thread;
        synchronized (this) {
            if (settled) {
                return;
            }
            // Counting as settled makes later resolve or reject calls no-ops, and the interrupted
            // flag makes start() return early.
            settled = true;
            interrupted = true;
            thread = worker;
        }
        if (thread != null) {
            // Thread.interrupt only sets the flag or wakes a blocking call; execute has to react
            // to it for the work to stop.
            thread.interrupt();
        }
        end();
    }

    private void settle(Object value, Exception e) {
        boolean deliverNow;
        synchronized (this) {
            if (settled) {
                return;
            }
            settled = true;
            this.value = value;
            this.exception = e;
            deliverNow = started;
        }
        // onEnd runs before any callback, on the settling thread.
        end();
        if (deliverNow) {
            deliver();
        }
    }

    private void end() {
        synchronized (this) {
            // Ensures onEnd runs at most once.
            if (ended) {
                return;
            }
            ended = true;
        }
        onEnd();
    }

    private void deliver() {
        // A rejection skips every then callback.
        if (exception != null) {
            fail(exception);
            return;
        }
        Object current = value;
        for (int i = 0; i < thens.size(); i++) {
            Object next;
            try {
                next = thens.get(i).onResolve(current);
            } catch (Exception e) {
                fail(e);
                return;
            }
            if (next instanceof TPromise) {
                // The returned promise takes over the rest of the chain and the error callback.
                TPromise following = (TPromise) next;
                // Example: with thens A, B and C, if A returns promise P, then B and C are
                // appended after P's own thens and this loop stops.
                following.thens.addAll(thens.subList(i + 1, thens.size()));
                if (onError != null) {
                    following.onError = onError;
                }
                // If P is already settled, start delivers at once on this thread; otherwise P's
                // worker runs first.
                following.start();
                return;
            }
            current = next;
        }
    }

    private void fail(Exception e) {
        if (onError != null) {
            onError.onError(e);
        } else {
            // With no error callback, the failure is only logged.
            StackHelper.printStack(e);
        }
    }
}
