/*
 * Signs in, writes a 300 KB file into the cache folder, and checks three things on the settings
 * screen: it counts the file in the cache size, clearing empties the cache to 0.00KB with a toast,
 * and logging out closes the screen, ends the session and shows the sign-in prompt.
 */
package com.quanolio.weicai.my.setting;

import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.home.MainActivity;
import com.quanolio.weicai.my.AccountTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingTest extends AccountTestCase {

    @Test
    public void theCacheIsClearedAndLogoutSignsOut() throws Exception {
        signIn();
        MainActivity main = openMyTab();
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "picture.cache"))) {
            // The file is 300 × 1024 zero bytes, so the figure shown must be at least 300 once the
            // KB unit is cut off. Other cache files can only add to it.
            out.write(new byte[300 * 1024]);
        }
        SettingActivity settings = open(main, main.findViewById(R.id.llSetting), SettingActivity.class);
        TextView size = settings.findViewById(R.id.tvCacheSize);
        // The size is filled in after the screen opens, so the test waits for text ending in KB
        // before it parses that text.
        waitUntil(() -> size.getText().toString().endsWith("KB"));
        assertTrue(size.getText().toString(), Float.parseFloat(size.getText().toString().replace("KB", "")) >= 300);

        tap(settings.findViewById(R.id.llClearCache));
        waitUntil(() -> "已清空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.00KB", size.getText().toString());

        tap(settings.findViewById(R.id.tvLogout));
        assertTrue(settings.isFinishing());
        assertFalse(UserSession.isLoggedIn());
        assertTrue(shows(main, "登录 / 注册"));
    }
}
