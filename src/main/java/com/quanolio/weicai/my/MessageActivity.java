/*
 * Menu of message categories built from four layout rows, each registered with this activity as
 * its click listener. Taps reach onSafeClick, where only the guess and transport rows start
 * another screen.
 */
package com.quanolio.weicai.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;

public class MessageActivity extends BaseActivityWithTitleWhite {

    private LinearLayout guessLayout;
    private LinearLayout transportLayout;
    private LinearLayout systemLayout;
    private LinearLayout personalLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setBarTitle("消息");
        initViews();
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        // Rows without a case here are ignored after the base handling.
        switch (v.getId()) {
            case R.id.llGuess:
                startActivity(new Intent(MessageActivity.this, MsgGuessActivity.class));
                break;
            case R.id.llTransport:
                startActivity(new Intent(MessageActivity.this, MsgTransportActivity.class));
                break;
        }
    }

    private void initViews() {
        guessLayout = (LinearLayout) findViewById(R.id.llGuess);
        transportLayout = (LinearLayout) findViewById(R.id.llTransport);
        systemLayout = (LinearLayout) findViewById(R.id.llSystem);
        personalLayout = (LinearLayout) findViewById(R.id.llPersonal);

        // All four rows share this activity as their listener, so every tap is routed through
        // onSafeClick.
        guessLayout.setOnClickListener(this);
        transportLayout.setOnClickListener(this);
        systemLayout.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
    }
}
