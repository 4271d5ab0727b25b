/*
 * Bottom sheet where the user picks one value for each spec type of a goods item and a quantity,
 * then buys or adds to cart. bindDetail must run before the view is created, because onViewCreated
 * reads both detail and the modelMap it builds from each model's spec values joined with ';'. Tag
 * taps write into selectedSpecs, keyed by the spec type's position in Sumlist. After each tap the
 * selected-text line and every tag's state are rebuilt by looking up modelMap with keys from
 * buildSpecKey. Once every type has a value, the full key finds a model whose price, stock and
 * counts replace the goods-level figures, and stockCount then bounds the quantity; the host hears
 * of the choice through OnConfirmListener and reads it with getSelectedModel, getBuyCount and
 * getSelectedText.
 */
package com.quanolio.weicai.buy;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseDialog;
import com.quanolio.weicai.model.RespGoodsDetail;
import com.quanolio.weicai.util.KeyComboExpander;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.TagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsSelectDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Callbacks fire from onClick only after the spec and stock checks pass, just before the
     * dialog dismisses itself.
     */
    interface OnConfirmListener {
        void onBuy();

        void onAddCart();
    }

    private ImageView goodsImage;
    private TextView priceText;
    private TextView couponText;
    private TextView refundText;
    private TextView percentText;
    private TextView totalText;
    private TextView selectedText;
    private LinearLayout typeContainer;
    private TextView numberText;
    private ImageView minusButton;
    private ImageView plusButton;


    private RespGoodsDetail detail;
    /**
     * Queried with ';'-joined spec values in Sumlist order; a null result means no model exists
     * for that combination.
     */
    private Map<String, RespGoodsDetail.ModelListBean> modelMap;


    /**
     * Starts at 1; numberText mirrors it through updateCountButtons, and the plus and minus
     * handlers keep it between 1 and stockCount.
     */
    private int buyCount = 1;
    /**
     * Holds the goods-wide TotalCount until a full selection picks a model, then that model's
     * Model_TotalCount.
     */
    private int stockCount;

    /**
     * One TagView per spec type, added in Sumlist order, so a list index equals the key used in
     * selectedSpecs.
     */
    private List<TagView> tagViews = new ArrayList<>();

    /**
     * Key is the spec type's index in Sumlist; a missing key or null value means that type has no
     * choice yet. As a field it outlives the view, and onViewCreated reapplies it.
     */
    private SparseArray<RespGoodsDetail.SpecListBean> selectedSpecs = new SparseArray();

    private GoodsSelectDialog.OnConfirmListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_goods_select;
    }

    /**
     * Example: a model whose spec list holds Red then L is stored under "Red;L", since
     * substring(1) cuts the leading ';'. Models without specs are skipped, and the map built here
     * is passed through KeyComboExpander to become modelMap. A null detail leaves earlier state
     * untouched.
     */
    public void bindDetail(RespGoodsDetail detail) {
        if (detail == null) {
            return;
        }
        this.detail = detail;
        stockCount = detail.Data.TotalCount;

        Map<String, RespGoodsDetail.ModelListBean> keyMap = new HashMap<>();
        for (RespGoodsDetail.ModelListBean model : detail.Data.ModelList) {
            StringBuilder keys = new StringBuilder();
            if (model.Model_SpecList == null || model.Model_SpecList.isEmpty()) {
                continue;
            }
            for (RespGoodsDetail.SpecListBean spec : model.Model_SpecList) {
                keys.append(";").append(spec.Value);
            }
            keyMap.put(keys.toString().substring(1), model);
        }
        modelMap = new KeyComboExpander<RespGoodsDetail.ModelListBean>().expandKeys(keyMap);
    }


    /**
     * Sizes the window each time the dialog starts: full screen width and 70% of screen height (a
     * 1920 px screen gives 1344 px), pinned to the bottom with a 0.3 dim behind it.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setWindowAnimations(R.style.anim_bottom_up);
        WindowManager.LayoutParams wl = getDialog().getWindow().getAttributes();
        wl.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        wl.height = (int) (getActivity().getResources().getDisplayMetrics().heightPixels * 0.7f);
        wl.gravity = Gravity.BOTTOM;
        wl.dimAmount = 0.3f;
        getDialog().getWindow().setAttributes(wl);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        goodsImage = (ImageView) view.findViewById(R.id.ivPic);
        priceText = (TextView) view.findViewById(R.id.tvPrice);
        view.findViewById(R.id.tvAddCart).setOnClickListener(this);
        view.findViewById(R.id.tvBuy).setOnClickListener(this);

        totalText = (TextView) view.findViewById(R.id.tvTotal);
        selectedText = (TextView) view.findViewById(R.id.tvSelected);
        percentText = (TextView) view.findViewById(R.id.tvPercent);
        couponText = (TextView) view.findViewById(R.id.tvCoupon);
        refundText = (TextView) view.findViewById(R.id.tvReFound);
        view.findViewById(R.id.ivClose).setOnClickListener(this);

        typeContainer = (LinearLayout) view.findViewById(R.id.llType);
        minusButton = (ImageView) view.findViewById(R.id.ivMinus);
        numberText = (TextView) view.findViewById(R.id.tvNumber);
        plusButton = (ImageView) view.findViewById(R.id.ivPlus);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);

        // The list outlives the view, so clearing it stops tag views from an earlier view from
        // shifting the indices that addSpecType appends after.
        tagViews.clear();
        for (int index = 0; index < detail.Data.Sumlist.size(); index++) {
            addSpecType(index, detail.Data.Sumlist.get(index));
        }
        showGoodsInfo();
        updateCountButtons();
        updateSelectedText();
        // A selection kept from an earlier view can already be complete; then the model's figures
        // replace the goods-level ones just shown.
        if (isAllSpecsSelected()) {
            RespGoodsDetail.ModelListBean model = modelMap.get(buildSpecKey(-1, ""));
            if (model != null) {
                showModelInfo(model);
            }
        }
        // Posted so tag states are applied after the tag views exist.
        typeContainer.post(new Runnable() {
            @Override
            public void run() {
                markSelectedTags();
                refreshTagStates();
            }
        });
    }

    /**
     * Returns null until the selection forms a key present in modelMap; on a match the current
     * quantity is written into the returned model object itself.
     */
    public RespGoodsDetail.ModelListBean getSelectedModel() {
        RespGoodsDetail.ModelListBean model = modelMap.get(buildSpecKey(-1, ""));
        if (model != null) {
            model.buyCount = getBuyCount();
        }
        return model;
    }

    /**
     * Parses the on-screen count, which updateCountButtons keeps equal to buyCount.
     */
    public int getBuyCount() {
        return Integer.valueOf(numberText.getText().toString());
    }

    /**
     * Walks the spec types in order and matches each against selectedSpecs by SpecId, the Id
     * stored on a tap. Example with types Color and Size and only Red chosen: noSel is " Size", so
     * the text reads "请选择 Size"; with Red and L chosen it reads "已选： "Red" "L"".
     */
    private void updateSelectedText() {
        StringBuilder noSel = new StringBuilder("");
        StringBuilder sel = new StringBuilder("");
        for (RespGoodsDetail.SumlistBean spec : detail.Data.Sumlist) {
            boolean selected = false;
            for (int i = 0; i < selectedSpecs.size(); i++) {
                RespGoodsDetail.SpecListBean selectedSpec = selectedSpecs.valueAt(i);
                if (selectedSpec != null && spec.SpecId == selectedSpec.Id) {
                    selected = true;
                    sel.append(" ").append("\"").append(selectedSpec.Value).append("\"");
                    break;
                }
            }
            if (!selected) {
                noSel.append(" ").append(spec.SpecName);
            }
        }
        if (noSel.length() == 0) {
            selectedText.setText("已选：" + sel.toString());
        } else {
            selectedText.setText("请选择" + noSel.toString());
        }
    }

    public String getSelectedText() {
        return selectedText.getText().toString();
    }

    private void showModelInfo(RespGoodsDetail.ModelListBean model) {
        // Unlike showGoodsInfo, these lines come from the chosen model.
        priceText.setText(model.Model_DiscountPrice + "");
        percentText.setText("抵" + model.MaxCouponDiscount + "%");
        couponText.setText("需抵扣券" + model.MaxCouponCount + "张");
        refundText.setText("购后返" + model.RefundBonus + "猜豆");
        totalText.setText("库存" + model.Model_TotalCount + "件");
        // Stock limit becomes the model's own stock, and the count is lowered to fit it; the count
        // never drops below 1.
        stockCount = model.Model_TotalCount;
        // Example: a count of 5 with stock 3 becomes 3; with stock 0 it becomes 1.
        buyCount = Math.max(1, Math.min(buyCount, stockCount));
        updateCountButtons();
    }

    /**
     * Shows goods-level figures on first display and whenever a tag is deselected; it also reloads
     * the cover image, replacing any spec image set by a tap.
     */
    private void showGoodsInfo() {
        priceText.setText(detail.Data.GoodsDiscountPrice);
        percentText.setText("抵" + detail.Data.CouponDiscount);
        couponText.setText("需抵扣券" + detail.Data.CouponCount + "张");
        refundText.setText("购后返" + detail.Data.RefundBonusRegion + "猜豆");
        totalText.setText("库存" + detail.Data.TotalCount + "件");
        Glide.with(getContext())
                .load(detail.Data.GoodsCover)
                .into(goodsImage);
    }

    /**
     * 标记已经选中的标签
     */
    private void markSelectedTags() {
        // Tag view i and selectedSpecs key i refer to the same spec type, so a tag gets state 1
        // when its text equals the value chosen for its own type.
        for (int i = 0; i < tagViews.size(); i++) {
            List<TagView.TagEntry> entries = tagViews.get(i).getTagList();
            for (TagView.TagEntry entry : entries) {
                RespGoodsDetail.SpecListBean spec = selectedSpecs.get(i);
                if (spec != null && entry.text.equals(spec.Value)) {
                    entry.state = 1;
                }
            }
        }
    }

    /**
     * 重置标签的状态
     */
    private void refreshTagStates() {
        // State 1 marks a selected tag and is left alone; every other tag is tested by putting its
        // text into its own type's slot of the current selection. Example: with Red chosen for
        // type 0, the Size tag L is looked up as "Red;L" and becomes 2 when no model matches,
        // otherwise 0.
        for (int typeIndex = 0; typeIndex < tagViews.size(); typeIndex++) {
            TagView tagView = tagViews.get(typeIndex);
            List<TagView.TagEntry> specs = tagView.getTagList();
            for (int i = 0; i < specs.size(); i++) {
                if (specs.get(i).state != 1) {
                    RespGoodsDetail.ModelListBean modelBean = modelMap.get(buildSpecKey(typeIndex, specs.get(i).text));
                    if (modelBean == null) {
                        specs.get(i).state = 2;
                    } else {
                        specs.get(i).state = 0;
                    }
                }
            }
            tagView.setTagStates(specs);
        }
    }

    /**
     * Inflates one row per spec type and appends its TagView to tagViews, so calls must come in
     * Sumlist order. Before any selection, a value gets state 2 when modelMap has nothing under
     * that single value.
     */
    private void addSpecType(final int index, final RespGoodsDetail.SumlistBean spec) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_goods_type, typeContainer, false);
        typeContainer.addView(view);
        TextView typeName = (TextView) view.findViewById(R.id.tvType);
        final TagView tagView = (TagView) view.findViewById(R.id.tagView);
        tagViews.add(tagView);
        typeName.setText(spec.SpecName);
        final List<TagView.TagEntry> entries = new ArrayList<>();
        for (final RespGoodsDetail.SpecListBean item : spec.SpecList) {
            final TagView.TagEntry entry = new TagView.TagEntry();
            entry.text = item.Value;
            if (modelMap.get(entry.text) == null) {
                entry.state = 2;
            }
            entries.add(entry);
        }
        tagView.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int selectIndex, TagView.TagItem item) {
                // Tags in state 2 ignore taps; tapping the selected tag clears this type's choice
                // and restores the goods-level figures.
                if (entries.get(selectIndex).state == 2) {
                    return;
                }
                if (entries.get(selectIndex).state == 1) {
                    entries.get(selectIndex).state = 0;
                    selectedSpecs.put(index, null);
                    showGoodsInfo();
                } else {
                    // Only one tag per type may be selected, so every tag in this row is reset
                    // before the tapped one is set to 1.
                    for (TagView.TagEntry entry : entries) {
                        entry.state = 0;
                    }
                    entries.get(selectIndex).state = 1;

                    // This loop's spec is a spec value, shadowing the spec type; the loop finds
                    // the tapped value to show its image and stops at the first entry without a
                    // Value.
                    for (RespGoodsDetail.SpecListBean spec : spec.SpecList) {
                        if (spec.Value == null) {
                            break;
                        }
                        if (!spec.Value.equals(item.text)) {
                            continue;
                        }
                        if (!StringUtils.isEmpty(spec.ImgUrl)) {
                            Glide.with(getContext())
                                    .load(spec.ImgUrl)
                                    .into(goodsImage);
                        }
                        break;
                    }
                    tagView.setTagStates(entries);

                    // Here spec is again the spec type, so Id holds the type's SpecId, which
                    // updateSelectedText matches against.
                    RespGoodsDetail.SpecListBean selectedSpec = new RespGoodsDetail.SpecListBean();
                    selectedSpec.Value = item.text;
                    selectedSpec.Id = spec.SpecId;
                    selectedSpecs.put(index, selectedSpec);
                    // Only a complete selection yields a full key for showModelInfo.
                    if (isAllSpecsSelected()) {
                        showModelInfo(modelMap.get(buildSpecKey(-1, "")));
                    }
                }
                // Both run on select and on deselect, so the text and the other rows' availability
                // follow the new selection.
                updateSelectedText();
                refreshTagStates();
            }
        });
        tagView.setTagEntries(entries);
    }

    /**
     * True when every index from 0 to Sumlist.size() - 1 has a non-null choice; with no spec types
     * it is true at once.
     */
    public boolean isAllSpecsSelected() {
        for (int index = 0; index < detail.Data.Sumlist.size(); index++) {
            if (selectedSpecs.get(index) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins chosen values in Sumlist order with ';', skipping types with no choice; changeIndex
     * puts value in that slot instead, and -1 uses the selection as it is. Example with Red at 0
     * and nothing at 1: (1, "L") gives "Red;L", (-1, "") gives "Red", and an empty selection gives
     * "".
     */
    private String buildSpecKey(int changeIndex, String value) {
        StringBuilder key = new StringBuilder();
        for (int index = 0; index < detail.Data.Sumlist.size(); index++) {
            if (index == changeIndex) {
                key.append(";").append(value);
            } else {
                RespGoodsDetail.SpecListBean spec = selectedSpecs.get(index);
                if (spec != null) {
                    key.append(";").append(spec.Value);
                }
            }

        }
        return key.length() > 0 ? key.toString().substring(1) : "";
    }

    /**
     * 更新购买商品的数量
     */
    private void updateCountButtons() {
        // Each button turns grey at its limit and transparent otherwise; with stock 1 and count 1
        // both are grey.
        numberText.setText("" + buyCount);
        if (buyCount <= 1) {
            minusButton.setBackgroundResource(R.drawable.solid_round_left_grey);
        } else {
            minusButton.setBackgroundColor(Color.TRANSPARENT);
        }
        if (buyCount >= stockCount) {
            plusButton.setBackgroundResource(R.drawable.solid_round_right_grey);
        } else {
            plusButton.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMinus:
                // Minus stops at 1 and plus at stockCount, so these buttons cannot move the count
                // out of that range.
                if (buyCount > 1) {
                    buyCount--;
                    updateCountButtons();
                }
                break;
            case R.id.ivPlus:
                if (buyCount < stockCount) {
                    buyCount++;
                    updateCountButtons();
                }
                break;

            case R.id.tvBuy:
                if (!isAllSpecsSelected()) {
                    // The toast reuses on-screen text: the prompt naming unchosen types, or the
                    // stock line.
                    ToastUtils.showToast(selectedText.getText().toString());
                } else if (buyCount > stockCount) {
                    ToastUtils.showToast(totalText.getText().toString());
                } else {
                    if (listener != null) {
                        listener.onBuy();
                    }
                    dismiss();
                }
                break;
            case R.id.tvAddCart:
                if (!isAllSpecsSelected()) {
                    ToastUtils.showToast(selectedText.getText().toString());
                } else if (buyCount > stockCount) {
                    ToastUtils.showToast(totalText.getText().toString());
                } else {
                    if (listener != null) {
                        listener.onAddCart();
                    }
                    dismiss();
                }
                break;

            case R.id.ivClose:
                dismiss();
                break;
            case R.id.tvConfirm:
                // The "buy" boolean in the dialog's arguments picks which callback this single
                // button fires; the checks match the tvBuy and tvAddCart cases.
                if (this.getArguments().getBoolean("buy")) {
                    if (!isAllSpecsSelected()) {
                        ToastUtils.showToast(selectedText.getText().toString());
                    } else if (buyCount > stockCount) {
                        ToastUtils.showToast(totalText.getText().toString());
                    } else {
                        if (listener != null) {
                            listener.onBuy();
                        }
                        dismiss();
                    }
                } else {
                    if (!isAllSpecsSelected()) {
                        ToastUtils.showToast(selectedText.getText().toString());
                    } else if (buyCount > stockCount) {
                        ToastUtils.showToast(totalText.getText().toString());
                    } else {
                        if (listener != null) {
                            listener.onAddCart();
                        }
                        dismiss();
                    }
                }
                break;
        }
    }

    /**
     * With no listener set, the buy and cart buttons still dismiss once their checks pass.
     */
    public void setListener(GoodsSelectDialog.OnConfirmListener listener) {
        this.listener = listener;
    }
}
