/*
 * Recharge screen: it loads the recharge page from "Account/GetRechargePage", fills a grid of
 * amount options and a row of payment types, and prefills the account field. The charge button is
 * enabled only when the account field has text and a grid item has been picked. Picking a pay type
 * sets typeCode and typeName. Tapping charge sends the chosen amount's Money, Free and
 * RechargeCode, the trimmed account text and the pay type to ChargeConfirmActivity. On EventBus,
 * an ExitEvent reloads the page and a RefreshEvent closes the screen.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.model.RespCharge;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChargeActivity extends BaseActivityWithTitleWhite {

    private EditText accountEdit;
    private GridView gridView;
    private LinearLayout payTypeLayout;
    private TextView chargeButton;
    private TextView realText, rateText;
    private ImageView clearButton;

    private RechargeAdapter adapter;

    /**
     * The server response replaces this list wholesale. The grid adapter reads the field directly,
     * so notifyDataSetChanged must follow each assignment.
     */
    private List<RespCharge.RechargeMoneyListBean> moneyList = new ArrayList<>();
    /**
     * Grid position of the chosen amount, or -1 while none is picked. updateChargeButton treats -1
     * as no selection and keeps tvCharge disabled, so onSafeClick never indexes moneyList with -1.
     */
    private int selectedIndex = -1;
    /**
     * Grid cell currently drawn as selected. It is kept so its highlight can be reverted when
     * another cell is tapped.
     */
    private View selectedView;

    /**
     * Holds one check icon per pay type, in the order the rows are added to payTypeLayout, so an
     * index passed to selectPayType matches the icon at that position.
     */
    private List<ImageView> checkIcons = new ArrayList<>();
    private String typeCode, typeName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

        setBarTitle(R.string.charge);
        setRightText("记录");

        initViews();

        showLoading();
        loadPage();

        // Registered here and unregistered in onDestroy, so the bus holds no reference to the
        // activity after it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onLogin(EventModels.ExitEvent event){
        showLoading();
        loadPage();
    }

    @Subscribe
    public void onLoginCancelled(EventModels.RefreshEvent event){
        finish();
    }

    /**
     * On success it swaps in the amount list, builds the pay-type rows, fills the account field
     * and shows the exchange rate. On error it only hides the spinner.
     */
    private void loadPage() {
        getTask(1)
                .setUrl("Account/GetRechargePage")
                .addParam("source", "android")
                .send(new HttpRequest.ResponseCallback<RespCharge>() {
                          @Override
                          public void onSuccess(RespCharge resp, boolean fromCache) {
                              hideLoading();
                              moneyList = resp.Data.RechargeMoneyList;
                              selectedIndex = -1;
                              adapter.notifyDataSetChanged();

                              addPayTypes(resp.Data.PayTypeList);
                              // Setting the text fires afterTextChanged, so the charge button
                              // state and the clear icon update without a separate call.
                              accountEdit.setText(resp.Data.RechargeAccount);

                              // Scale is formatted with %d, so it must be an integer; for example,
                              // Scale 100 shows "1元=100猜豆".
                              rateText.setText(String.format("1元=%d猜豆", resp.Data.Scale));
                          }

                          @Override
                          public void onError(Throwable error) {
                              hideLoading();
                          }
                      }
                );
    }

    private void initViews() {
        accountEdit = (EditText) findViewById(R.id.etAccount);
        gridView = (GridView) findViewById(R.id.gvChargeMoney);
        payTypeLayout = (LinearLayout) findViewById(R.id.llChargeType);
        chargeButton = (TextView) findViewById(R.id.tvCharge);
        realText = (TextView) findViewById(R.id.tvReal);
        rateText = (TextView) findViewById(R.id.tvRate);
        clearButton = (ImageView) findViewById(R.id.ivClear);

        // Clicks on these views are handled by the id switch in onSafeClick.
        chargeButton.setOnClickListener(this);

        payTypeLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        adapter = new RechargeAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The enabled state is rechecked on every edit, and the clear icon is shown only
                // while the field has text.
                updateChargeButton();

                if(s.length()>0){
                    clearButton.setVisibility(View.VISIBLE);
                }else{
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds one row per pay type in list order, then preselects the first. The list must hold at
     * least one entry, because index 0 is read without a check.
     */
    private void addPayTypes(List<RespCharge.PayTypeListBean> list) {
        payTypeLayout.removeAllViews();
        checkIcons.clear();
        for (int i = 0; i < list.size(); i++) {
            addPayTypeView(i, list.get(i));
        }
        selectPayType(0, list.get(0));
    }

    /**
     * The row's click listener captures index and payType, so tapping row i later reselects
     * exactly that entry.
     */
    private void addPayTypeView(final int index, final RespCharge.PayTypeListBean payType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_charge_type, payTypeLayout, false);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        ImageView ivCheck = (ImageView) view.findViewById(R.id.ivCheck);
        checkIcons.add(ivCheck);

        ivIcon.setImageResource(CommonUtils.getPayIconRes(payType.TypeCode));
        tvName.setText(payType.TypeDescription);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(index, payType);
            }
        });

        payTypeLayout.addView(view);
    }


    /**
     * Resets every check icon, then marks only the one at index, so exactly one pay type shows as
     * checked. The typeCode and typeName set here are what onSafeClick forwards.
     */
    private void selectPayType(int index, RespCharge.PayTypeListBean payType) {
        for (ImageView iv : checkIcons) {
            iv.setImageResource(R.mipmap.circle_uncheck);
        }
        checkIcons.get(index).setImageResource(R.mipmap.circle_check2);

        typeCode = payType.TypeCode;
        typeName = payType.TypeDescription;
    }

    private void updateChargeButton() {
        // Maps the two conditions to case 1 when both hold (enabled, theme background) or to case
        // 2 when either fails (disabled, grey background). For example, text "abc" with
        // selectedIndex -1 gives case 2.
        int relation = accountEdit.getText().length()>0 && selectedIndex!=-1?1:2;
        switch (relation){
            case 1:
                chargeButton.setEnabled(true);
                chargeButton.setBackgroundResource(R.drawable.solid_round_theme);
                break;
            case 2:
                chargeButton.setEnabled(false);
                chargeButton.setBackgroundResource(R.drawable.solid_app_btn_disable);
                break;
        }
    }

    /**
     * Records the position. When the tapped cell differs from the current one, it shows that
     * cell's Real value (Real 500 shows "500猜豆"), refreshes the button, paints the new cell white
     * on theme, and restores the old cell's green stroke style. Tapping the already-selected cell
     * changes nothing visually.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
            if (view != selectedView) {
                realText.setText(moneyList.get(position).Real + "猜豆");
                updateChargeButton();
                view.setBackgroundResource(R.drawable.solid_round_theme);
                TextView tvMoney = (TextView) view.findViewById(R.id.tvMoney);
                TextView tvGold = (TextView) view.findViewById(R.id.tvGold);
                tvMoney.setTextColor(getResources().getColor((R.color.white)));
                tvGold.setTextColor(getResources().getColor((R.color.white)));
                if (selectedView != null) {
                    TextView tvMoney1 = (TextView) selectedView.findViewById(R.id.tvMoney);
                    TextView tvGold1 = (TextView) selectedView.findViewById(R.id.tvGold);
                    selectedView.setBackgroundResource(R.drawable.stroke_round_rect_green);
                    tvMoney1.setTextColor(getResources().getColor((R.color.text_green)));
                    tvGold1.setTextColor(getResources().getColor((R.color.text_green_light)));
                }
                selectedView = view;
            }
        }
    };


    /**
     * tvRight opens the record list. ivClear empties the account field, which hides the clear icon
     * through the TextWatcher. tvCharge sends the current selection on.
     */
    @Override
    public void onSafeClick(View view) {
        super.onSafeClick(view);
        switch (view.getId()) {
            case R.id.tvRight:
                startActivity(new Intent(this, ChargeRecordActivity.class));
                break;
            case R.id.ivClear:
                accountEdit.setText(null);
                break;
            case R.id.tvCharge:
                // The same trimmed account text goes out as both "username" and "phone".
                // ChargeConfirmActivity displays username, money, send and typeName, and
                // ChargeWaitActivity later reads phone, typeCode and chargeCode.
                startActivity(new Intent(this, ChargeConfirmActivity.class)
                        .putExtra("username", accountEdit.getText().toString().trim())
                        .putExtra("money", moneyList.get(selectedIndex).Money)
                        .putExtra("send", moneyList.get(selectedIndex).Free)
                        .putExtra("phone", accountEdit.getText().toString().trim())
                        .putExtra("typeCode", typeCode)
                        .putExtra("typeName", typeName)
                        .putExtra("chargeCode", moneyList.get(selectedIndex).RechargeCode)
                );
                break;
        }
    }

    /**
     * Reads moneyList at call time, so swapping the list and calling notifyDataSetChanged is
     * enough to redraw the grid.
     */
    private class RechargeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return moneyList.size();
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
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_charge, parent, false);
                viewHolder.moneyText = (TextView) convertView.findViewById(R.id.tvMoney);
                viewHolder.goldText = (TextView) convertView.findViewById(R.id.tvGold);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.moneyText.setText(moneyList.get(position).Money);
            viewHolder.goldText.setText(moneyList.get(position).Free);
            return convertView;
        }

        class ViewHolder {
            TextView moneyText;
            TextView goldText;
        }

    }
}
