/*
 * Holds a single public, reassignable static int that starts at zero.
 */
package com.umeng.a.e;

public class c_2 {
    public static int a = 0;
}
