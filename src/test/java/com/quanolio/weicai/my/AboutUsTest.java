/*
 * Walks the about screen from the my tab: it shows the version, opens the introduction page by
 * URL, starts a store link and a dialer.
 */
package com.quanolio.weicai.my;

import android.content.Intent;

import com.quanolio.weicai.R;
import com.quanolio.weicai.common.WebViewActivity;
import com.quanolio.weicai.home.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutUsTest extends AccountTestCase {

    @Test
    public void aboutShowsTheVersionTheIntroductionAndTheHotline() throws Exception {
        signIn();
        MainActivity main = openMyTab();
        AboutUsActivity about = open(main, main.findViewById(R.id.llAboutUs), AboutUsActivity.class);
        // The screen's full text is the failure message.
        assertTrue(texts(about), shows(about, "微猜1.0版"));

        WebViewActivity intro = open(about, about.findViewById(R.id.llIntro), WebViewActivity.class);
        // The introduction page's URL is the server's base URL plus its page path.
        assertEquals(server.url + "Viewpage/GetAppIntroduce", intro.getIntent().getStringExtra("url"));
        tap(about.findViewById(R.id.llComment));
        // The rate entry opens the store page for the app's package.
        assertEquals("market://details?id=com.quanolio.weicai", shadowOf(about).getNextStartedActivity().getDataString());

        ContactUsActivity contact = open(about, about.findViewById(R.id.llContactUs), ContactUsActivity.class);
        tap(contact.findViewById(R.id.tvCall));
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
    }
}
