/*
 * Creates a task that yields install referrer details for a context.
 */
package io.belriza;

import android.content.Context;

import com.android.installreferrer.api.ReferrerDetails;

public interface ReferrerTaskFactory {
    Task2<ReferrerDetails> newTask(Context context);
}
