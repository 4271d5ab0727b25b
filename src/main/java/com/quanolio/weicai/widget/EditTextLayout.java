/*
 * Provides a FrameLayout with a label TextView over an EditText. The label animates between a
 * full-size resting state and a smaller raised state as the field gains and loses focus.
 * onFinishInflate finds the two children in either order, captures the label's text and hint, and
 * installs the focus listener that drives expand and collapse. While raised, the label shows text
 * and hint combined through StringUtils.formatHighlighted. While resting, it shows only the text.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.quanolio.weicai.util.StringUtils;

public class EditTextLayout extends FrameLayout {

    private EditText editText;
    private TextView textView;
    private String text;
    private String hint;
    /**
     * Mirrors the EditText's focus, so setTextWithHint can choose the label form that matches the
     * current animation state.
     */
    private boolean focused;

    public EditTextLayout(@NonNull Context context) {
        super(context);
    }

    public EditTextLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With fewer than two children, inflation fails with an exception whose message says a
        // TextView and an EditText are required.
        if(getChildCount() < 2) {
            throw new IllegalArgumentException("EditTextLayout 需要2个子view,TextView和EditText");
        }
        // This lets the label keep drawing when its upward translation moves it into the padding
        // area.
        setClipToPadding(false);
        View firstChild = getChildAt(0);
        // EditText is tested first because EditText extends TextView, so a TextView check would
        // match either child.
        if(firstChild instanceof EditText) {
            textView = (TextView) getChildAt(1);
            editText = (EditText) firstChild;
        } else  if(firstChild instanceof TextView) {
            textView = (TextView) firstChild;
            editText = (EditText) getChildAt(1);
        }

        // The initial text and hint come from the label's own XML values. setTextWithHint is only
        // needed for later changes.
        if(textView.getText() != null) {
            text = textView.getText().toString();
        }
        if(textView.getHint() != null) {
            hint = textView.getHint().toString();
        }
        textView.setGravity(Gravity.CENTER_VERTICAL);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focused = hasFocus;
                if (hasFocus) {
                    expand();
                } else {
                    collapse();
                }
            }
        });
    }

    public void setTextWithHint(String text, String hint) {
        this.text = text;
        this.hint = hint;
        if(textView!=null) {
            // When focused, the label is already raised, so it gets the combined text and hint at
            // once rather than waiting for an animation.
            if(focused) {
                textView.setText(StringUtils.formatHighlighted(text, hint, ""));
            } else {
                textView.setText(text);
            }
        }
    }

    /**
     * Moves the label from its raised offset back to 0 and scales it from 0.72 to 1 around its
     * left edge. For example, a 120px layout with a 40px label starts 80px up. The plain text is
     * set when the animation starts, so the label switches content before it grows.
     */
    private void collapse() {
        ViewAnimator.animate(textView)
                .translationY(-(getHeight() - textView.getHeight()), 0.0F)
                .pivotX(0.0F)
                .scale(0.72f, 1f)
                .duration(500L)
                .onStart(new AnimationListener.Start() {
                    @Override
                    public void onStart() {
                        textView.setText(text);
                    }
                })
                .start();
    }

    /**
     * Reverses collapse: the label rises by the layout height minus its own height and shrinks to
     * 72%. The combined text and hint are applied only when the animation stops.
     */
    private void expand() {
        ViewAnimator.animate(textView)
                .translationY(0.0F, -(getHeight() - textView.getHeight()))
                .pivotX(0.0F)
                .scale(1f, 0.72f)
                .duration(500L)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        textView.setText(StringUtils.formatHighlighted(text, hint, ""));
                    }
                })
                .start();
    }


}
