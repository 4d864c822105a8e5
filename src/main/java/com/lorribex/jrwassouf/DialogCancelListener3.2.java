package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {

    DialogCancelListener3(Audio116145 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog clears showingTrackInfo, the same as the OK listener does.
        activity.showingTrackInfo = false;
    }

    private final Audio116145 activity;
}
