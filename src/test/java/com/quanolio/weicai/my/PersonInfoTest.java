/*
 * Changes the profile from the my tab and checks each change on the stub server's account. One
 * test changes gender, birthday and a cropped avatar; the other changes the user name. Results
 * from child screens are handed back by hand through receiveResult, each only after the child has
 * finished and its result intent can be read. The rename test also checks the input rules and that
 * a second rename is refused.
 */
package com.quanolio.weicai.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.home.MainActivity;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.widget.XEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonInfoTest extends AccountTestCase {

    private PersonInfoActivity openProfile(MainActivity main) throws Exception {
        return open(main, main.findViewById(R.id.ivHead), PersonInfoActivity.class);
    }

    @Test
    public void genderBirthdayAndAvatarChange() throws Exception {
        StubServer.User user = signIn();
        MainActivity main = openMyTab();
        PersonInfoActivity profile = openProfile(main);
        // The test account starts male, with birthday 1990-01-01.
        assertTrue(shows(profile, "男") && shows(profile, "1990-01-01"));

        tap(profile.findViewById(R.id.llGender));
        // Index 1 of the gender picker is expected to be female. The wait is on the server's
        // account, then the screen is checked.
        pick(1);
        waitUntil(() -> "女".equals(user.account.Sex));
        assertTrue(shows(profile, "女"));

        tap(profile.findViewById(R.id.llBirthday));
        // Picking the year 1995 keeps month and day, giving 1995-01-01.
        pick(1995);
        waitUntil(() -> "修改生日成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1995-01-01", user.account.Birth);

        // The picker hands back a photo; it is cropped and uploaded as the new avatar.
        File photo = new File(profile.getCacheDir(), "photo.png");
        // Writes a 400 by 300 PNG into the cache directory for the picker result to point at.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(profile.findViewById(R.id.llHead));
        Intent picker = shadowOf(profile).getNextStartedActivity();
        // The picker's result lists the photo path under SELECTED_PHOTOS, after which the profile
        // is expected to start the clip screen.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        ClipActivity clip = follow(profile, ClipActivity.class);
        // Confirming the crop finishes the clip screen. Its result goes back to the profile with a
        // new ClipActivity intent as the request.
        tap(clip.findViewById(R.id.tvRight));
        waitUntil(clip::isFinishing);
        shadowOf(profile).receiveResult(new Intent(profile, ClipActivity.class), Activity.RESULT_OK,
                shadowOf(clip).getResultIntent());
        // The avatar counts as uploaded once the account's icon URL contains img/head-.
        waitUntil(() -> user.account.AccountIconUrl != null && user.account.AccountIconUrl.contains("img/head-"));
        // The crop is expected to be saved as clip_photo.png beside the source photo.
        assertTrue(new File(photo.getParent(), "clip_photo.png").length() > 0);
    }

    @Test
    public void theNameChangesOnlyOnce() throws Exception {
        StubServer.User user = signIn();
        SpUtils.putInfo("UserNameIsModify", true);
        MainActivity main = openMyTab();
        PersonInfoActivity profile = openProfile(main);
        ModifyUsernameActivity rename = open(profile, profile.findViewById(R.id.llUsername), ModifyUsernameActivity.class);
        EditText name = ((XEditText) rename.findViewById(R.id.etUsername)).getEditText();

        // An empty name is refused with a toast that can be asserted without waiting.
        tap(rename.findViewById(R.id.tvRight));
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // An 11-digit phone number is refused as a name.
        name.setText("13900139000");
        tap(rename.findViewById(R.id.tvRight));
        assertEquals("用户名不能为手机号", ShadowToast.getTextOfLatestToast());

        name.setText("彩迷");
        tap(rename.findViewById(R.id.tvRight));
        // The save is confirmed in a dialog before the name changes on the server.
        confirm();
        // The success message follows the server's answer.
        waitUntil(() -> "彩迷".equals(user.account.AccountName) && ShadowDialog.getLatestDialog().isShowing());
        // Closing the success dialog finishes the rename screen.
        confirm();
        waitUntil(rename::isFinishing);
        // The result carries the new name back to the profile, and the my tab must show it as
        // well.
        shadowOf(profile).receiveResult(new Intent(profile, ModifyUsernameActivity.class), Activity.RESULT_OK,
                shadowOf(rename).getResultIntent());
        assertEquals("彩迷", ((TextView) profile.findViewById(R.id.tvUserName)).getText().toString());
        assertTrue(shows(main, "彩迷"));

        // A second rename goes through the same confirm, but the server refuses it and keeps the
        // first name.
        ModifyUsernameActivity again = open(profile, profile.findViewById(R.id.llUsername), ModifyUsernameActivity.class);
        ((XEditText) again.findViewById(R.id.etUsername)).getEditText().setText("彩迷二号");
        tap(again.findViewById(R.id.tvRight));
        confirm();
        waitUntil(() -> "用户名只能修改一次".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("彩迷", user.account.AccountName);
    }
}
