/*
 * A custom checkable view that pairs an icon with a label; its image, text and text color switch
 * between a default and a checked variant read from XML attributes. The constructor reads the
 * attributes, inflates the layout and then calls applyTint. That order matters, because initLayout
 * needs the sizes while applyTint needs mContext and the inflated views. A Checkable-aware parent
 * such as MultiRadioGroup can drive it through setChecked.
 */
package com.alsarix.doutu.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alsarix.doutu.R;

public class MultiCheckBox extends FrameLayout implements Checkable {

    protected Context mContext;
    private int imageSize;
    private int textSize;
    private int checkedTextColor;
    private int defaultTextColor;
    private int checkedImageRes;
    private int defaultImageRes;
    private String checkedText;
    private String defaultText;

    private boolean mChecked = false;
    private TextView mCheckText;
    private ImageView mCheckIcon;

    public MultiCheckBox(Context context) {
        this(context, null);
    }

    public MultiCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0, 0);
        initLayout(context);
        applyTint();
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiCheckBox, defStyleAttr, defStyleRes);
        // Each checked value falls back to its default: the checked color to the default color
        // (which itself falls back to colorPrimary), the checked image to the default image, and
        // an empty checked title to the default title.
        int color = ContextCompat.getColor(context, R.color.colorPrimary);

        imageSize = a.getDimensionPixelSize(R.styleable.MultiCheckBox_imageSize, 0);
        textSize = a.getDimensionPixelSize(R.styleable.MultiCheckBox_android_textSize, 0);
        defaultTextColor = a.getColor(R.styleable.MultiCheckBox_defaultTextColor, color);
        checkedTextColor = a.getColor(R.styleable.MultiCheckBox_checkedTextColor, defaultTextColor);
        defaultImageRes = a.getResourceId(R.styleable.MultiCheckBox_defaultImage, 0);
        checkedImageRes = a.getResourceId(R.styleable.MultiCheckBox_checkedImage, defaultImageRes);
        defaultText = a.getString(R.styleable.MultiCheckBox_defaultTitle);
        checkedText = a.getString(R.styleable.MultiCheckBox_checkedTitle);
        if (TextUtils.isEmpty(checkedText)) {
            checkedText = defaultText;
        }
        a.recycle();
    }

    private void initLayout(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_check_button, this, true);
        mCheckIcon = findViewById(R.id.check_item_image);
        mCheckText = findViewById(R.id.check_item_text);
        // A size of zero means the attribute was not set, so the layout's own text size and icon
        // size are kept.
        if (textSize != 0) {
            // The size was read in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a second
            // time as sp.
            mCheckText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (imageSize != 0) {
            ViewGroup.LayoutParams layoutParams = mCheckIcon.getLayoutParams();
            layoutParams.width = imageSize;
            layoutParams.height = imageSize;
            mCheckIcon.setLayoutParams(layoutParams);
        }
    }


    @Override
    public void setChecked(boolean b) {
        // Setting the current state again does nothing, which avoids reloading the drawable for no
        // change.
        if (mChecked == b) return;
        mChecked = b;
        applyTint();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    public void applyTint() {
        // The image and text are touched only when a default was given, so a missing attribute
        // keeps whatever the layout set; the color is always applied.
        if (defaultImageRes != 0) {
            Drawable drawable = ContextCompat.getDrawable(mContext, mChecked ? checkedImageRes :
                    defaultImageRes);
            mCheckIcon.setImageDrawable(drawable);
        }
        if (!TextUtils.isEmpty(defaultText)) {
            mCheckText.setText(mChecked ? checkedText : defaultText);
        }
        mCheckText.setTextColor(mChecked ? checkedTextColor : defaultTextColor);
    }

}
