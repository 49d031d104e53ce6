// A working replacement for the ad library's ComplexClickText: a clickable text span that opens a web page.
package com.thl.thl_advertlibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;

/**
 * A tap opens url in Fhad_WebPageActivity under title. The span is drawn as a link, in textColor
 * (a colour string like "#FF6600") when one is given.
 */
public class ComplexClickText extends ClickableSpan {
    private final Context context;
    private final String url;
    private final String title;
    private final String textColor;

    public ComplexClickText(Context context, String url, String title, String textColor) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.textColor = textColor;
    }

    @Override
    public void onClick(@NonNull View widget) {
        Fhad_WebPageActivity.openActivity(context, url, title);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        if (!TextUtils.isEmpty(textColor)) {
            ds.setColor(Color.parseColor(textColor));
        }
    }
}
