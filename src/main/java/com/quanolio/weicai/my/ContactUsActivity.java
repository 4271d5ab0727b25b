/*
 * Contact screen whose only action is the call text. Tapping it opens the phone dialer with a
 * fixed number filled in, without placing the call.
 */
package com.quanolio.weicai.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;

public class ContactUsActivity extends BaseActivityWithTitleWhite {

    private TextView callText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setBarTitle("联系我们");

        initViews();
    }

    private void initViews() {
        callText = (TextView) findViewById(R.id.tvCall);
        callText.setOnClickListener(v -> {
            // ACTION_DIAL only fills in the dialer, so the user still has to press call and no
            // call permission is used.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000000000000"));
            // FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task, separate from this
            // screen's.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }
}
