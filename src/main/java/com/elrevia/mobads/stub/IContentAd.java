package com.elrevia.mobads.stub;

/**
 * 资讯阅读广告接口
 *
 */
public interface IContentAd {


    /**
     * 加载广告,结果设置在 callback中
     *
     * @param postId 文章id
     * @param url    广告位指定的跳转地址(文章url)
     */
    void loadContentAd(long postId, String url);

}
