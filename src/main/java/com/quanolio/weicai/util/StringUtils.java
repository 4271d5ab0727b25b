/*
 * String helpers: emptiness, number formats (two decimals, trimmed decimals, thousands, two
 * digits), md5, file path parts, a highlighted label and an input filter that drops Chinese.
 */
package com.quanolio.weicai.util;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class StringUtils {

    private static final int HIGHLIGHT_COLOR = 0xFF0BA486;

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Two decimals: 128.5f gives "128.50". */
    public static String formatDecimal(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** Two decimals at most, trailing zeros dropped: 12.50 gives "12.5", 10.00 gives "10". */
    public static String formatTrimmedDecimal(float value) {
        return formatDecimal(value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /** 12345 gives "12,345". */
    public static String formatThousands(long value) {
        return String.format(Locale.US, "%,d", value);
    }

    /** 5 gives "05". */
    public static String padTwoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /** Lower-case hex md5 of the UTF-8 bytes. */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The part after the last '/': "/a/b/c.jpg" gives "c.jpg". */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The part before the last '/': "/a/b/c.jpg" gives "/a/b". */
    public static String getParentPath(String path) {
        int index = path.lastIndexOf('/');
        return index < 0 ? "" : path.substring(0, index);
    }

    /** prefix, then highlighted in the app's green, then suffix; a null part counts as empty. */
    public static CharSequence formatHighlighted(String prefix, String highlighted, String suffix) {
        SpannableStringBuilder sb = new SpannableStringBuilder(prefix == null ? "" : prefix);
        int start = sb.length();
        sb.append(highlighted == null ? "" : highlighted);
        sb.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb.append(suffix == null ? "" : suffix);
    }

    /** Drops Chinese characters from what is typed or pasted. */
    public static InputFilter chineseCharFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            String typed = source.subSequence(start, end).toString();
            String kept = typed.replaceAll("[\u4e00-\u9fa5]", "");
            return kept.equals(typed) ? null : kept;
        };
    }
}
