package com.google.android.play.core.f;

/**
 * Stand-in for Play's task (the Play store is not rebuilt here), under the names that SystemApi
 * calls. The stand-in's tasks are complete when they are made.
 */
public class e {
    private final boolean successful;
    private final Object result;

    public e(boolean successful, Object result) {
        this.successful = successful;
        this.result = result;
    }

    /** A listener for a task's completion. */
    public interface a {
        void a(e task);
    }

    /** addOnCompleteListener: the task is already complete, so the listener is called now. */
    public e a(a listener) {
        listener.a(this);
        return this;
    }

    /** isSuccessful */
    public boolean b() {
        return successful;
    }

    /** getResult */
    public Object c() {
        return result;
    }
}
