package com.quanolio.weicai.common;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class BannerImageHolder implements com.bigkoo.convenientbanner.b.b_2<Integer> {
    private ImageView imageView;

    @Override
    public View a(Context context) {
        FrameLayout container = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView);
        return container;
    }

    @Override
    public void a(Context context, int position, Integer data) {
        imageView.setImageResource(data);
    }
}
