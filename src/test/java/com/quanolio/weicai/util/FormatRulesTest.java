/*
 * Pins the string, phone-number and density helpers to fixed examples under Robolectric, each
 * assertion giving one input and the exact output expected.
 */
package com.quanolio.weicai.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The formatting and checking rules that the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {

    @Test
    public void amountsAreGroupedAndDecimalsKeepTwoPlaces() {
        assertEquals("1,234,567", StringUtils.formatThousands(1234567));
        assertEquals("999", StringUtils.formatThousands(999));
        // Screens split the last three characters off as the cents.
        assertEquals("128.50", StringUtils.formatDecimal(128.5f));
        // The leading zero and both places stay.
        assertEquals("0.05", StringUtils.formatDecimal(0.05f));
        assertEquals("12.5", StringUtils.formatTrimmedDecimal(12.5f));
        // A whole amount loses its fraction: 10f gives "10", while 12.5f keeps its one place.
        assertEquals("10", StringUtils.formatTrimmedDecimal(10f));
        assertEquals("07", StringUtils.padTwoDigits(7));
    }

    @Test
    public void passwordsAreSentAsLowerCaseMd5() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", StringUtils.md5("123456"));
    }

    @Test
    public void onlyElevenDigitMobileNumbersPass() {
        assertTrue(PhoneUtils.isPhoneNumber("13800138000"));
        // Eleven digits are not enough when the second digit is 2. Ten digits fail, and null gives
        // false rather than throwing.
        assertFalse(PhoneUtils.isPhoneNumber("12800138000"));
        assertFalse(PhoneUtils.isPhoneNumber("1380013800"));
        assertFalse(PhoneUtils.isPhoneNumber(null));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dpAreScaledByTheScreenDensity() {
        // xxhdpi is density 3, so 10 dp gives 30 px.
        assertEquals(30, DensityUtil.dp2px(10));
        // 0.5 dp is 1.5 px, which dpToPx turns into 2 rather than cutting it to 1.
        assertEquals(2, DensityUtil.dpToPx(0.5f));
    }
}
