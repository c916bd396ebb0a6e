/*
 * Which method runs tells success from failure; a null argument says neither.
 */
package privaza.android.baselib.callbacks;

/**
 * Result of a background task: onTaskCompleted with the task's result, onTaskFailed with the
 * error or error answer. Either may carry null.
 */
public interface TaskCallback {

    void onTaskCompleted(Object response);

    void onTaskFailed(Object error);
}
