/*
 * Stand-in for the UMeng common SDK internal com.umeng.a.e.a.f (not served): only the flag that
 * com.umeng.a.e.a_2 copies into its constant c; it stays off.
 */
package com.umeng.a.e.a;

public class f {
    public static boolean a = false;
}
