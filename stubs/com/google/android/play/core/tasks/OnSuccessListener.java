// Stand-in for Play Core's com.google.android.play.core.tasks.OnSuccessListener (app update, an outside host).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
