// A working replacement for the loading view of com.thl.framework (outside library): a full-screen overlay with a spinner
// and a message, laid over an activity's content while a long task runs (BaseActivity.loadingView).
package com.thl.framework.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingView extends FrameLayout {

    private final TextView mMessage;

    public LoadingView(Context context) {
        super(context);
        // Dims the page and swallows touches while shown.
        setBackgroundColor(0x66000000);
        setClickable(true);
        setVisibility(GONE);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);
        box.setBackgroundColor(0xCC000000);
        box.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        mMessage.setTextColor(Color.WHITE);
        mMessage.setGravity(Gravity.CENTER);
        box.addView(mMessage);
        addView(box, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Puts a hidden loading view over the content of activity and returns it. */
    public static LoadingView attach(Activity activity) {
        LoadingView view = new LoadingView(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Shows the overlay with message (an empty message hides the text). */
    public void showLoading(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        bringToFront();
        setVisibility(VISIBLE);
    }

    public void hideLoading() {
        setVisibility(GONE);
    }
}
