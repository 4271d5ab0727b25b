/*
 * First-run welcome pager with four pages: three images and a blank final page. Tapping the third
 * image, or coming to rest on the blank page after a swipe, dismisses the dialog. The page-change
 * listener updates currentPage and scrollState and checks both after each event.
 */
package com.quanolio.weicai.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseDialog;

public class WelcomeDialog extends BaseDialog {

    private ViewPager pager;
    /**
     * Last selected page, written by onPageSelected.
     */
    private int currentPage;
    /**
     * Last scroll state reported by the pager, where 0 is ViewPager's idle state.
     */
    private int scrollState;

    /**
     * Only three images for four pages; index 3 is left blank.
     */
    private int[] images = new int[] {R.mipmap.loading1, R.mipmap.loading2, R.mipmap.loading3};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        makeStatusBarTransparent();
        setupPager(view);
        // Back presses and outside touches cannot dismiss it, so the user must tap the last image
        // or swipe to the blank page.
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    private void setupPager(View v) {
        pager = (ViewPager) v.findViewById(R.id.viewPager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Four pages are one more than images holds. The extra page is blank and serves as
                // the page to swipe onto.
                return 4;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Skips the last page, which keeps images[3] from being read out of bounds.
                if (position != getCount() - 1) {
                    imageView.setImageResource(images[position]);
                }
                // Position 2, the last image, closes the dialog when tapped.
                if (position == getCount() - 2) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
                container.addView(imageView, container.getLayoutParams());
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the ImageView that instantiateItem returned, which isViewFromObject
                // matches by identity.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                checkFinished();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                checkFinished();
            }
        });
    }

    // Dismiss once the blank last page is reached and scrolling has stopped
    private void checkFinished() {
        // Both checks must pass. For example, a swipe to page 3 first fires onPageSelected(3)
        // while the pager is still settling, which fails the state check; the later idle change to
        // 0 then dismisses.
        if (currentPage == pager.getAdapter().getCount() - 1 && scrollState == 0) {
            dismiss();
        }
    }
}
