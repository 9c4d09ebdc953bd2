package com.payu.ui.viewmodel;

/**
 * A LiveData value meant to be acted on once. Java, so that Kotlin callers can read both
 * contentIfNotHandled and getContentIfNotHandled().
 */
public class Event<T> {

    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    /** The content the first time it is asked for, null afterwards. */
    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        // Marked before returning, so a second observer, or a redelivery to a new observer, gets
        // null.
        hasBeenHandled = true;
        return content;
    }
}
