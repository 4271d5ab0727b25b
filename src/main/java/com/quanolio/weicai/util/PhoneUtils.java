/*
 * Phone number check: an 11-digit mainland mobile number, 1 then 3-9 then nine digits.
 */
package com.quanolio.weicai.util;

public class PhoneUtils {

    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
