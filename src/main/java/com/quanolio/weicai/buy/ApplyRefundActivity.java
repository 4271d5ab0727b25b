/*
 * Collects a refund or return request for one order item and posts it to the after-sale endpoint.
 * onCreate reads the item from the "info" extra and fills the product summary. The reason row
 * opens a picker dialog whose choice is kept in reasonIndex and reasonText. The photo frame
 * launches a picker whose results go into photoPaths and containerLayout. On confirm, submit
 * encodes the photos, builds a JSON body and sends it with type 1; on success it marks the item as
 * under after-sale and opens the detail screen.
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

public class ApplyRefundActivity extends BaseActivityWithTitleWhite {
    private ImageView picture;
    private LinearLayout infoLayout;
    private TextView nameText, typeText, priceText, priceDecimalText, numText;
    private LinearLayout reasonLayout;
    private TextView reasonText;
    private TextView priceBackText;
    private EditText remarkEdit;
    private TextView confirmButton;
    private FrameLayout photoLayout;
    private RespOrderDetail.OrderGoodsListBean goods;
    private LinearLayout containerLayout;
    private TextView realPriceText;
    private TextView realPriceDecimalText;
    private LinearLayout moneyDetailLayout;
    private TextView expressFeeText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        setBarTitle("退款/退货申请");
        goods = getIntent().getParcelableExtra("info");
        initViews();
    }

    /**
     * Holds the last chosen reason and starts at 0. It is passed back into the dialog, so
     * reopening the dialog shows the previous choice.
     */
    private int reasonIndex;

    public void showReasonDialog() {
        final RefundReasonDialog dialog = new RefundReasonDialog();
        dialog.selectReason(reasonIndex);
        dialog.show(getSupportFragmentManager(), "");
        // The listener runs on every dismissal, so the stored index and label are overwritten with
        // whatever the dialog reports at that moment.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ApplyRefundActivity.this.reasonIndex = dialog.getSelectedIndex();
                ApplyRefundActivity.this.reasonText.setText(dialog.getSelectedReason());
            }
        });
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
        realPriceText = (TextView) findViewById(R.id.tvPriceReal);
        realPriceDecimalText = (TextView) findViewById(R.id.tvPriceDecimalReal);
        moneyDetailLayout = (LinearLayout) findViewById(R.id.llMoneyDetail);
        expressFeeText = (TextView) findViewById(R.id.tvExpressFee);
        priceBackText = (TextView) findViewById(R.id.tvPriceBack);
        remarkEdit = (EditText) findViewById(R.id.etRemark);
        photoLayout = (FrameLayout) findViewById(R.id.flTakePhoto);
        confirmButton = (TextView) findViewById(R.id.tvConfirm);
        containerLayout = (LinearLayout) findViewById(R.id.container);
        reasonLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        if (goods != null) {
            nameText.setText(goods.ModelName);
            numText.setText("x " + goods.Count);
            // The last three characters of the formatted price go to a separate view, so "12.50"
            // becomes "12" and ".50". A string shorter than three characters would make substring
            // throw.
            String price = StringUtils.formatDecimal(goods.DiscountPrice);
            priceText.setText(price.substring(0, price.length() - 3));
            priceDecimalText.setText(price.substring(price.length() - 3));
            typeText.setText(goods.ModelDetails);
            Glide.with(activity).load(goods.Cover).into(picture);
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
                showReasonDialog();
                break;
            case R.id.flTakePhoto:
                pickPhotos();
                break;
        }
    }

    /**
     * Writes a compressed copy named compress_ plus the original file name and returns its bytes
     * as Base64. If the copy cannot be opened, the exception is caught and the result encodes zero
     * bytes.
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

    /**
     * The callback given to CountdownUtils.create pushes a single JSONArray to emitter.onNext. It holds
     * one Base64 string per stored path in pick order, or nothing when no photo was chosen.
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


    private void submit() {
        showLoading();
        // The loading indicator is shown before encoding and is cleared only in the request
        // callbacks, so it covers both compression and upload.
        prepareImages().subscribe(new Consumer<JSONArray>() {
            @Override
            public void accept(JSONArray args) {
                JSONObject param = new JSONObject();
                try {
                    param.put("Reason", reasonText.getText().toString());
                    param.put("Description", remarkEdit.getText().toString().trim());
                    // orderId comes from the launching intent and is 0 when absent; goods is read
                    // directly here, so it must be non-null.
                    param.put("OrderId", getIntent().getIntExtra("orderId", 0));
                    param.put("GoodsId", goods.GoodsId);
                    param.put("GoodsModelId", goods.ModelId);
                    param.put("ImgArr", args);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Type 1 is sent for both refunds and returns; the same value is written into
                // AfterSaleType below.
                getTask(1)
                        .setUrl("Mall/GoodsApplyAfterSale")
                        .addParam("type", 1)
                        .addParam("content", param.toString())
                        .send(new HttpRequest.ResponseCallback<RespInt>() {
                            @Override
                            public void onSuccess(RespInt resp, boolean fromCache) {
                                hideLoading();
                                // finish only schedules closing, so the field updates, the event
                                // and startActivity below still run and the detail screen replaces
                                // this one.
                                finish();
                                // The returned id and status 1 are written into the same goods
                                // object that is passed on, so the detail screen sees the new
                                // after-sale state.
                                goods.AfterSaleId = resp.Data;
                                goods.AfterSaleStatus = 1;
                                goods.AfterSaleType = 1;
                                // An EventModels.TimeIndexEvent with the goods id and 1 is handed
                                // to the default EventBus instance.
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


    /**
     * Local paths of the picked photos. They accumulate across picks and are read only when submit
     * encodes them.
     */
    private List<String> photoPaths = new ArrayList<>();

    /**
     * Request code 1 starts the picker; its SELECTED_PHOTOS list comes back through
     * onActivityResult.
     */
    void pickPhotos() {
        PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).setShowGif(true).setPreviewEnabled(true).start(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (result.size() > 0) {
                for (String s : result) {
                    photoPaths.add(s);
                    ImageView imageView = new ImageView(activity);
                    Glide.with(activity).load(s).into(imageView);
                    // Each preview is a 100dp square with a 10dp right gap, converted to pixels
                    // for the current screen density.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(100.0F), DensityUtil.dpToPx(100.0F));
                    params.rightMargin = DensityUtil.dpToPx(10.0F);
                    imageView.setLayoutParams(params);
                    containerLayout.addView(imageView);
                }
                // Once three or more views are in the container, the add-photo frame is hidden.
                // One pick can add several photos, so the count may go past three.
                if (containerLayout.getChildCount() >= 3) {
                    photoLayout.setVisibility(View.GONE);
                }
            }
        }
    }

}
