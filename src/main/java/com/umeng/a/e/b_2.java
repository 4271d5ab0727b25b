/*
 * Two HTTPS upload URLs that differ only in host domain; both stay reassignable.
 */
package com.umeng.a.e;

public class b_2 {
    public static String a = "https://" + "ulogs" + ".umeng.com/unify_logs";
    public static String b = "https://" + "ulogs" + ".umengcloud.com/unify_logs";
}
