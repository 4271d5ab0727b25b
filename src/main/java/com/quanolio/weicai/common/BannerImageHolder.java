/*
 * Supplies banner pages that show a drawable resource id, cropped to fill its frame; createView
 * builds the frame and its ImageView, and UpdateUI sets the id on it, so a view must be created
 * first.
 */
package com.quanolio.weicai.common;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class BannerImageHolder implements com.bigkoo.convenientbanner.holder.Holder<Integer> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        FrameLayout container = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView);
        return container;
    }

    @Override
    public void UpdateUI(Context context, int position, Integer data) {
        // data is an Android drawable resource id.
        imageView.setImageResource(data);
    }
}
