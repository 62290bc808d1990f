/*
 * Runs a repeating, delayed focus cycle for a Camera. requestAutoFocus starts an AutoFocusTask on
 * an AsyncTask executor, but only while the helper is not stopped and no task is recorded. The
 * task sleeps for two seconds on a worker thread and then calls onFocusCycleEnd. onAutoFocus is
 * the camera's focus callback: it clears focusing and asks for the next cycle. stop, onAutoFocus,
 * requestAutoFocus and onFocusCycleEnd are synchronized on the helper instance, so calls from the
 * main and worker threads see one shared state.
 */
package app.camera.focus;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.RejectedExecutionException;

public class AutoFocusHelper implements Camera.AutoFocusCallback {
    public static final String TAG = AutoFocusHelper.class.getSimpleName();
    /**
     * Holds the auto and macro mode strings from Camera.Parameters, filled once by the static
     * block below; it is a plain ArrayList, so its contents can still be changed.
     */
    public static final Collection<String> FOCUS_MODES = new ArrayList<>(2);
    static {
        FOCUS_MODES.add(Camera.Parameters.FOCUS_MODE_AUTO);
        FOCUS_MODES.add(Camera.Parameters.FOCUS_MODE_MACRO);
    }
    public boolean stopped;
    public boolean focusing;
    public AsyncTask<?, ?, ?> focusTask;
    public synchronized void stop() {
        stopped = true;
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera camera) {
        focusing = false;
        requestAutoFocus();
    }
    public final synchronized void requestAutoFocus() {
        // Both checks together allow at most one task at a time. focusTask is set only after a
        // start succeeds, so a rejected start leaves it null and a later call can try again.
        if (!stopped && focusTask == null) {
            AsyncTask<?, ?, ?> task = new AutoFocusTask();
            try {
                // From API 11 the task is sent explicitly to the shared thread pool; older
                // releases use execute().
                if (Build.VERSION.SDK_INT >= 11) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
                focusTask = task;
            } catch (RejectedExecutionException ree) {
                Log.w(TAG, "Could not request auto focus", ree);
            }
        }
    }

    public final class AutoFocusTask extends AsyncTask<Object, Object, Object> {
        @Override
        public Object doInBackground(Object... voids) {
            // An interrupt only cuts the two-second wait short; the cycle still ends below.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ie) {
                // continue
            }
            // Runs on the worker thread and must take the helper's lock, so it waits while another
            // synchronized method is running.
            onFocusCycleEnd();
            return null;
        }
    }

    public synchronized void onFocusCycleEnd() {
    }
}
