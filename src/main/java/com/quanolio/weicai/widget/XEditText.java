/*
 * A compound input field: a FrameLayout that inflates layout_x_edit_text as its first child and
 * can add a one-pixel divider at the bottom as its second child. initView finds the inner
 * EditText, name label, clear icon and password toggle, and wires their listeners. Each setter
 * stores its value and pushes it to the views when they exist. Because initView runs inside the
 * constructors before any setter, the fields it reads still hold their defaults: no divider, no
 * input type change, no hint, no custom clear icon, and a hidden password toggle. The clear icon
 * follows the text, shown while the text is non-empty and hidden when it is empty.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolio.weicai.R;

/**
 * 自定义输入框
 * 支持输入框名称
 * 支持清除按钮/密码开关
 * 支持显示输入框分隔线
 */

public class XEditText extends FrameLayout {

    /**
     * -1 means no input type has been chosen, and setInputType ignores it.
     */
    private int inputType = -1;
    private boolean clearEnabled = true;
    /**
     * When false, the icon still appears but tapping it leaves the text unchanged.
     */
    private boolean clearOnClick = true; //点击清除按钮清除文字
    private CharSequence name;
    private CharSequence hint;
    private boolean showDivider;
    private boolean showPwdToggle; //显示密码显示开关
    private int clearIconRes;  //清除按钮图片
    private boolean pwdVisible;  //密码是否可见
    private EditText editText;
    private ImageView clearIcon;
    private ImageView pwdToggle;
    private TextView nameView;
    private Context context;

    public XEditText(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    void initView() {

        // Inflating against this view with attachToRoot false gives the content FrameLayout
        // params. addView then makes it child 0, which setShowDivider relies on.
        final View container = LayoutInflater.from(context).inflate(R.layout.layout_x_edit_text,this,false);
        this.addView(container);

        //分隔线放在最底层
        if(showDivider) {
            // showDivider is still false during construction, so the divider is normally added
            // later by setShowDivider.
            addDivider();
        }

        nameView = (TextView) container.findViewById(R.id.tvName);
        editText = (EditText) container.findViewById(R.id.etContent);
        clearIcon = (ImageView) container.findViewById(R.id.ivClear);
        pwdToggle = (ImageView) container.findViewById(R.id.ivPwd);
        ////// 更新UI //////
        setInputType(inputType);
        //name 不在这里设置
        editText.setHint(hint);

        // 0 means no custom icon was set, so the layout's own image is kept.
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
                if(clearOnClick) {
                    // Setting null text fires afterTextChanged, which hides the clear icon again.
                    editText.setText(null);
                }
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
                // clearEnabled is never reassigned, so visibility depends only on whether the text
                // is non-empty.
                if(s.length()>0 && clearEnabled) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setClearOnClick(boolean clearOnClick) {
        this.clearOnClick = clearOnClick;
    }

    /**
     * Turning the divider off hides child 1 when one exists; turning it on shows child 1, or adds
     * a divider when there is none.
     */
    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        if(!showDivider){
            // Child 0 is the content and child 1, when present, is the divider. Turning the
            // divider off and on again reuses the same divider view instead of adding another.
            if(this.getChildCount()>1) this.getChildAt(1).setVisibility(GONE);
        } else if(this.getChildCount()>1) {
            this.getChildAt(1).setVisibility(VISIBLE);
        } else if(this.getChildCount()==1) {
            addDivider();
        }
    }

    private void addDivider() {
        // The divider is 1 pixel tall, not 1dp, spans the full width and sits at the bottom.
        View dividerView = new View(context);
        dividerView.setBackgroundResource(R.color.divider_color);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        layoutParams.gravity=Gravity.BOTTOM;
        this.addView(dividerView,layoutParams);
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if(editText!=null) editText.setHint(hint);
    }

    public void setName(CharSequence name) {
        this.name = name;
        // nameView is found together with editText in initView, so it exists whenever editText
        // does. The label becomes visible only once a name is set.
        if(editText!=null) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(name);
        }
    }

    public void setMaxLength(int max) {
        // Replaces any existing filters with a single length limit. For example, max 11 cuts
        // longer input down to 11 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    public void setClearIcon(int clearIconRes) {
        this.clearIconRes = clearIconRes;
        if(clearIcon!=null) clearIcon.setImageResource(clearIconRes);
    }

    public void setShowPwdToggle(boolean showPwdToggle) {
        this.showPwdToggle = showPwdToggle;
        if(pwdToggle!=null) {
            if(showPwdToggle) {
                pwdToggle.setVisibility(View.VISIBLE);
                setPasswordVisible(pwdVisible);
            } else {
                pwdToggle.setVisibility(View.GONE);
            }
        }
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
            // After switching between masked and plain display, the cursor is moved back to the
            // end of the text.
            this.editText.setSelection(this.editText.length());
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText(){
        // Leading and trailing whitespace is removed; for example, "  ab " returns "ab".
        return this.editText.getText().toString().trim();
    }

    public void setInputType(int type){
        // -1 is skipped, so the call from initView leaves the layout's input type as it is.
        if(type != -1) {
            this.inputType = type;
            if(editText!=null) this.editText.setInputType(inputType);
        }
    }
}
