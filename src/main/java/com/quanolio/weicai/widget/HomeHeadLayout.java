/*
 * Animates two items inside the second child of a FrameLayout, a container whose first two
 * children are the left and right items. setProgress from 0 to 1 scales, shifts and fades them. At
 * 1 they are full size and untranslated, with opaque labels. At 0 they shrink to 62%, move toward
 * each other by a sixth of the container's inner width, drop by one label text size, and their
 * labels become invisible. Progress calls made before inflation are ignored, while a click
 * listener set early is attached at inflation.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;

public class HomeHeadLayout extends FrameLayout {

    /**
     * Expanded minus collapsed height from the layout attributes. With the defaults of 200 and 80,
     * the result is 120.
     */
    int offset;
    private View leftView, rightView;
    private TextView leftText, rightText;
    private ViewGroup container;
    private boolean ready;
    private OnClickListener clickListener;

    public HomeHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public HomeHeadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        int expandHeight;
        int collapseHeight;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeHeadLayout);
        try {
            // Index 0 is read as the collapsed height and index 1 as the expanded height, both
            // positions within the HomeHeadLayout styleable array.
            collapseHeight = typedArray.getLayoutDimension(0, 80);
            expandHeight = typedArray.getLayoutDimension(1, 200);
        } finally {
            typedArray.recycle();
        }
        offset = expandHeight - collapseHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child at index 1 must be a ViewGroup, and its first two children must contain
        // tvTurntable and tvBuy respectively.
        container = (ViewGroup) getChildAt(1);
        leftView = container.getChildAt(0);
        rightView = container.getChildAt(1);
        leftText = (TextView) leftView.findViewById(R.id.tvTurntable);
        rightText = (TextView) rightView.findViewById(R.id.tvBuy);
        if(clickListener != null) {
            leftView.setOnClickListener(clickListener);
            rightView.setOnClickListener(clickListener);
        }
        // Gates setProgress and the immediate branch of setOnItemClickListener, because both need
        // the views found above.
        ready = true;
    }

    public void setProgress(float progress) {
        if (ready) {
            applyProgress(progress);
        }
    }

    private void applyProgress(float progress) {
        ViewCompat.setAlpha(leftText, progress);
        ViewCompat.setAlpha(rightText, progress);
        // Pivoting at the bottom center makes each item shrink toward its bottom edge.
        ViewCompat.setPivotX(leftView, leftView.getWidth()/2);
        ViewCompat.setPivotX(rightView, rightView.getWidth()/2);
        ViewCompat.setPivotY(leftView, leftView.getHeight());
        ViewCompat.setPivotY(rightView, rightView.getHeight());
        int width = container.getMeasuredWidth()-container.getPaddingLeft()-container.getPaddingRight();
        // For example, a 720px container with no padding gives a maximum shift of 120px.
        int maxTransLation = width/6;
        float textSize = leftText.getTextSize();

        // For example, progress 0.5 gives a scale of 0.81, a shift of 60px, and a drop of half the
        // text size. The left item moves right (+tr) and the right item moves left (-tr).
        float scale = 0.62f + 0.38f*progress;
        float tr = maxTransLation*(1f - progress);
        ViewCompat.setScaleX(leftView, scale);
        ViewCompat.setScaleY(leftView, scale);
        ViewCompat.setTranslationX(leftView, tr);
        ViewCompat.setTranslationY(leftView, (1f - progress) * textSize);

        ViewCompat.setScaleX(rightView, scale);
        ViewCompat.setScaleY(rightView, scale);
        ViewCompat.setTranslationX(rightView, -tr);
        ViewCompat.setTranslationY(rightView, (1f - progress) * textSize);
    }

    /**
     * The listener is stored for onFinishInflate and also attached now if the view is ready. Both
     * items share it, so handlers tell them apart by the view they receive.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        clickListener = listener;
        if(ready) {
            leftView.setOnClickListener(listener);
            rightView.setOnClickListener(listener);
        }
    }

}
