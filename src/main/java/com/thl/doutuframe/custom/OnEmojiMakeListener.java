/*
 * Callback the make dialogs call after an emoji is encoded and saved.
 */
package com.thl.doutuframe.custom;

import com.thl.doutuframe.bean.EmojiBean;

public interface OnEmojiMakeListener {
    void onSuccess(EmojiBean dataBean);
}
