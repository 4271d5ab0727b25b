/*
 * Drives the same progress animation as HomeHeadLayout: container at child index 1, left and right
 * items, and a 0 to 1 progress that scales, shifts and fades them. During inflation, any views in
 * extraViews are appended to the container after its existing children, so the left and right
 * items stay at indices 0 and 1. Progress calls made before inflation are ignored.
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

import java.util.List;

public class HomeHeadLayout2 extends FrameLayout {

    /**
     * Expanded minus collapsed height from the HomeHeadLayout attributes. With the defaults of 200
     * and 80, the result is 120.
     */
    int offset;
    private View leftView, rightView;
    private TextView leftText, rightText;
    private ViewGroup container;
    private boolean ready;
    private OnClickListener clickListener;
    /**
     * Null means no extra views. Views in this list are appended to the container in list order
     * during inflation.
     */
    private List<View> extraViews;

    public HomeHeadLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public HomeHeadLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        int expandHeight;
        int collapseHeight;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeHeadLayout);
        try {
            // Index 0 is read as the collapsed height and index 1 as the expanded height, both
            // positions within the shared styleable array.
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
        // The child at index 1 must be a ViewGroup holding the two items.
        container = (ViewGroup) getChildAt(1);
        ready = true;
        // Extra views are appended at the end, so they never take index 0 or 1.
        if(extraViews != null) {
            for (View extraView : extraViews) {
                container.addView(extraView);
            }
        }
        // As in HomeHeadLayout, the container's first two children are the left and right items.
        leftView = container.getChildAt(0);
        rightView = container.getChildAt(1);
        leftText = (TextView) leftView.findViewById(R.id.tvTurntable);
        // tvBuy must exist inside the right item, because applyProgress fades rightText.
        rightText = (TextView) rightView.findViewById(R.id.tvBuy);
    }


    /**
     * Before onFinishInflate this does nothing, so the first call after inflation sets the full
     * visual state.
     */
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
        // For example, a 720px container with 20px padding on each side gives a maximum shift of
        // 680/6, which is 113px in integer division.
        int maxTransLation = width/6;
        float textSize = leftText.getTextSize();

        // For example, progress 0 gives a scale of 0.62 and the full shift, and progress 1 gives a
        // scale of 1 and no shift. The left item moves right and the right item moves left.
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
     * Attaches the listener only if the view is ready. onFinishInflate does not attach a listener
     * stored earlier, so a listener set before inflation is never attached to the items.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        clickListener = listener;
        if(ready) {
            leftView.setOnClickListener(listener);
            rightView.setOnClickListener(listener);
        }
    }

}
