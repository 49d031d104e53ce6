/*
 * Offers three share targets in a centered dimmed dialog and turns each button press into a call
 * on a SharedListener, then closes. The listener has to be supplied through setListener before a
 * button is pressed, since onClick calls it directly.
 */
package com.alsarix.doutu.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.alsarix.doutu.R;

import java.util.Objects;

public class ShareDialog extends Dialog implements View.OnClickListener {
    Activity activity;
    SharedListener listener;

    public ShareDialog setListener(SharedListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share);

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_wechat_friends).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Mapping by id: share_wechat goes to sharedToWXFriend, share_wechat_friends to
        // sharedToWXFriendCircle, and share_qq to sharedToQQFriend.
        if (id == R.id.share_wechat) {
            listener.sharedToWXFriend();
        } else if (id == R.id.share_qq) {
            listener.sharedToQQFriend();
        } else if(id == R.id.share_wechat_friends) {
            listener.sharedToWXFriendCircle();
        }
        // Closes the dialog after whichever share callback ran.
        dismiss();
    }

    /**
     * Callbacks the host implements to do the actual sharing; this dialog has no sharing logic of
     * its own.
     */
    public interface SharedListener {
        void sharedToQQFriend();

        void sharedToQQZone();

        void sharedToWXFriend();

        void sharedToWXFriendCircle();
    }
}
