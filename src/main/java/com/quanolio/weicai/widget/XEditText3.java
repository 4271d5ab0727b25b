/*
 * A compound input field built on a TextInputLayout, with a clear icon, a password eye toggle and
 * a one-pixel bottom divider. Each constructor calls initView, which inflates the content as child
 * 0 and adds the divider as child 1 because showDivider starts true. It then looks up the inner
 * views and installs their listeners. Each setter stores its value and applies it at once when the
 * views exist, which is always the case after construction. The clear icon shows only while the
 * field has text.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quanolio.weicai.R;

/**
 * 自定义输入框
 * 支持清除按钮/密码开关
 * 支持显示输入框分隔线
 * 使用TextInputLayout
 */

public class XEditText3 extends FrameLayout {

    private boolean clearEnabled = true;
    private boolean showDivider = true;
    private CharSequence hint;
    private boolean showPwdToggle; //显示密码显示开关
    private int clearIconRes;  //清除按钮图片
    private boolean pwdVisible;  //密码是否可见
    private int inputType = -1;
    private EditText editText;
    private ImageView clearIcon;
    private ImageView pwdToggle;
    private TextInputLayout inputLayout;
    private Context context;

    public XEditText3(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public XEditText3(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public XEditText3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    void initView() {

        // The cast below requires the view with id tilContent in this layout to be a
        // TextInputLayout.
        final View container = inflate(context, R.layout.layout_x_edit_text, null);
        this.addView(container);

        // showDivider is initialised true and never reassigned, so this branch always runs.
        if(showDivider) {
            View dividerView = new View(context);
            dividerView.setBackgroundResource(R.color.divider_color);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            layoutParams.gravity=Gravity.BOTTOM;
            this.addView(dividerView,layoutParams);
        }

        inputLayout = (TextInputLayout) container.findViewById(R.id.tilContent);
        editText = (EditText) container.findViewById(R.id.etContent);
        clearIcon = (ImageView) container.findViewById(R.id.ivClear);
        pwdToggle = (ImageView) container.findViewById(R.id.ivPwd);
        ////// 更新UI //////
        setInputType(inputType);
        // hint is still null during construction. A later setHint sets the floating label on the
        // TextInputLayout rather than on the EditText.
        inputLayout.setHint(hint);

        if(clearIconRes!=0) {
            clearIcon.setImageResource(clearIconRes);
        }
        // No method here sets showPwdToggle, so the eye icon starts hidden and stays hidden.
        if(showPwdToggle) {
            pwdToggle.setVisibility(View.VISIBLE);
            setPasswordVisible(pwdVisible);
        } else {
            pwdToggle.setVisibility(View.GONE);
        }
        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides the icon.
                editText.setText(null);
            }
        });
        pwdToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordVisible(!pwdVisible);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // clearEnabled stays true, so the icon is visible exactly when the text is
                // non-empty.
                if(s.length()>0 && clearEnabled) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if(inputLayout!=null) inputLayout.setHint(hint);
    }

    public void setMaxLength(int max) {
        // Replaces any earlier filters with a single limit of max characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    public void setClearIcon(int clearIconRes) {
        this.clearIconRes = clearIconRes;
        if(clearIcon!=null) clearIcon.setImageResource(clearIconRes);
    }

    /**
     * 设置密码状态
     * @param pwdVisible true可见(明文)/false不可见(星号)
     */
    public void setPasswordVisible(boolean pwdVisible) {
        this.pwdVisible = pwdVisible;
        if(this.editText!=null) {
            if(pwdVisible) {
                this.pwdToggle.setImageResource(R.mipmap.ic_open_eye);
                this.editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                this.pwdToggle.setImageResource(R.mipmap.ic_close_eye);
                this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // The cursor returns to the end of the text after the display changes.
            this.editText.setSelection(this.editText.length());
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText(){
        // Leading and trailing whitespace is removed before the text is returned.
        return this.editText.getText().toString().trim();
    }

    public void setInputType(int type){
        // -1 means unset, so the call from initView leaves the layout's input type unchanged.
        if(type != -1) {
            this.inputType = type;
            if(editText!=null) this.editText.setInputType(inputType);
        }
    }
}
