/*
 * Lazily creates one TaskManager under a class lock, testing for null before and inside the lock;
 * the first caller's context is kept and later contexts are ignored.
 */
package com.zalvenex.commonlib.ui.manager;

import android.content.Context;

public class TaskManager {
    public static TaskManager INSTANCE = null;
    private Context context;
    private TaskManager(Context context) {
        this.context = context;
    }

    public static TaskManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (TaskManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TaskManager(context);
                }
            }
        }
        return INSTANCE;
    }
}
