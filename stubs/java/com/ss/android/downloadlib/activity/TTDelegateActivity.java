// A stand-in for the ad SDK's TTDelegateActivity (com.ss.android.downloadlib.activity): the base of JumpKllkActivity.
package com.ss.android.downloadlib.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * A screen that only handles the intent it was started with.
 */
public abstract class TTDelegateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    protected abstract void handleIntent();
}
