/*
 * Collects three photos for identity verification: ID card front, ID card back and a photo of the
 * person. TakeIDCardActivity captures each one under a fixed file name and returns it as a "path"
 * extra. onActivityResult keeps the front and person paths, shows a rotated preview, swaps the
 * placeholder layout for a delete button and disables the image until that photo is deleted; each
 * delete button reverses these steps. The right title text runs FaceVerifier.verify on the front
 * and person paths. The back photo is previewed only, and its path is not stored.
 */
package com.quanolio.weicai.my.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.util.BitmapUtils;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.ToastUtils;

import io.reactivex.functions.Consumer;

/**
 * Description:实名验证
 */

public class IDAuthActivity extends BaseActivityWithTitleWhite {

    private LinearLayout contentLayout;
    private TextView tipText;
    private ImageView frontImage;
    private ImageView personDelButton;
    private ImageView backDelButton;
    private ImageView frontDelButton;
    private ImageView personImage;
    private LinearLayout personLayout;
    private ImageView backImage;
    private LinearLayout backLayout;
    private LinearLayout frontLayout;
    private View divider;
    private String personPath;
    private FaceVerifier authUploader;
    private String frontPath;
    /**
     * Request codes route each returned result in onActivityResult. An OK result carrying
     * closeRequestCode finishes this screen.
     */
    private final int closeRequestCode = 0x01;
    private final int frontRequestCode = 0x02;
    private final int backRequestCode = 0x03;
    private final int personRequestCode = 0x04;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_auth);
        initViews();
        setBarTitle("实名认证");
        setRightTextRes(R.string.next_step);
        authUploader = new FaceVerifier();
        // Must follow initViews, because it reads tipText and contentLayout. Hiding the tip also
        // sets the content's top margin to 15dp.
        setTipShown(false);
    }

    private void initViews() {
        frontImage = (ImageView) findViewById(R.id.ivFront);
        contentLayout = (LinearLayout) findViewById(R.id.llContent);
        frontLayout = (LinearLayout) findViewById(R.id.llFront);
        backImage = (ImageView) findViewById(R.id.ivBackSide);
        backLayout = (LinearLayout) findViewById(R.id.llBackSide);
        personImage = (ImageView) findViewById(R.id.ivPerson);
        personLayout = (LinearLayout) findViewById(R.id.llPerson);

        frontDelButton = (ImageView) findViewById(R.id.ivFrontDel);
        backDelButton = (ImageView) findViewById(R.id.ivBackDel);
        personDelButton = (ImageView) findViewById(R.id.ivPersonDel);
        tipText = (TextView) findViewById(R.id.tvTip);
        divider = findViewById(R.id.divider);

        frontImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        personImage.setOnClickListener(this);
        personDelButton.setOnClickListener(this);
        backDelButton.setOnClickListener(this);
        frontDelButton.setOnClickListener(this);
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.tvRight:
                // Verification needs only a front photo. personPath may still be null here and is
                // passed along unchanged. Both callbacks call hideLoading, so the indicator clears
                // whether verify emits or fails.
                if (!TextUtils.isEmpty(frontPath)) {
                    showLoading();
                    authUploader.verify(frontPath, personPath).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) {
                            hideLoading();
                            if (!result) {
                                ToastUtils.showToast("头像不一致，请重新拍摄");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            hideLoading();
                            ToastUtils.showToast("验证失败，请重试");
                        }
                    });
                }
                break;
            case R.id.ivFront:
                // The "name" extra sets the file name the capture screen saves to. The request
                // code tells onActivityResult which slot to fill.
                startActivityForResult(new Intent(activity, TakeIDCardActivity.class)
                        .putExtra("name", "front.jpg"), frontRequestCode);
                break;
            case R.id.ivFrontDel:
                // Clearing frontPath makes the next-step check skip verification until a new front
                // photo arrives.
                frontPath = null;
                frontImage.setImageBitmap(null);
                frontLayout.setVisibility(View.VISIBLE);
                frontDelButton.setVisibility(View.GONE);
                frontImage.setEnabled(true);
                break;
            case R.id.ivBackSide:
                startActivityForResult(new Intent(activity, TakeIDCardActivity.class)
                        .putExtra("name", "back.jpg"), backRequestCode);
                break;
            case R.id.ivBackDel:
                // No back path is stored, so only the preview state is reset.
                backImage.setImageBitmap(null);
                backLayout.setVisibility(View.VISIBLE);
                backDelButton.setVisibility(View.GONE);
                backImage.setEnabled(true);
                break;
            case R.id.ivPerson:
                startActivityForResult(new Intent(activity, TakeIDCardActivity.class)
                        .putExtra("name", "person.jpg"), personRequestCode);
                break;
            case R.id.ivPersonDel:
                // With personPath null, a later verify call receives null for the person photo.
                personPath = null;
                personImage.setImageBitmap(null);
                personLayout.setVisibility(View.VISIBLE);
                personDelButton.setVisibility(View.GONE);
                personImage.setEnabled(true);
                break;
        }
    }

    /**
     * Disk and memory caching are both off, so a retaken photo saved under the same file name is
     * decoded again instead of reused. Every preview is rotated by -90 degrees, and getId returns
     * the path as the transformation's identity.
     */
    private void loadImage(final String path, ImageView target) {
        Glide.with(activity).load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .bitmapTransform(new BitmapTransformation(this) {
                    @Override
                    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                        return BitmapUtils.rotateBitmap(toTransform, -90.0F);
                    }

                    @Override
                    public String getId() {
                        return path;
                    }
                })
                .into(target);
    }

    /**
     * Shown: the tip is visible and the content's top margin is 0. Hidden: the tip is gone and the
     * margin is 15dp converted to pixels. The params are set back on the view so the edited margin
     * is applied.
     */
    private void setTipShown(boolean tipShown) {
        if (tipShown) {
            tipText.setVisibility(View.VISIBLE);
            ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams())
                    .topMargin = 0;
            contentLayout.setLayoutParams(contentLayout.getLayoutParams());
        } else {
            tipText.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams())
                    .topMargin = DensityUtil.dp2px(15.0F);
            contentLayout.setLayoutParams(contentLayout.getLayoutParams());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as backing out of the capture screen, leaves all
        // photo state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case closeRequestCode:
                    finish();
                    break;
                case frontRequestCode:
                    frontPath = data.getStringExtra("path");
                    // The front path is also persisted under the "id_path" key.
                    SpUtils.putInfo("id_path", frontPath);
                    loadImage(frontPath, frontImage);
                    frontLayout.setVisibility(View.GONE);
                    frontDelButton.setVisibility(View.VISIBLE);
                    frontImage.setEnabled(false);
                    break;
                case backRequestCode:
                    loadImage(data.getStringExtra("path"), backImage);
                    backLayout.setVisibility(View.GONE);
                    backDelButton.setVisibility(View.VISIBLE);
                    backImage.setEnabled(false);
                    break;
                case personRequestCode:
                    personPath = data.getStringExtra("path");
                    loadImage(personPath, personImage);
                    personLayout.setVisibility(View.GONE);
                    personDelButton.setVisibility(View.VISIBLE);
                    personImage.setEnabled(false);
                    break;
            }
        }
        // super runs for every result, after this screen's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
