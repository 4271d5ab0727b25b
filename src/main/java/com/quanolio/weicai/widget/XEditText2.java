/*
 * A compound input field whose inflated layout holds an EditTextLayout, which shows the hint and
 * the name through setTextWithHint. initView runs inside each constructor. It adds the inflated
 * content as child 0 and, because showDivider starts true, a one-pixel bottom divider as child 1.
 * It then makes the clear icon empty the text and the eye icon flip password visibility. A text
 * watcher shows the clear icon only while there is text.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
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
 * 支持输入框名称
 * 支持清除按钮/密码开关
 * 支持显示输入框分隔线
 * 使用自定义样式EditTextLayout
 */

public class XEditText2 extends FrameLayout {

    private boolean clearEnabled = true;
    private boolean showDivider = true;
    private String name;
    private String hint;
    private boolean showPwdToggle; //显示密码显示开关
    private int clearIconRes;  //清除按钮图片
    private boolean pwdVisible;  //密码是否可见
    private int inputType = -1;
    private EditText editText;
    private EditTextLayout inputLayout;
    private ImageView clearIcon;
    private ImageView pwdToggle;
    private Context context;

    public XEditText2(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public XEditText2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public XEditText2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    void initView() {

        // Inflated with no parent, so addView gives the content FrameLayout's default layout
        // params.
        final View container = inflate(context, R.layout.layout_x_edit_text2, null);
        this.addView(container);

        // showDivider starts true and is never reassigned, so the divider is always added.
        if(showDivider) {
            View dividerView = new View(context);
            dividerView.setBackgroundResource(R.color.divider_color);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            layoutParams.gravity=Gravity.BOTTOM;
            this.addView(dividerView,layoutParams);
        }

        // The views are looked up inside the inflated container; the cast requires tilContent to
        // be an EditTextLayout.
        inputLayout = (EditTextLayout) container.findViewById(R.id.tilContent);
        editText = (EditText) container.findViewById(R.id.etContent);
        clearIcon = (ImageView) container.findViewById(R.id.ivClear);
        pwdToggle = (ImageView) container.findViewById(R.id.ivPwd);
        ////// 更新UI //////
        setInputType(inputType);
        // No method here assigns hint or name, so setTextWithHint receives null for both.
        inputLayout.setTextWithHint(hint,name);

        // 0 means no custom icon was set, so the layout's image is kept.
        if(clearIconRes!=0) {
            clearIcon.setImageResource(clearIconRes);
        }
        if(showPwdToggle) {
            pwdToggle.setVisibility(View.VISIBLE);
            // Applies the stored visibility so the eye icon and the text masking agree.
            setPasswordVisible(pwdVisible);
        } else {
            pwdToggle.setVisibility(View.GONE);
        }
        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap clears the text, and the watcher then hides the icon.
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

    public void setMaxLength(int max) {
        // Replaces any earlier filters with one limit of max characters.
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
        // Leading and trailing whitespace is removed; for example, " 12 " returns "12".
        return this.editText.getText().toString().trim();
    }

    public void setInputType(int type){
        // -1 means unset; initView passes -1, so that call changes nothing.
        if(type != -1) {
            this.inputType = type;
            if(editText!=null) this.editText.setInputType(inputType);
        }
    }
}
