/*
 * Shows an odds table in a recycler, one row per source, with initial and current values for three
 * outcomes. onViewCreated and setUserVisibleHint each set one flag and call tryLoad, which starts
 * the single request only when needLoad, ready and visible all hold. Until data arrives, seven
 * placeholder rows fill the list, and the response replaces them. Each current value is coloured
 * by comparing it with the initial one.
 */
package com.quanolio.weicai.guess.football;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseFragment;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.model.RespFootballRate;
import com.quanolio.weicai.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class FootballOddsFragment extends BaseFragment {
	/**
	 * Last loaded rows; they survive view recreation, so a new adapter can show them without a
	 * second request.
	 */
	private List<RespFootballRate.Bean> rates;
	private OddsAdapter adapter;
    /**
     * Three flags gating tryLoad: needLoad until the one request starts, ready once the adapter
     * exists, and visible from the pager hint.
     */
    private boolean needLoad = true;
    private boolean ready;
    private boolean visible;

    /**
     * type is stored in the arguments and sent with the request as its type parameter.
     */
    public static FootballOddsFragment newInstance(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);

		FootballOddsFragment fragment = new FootballOddsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_oupei, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
		recyclerView.addItemDecoration(new DividerDecoration(DensityUtil.dp2px(10.0F)));
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setNestedScrollingEnabled(false);
		adapter = new OddsAdapter();
		// Seven plain Objects act as placeholder rows; they are not Beans, so bindItemViewHolder
		// leaves them with the layout's default content.
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			items.add(new Object());
		}
		adapter.setItems(items);
		// Rows kept from an earlier view replace the placeholders straight away.
		if (rates != null && !rates.isEmpty())
			adapter.setItems(rates);
		recyclerView.setAdapter(adapter);
        // ready is set only after the adapter exists, because the response callback writes into
        // it.
        ready = true;
        tryLoad();
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This hint can arrive before the view exists; ready then holds the load back until
        // onViewCreated calls tryLoad.
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;
        tryLoad();
    }

    private void tryLoad() {
        if (needLoad && ready && visible){
            // Cleared before the request, so later visibility changes start no second request,
            // even when this one fails or returns no rows; in that case the placeholders remain.
            needLoad = false;
            loadRates();
        }
    }

    protected void loadRates() {
		ProviderFactory.createApiService().setUrl(getApiPath()).addParam("code", getCode())
				.addParam("lotteryNumber", getLotteryNumber()).addParam("type", getType()).send(new HttpRequest.ResponseCallback<RespFootballRate>() {
					@Override
					public void onSuccess(RespFootballRate data, boolean fromCache) {
						rates = data.Data;
						// Null or empty data leaves the current rows in place.
						if (rates == null || rates.isEmpty())
							return;
						adapter.setItems(rates);
					}

					@Override
					public void onError(Throwable t) {
					}
				});
	}

	/**
	 * Endpoint used by loadRates; it can be overridden, like getLotteryNumber.
	 */
	protected String getApiPath() {
		return "Game/GetFootballMultiple";
	}

	private int getType() {
		return getArguments().getInt("type");
	}

	private String getCode() {
		return getActivity().getIntent().getStringExtra("code");
	}

	protected String getLotteryNumber() {
		// The host activity must be a FootballDetailActivity; any other host makes this cast
		// throw.
		return ((FootballDetailActivity) getActivity()).getGameInfo().LotteryNumber;
	}

	private class OddsAdapter extends BaseRecyclerAdapter {
		@Override
		public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_oupei, parent, false);
			OddsViewHolder holder = new OddsViewHolder(view);
			holder.sourceText = (TextView) view.findViewById(R.id.tvSource);
			holder.initRate1Text = (TextView) view.findViewById(R.id.tvInitRate1);
			holder.initRate1Icon = (ImageView) view.findViewById(R.id.ivInitRate1);
			holder.initRate2Text = (TextView) view.findViewById(R.id.tvInitRate2);
			holder.initRate2Icon = (ImageView) view.findViewById(R.id.ivInitRate2);
			holder.initRate3Text = (TextView) view.findViewById(R.id.tvInitRate3);
			holder.initRate3Icon = (ImageView) view.findViewById(R.id.ivInitRate3);
			holder.curRate1Text = (TextView) view.findViewById(R.id.tvCurRate1);
			holder.curRate1Icon = (ImageView) view.findViewById(R.id.ivCurRate1);
			holder.curRate2Text = (TextView) view.findViewById(R.id.tvCurRate2);
			holder.curRate2Icon = (ImageView) view.findViewById(R.id.ivCurRate2);
			holder.curRate3Text = (TextView) view.findViewById(R.id.tvCurRate3);
			holder.curRate3Icon = (ImageView) view.findViewById(R.id.ivCurRate3);
			return holder;
		}

		@Override
		public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, Object data) {
			if (data instanceof RespFootballRate.Bean) {
				RespFootballRate.Bean rate = (RespFootballRate.Bean) data;
				OddsViewHolder holder = (OddsViewHolder) viewHolder;
				holder.sourceText.setText(rate.Source);
				holder.curRate1Text.setText(CommonUtils.formatMoney(rate.RealTimeScore1));
				holder.curRate2Text.setText(CommonUtils.formatMoney(rate.RealTimeScore2));
				holder.curRate3Text.setText(CommonUtils.formatMoney(rate.RealTimeScore3));
				holder.initRate1Text.setText(CommonUtils.formatMoney(rate.InitialScore1));
				holder.initRate2Text.setText(CommonUtils.formatMoney(rate.InitialScore2));
				holder.initRate3Text.setText(CommonUtils.formatMoney(rate.InitialScore3));

				//初盘大于即盘就绿色
				if (rate.RealTimeScore1 < rate.InitialScore1) {
					// A lower current value gets green text and a green arrow, an equal one the
					// default colour and no arrow, and a higher one red text and a red arrow.
					// Every branch sets both the colour and the icon visibility because holders
					// are recycled between rows.
					holder.curRate1Text.setTextColor(getResources().getColor(R.color.text_green));
					holder.curRate1Icon.setImageResource(R.mipmap.icon_arrow_green);
					holder.curRate1Icon.setVisibility(View.VISIBLE);
				} else if (rate.RealTimeScore1 == rate.InitialScore1) {
					holder.curRate1Text.setTextColor(getResources().getColor(R.color.app_text));
					holder.curRate1Icon.setVisibility(View.GONE);
				} else {
					holder.curRate1Text.setTextColor(getResources().getColor(R.color.red));
					holder.curRate1Icon.setImageResource(R.mipmap.icon_arrow_red);
					holder.curRate1Icon.setVisibility(View.VISIBLE);
				}

				// Outcomes 2 and 3 follow the same three-way rule as outcome 1.
				if (rate.RealTimeScore2 < rate.InitialScore2) {
					holder.curRate2Text.setTextColor(getResources().getColor(R.color.text_green));
					holder.curRate2Icon.setImageResource(R.mipmap.icon_arrow_green);
					holder.curRate2Icon.setVisibility(View.VISIBLE);
				} else if (rate.RealTimeScore2 == rate.InitialScore2) {
					holder.curRate2Text.setTextColor(getResources().getColor(R.color.app_text));
					holder.curRate2Icon.setVisibility(View.GONE);
				} else {
					holder.curRate2Text.setTextColor(getResources().getColor(R.color.red));
					holder.curRate2Icon.setImageResource(R.mipmap.icon_arrow_red);
					holder.curRate2Icon.setVisibility(View.VISIBLE);
				}

				if (rate.RealTimeScore3 < rate.InitialScore3) {
					holder.curRate3Text.setTextColor(getResources().getColor(R.color.text_green));
					holder.curRate3Icon.setImageResource(R.mipmap.icon_arrow_green);
					holder.curRate3Icon.setVisibility(View.VISIBLE);
				} else if (rate.RealTimeScore3 == rate.InitialScore3) {
					holder.curRate3Text.setTextColor(getResources().getColor(R.color.app_text));
					holder.curRate3Icon.setVisibility(View.GONE);
				} else {
					holder.curRate3Text.setTextColor(getResources().getColor(R.color.red));
					holder.curRate3Icon.setImageResource(R.mipmap.icon_arrow_red);
					holder.curRate3Icon.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * Holds the row views that createItemViewHolder looks up once per holder.
	 */
	private class OddsViewHolder extends RecyclerView.ViewHolder {
		public OddsViewHolder(View itemView) {
			super(itemView);
		}
		
		TextView sourceText;
		TextView initRate1Text;
		TextView initRate2Text;
		TextView initRate3Text;
		TextView curRate1Text;
		TextView curRate2Text;
		TextView curRate3Text;
		ImageView initRate1Icon;
		ImageView initRate2Icon;
		ImageView initRate3Icon;
		ImageView curRate1Icon;
		ImageView curRate2Icon;
		ImageView curRate3Icon;
	}
}
