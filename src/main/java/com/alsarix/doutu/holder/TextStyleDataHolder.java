/*
 * Shows one font name as a list row. The row's title is drawn in that font, loaded from the app
 * assets under "fonts/", or in the default typeface when the name is empty. A tap sends the
 * typeface to the item callback.
 */
package com.alsarix.doutu.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.R;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;

public class TextStyleDataHolder extends RecyclerDataHolder<String> {

    public TextStyleDataHolder(String fontName) {
        super(fontName);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(createView(context, parent, R.layout.item_textstyle));
    }

    @Override
    public void onBindViewHolder(Context context, int position, RecyclerView.ViewHolder holder, String data) {
        RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
        TextView tv_title = viewHolder.itemView.findViewById(R.id.tv_title);
        // An empty or null name gives Typeface.DEFAULT. Any other name is joined to the fonts
        // folder, so "a.ttf" is read from fonts/a.ttf.
        Typeface typeface = null;
        if (TextUtils.isEmpty(data)){
            typeface = Typeface.DEFAULT;
        }else{
            typeface = Typeface.createFromAsset(context.getAssets(),"fonts/"+data);
        }
        tv_title.setTypeface(typeface);
        // The lambda needs an effectively final copy because typeface is assigned twice above.
        final Typeface finalTypeface = typeface;
        viewHolder.itemView.setOnClickListener((v)->{
            // The callback gets the row position and the loaded typeface, not the font name, and
            // the mode argument is always -1.
            itemCallBack.onItemClick(position, finalTypeface, -1);
        });
    }

    @Override
    public int getType() {
        return 7;
    }
}
