/*
 * Games tab. It loads a top banner through CommonUtils and lists three tappable images, each of
 * which opens an activity. The icons and targets arrays run in parallel: the image and the
 * destination for a row share the same index, and the adapter reads both by position.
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

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.buy.TryLuckyActivity;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.guess.topic.TopicActivity;
import com.quanolio.weicai.turntable.TurntableActivity;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.widget.FixBanner;

import java.util.ArrayList;
import java.util.List;

public class GameFragment extends BaseFragment {

    private FixBanner banner;
    private RecyclerView recycler;
    /**
     * Must stay the same length as targets and in the same order. Index 0 pairs with
     * TurntableActivity, 1 with TryLuckyActivity and 2 with TopicActivity.
     */
    private int[] icons = new int[]{R.drawable.playaturntable,R.drawable.spellingluck,R.drawable.topicguessing};
    private Class[] targets = new Class[]{TurntableActivity.class, TryLuckyActivity.class, TopicActivity.class};
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_game, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        banner = (FixBanner) view.findViewById(R.id.banner);
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        CommonUtils.loadBanner(banner, "minigame", "MINIGAME_TOP_BANNER");
        GameAdapter adapter = new GameAdapter();
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Puts an 8 dp gap between rows, converted to pixels.
        recycler.addItemDecoration(new DividerDecoration(DensityUtil.dpToPx(8)));
        // The items are the icon resource ids themselves; they only set the adapter's item count,
        // one row for each icon.
        List items = new ArrayList();
        for (int i = 0; i < icons.length; i++) {
            items.add(icons[i]);
        }
        adapter.setItems(items);
        recycler.setAdapter(adapter);
    }

    private class GameViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        public GameViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.ivImg);
        }
    }

    private class GameAdapter extends BaseRecyclerAdapter<Integer> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new GameViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_game, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, Integer data) {
            GameViewHolder vh = (GameViewHolder) holder;
            // Reads icons[position] directly rather than the bound data, which holds the same id.
            vh.icon.setImageResource(icons[position]);


            // Opens the activity at targets[position], using the position captured when the row
            // was bound.
            vh.itemView.setOnClickListener(view -> startActivity(new Intent(getActivity(),targets[position])));
        }
    }
}
