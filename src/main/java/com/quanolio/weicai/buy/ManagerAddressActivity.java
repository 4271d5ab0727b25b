/*
 * Lists the user's mailing addresses from the server and lets the user add, edit, delete or choose
 * a default one. The addresses field is the only data the adapter reads, so each load replaces it
 * and then notifies the adapter. Add and edit open EditAddressActivity for a result, and any
 * RESULT_OK reloads the whole list. A delete also reloads, while setting a default changes the
 * local flags only after the server accepts it. Event bus events either reload the list or close
 * the screen.
 */
package com.quanolio.weicai.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.RespAddress;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Description:地址管理
 */
public class ManagerAddressActivity extends BaseActivityWithTitleWhite {

    // when true, tapping an address returns it to the caller
    private boolean manageMode;

    /**
     * Error view with a retry button, shown only when a load fails for a reason other than
     * "unlogin".
     */
    private View errorView;

    private AddressAdapter adapter;
    /**
     * Replaced as a whole on every successful load; each click listener reads it by the position
     * it captured at bind time.
     */
    private List<RespAddress.Bean> addresses = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recycler);

        // Read once, so every bind in this activity sees the same mode.
        manageMode=getIntent().getBooleanExtra("mode",false);

        setBarTitle("管理收货地址");
        setRightTextRes(R.string.add);
        initViews();

        loadAddresses();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSafeClick(View view) {
        super.onSafeClick(view);
        switch (view.getId()){
            case R.id.tvTryAgain:
                loadAddresses();
                break;
            case R.id.tvRight://添加
                // Type 1 opens the editor for a new address; the request code does not matter,
                // because onActivityResult reloads on any RESULT_OK.
                startActivityForResult(new Intent(this,EditAddressActivity.class).putExtra("type",1),1);
                break;
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onLogin(EventModels.ExitEvent exitEvent){
        loadAddresses();
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onLoginCancelled(EventModels.RefreshEvent refreshEvent){
        finish();
    }

    private void initViews() {
        errorView = findViewById(R.id.vError);
        findViewById(R.id.tvTryAgain).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(DensityUtil.dp(10.0F)));

        adapter = new AddressAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadAddresses() {
        showLoading();
        // The list is fetched with sendGet; on success the error view is hidden again, which
        // clears any earlier failure.
        getTask(1).setUrl("Account/GetMailAddressList").sendGet(new HttpRequest.ResponseCallback<RespAddress>() {
            @Override
            public void onSuccess(RespAddress respAddress, boolean isSilent) {
                hideLoading();
                errorView.setVisibility(View.GONE);

                // Raw cast of the response data into the list the adapter reads;
                // notifyDataSetChanged then rebinds every row against it.
                addresses = (List) respAddress.Data;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                // An "unlogin" failure only hides the loading indicator and does not show the
                // error view.
                if (!"unlogin".equals(e.getMessage())) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private class AddressAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_address, parent, false);
            AddressViewHolder viewHolder = new AddressViewHolder(itemView);
            viewHolder.nameView = (TextView) itemView.findViewById(R.id.tvName);
            viewHolder.phoneView = (TextView) itemView.findViewById(R.id.tvPhone);
            viewHolder.addressView = (TextView) itemView.findViewById(R.id.tvAddress);
            viewHolder.defaultIcon = (ImageView) itemView.findViewById(R.id.ivDefaultAddress);
            viewHolder.defaultText = (TextView) itemView.findViewById(R.id.tvDefaultAddress);
            viewHolder.editIcon = (ImageView) itemView.findViewById(R.id.ivEdit);
            viewHolder.editText = (TextView) itemView.findViewById(R.id.tvEdit);
            viewHolder.deleteIcon = (ImageView) itemView.findViewById(R.id.ivDelete);
            viewHolder.deleteText = (TextView) itemView.findViewById(R.id.tvDelete);
            viewHolder.infoLayout = (LinearLayout) itemView.findViewById(R.id.llInfo);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AddressViewHolder viewHolder = (AddressViewHolder) holder;
            viewHolder.defaultIcon.setTag(false);

            // A new listener is made on every bind, so the position it holds always matches the
            // row's current data.
            AddressClickListener clickListener = new AddressClickListener(viewHolder, position);
            viewHolder.defaultIcon.setOnClickListener(clickListener);
            viewHolder.defaultText.setOnClickListener(clickListener);
            viewHolder.deleteText.setOnClickListener(clickListener);
            viewHolder.editText.setOnClickListener(clickListener);

            RespAddress.Bean addressInfo = addresses.get(position);
            viewHolder.addressView.setText(addressInfo.FullAddress);
            viewHolder.nameView.setText(addressInfo.MailName);
            viewHolder.phoneView.setText(addressInfo.MailPhone);

            // Any nonzero DefaultAddress marks the row as the default, with a checked icon and
            // green text.
            if (addressInfo.DefaultAddress != 0) {
                viewHolder.defaultIcon.setImageResource(R.mipmap.circle_check);
                viewHolder.defaultText.setTextColor(getResources().getColor(R.color.text_green));
            } else {
                viewHolder.defaultIcon.setImageResource(R.mipmap.circle_uncheck);
                viewHolder.defaultText.setTextColor(getResources().getColor(R.color.app_text3));
            }

            // Only in the mode that returns a choice does the info area react to taps.
            if (manageMode){
                viewHolder.infoLayout.setOnClickListener(clickListener);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the current list, so the row count follows each reload.
            return addresses.size();
        }
    }

    private class AddressViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView addressView;
        ImageView defaultIcon, editIcon, deleteIcon;
        TextView defaultText, editText, deleteText;

        LinearLayout infoLayout;

        public AddressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Handles every tappable part of one row, using the row's views and the position captured when
     * it was bound.
     */
    private class AddressClickListener implements View.OnClickListener {

        AddressViewHolder viewHolder;
        int position;

        public AddressClickListener(AddressViewHolder viewHolder, int position) {
            this.viewHolder = viewHolder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llInfo:
                    Intent intent=new Intent();
                    // Name, phone and address are read from the bound text views, while the id
                    // comes from the list entry at the captured position.
                    intent.putExtra("name",viewHolder.nameView.getText());
                    intent.putExtra("phone",viewHolder.phoneView.getText());
                    intent.putExtra("address",viewHolder.addressView.getText());
                    intent.putExtra("id",addresses.get(position).AddressId);
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
                case R.id.ivDefaultAddress:
                case R.id.tvDefaultAddress://设置默认
                    // The confirm dialog appears only for an address that is not already the
                    // default.
                    if (addresses.get(position).DefaultAddress == 0) {
                        new ConfirmDialogBuilder(ManagerAddressActivity.this)
                                .setMessage("确定设置该地址为默认地址").setNegativeDismiss()
                                .setPositiveCallback(d -> setDefaultAddress(position)).show();
                    }
                    break;
                case R.id.tvEdit://编辑
                    // Type 2 opens the editor with the existing entry passed as a Serializable
                    // extra.
                    startActivityForResult(new Intent(activity,EditAddressActivity.class)
                            .putExtra("type",2).putExtra("info", (Serializable) addresses.get(position)),0);
                    break;
                case R.id.tvDelete://删除
                    // Asks for confirmation before deleting; the entry is read from the list at
                    // the moment of confirmation.
                    new ConfirmDialogBuilder(ManagerAddressActivity.this)
                            .setMessage("确定删除该地址?").setNegativeDismiss()
                            .setPositiveCallback(d -> deleteAddress(addresses.get(position))).show();
                    break;

            }
        }

        /**
         * Sends the chosen address id to the server and updates the local state only on success; a
         * failure shows a toast and leaves the flags as they were.
         */
        private void setDefaultAddress(int position) {
            showLoading();

            ProviderFactory.createApiService().setUrl("Account/ModifyDefaultAddress")
                    .addParam("AddressId", addresses.get(position).AddressId)
                    .sendPut(new HttpRequest.ResponseCallback<BaseResp>() {
                        @Override
                        public void onSuccess(BaseResp baseResp, boolean isSilent) {
                            hideLoading();
                            updateDefaultState();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showToast("设置默认地址失败");
                            hideLoading();
                        }
                    });
        }

        /**
         * Clears every default flag and then sets the one at this listener's position, so exactly
         * one row shows as default without a reload.
         */
        void updateDefaultState() {
            for (RespAddress.Bean item : addresses) {
                item.DefaultAddress = 0;
            }
            addresses.get(position).DefaultAddress = 1;
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Sends the id of the chosen entry and reloads the full list from the server on success.
     */
    private void deleteAddress(RespAddress.Bean item) {
        ProviderFactory.createApiService().setUrl("Account/DeleteMailAddress")
                .addParam("AddressId", item.AddressId)
                .sendDelete(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp baseResp, boolean isSilent) {
                        loadAddresses();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast("删除地址失败");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful return from the editor, after an add or an edit, reloads the list.
        if(resultCode==RESULT_OK){
            loadAddresses();
        }
    }
}
