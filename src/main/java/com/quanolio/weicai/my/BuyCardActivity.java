/*
 * Lets the user pick a card denomination from a grid and a payment type from a list built at
 * runtime, then forwards both to BuyCardConfirmActivity. loadCouponPage fetches the denominations,
 * payment types and a prefilled account in one request, and its callback fills discountList,
 * redraws the grid and builds the payment rows. The buy button is enabled only while the account
 * field is non-empty and a grid item has been picked, so selectedIndex is valid whenever the buy
 * click reads it. EventBus events also drive the screen: an ExitEvent reloads the page and a
 * RefreshEvent closes it.
 */
package com.quanolio.weicai.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.model.RespCharge;
import com.quanolio.weicai.model.RespDiscountList;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.widget.FullGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BuyCardActivity extends BaseActivityWithTitleWhite {

    private EditText accountEdit;
    private ImageView clearIcon;
    private FullGridView chargeGrid;
    private TextView scoreText;
    private LinearLayout payTypeLayout;
    private TextView costText;
    private Button buyButton;
    private CardAdapter adapter;

    /**
     * Shared by the grid adapter and the click handlers, and replaced as a whole on each
     * successful load. Each bean's isSelected flag decides which background the adapter draws.
     */
    private List<RespDiscountList.BuyCouponMoneyListBean> discountList = new ArrayList<>();
    /**
     * -1 means no denomination has been chosen yet, and updateBuyButton keeps the buy button
     * disabled in that state.
     */
    private int selectedIndex = -1;
    /**
     * Set only by selectPayType. It stays null if the server returns no payment types, because
     * showPayTypes then returns before selecting anything.
     */
    private String payTypeCode;
    private String payTypeDescription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_card);
        setBarTitle("购买优惠卡");
        setRightText("记录");
        initViews();
        // Both request callbacks hide the loading view, so it never stays up after the request
        // ends.
        showLoading();
        loadCouponPage();
        // Unregistered in onDestroy so the bus stops delivering events to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the whole page, with the loading view, whenever an ExitEvent is posted.
     */
    @Subscribe
    public void onLogin(EventModels.ExitEvent event) {
        showLoading();
        loadCouponPage();
    }

    /**
     * Both handlers share one name, and EventBus picks between them by parameter type. This one
     * handles RefreshEvent and closes the screen.
     */
    @Subscribe
    public void onLoginCancelled(EventModels.RefreshEvent event) {
        finish();
    }

    private void loadCouponPage() {
        getTask(1)
                .setUrl("Coupon/GetBuyCouponPage")
                .addParam("source", "android")
                .send(new HttpRequest.ResponseCallback<RespDiscountList>() {
                    @Override
                    public void onSuccess(RespDiscountList response, boolean fromCache) {
                        hideLoading();
                        // The field is swapped before notifyDataSetChanged because the adapter
                        // reads discountList directly, so the redraw sees the new rows.
                        discountList = response.Data.BuyCouponMoneyList;
                        selectedIndex = -1;
                        adapter.notifyDataSetChanged();
                        showPayTypes(response.Data.PayTypeList);
                        // Setting the text fires the TextWatcher, which updates the buy button and
                        // the clear icon to match the prefilled account.
                        accountEdit.setText(response.Data.BuyCouponAccount);
                    }

                    @Override
                    public void onError(Throwable error) {
                        hideLoading();
                    }
                });
    }

    private void initViews() {
        accountEdit = (EditText) findViewById(R.id.etAccount);
        clearIcon = (ImageView) findViewById(R.id.ivClear);
        chargeGrid = (FullGridView) findViewById(R.id.gvChargeMoney);
        scoreText = (TextView) findViewById(R.id.tvScore);
        payTypeLayout = (LinearLayout) findViewById(R.id.llChargeType);
        costText = (TextView) findViewById(R.id.tvCost);
        buyButton = (Button) findViewById(R.id.tvBuy);

        clearIcon.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        adapter = new CardAdapter();
        chargeGrid.setAdapter(adapter);
        chargeGrid.setOnItemClickListener(itemClickListener);

        // Only afterTextChanged is used. It runs after every edit, including programmatic setText
        // calls.
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateBuyButton();

                // The clear icon is visible only while there is text to clear.
                if (s.length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Adds one row per payment type to payTypeLayout and preselects the first, so a payment type
     * is chosen as soon as any exist. With a null or empty list nothing is added and payTypeCode
     * stays unset.
     */
    private void showPayTypes(List<RespCharge.PayTypeListBean> payTypes) {
        if (AppUtils.isListEmpty(payTypes)) {
            return;
        }
        payTypeLayout.removeAllViews();
        checkIcons.clear();
        for (int i = 0; i < payTypes.size(); i++) {
            addPayTypeView(i, payTypes.get(i));
        }
        selectPayType(0, payTypes.get(0));
    }

    /**
     * Holds the check icons in the same order as the rows added to payTypeLayout, so the index
     * captured by each row's listener addresses that row's own icon.
     */
    private List<ImageView> checkIcons = new ArrayList<>();

    private void addPayTypeView(final int index, final RespCharge.PayTypeListBean payType) {
        // The parent is passed only so the row gets its layout params. The false flag means the
        // row is attached later by the explicit addView.
        View payItemView = LayoutInflater.from(this).inflate(R.layout.item_charge_type, payTypeLayout, false);

        ImageView icon = (ImageView) payItemView.findViewById(R.id.ivIcon);
        TextView nameText = (TextView) payItemView.findViewById(R.id.tvName);
        ImageView checkIcon = (ImageView) payItemView.findViewById(R.id.ivCheck);
        checkIcons.add(checkIcon);

        icon.setImageResource(CommonUtils.getPayIconRes(payType.TypeCode));
        nameText.setText(payType.TypeDescription);

        payItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(index, payType);
            }
        });

        payTypeLayout.addView(payItemView);
    }

    /**
     * Radio-style selection: every check icon is reset, then only the icon at index is marked. The
     * chosen code and description are kept for the buy click.
     */
    private void selectPayType(int index, RespCharge.PayTypeListBean payType) {
        for (ImageView icon : checkIcons) {
            icon.setImageResource(R.mipmap.circle_uncheck);
        }
        checkIcons.get(index).setImageResource(R.mipmap.circle_check2);
        payTypeCode = payType.TypeCode;
        payTypeDescription = payType.TypeDescription;
    }

    private void updateBuyButton() {
        // Both conditions must hold. For example, with an account typed but selectedIndex still
        // -1, the button stays grey and disabled.
        if (accountEdit.getText().length() > 0 && selectedIndex != -1) {
            buyButton.setEnabled(true);
            buyButton.setBackgroundResource(R.color.red3);
        } else {
            buyButton.setEnabled(false);
            buyButton.setBackgroundResource(R.color.grey);
        }
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.tvRight:
                startActivity(new Intent(this, CardRecordActivity.class));
                break;
            case R.id.ivClear:
                // Clearing the field fires the TextWatcher, which hides this icon and disables the
                // buy button.
                accountEdit.setText(null);
                break;
            case R.id.tvBuy:
                // Indexing discountList with selectedIndex depends on the button being enabled
                // only after a grid pick. The extras carry the two denomination labels, the chosen
                // payment type and the coupon code to the confirm screen.
                startActivity(new Intent(BuyCardActivity.this, BuyCardConfirmActivity.class)
                        .putExtra("account", accountEdit.getText().toString().trim())
                        .putExtra("cardType", discountList.get(selectedIndex).Money)
                        .putExtra("send", discountList.get(selectedIndex).Free)
                        .putExtra("typeCode", payTypeCode)
                        .putExtra("typeName", payTypeDescription)
                        .putExtra("id", discountList.get(selectedIndex).BuyCouponCode)
                );
                break;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long invalIdterms) {
            // Tapping the already-selected card does nothing.
            if (selectedIndex != position) {
                // Every flag is cleared before the tapped one is set, so only one card is
                // highlighted after the redraw.
                for (int i = 0; i < discountList.size(); i++) {
                    discountList.get(i).isSelected = false;
                }
                discountList.get(position).isSelected = true;
                adapter.notifyDataSetChanged();

                selectedIndex = position;
                // The score and cost labels always reflect the most recently picked card.
                scoreText.setText(discountList.get(position).Score + "积分");
                costText.setText(StringUtils.formatTrimmedDecimal(discountList.get(position).Price));
                updateBuyButton();
            }
        }
    };

    /**
     * Binds discountList to the grid by position. Clicks look rows up in discountList directly
     * rather than through getItem.
     */
    private class CardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return discountList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewHolder holder;
            // A recycled cell keeps its holder in its tag, so findViewById runs only when a cell
            // is first inflated.
            if (convertView == null) {
                holder = new CardViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_buy_card, parent, false);
                holder.sendText = (TextView) convertView.findViewById(R.id.tvSend);
                holder.priceText = (TextView) convertView.findViewById(R.id.tvPrice);
                holder.typeText = (TextView) convertView.findViewById(R.id.tvType);
                convertView.setTag(holder);
            } else {
                holder = (CardViewHolder) convertView.getTag();
            }

            // Both branches set the background on every bind, because a recycled cell may still
            // show the other state.
            if (discountList.get(position).isSelected) {
                convertView.setBackgroundResource(R.mipmap.card_selected);
            } else {
                convertView.setBackgroundResource(R.mipmap.card_normal);
            }

            holder.priceText.setText(StringUtils.formatTrimmedDecimal(discountList.get(position).Price));
            // Free and Money fill the same labels whose values the buy click later sends as "send"
            // and "cardType".
            holder.sendText.setText(discountList.get(position).Free);
            holder.typeText.setText(discountList.get(position).Money);
            return convertView;
        }

        class CardViewHolder {
            TextView sendText;
            TextView priceText;
            TextView typeText;
        }
    }
}
