/*
 * Runs the real-name check with three camera shots, of the ID card's front, its back and the face.
 * The shoot helper takes each one and feeds the camera screen's result back to the check screen.
 * Submitting before any photo shows no toast. Submitting all three ends in the face-mismatch
 * toast.
 */
package com.quanolio.weicai.my.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.quanolio.weicai.R;
import com.quanolio.weicai.my.AccountTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IDAuthTest extends AccountTestCase {

    /** Takes a picture with the camera screen the real-name screen opens, and hands it back. */
    private void shoot(IDAuthActivity auth, int frame) throws Exception {
        TakeIDCardActivity camera = open(auth, auth.findViewById(frame), TakeIDCardActivity.class);
        tap(camera.findViewById(R.id.ivTakePhoto));
        waitUntil(camera::isFinishing);
        Intent result = shadowOf(camera).getResultIntent();
        // The camera's result carries the path of a non-empty picture file.
        assertTrue(new File(result.getStringExtra("path")).length() > 0);
        // The camera's own intent is the request when its result is handed back.
        shadowOf(auth).receiveResult(camera.getIntent(), Activity.RESULT_OK, result);
    }

    @Test
    public void theRealNameCheckComparesTheIdPhotoWithTheFace() throws Exception {
        // Camera permission is granted before any screen opens.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        signIn();
        // The safety screen is opened directly, not through settings.
        AccountSafeActivity safety = open(AccountSafeActivity.class, null);
        IDAuthActivity auth = open(safety, safety.findViewById(R.id.llAuth), IDAuthActivity.class);
        // Without the ID card's front there is nothing to check.
        tap(auth.findViewById(R.id.tvRight));
        waitUntil(() -> true);
        // No toast at all is expected when the front photo is missing.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        shoot(auth, R.id.ivFront);
        shoot(auth, R.id.ivBackSide);
        shoot(auth, R.id.ivPerson);
        // Shots show their delete icons; those of the front and the face are checked.
        assertTrue(auth.findViewById(R.id.ivFrontDel).isShown() && auth.findViewById(R.id.ivPersonDel).isShown());
        tap(auth.findViewById(R.id.tvRight));
        // With all three photos sent, the answer is that the face does not match the ID photo.
        waitUntil(() -> "头像不一致，请重新拍摄".equals(ShadowToast.getTextOfLatestToast()));
    }
}
