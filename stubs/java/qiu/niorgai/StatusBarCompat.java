/*
 * Stand-in for StatusBarCompat (qiu.niorgai, not served): lets the content draw under a
 * transparent or see-through status bar, or gives the status bar a solid colour.
 */
package qiu.niorgai;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarCompat {
    /** The see-through shade kept behind the status icons when the background is not hidden. */
    private static final int TRANSLUCENT_SHADE = 0x33000000;

    public static void translucentStatusBar(Activity activity) {
        translucentStatusBar(activity, false);
    }

    /** hideStatusBarBackground: true leaves the bar fully transparent, false keeps a light shade. */
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(hideStatusBarBackground ? Color.TRANSPARENT : TRANSLUCENT_SHADE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentFitsSystemWindows(activity, false);
    }

    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(statusColor);
        setContentFitsSystemWindows(activity, true);
    }

    private static void setContentFitsSystemWindows(Activity activity, boolean fits) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View child = content == null ? null : content.getChildAt(0);
        if (child != null) {
            child.setFitsSystemWindows(fits);
            child.requestApplyInsets();
        }
    }
}
