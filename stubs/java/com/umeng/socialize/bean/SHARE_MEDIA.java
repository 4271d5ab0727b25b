/*
 * Stand-in for UMeng social sign-in's platform list (com.umeng.socialize, not served).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
