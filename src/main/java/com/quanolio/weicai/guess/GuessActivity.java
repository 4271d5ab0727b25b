/*
 * Builds the guessing hub screen: a banner, one user-defined grid and three fixed grids (fast
 * lottery, football, basketball), each filled through the inner GuessAdapter. onCreate runs
 * initViews, which binds views, builds the fixed lists with initGuessData and only then attaches
 * adapters to them. The custom grid is handled separately in onStart, from a value read
 * asynchronously under the "CUSTOM_GUESS" key, and either that grid or the tip layout is shown.
 * Tapping tvEdit opens EditGuessActivity; tapping any tile logo opens GpcActivity.
 */
package com.quanolio.weicai.guess;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanolio.weicai.R;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.common.BannerImageHolder;
import com.quanolio.weicai.guess.kuaisan.GpcActivity;
import com.quanolio.weicai.model.GuessInfo;
import com.quanolio.weicai.widget.FullGridView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

public class GuessActivity extends BaseActivityWithTitleWhite {
    private ConvenientBanner banner;
    private TextView editView;
    private LinearLayout tipLayout;
    /**
     * customGrid gets its adapter only in onStart; the other three grids get theirs once in
     * initViews.
     */
    private FullGridView customGrid, fastGrid, footballGrid, basketballGrid;
    private List<GuessInfo> customGuesses, fastGuesses, footballGuesses, basketballGuesses;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guess);
        setBarTitle("竞猜");
        initViews();
    }

    private void initViews() {
        banner = (ConvenientBanner) findViewById(R.id.banner);
        editView = (TextView) findViewById(R.id.tvEdit);
        tipLayout = (LinearLayout) findViewById(R.id.llTip);
        customGrid = (FullGridView) findViewById(R.id.gvCustom);
        fastGrid = (FullGridView) findViewById(R.id.gvFast);
        footballGrid = (FullGridView) findViewById(R.id.gvFootball);
        basketballGrid = (FullGridView) findViewById(R.id.gvBasketball);
        // The activity itself is registered as listener; onSafeClick below acts on the tvEdit id.
        editView.setOnClickListener(this);
        // Must run before the setAdapter calls below: GuessAdapter keeps the list reference and
        // getCount calls size() on it, so a null list would fail when the grid first asks for its
        // count.
        initGuessData();
        initBanner();
        fastGrid.setAdapter(new GuessAdapter(fastGuesses));
        footballGrid.setAdapter(new GuessAdapter(footballGuesses));
        basketballGrid.setAdapter(new GuessAdapter(basketballGuesses));
    }

    private void initBanner() {
        List<Integer> images = new ArrayList<>();
        // Five entries of the same drawable id.
        for (int i = 0; i < 5; i++) {
            images.add(R.mipmap.ic_launcher);
        }
        // The anonymous creator returns a new BannerImageHolder each time createHolder is invoked,
        // and it is passed together with the five-entry image list.
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new BannerImageHolder();
            }
        }, images);
        banner.setPageIndicator(new int[]{R.mipmap.dot_white, R.mipmap.dot_green});
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on every onStart rather than once in onCreate, so the custom grid follows
        // whatever is stored under "CUSTOM_GUESS" each time the screen becomes visible again.
        SpUtils.getValueAsync("json", "CUSTOM_GUESS", "").subscribe(new Consumer<String>() {
            @Override
            public void accept(String o) {
                // TextUtils.isEmpty is true for both null and an empty string, so a missing value
                // gives an empty list instead of a parse attempt.
                if (TextUtils.isEmpty(o)) {
                    customGuesses = new ArrayList<>();
                } else {
                    customGuesses = new Gson().fromJson(o, new TypeToken<List<GuessInfo>>() {
                    }.getType());
                }
                // An empty list, whether from no stored value or a stored empty array, shows the
                // tip layout and hides the grid; any adapter set on customGrid earlier stays
                // attached but hidden.
                if (customGuesses.size() == 0) {
                    tipLayout.setVisibility(View.VISIBLE);
                    customGrid.setVisibility(View.GONE);
                } else {
                    tipLayout.setVisibility(View.GONE);
                    customGrid.setVisibility(View.VISIBLE);
                    customGrid.setAdapter(new GuessAdapter(customGuesses));
                }
            }
        });
    }

    /**
     * Hard-coded names paired with drawable ids in redId; list order is the order the tiles appear
     * in each grid.
     */
    private void initGuessData() {
        fastGuesses = new ArrayList<>();
        GuessInfo f1 = new GuessInfo();
        f1.name = "广西快三";
        f1.redId = R.mipmap.gxks;
        fastGuesses.add(f1);
        GuessInfo f2 = new GuessInfo();
        f2.name = "重庆时时彩";
        f2.redId = R.mipmap.cqssc;
        fastGuesses.add(f2);
        GuessInfo f3 = new GuessInfo();
        f3.name = "广东快乐十分";
        f3.redId = R.mipmap.gdklsf;
        fastGuesses.add(f3);
        footballGuesses = new ArrayList<>();
        GuessInfo fb1 = new GuessInfo();
        fb1.name = "英超";
        fb1.redId = R.mipmap.yinchao;
        footballGuesses.add(fb1);
        GuessInfo fb2 = new GuessInfo();
        fb2.name = "西甲";
        fb2.redId = R.mipmap.xijia;
        footballGuesses.add(fb2);
        GuessInfo fb3 = new GuessInfo();
        fb3.name = "德甲";
        fb3.redId = R.mipmap.dejia;
        footballGuesses.add(fb3);
        GuessInfo fb4 = new GuessInfo();
        fb4.name = "意甲";
        fb4.redId = R.mipmap.yijia;
        footballGuesses.add(fb4);
        GuessInfo fb5 = new GuessInfo();
        fb5.name = "法甲";
        fb5.redId = R.mipmap.fajia;
        footballGuesses.add(fb5);
        GuessInfo fb6 = new GuessInfo();
        fb6.name = "中超";
        fb6.redId = R.mipmap.zhongchao;
        footballGuesses.add(fb6);
        basketballGuesses = new ArrayList<>();
        GuessInfo bb1 = new GuessInfo();
        bb1.name = "NBA";
        bb1.redId = R.mipmap.nba;
        basketballGuesses.add(bb1);
        GuessInfo bb2 = new GuessInfo();
        bb2.name = "CBA";
        bb2.redId = R.mipmap.cba;
        basketballGuesses.add(bb2);
    }

    @Override
    public void onSafeClick(View view) {
        // Only tvEdit is handled; any other id leaves the switch with no effect.
        switch (view.getId()) {
            case R.id.tvEdit:
                startActivity(new Intent(this, EditGuessActivity.class));
                break;
        }
    }

    private class GuessAdapter extends BaseAdapter {
        private List<GuessInfo> guesses;

        public GuessAdapter(List<GuessInfo> guesses) {
            this.guesses = guesses;
        }

        @Override
        public int getCount() {
            return guesses.size();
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
            GuessItemViewHolder holder = null;
            // Rows are reused: a row is inflated and its holder stored as the tag only when
            // convertView is null; otherwise the holder is read back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_guess, parent, false);
                holder = new GuessItemViewHolder();
                holder.logoView = (ImageView) convertView.findViewById(R.id.ivLogo);
                holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);
            } else {
                holder = (GuessItemViewHolder) convertView.getTag();
            }
            // Logo and name are rewritten on every call because a recycled row still shows the
            // item it held before.
            holder.logoView.setImageResource(guesses.get(position).redId);
            holder.nameView.setText(guesses.get(position).name);
            // A new listener replaces the old one on each bind; it ignores position, so every tile
            // logo in every grid opens GpcActivity.
            holder.logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, GpcActivity.class));
                }
            });
            return convertView;
        }

        class GuessItemViewHolder {
            ImageView logoView;
            TextView nameView;
        }
    }
}
