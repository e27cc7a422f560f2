/*
 * Runs a BaseTask on a new thread, turns its outcome into a code and a KyException, and hands
 * both, with the task's bundle, to the listener on the main thread. createTask starts the thread
 * at once; the returned thread reports isFinished once the task has returned or thrown.
 */
package com.ky.syntask.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ky.syntask.BaseTask;
import com.ky.syntask.XThread;
import com.ky.syntask.exception.KyException;

/**
 * Runs a task on its own, started thread and posts the outcome to the main looper:
 * code 1 for success, otherwise the exception's code.
 */
public class TaskUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface TaskListener {
        void onComplete(int code, KyException e, Bundle bundle);
    }

    public static class TaskThread extends XThread {
        private final BaseTask task;
        private final TaskListener listener;

        public TaskThread(BaseTask task, TaskListener listener) {
            this.task = task;
            this.listener = listener;
        }

        @Override
        public void run() {
            // The task writes its results into this bundle, which is then passed to the listener
            // unchanged.
            final Bundle bundle = new Bundle();
            int code = 1;
            KyException error = null;
            try {
                task.execute(bundle);
            } catch (KyException e) {
                code = e.getCode();
                error = e;
            } catch (Exception e) {
                AppLog.logException("TaskThread", "task failed", e);
                code = -1;
                // Other exceptions become code -1; a null message turns into the text "null".
                error = new KyException(code, String.valueOf(e.getMessage()), e);
            }
            // Set before the post, so isFinished can be true while the listener has not yet run.
            setFinished(true);
            final int resultCode = code;
            final KyException resultError = error;
            if (listener != null) {
                mainHandler.post(() -> listener.onComplete(resultCode, resultError, bundle));
            }
        }
    }

    public static TaskThread createTask(BaseTask task, TaskListener listener) {
        TaskThread thread = new TaskThread(task, listener);
        thread.start();
        return thread;
    }
}
