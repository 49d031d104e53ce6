/*
 * A pair of callbacks that lets the host fill the keyword adapter and react to menu taps.
 */
package com.alsarix.doutu.custom;

import com.thl.recycleviewutils.adapter.RecyclerAdapter;

public interface KeywordsSearchListener {
    void showData(RecyclerAdapter adapter);

    void onMenuLick();
}
