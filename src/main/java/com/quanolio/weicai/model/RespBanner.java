/*
 * Banner list response; each entry has an image, a title, an order index and an action.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 轮播图响应bean
 */
public class RespBanner extends BaseResp<List<RespBanner.Bean>> {
    public static class Bean {
        public ActionBean Action;
        public String ImgUrl;
        public int OrderIndex;
        public String Title;
    }
}
