/*
 * Runs a subclass's doInBackground on a shared thread pool and relays its start and end to the
 * main thread. execute stores the arguments, posts a what-16 message whose MainHandler dispatch
 * calls onPreExecute, then submits the FutureTask built in the constructor. The callable posts a
 * what-17 message carrying the result, which MainHandler turns into onPostExecute. Both messages
 * go through the same main-looper handler in posting order, so onPreExecute is dispatched before
 * onPostExecute even if the work finishes first.
 */
package com.ixrenix.ipush.core.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Runs work on a thread pool and reports start (what 16) and result (what 17) on the main thread.
 */
public abstract class BackgroundTask<T, R> {
    /**
     * Shared by every task instance, so at most five doInBackground calls run at once and later
     * tasks wait in the pool's queue.
     */
    public static final Executor THREAD_POOL = Executors.newFixedThreadPool(5);

    public Handler handler;

    public BackgroundTask<T, R>.TaskCallable worker;
    public FutureTask<R> future;

    public T[] params;

    public BackgroundTask() {
        this.handler = new MainHandler();
        this.worker = new TaskCallable(params);
        // The FutureTask is created once per instance and runs its callable at most once, so each
        // BackgroundTask does its work for a single execute call.
        this.future = new FutureTask(worker);
    }

    public abstract void onPreExecute();

    public abstract R doInBackground(T... params);

    public abstract void onPostExecute(R result);


    public void execute(T... params) {
        // call() reads this field rather than the callable's own params, so it is set here before
        // the future is submitted below.
        this.params = params;

        Message preMessage = Message.obtain(this.handler);
        preMessage.what = 16;
        preMessage.obj = new ResultMessage(this, null);
        preMessage.sendToTarget();

        THREAD_POOL.execute(this.future);
    }

    public class TaskCallable implements Callable<R> {
        public final T[] params;

        public TaskCallable(T... params) {
            this.params = params;
        }

        @Override
        public R call() {
            Object result;
            try {
                try {
                    result = BackgroundTask.this.doInBackground(BackgroundTask.this.params);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    throw exception;
                }
            } catch (Throwable throwable) {
                Message postMessage = Message.obtain(BackgroundTask.this.handler);
                postMessage.what = 17;
                postMessage.obj = new ResultMessage(BackgroundTask.this, null);
                postMessage.sendToTarget();
                throw throwable;
            }

            Message postMessage = Message.obtain(BackgroundTask.this.handler);
            postMessage.what = 17;
            postMessage.obj = new ResultMessage(BackgroundTask.this, result);
            postMessage.sendToTarget();
            return (R) result;
        }
    }

    public static class ResultMessage<D> {
        public BackgroundTask task;
        public D result;

        public ResultMessage(BackgroundTask task, D result) {
            this.task = task;
            this.result = result;
        }
    }

    public static class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BackgroundTask.ResultMessage resultMessage = (BackgroundTask.ResultMessage) msg.obj;
            switch (msg.what) {
                case 16:
                    resultMessage.task.onPreExecute();
                    break;
                case 17:
                    resultMessage.task.onPostExecute(resultMessage.result);
                    break;
            }

        }
    }

}
