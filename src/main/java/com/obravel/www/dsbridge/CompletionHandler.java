/*
 * Callback that returns a result, empty or with a value, and can report progress values of the
 * same type.
 */
package com.obravel.www.dsbridge;

public interface CompletionHandler<T> {
    void complete();

    void complete(T retValue);

    void setProgressData(T value);
}
