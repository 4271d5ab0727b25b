/*
 * Static settings shared by the package; b captures b_2's two URLs when a_2 is initialized, so
 * reassigning b_2 later does not change b.
 */
package com.umeng.a.e;

import com.umeng.a.e.a.f;

public class a_2 {
    
    
    public static boolean a = true;

    /** 日志上传服务端点 */
    public static String[] b = {
        b_2.a,
        b_2.b
    };
    
    public static final boolean c = f.a;
    
    private static int d = 1;
    
    public static synchronized int a() {
        return d;
    }
}
