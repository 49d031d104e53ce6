package com.thl.encodeutls.gifdecoder;

/**
 * Callback that reports the result of a GIF parse and the last parsed frame index.
 */
public interface GifAction
{
    /**
     * 解析GIF动画完毕调用此函数
     * @param parseStatus 成功：true 失败：false
     * @param frameIndex 已经成功解析gif动画帧的索引值
     */
    public void parseOk(boolean parseStatus,int frameIndex);
}
