/*
 * Shows one message's text from the "content" extra. The title follows the int "type" extra: 1 or
 * a missing extra gives the system-message title, and any other value gives the personal one.
 */
package com.quanolio.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;

public class MessageDetailActivity extends BaseActivityWithTitleWhite {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        int type = getIntent().getIntExtra("type",1);
        if(type == 1){
            setBarTitle("系统消息详情");
        }else{
            setBarTitle("个人消息详情");
        }
        String content = getIntent().getStringExtra("content");
        TextView contentText = (TextView)findViewById(R.id.tvContent);
        // A missing "content" extra leaves the text view empty.
        contentText.setText(content);
    }
}
