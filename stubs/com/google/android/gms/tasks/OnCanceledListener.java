/* Stand-in for Play services' OnCanceledListener (not served by any registry here). */
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
