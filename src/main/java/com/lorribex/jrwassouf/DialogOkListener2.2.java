package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DialogOkListener2 implements DialogInterface.OnClickListener {

    DialogOkListener2(Audio116145 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every click routed here clears showingTrackInfo.
        activity.showingTrackInfo = false;
    }

    private final Audio116145 activity;
}
