/*
 * Lets the user view and edit their profile: avatar, user name, gender and birthday. onCreate
 * fills the views from the cached session account. Each row tap then starts an edit flow that
 * changes the view first and sends the new value through DataRepository.modifyUserInfo; on success
 * it posts a StringPairEvent so other subscribers can follow. The avatar flow takes three steps
 * tied together by request codes: the photo picker, ClipActivity, and then a Base64 upload of the
 * clipped file. The gender and birthday pickers are built on first use and kept in fields for
 * reuse.
 */
package com.quanolio.weicai.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CircleCropTransform;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.model.RespString;
import com.quanolio.weicai.util.FileUtils;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonInfoActivity extends BaseActivityWithTitleWhite {

    private TextView userNameText;
    private TextView birthdayText;
    private TextView genderText;
    private ImageView headImage;
    private ImageView nameIcon;
    /**
     * The three request codes must stay distinct, because onActivityResult tells the photo, name
     * and clip results apart only by these values.
     */
    private final int pickPhotoRequest = 1;
    private final int modifyNameRequest = 2;
    private final int clipPhotoRequest = 3;
    /**
     * Taken from UserSession once in onCreate; when it is null, the views keep their layout
     * values.
     */
    private RespAccount account;
    /**
     * Built lazily on the first tap and reused afterwards, so its setup and its first preselected
     * date happen only once per activity.
     */
    private TimePickerView birthdayPicker;
    private OptionsPickerView<String> genderPicker;
    private String previousGender;
    private String previousBirthday;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        setBarTitle("个人信息");
        initViews();
        // initViews runs first because bindAccountInfo writes into the views it looks up.
        account = UserSession.getAccount();
        if (account != null) {
            bindAccountInfo();
        }
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.llHead:
                pickAvatar();
                break;
            case R.id.llUsername:
                // The rename screen opens only when the stored UserNameIsModify flag is true (it
                // defaults to false); its result comes back under modifyNameRequest.
                if(SpUtils.getInfo("UserNameIsModify", false)) {
                    startActivityForResult(new Intent(this, ModifyUsernameActivity.class), modifyNameRequest);
                }
                break;
            case R.id.llGender:
                showGenderPicker();
                break;
            case R.id.llBirthday:
                showBirthdayPicker();
                break;
        }
    }

    private void showGenderPicker() {
        if (genderPicker != null) {
            // 初始化性别
            if ("男".equals(genderText.getText().toString())) {
                genderPicker.setSelectOptions(0);
            } else {
                genderPicker.setSelectOptions(1);
            }
            genderPicker.show();
        } else {
            // 性别数据初始化
            final List<String> genders = new ArrayList<String>();
            genders.add("男");
            genders.add("女");

            genderPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    previousGender = genderText.getText().toString();
                    genderText.setText(genders.get(options1));
                    // updateGender reads the label set just above, so the text must be set first.
                    updateGender();
                }
            }
            ).setSubmitColor(Color.BLACK)
                    .setCancelColor(Color.BLACK)
                    .setContentTextSize(20)
                    .setCancelText("取消")
                    .setSubmitText("确定")
                    .build();

            genderPicker.setPicker(genders);
            // 初始化性别
            if ("男".equals(genderText.getText().toString())) {
                genderPicker.setSelectOptions(0);
            } else {
                genderPicker.setSelectOptions(1);
            }
            genderPicker.show();
        }
    }

    private void updateGender() {
        showLoading();
        // The value sent is the label text, such as "女", not the picker index.
        DataRepository.getInstance().modifyUserInfo("sex", genderText.getText().toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(Object data, boolean isCache) {
                hideLoading();
                EventBus.getDefault().post(new EventModels.StringPairEvent("sex", genderText.getText().toString()));
            }

            @Override
            public void onError(Throwable e) {
                // On error the previous label is restored and no event is posted.
                hideLoading();
                genderText.setText(previousGender);
                ToastUtils.showToast("修改性别失败");
            }
        });
    }

    void pickAvatar() {
        me.iwf.photopicker.PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(true)
                .start(PersonInfoActivity.this, pickPhotoRequest);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for all three request codes, so data is used
        // only after RESULT_OK.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case pickPhotoRequest:
                handlePickedPhotos(data);
                break;
            case modifyNameRequest:
                // Shows the "name" extra returned by ModifyUsernameActivity.
                userNameText.setText(data.getStringExtra("name"));
                break;
            case clipPhotoRequest:
                handleClippedHead(data);
                break;
        }
    }


    private void handlePickedPhotos(Intent data) {
        if (data != null) {
            List<String> list = data.getStringArrayListExtra("SELECTED_PHOTOS");
            // Only the first selected path goes on to ClipActivity, and an empty list ends the
            // flow here.
            if (list.size() > 0) {
                startActivityForResult(new Intent(this, ClipActivity.class)
                        .putExtra("path", list.get(0)), clipPhotoRequest);
            }
        }
    }

    private void handleClippedHead(Intent data) {
        if (data != null) {
            String path = data.getStringExtra("path");
            // Both caches are skipped so Glide decodes the file again instead of showing an image
            // cached for the same path.
            Glide.with(this)
                    .load(path)
                    .bitmapTransform(new CircleCropTransform())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(headImage);
            // The preview is set before the upload completes, so the new avatar shows even if the
            // upload then fails.
            uploadHead(path);
        }
    }

    private void uploadHead(String path) {
        showLoading();
        // 先转成base64
        File imageFile = new File(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The whole file is buffered in memory. If the file is missing, the stack trace is
            // printed and the upload still goes ahead with no bytes.
            FileUtils.copyStream(new FileInputStream(imageFile), out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT inserts line breaks into the encoded output.
        String base64String = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        // 组装上传数据
        JSONObject headInfo = new JSONObject();
        try {
            headInfo.put("OriginalFileName", imageFile.getName());
            // For a path ending in head.jpg, OriginalFileName is "head.jpg", because getName keeps
            // only the last segment. The JSON's string form is what gets sent as the "head" value.
            headInfo.put("FileInfo", base64String);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 上传头像
        DataRepository.getInstance().modifyUserInfo("head", headInfo.toString(),
                new HttpRequest.ResponseCallback<RespString>() {
                    @Override
                    public void onSuccess(RespString data, boolean isCache) {
                        hideLoading();
                        // The event carries the string the server returned, not the local file
                        // path.
                        EventBus.getDefault().post(new EventModels.StringPairEvent("head", data.Data));
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        ToastUtils.showToast("修改头像失败");
                    }
                });
    }

    private void initViews() {
        userNameText = (TextView) findViewById(R.id.tvUserName);
        birthdayText = (TextView) findViewById(R.id.tvBirthday);
        genderText = (TextView) findViewById(R.id.tvGender);
        headImage = (ImageView) findViewById(R.id.ivHead);
        nameIcon = (ImageView) findViewById(R.id.ivName);
        // The activity is the listener for all four rows, and their ids are the cases in
        // onSafeClick.
        findViewById(R.id.llHead).setOnClickListener(this);
        findViewById(R.id.llUsername).setOnClickListener(this);
        findViewById(R.id.llBirthday).setOnClickListener(this);
        findViewById(R.id.llGender).setOnClickListener(this);
        // The flag is read once here, so a change while this screen is open shows only after it is
        // created again. INVISIBLE keeps the icon's space in the row.
        if(SpUtils.getInfo("UserNameIsModify", false)){
            nameIcon.setVisibility(View.VISIBLE);
        }else{
            nameIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void bindAccountInfo() {
        // 绑定头像
        Glide.with(this)
                .load(account.Data.AccountIconUrl)
                .bitmapTransform(new CircleCropTransform())
                .placeholder(R.mipmap.head)
                .into(headImage);
        // 用户名
        userNameText.setText(account.Data.AccountName);
        // 生日
        birthdayText.setText(account.Data.Birth);
        // 性别
        genderText.setText(account.Data.Sex);
    }

    private void showBirthdayPicker() {
        if (birthdayPicker != null) {
            // A reused picker keeps its own state; the date read from birthdayText below is used
            // only when the picker is first built.
            birthdayPicker.show();
        } else {
            Calendar selectedDate = Calendar.getInstance();
            String current = birthdayText.getText().toString();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = format.parse(current);
                // Date.getYear counts years since 1900, and getMonth is zero-based like Calendar,
                // so "2000-01-31" gives set(2000, 0, 31). Text that does not parse, such as an
                // empty label, leaves selectedDate at today.
                selectedDate.set(date.getYear() + 1900, date.getMonth(), date.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar startDate = Calendar.getInstance();
            // Month 0 is January, so the allowed range runs from the start of 1950 up to the
            // current moment held in endDate.
            startDate.set(1950, 0, 1);
            Calendar endDate = Calendar.getInstance();
            birthdayPicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    String selected = formatDate(date);
                    // Picking the date that is already shown sends no request.
                    if (!birthdayText.getText().toString().equals(selected)) {
                        previousBirthday = birthdayText.getText().toString();
                        birthdayText.setText(selected);
                        // 上传更新生日
                        updateBirthday();
                    }
                }
            }).setType(new boolean[]{true, true, true, false, false, false}).isCenterLabel(false)
                    .setDividerColor(Color.DKGRAY).setContentSize(21)
                    .setDate(selectedDate).setRangDate(startDate, endDate).setBackgroundId(0xffffff)
                    .setDecorView((ViewGroup) null).setCancelText(getString(R.string.cancel)).setSubmitText(getString(R.string.confirm))
                    .build();
            birthdayPicker.show();
        }
    }

    private void updateBirthday() {
        // No loading indicator is used here. Success shows a toast and posts the event; an error
        // shows a toast and restores the previous date.
        DataRepository.getInstance().modifyUserInfo("birthday", birthdayText.getText().toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(Object data, boolean isCache) {
                ToastUtils.showToast("修改生日成功");
                EventBus.getDefault().post(new EventModels.StringPairEvent("birthday", birthdayText.getText().toString()));
            }

            @Override
            public void onError(Throwable e) {
                birthdayText.setText(previousBirthday);
                ToastUtils.showToast("修改生日失败");
            }
        });
    }

    private String formatDate(Date date) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Its
        // pattern matches the parser in showBirthdayPicker, so the comparison in the picker
        // callback is done against text in the same form.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }
}
