/*
 * Stand-in for Google Play services' Tasks API (not served on the registries here).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
