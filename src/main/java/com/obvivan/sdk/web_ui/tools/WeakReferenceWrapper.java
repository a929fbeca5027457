/*
 * Holds an object weakly, so a task can run against it later without keeping it alive.
 */
package com.obvivan.sdk.web_ui.tools;

import java.lang.ref.WeakReference;

/**
 * 弱引用包装：对象还在时才执行任务
 */
public class WeakReferenceWrapper<T> {

    public interface Task<T> {
        void run(T t);
    }

    private final WeakReference<T> mReference;

    public WeakReferenceWrapper(T t) {
        mReference = new WeakReference<T>(t);
    }

    public void execute(Task<T> task) {
        // Reads the referent once into a local, so it cannot be collected between the null check
        // and the run; a collected object skips the task.
        T t = mReference.get();
        if (t != null) {
            task.run(t);
        }
    }
}
