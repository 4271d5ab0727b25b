/*
 * Collects a repair or exchange request for one item of an order and posts it to the same
 * after-sale endpoint as refunds. onCreate reads the request type, the item from "info" and, when
 * the caller passes it, the whole order from "order". initViews relabels the form for exchanges and
 * shows the item and the order's shipping address. submit encodes photoPaths, builds the JSON body,
 * sends it with refundType and then opens the detail screen for the item.
 */
package com.quanolio.weicai.buy;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.model.RespInt;
import com.quanolio.weicai.model.RespOrderDetail;
import com.quanolio.weicai.util.CountdownUtils;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.FileUtils;
import com.quanolio.weicai.util.ImageCropper;
import com.quanolio.weicai.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import me.iwf.photopicker.PhotoPicker;

public class ApplyRepairActivity extends BaseActivityWithTitleWhite {
    private ImageView picture;
    private LinearLayout infoLayout;
    private TextView nameText, typeText, priceText, priceDecimalText, numText;
    private LinearLayout reasonLayout;
    private TextView reasonText;
    private EditText remarkEdit;
    private TextView confirmButton;
    private RespOrderDetail.OrderGoodsListBean goods;
    private LinearLayout containerLayout;
    private LinearLayout addressLayout;
    private TextView receiverNameText;
    private TextView phoneText;
    private TextView addressText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);
        // Exchange requests arrive with type 3; without the extra the value is 4, which is what
        // the repair option produces.
        refundType = getIntent().getIntExtra("type", 4);
        // The callers pass the order item as "info", as they do for refunds.
        goods = getIntent().getParcelableExtra("info");
        order = getIntent().getParcelableExtra("order");
        initViews();
    }

    private void initViews() {
        picture = (ImageView) findViewById(R.id.ivPic);
        infoLayout = (LinearLayout) findViewById(R.id.llInfo);
        nameText = (TextView) findViewById(R.id.tvName);
        typeText = (TextView) findViewById(R.id.tvType);
        priceText = (TextView) findViewById(R.id.tvPrice);
        priceDecimalText = (TextView) findViewById(R.id.tvPriceDecimal);
        numText = (TextView) findViewById(R.id.tvNum);
        reasonLayout = (LinearLayout) findViewById(R.id.llReason);
        reasonText = (TextView) findViewById(R.id.tvReason);
        addressLayout = (LinearLayout) findViewById(R.id.vAddressInfo);
        receiverNameText = (TextView) findViewById(R.id.tvReceiverName);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        addressText = (TextView) findViewById(R.id.tvAddress);
        remarkEdit = (EditText) findViewById(R.id.etRemark);
        containerLayout = (LinearLayout) findViewById(R.id.container);
        photoLayout = (FrameLayout) findViewById(R.id.flTakePhoto);
        confirmButton = (TextView) findViewById(R.id.tvConfirm);
        TextView reasonTip = (TextView) findViewById(R.id.tvReasonTip);
        TextView remarkTip = (TextView) findViewById(R.id.tvRemarkTip);
        // type 3 is an exchange request
        if (refundType == 3) {
            // Only the two tip labels change for exchanges; every other type keeps the wording
            // from the layout.
            reasonTip.setText("换货原因");
            remarkTip.setText("换货说明");
        }
        confirmButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        reasonLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        if (goods != null) {
            nameText.setText(goods.ModelName);
            numText.setText("x " + goods.Count);
            // The last three characters of the formatted price go to the decimal view, so "8.90"
            // shows as "8" and ".90".
            String price = StringUtils.formatDecimal(goods.DiscountPrice);
            priceText.setText(price.substring(0, price.length() - 3));
            priceDecimalText.setText(price.substring(price.length() - 3));
            typeText.setText(goods.ModelDetails);
            Glide.with(activity).load(goods.Cover).into(picture);
        }
        if (order != null && order.Address != null) {
            // The receiver, phone and address come from the order, not from the item.
            receiverNameText.setText(order.Address.MailName);
            phoneText.setText(order.Address.MailPhone);
            addressText.setText(order.Address.AddressDetail);
        }
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.tvConfirm:
                submit();
                break;
            case R.id.llReason:
                // A new dialog is built on every tap and preselected with reasonIndex, so the
                // previous choice reappears. The dismiss listener is attached before show.
                final RefundReasonDialog2 dialog = new RefundReasonDialog2();
                dialog.selectReason(reasonIndex);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Every dismissal overwrites the stored index and label with what the
                        // dialog reports at that moment.
                        reasonIndex = dialog.getCheckedIndex();
                        reasonText.setText(dialog.getSelectedReason());
                    }
                });
                dialog.show(getSupportFragmentManager(), "");
                break;
            case R.id.vAddressInfo:
                // Opened with a plain startActivity, so no result comes back to this screen.
                startActivity(new Intent(this, ManagerAddressActivity.class));
                break;
            case R.id.flTakePhoto:
                PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).setShowGif(true).setPreviewEnabled(true).start(this, 1);
                break;
        }

    }

    /**
     * Pushes exactly one JSONArray to emitter.onNext: it is empty when no path is stored, and
     * otherwise holds one Base64 string per path in the order the paths were added.
     */
    private Observable<JSONArray> prepareImages() {
        return CountdownUtils.create(new ObservableOnSubscribe<JSONArray>() {
            @Override
            public void subscribe(ObservableEmitter<JSONArray> emitter) {
                final JSONArray array = new JSONArray();
                if (photoPaths.isEmpty()) {
                    emitter.onNext(array);
                } else {
                    for (String path : photoPaths) {
                        array.put(compressToBase64(path));
                    }
                    emitter.onNext(array);
                }
            }
        });
    }

    /**
     * Compressed copies are named compress_ plus the original name. If the copy cannot be opened,
     * the exception is caught and the returned string encodes zero bytes.
     */
    private String compressToBase64(String path) {
        File original = new File(path);
        File compress = ImageCropper.with(activity).load(original).setTargetName("compress_" + original.getName()).setMinSize(3).get();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            FileUtils.copyStream(new FileInputStream(compress), out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    private void submit() {
        // The loading indicator covers both image encoding and the upload, and it is cleared only
        // inside the request callbacks.
        showLoading();
        prepareImages().subscribe(new Consumer<JSONArray>() {
            @Override
            public void accept(JSONArray args) {
                JSONObject param = new JSONObject();
                try {
                    param.put("Reason", reasonText.getText().toString());
                    param.put("Description", remarkEdit.getText().toString().trim());
                    param.put("OrderId", getIntent().getIntExtra("orderId", 0));
                    param.put("GoodsId", goods.GoodsId);
                    param.put("GoodsModelId", goods.ModelId);
                    param.put("ImgArr", args);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getTask(1)
                        .setUrl("Mall/GoodsApplyAfterSale")
                        .addParam("type", refundType)
                        .addParam("content", param.toString())
                        .send(new HttpRequest.ResponseCallback<RespInt>() {
                            @Override
                            public void onSuccess(RespInt resp, boolean fromCache) {
                                hideLoading();
                                // finish only schedules closing, so startActivity still runs. As
                                // for refunds, the item carries the new after-sale id and status
                                // to the detail screen.
                                finish();
                                goods.AfterSaleId = resp.Data;
                                goods.AfterSaleStatus = 1;
                                goods.AfterSaleType = refundType;
                                EventBus.getDefault().post(new EventModels.TimeIndexEvent(goods.GoodsId, 1));
                                startActivity(new Intent(activity, RefundDetailActivity.class)
                                        .putExtra("orderSN", getIntent().getStringExtra("orderSN")).putExtra("info", goods));
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideLoading();
                            }
                        });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra("SELECTED_PHOTOS");
            for (String s : result) {
                photoPaths.add(s);
                ImageView imageView = new ImageView(activity);
                Glide.with(activity).load(s).into(imageView);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(100.0F), DensityUtil.dpToPx(100.0F));
                params.rightMargin = DensityUtil.dpToPx(10.0F);
                imageView.setLayoutParams(params);
                containerLayout.addView(imageView);
            }
            if (containerLayout.getChildCount() >= 3) {
                photoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * onCreate replaces this with the intent extra, whose own default is also 4.
     */
    private int refundType = 4;
    private List<String> photoPaths = new ArrayList<>();
    /**
     * Starts at 0 and is passed to selectReason each time the dialog opens.
     */
    int reasonIndex;
    RespOrderDetail.Bean order;
    private FrameLayout photoLayout;
}
