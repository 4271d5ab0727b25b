/*
 * Shows, in a half-dimmed dialog at 97% of the base width, a horizontal strip of the games the
 * account has added, loaded from Account/GetMyGame. onViewCreated wires the views, creates the
 * adapter, starts the first load and registers with EventBus; onDestroy unregisters, and any
 * EmptyEvent posted in between reloads the list. A successful load is stored in games, which the
 * adapter reads by position, and an empty list shows the tip layout instead of rows. Tapping a
 * game runs its action, and tapping the detail icon opens the editor; both then close the dialog.
 */
package com.quanolio.weicai.home;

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

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.FullWidthDialog;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.ActionRouter;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.guess.EditGuessActivity2;
import com.quanolio.weicai.model.GameBean;
import com.quanolio.weicai.model.RespMyGameData;
import com.quanolio.weicai.util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 自己添加的游戏
 */
public class MyGuessDialog extends FullWidthDialog {

    private GameAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Holds the last list from a successful load and is set before the adapter gets it, because
     * binding reads rows from here by position rather than from the adapter's own items.
     */
    private List<GameBean> games;
    private LinearLayout tipLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_my_guess;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    private void loadMyGames() {
        ProviderFactory.createApiService()
                .setUrl("Account/GetMyGame")
                .send(new HttpRequest.ResponseCallback<RespMyGameData>() {
                    @Override
                    public void onSuccess(RespMyGameData data, boolean fromCache) {
                        // Only a "success" state changes the views; any other state, and any
                        // error, leaves the previous rows and tip visibility as they were.
                        if ("success".equals(data.State)) {
                            games = data.Data;
                            if (AppUtils.isListEmpty(MyGuessDialog.this.games)) {
                                tipLayout.setVisibility(View.VISIBLE);
                                // A fresh empty list clears rows left over from an earlier load,
                                // even though games itself may be null here.
                                adapter.setItems(new ArrayList<GameBean>());
                            } else {
                                tipLayout.setVisibility(View.GONE);
                                adapter.setItems(MyGuessDialog.this.games);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Any EmptyEvent on the default bus reloads the list while the dialog is registered, so
     * changes made elsewhere, such as in the editor, show up without reopening it.
     */
    @Subscribe
    public void onEditMyGame(EventModels.EmptyEvent event) {
        loadMyGames();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipLayout = view.findViewById(R.id.llTip);
        view.findViewById(R.id.ivDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), EditGuessActivity2.class));
                dismiss();
            }
        });

        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false));
        adapter = new GameAdapter();
        recyclerView.setAdapter(adapter);

        // Runs only after tipLayout and adapter are assigned, since the success callback uses
        // both.
        loadMyGames();

        // Paired with the unregister in onDestroy, so events reach this dialog only between view
        // creation and destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getDialogWidth() {
        // For example, a base width of 1000 px gives 970 px; the int cast drops any fraction.
        return (int) (super.getDialogWidth() * 0.97F);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class GameAdapter extends BaseRecyclerAdapter {
        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new GameViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_home_grid2, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, Object model) {
            GameViewHolder gameHolder = (GameViewHolder) holder;
            // Each row captures its own item, so a click routes that game's action and not the
            // action of whichever row is bound last.
            final GameBean item = games.get(position);
            Glide.with(getActivity()).load(item.IconUrl).into(gameHolder.logo);
            gameHolder.name.setText(item.Title);
            gameHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionRouter.route(item.Action);
                    dismiss();
                }
            });
        }
    }

    private class GameViewHolder extends RecyclerView.ViewHolder {

        private final ImageView logo;
        private final TextView name;

        public GameViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.ivLogo);
            name = itemView.findViewById(R.id.tvName);
        }
    }
}
