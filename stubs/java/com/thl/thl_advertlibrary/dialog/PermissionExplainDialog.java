// A working replacement for the ad library's PermissionExplainDialog: says why a permission is asked for.
package com.thl.thl_advertlibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alsarix.doutu.R;

/**
 * A panel at the top of the screen with the explanation text, shown while the system permission
 * prompt is up.
 */
public class PermissionExplainDialog extends Dialog {
    private final String message;

    public PermissionExplainDialog(Activity activity, String message) {
        super(activity);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fhad_dialog_permission_explain);
        ((TextView) findViewById(R.id.fhad_tv_explain)).setText(message);
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
