/*
 * A compound search header that shows a title, an optional menu icon and a wrapping list of
 * keyword items whose content comes from a KeywordsSearchListener. XML attributes supply the title
 * text and the icon. setKeywordsListener creates the adapter, attaches it and asks the listener to
 * fill it, and each menu tap calls the listener again with that same adapter. setKeywordsListener
 * must run before the icon can be tapped, since the tap handler uses both the listener and the
 * adapter it creates.
 */
package com.alsarix.doutu.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.alsarix.doutu.R;
import com.thl.recycleviewutils.adapter.RecyclerAdapter;

public class KeywordsSearchBar extends LinearLayout {

    protected Context mContext;
    private String titleText;
    private int menuImageRes;
    private RecyclerView recycler_view;

    RecyclerAdapter adapter;

    /**
     * Each call replaces the adapter with a fresh one, so items added to an earlier adapter are no
     * longer displayed.
     */
    public void setKeywordsListener(KeywordsSearchListener keywordsListener) {
        this.keywordsListener = keywordsListener;
        adapter = new RecyclerAdapter(mContext);
        recycler_view.setAdapter(adapter);
        this.keywordsListener.showData(adapter);
    }

    private KeywordsSearchListener keywordsListener;

    private TextView tv_search_title;
    protected ImageView iv_search_menu;

    public KeywordsSearchBar(Context context) {
        this(context, null);
    }

    public KeywordsSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The views are inflated before the attributes are read, because initAttrs ends in
        // applyTint, which writes into those views.
        initLayout(context);
        initAttrs(context, attrs, 0, 0);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeywordsSearchBar, defStyleAttr, defStyleRes);
        menuImageRes = a.getResourceId(R.styleable.KeywordsSearchBar_searchMenuImage, 0);
        titleText = a.getString(R.styleable.KeywordsSearchBar_searchTitle);
        a.recycle();
        applyTint();
    }

    public void applyTint() {
        tv_search_title.setText(titleText);
        // Flexbox lays keyword items out from left to right and wraps them onto new lines instead
        // of forming a single scrolling row.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mContext);
        // 方向 主轴为水平方向，起点在左端
        layoutManager.setFlexDirection(FlexDirection.ROW);
        // 主轴上从起点对齐
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        // 按正常方向换行
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        // 项目在侧轴上拉伸填满
        layoutManager.setAlignItems(AlignItems.STRETCH);
        recycler_view.setLayoutManager(layoutManager);
        // A zero resource id means the searchMenuImage attribute was absent, so the icon is
        // hidden.
        if (menuImageRes == 0) {
            iv_search_menu.setVisibility(View.GONE);
        } else {
            iv_search_menu.setVisibility(View.VISIBLE);
            Drawable drawable = ContextCompat.getDrawable(mContext, menuImageRes);
            iv_search_menu.setImageDrawable(drawable);
        }
        iv_search_menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                keywordsListener.onMenuLick();
                keywordsListener.showData(adapter);
            }
        });
    }

    private void initLayout(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_search, this, true);
        recycler_view = findViewById(R.id.recycler_view);
        tv_search_title = findViewById(R.id.tv_search_title);
        iv_search_menu = findViewById(R.id.iv_search_menu);
    }
}
