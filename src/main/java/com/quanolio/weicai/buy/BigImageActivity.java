/*
 * Shows a full-screen, swipeable gallery of the image URLs in the "list" extra, opening at the
 * "index" extra. Each page is a zoomable PhotoView loaded by Glide, and tapping any page closes
 * the activity.
 */
package com.quanolio.weicai.buy;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

public class BigImageActivity extends BaseActivity {
    private ArrayList<String> imageUrls;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        StatusBarCompat.translucentStatusBar(this, true);
        imageUrls = getIntent().getStringArrayListExtra("list");
        ConvenientBanner banner = (ConvenientBanner) findViewById(R.id.banner);
        // The lambda returns a new holder each time it is called. Each holder keeps the PhotoView
        // it created, so its bind method loads the URL into that same view.
        banner.setPages(() -> new Holder<String>() {
            private PhotoView photoView;

            @Override
            public View createView(Context context) {
                photoView = new PhotoView(context);
                photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A tap anywhere on the image closes the gallery.
                photoView.setOnClickListener(view -> BigImageActivity.this.finish());
                return photoView;
            }

            @Override
            public void UpdateUI(Context context, int position, String data) {
                Glide.with(context).load(data).into(photoView);
            }
        }, imageUrls);
        // The index defaults to 0, the first image in the list.
        banner.setcurrentitem(getIntent().getIntExtra("index", 0));
        // Two drawables, gray and red, are supplied for the page dots.
        banner.setPageIndicator(new int[]{R.mipmap.dot_gray, R.mipmap.dot_red});
    }
}
