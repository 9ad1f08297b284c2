/*
 * Forwards a dialog back press to the activity's account layout and returns whatever that layout's
 * onBackPressed returns.
 */
package com.dorrevik.activity;

import com.dorrevik.widget.dialog.BackHandler;

final class CancelListener implements BackHandler {
    final SdkActivity activity;

    CancelListener(SdkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onBackPressed() {
        return activity.accountLayout.onBackPressed();
    }
}
