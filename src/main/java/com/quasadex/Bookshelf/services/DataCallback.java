/*
 * Callback for an asynchronous request: success gets a model that may be null, and failure gets
 * the error.
 */
package com.quasadex.Bookshelf.services;

import android.support.annotation.Nullable;

public interface DataCallback<T> {
    void success(@Nullable T model);
    void failure(Throwable e);
}
