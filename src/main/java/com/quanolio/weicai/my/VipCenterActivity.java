/*
 * Shows the member center screen: the user's level, score progress toward the next level, a grid
 * and a list of membership benefits, and a table of level thresholds. onCreate binds the views and
 * reads the stored account's name, avatar and score. It then requests the benefit data, and the
 * response callback fills the texts, sets the progress bar, positions the score label and attaches
 * three adapters. The score field read from the session feeds every calculation in that callback.
 * EventBus events either reload the data or close the screen, and the subscription lasts from
 * onCreate to onDestroy.
 */
package com.quanolio.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CircleCropTransform;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.GridSpacingDecoration;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.model.RespVipCenter;
import com.quanolio.weicai.util.DensityUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VipCenterActivity extends BaseActivity{



    private ImageView headImage;
    private TextView nameText;
    private TextView levelText;
    private LinearLayout upgradeLayout;
    /**
     * Label for the user's own score. Each load recomputes its left margin so it sits over the
     * matching point of progressBar.
     */
    private TextView curScoreText;
    /**
     * Shows the score at which the current level starts, which is the left end of the bar.
     */
    private TextView preScoreText;
    /**
     * Shows the score the next level requires, which is the right end of the bar.
     */
    private TextView nextScoreText;
    private ProgressBar progressBar;
    private TextView curLevelText;
    private TextView nextLevelText;
    private TextView tipText;
    private LinearLayout diamondLayout;
    private RecyclerView iconRecycler;
    private RecyclerView detailRecycler;
    private RecyclerView scoreRecycler;
    private TextView scoreText;

    /**
     * Taken from the session account in initViews and 0 when no account is stored. Each
     * loadVipInfo callback computes the progress and the tip from this value, not from the
     * response.
     */
    private int score;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        TextView barTitle = (TextView) findViewById(R.id.tvBarTitle);
        // The back button in the title bar only closes this activity.
        findViewById(R.id._ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        barTitle.setText("会员中心");
        qiu.niorgai.StatusBarCompat.translucentStatusBar(this, true);
        initViews();
        // The loading indicator shown here is hidden by loadVipInfo's callback on both success and
        // error.
        showLoading();
        loadVipInfo();
        // Registered after the first request is sent, so events only cause later reloads or
        // closing. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Despite its name, this handles ExitEvent: it shows the loading indicator and requests the
     * benefit data again.
     */
    @Subscribe
    public void onLogin(EventModels.ExitEvent msg) {
        showLoading();
        loadVipInfo();
    }

    /**
     * A RefreshEvent closes this screen instead of reloading it.
     */
    @Subscribe
    public void onLoginCancelled(EventModels.RefreshEvent msg) {
        finish();
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Unregistering here stops the bus from delivering ExitEvent or RefreshEvent to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Must run after setContentView, because every lookup targets the activity layout. The name,
     * avatar and score come from this single read of the session account.
     */
    private void initViews(){
        headImage = (ImageView) findViewById(R.id.ivHead);
        nameText = (TextView) findViewById(R.id.tvName);
        levelText = (TextView) findViewById(R.id.tvLevel);
        upgradeLayout = (LinearLayout) findViewById(R.id.llUpgrade);
        curScoreText = (TextView) findViewById(R.id.tvCurScore);
        preScoreText = (TextView) findViewById(R.id.tvPreScore);
        nextScoreText = (TextView) findViewById(R.id.tvNextScore);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        curLevelText = (TextView) findViewById(R.id.tvCurLevel);
        nextLevelText = (TextView) findViewById(R.id.tvNextLevel);
        tipText = (TextView) findViewById(R.id.tvTip);
        diamondLayout = (LinearLayout) findViewById(R.id.llDiamond);
        iconRecycler = (RecyclerView) findViewById(R.id.recyclerIcon);
        detailRecycler = (RecyclerView) findViewById(R.id.recyclerDetail);
        scoreRecycler = (RecyclerView) findViewById(R.id.recyclerScore);
        scoreText = (TextView) findViewById(R.id.tvScore);
        RespAccount account = UserSession.getAccount();
        // Without a stored account, the name and avatar keep their layout defaults and score stays
        // 0.
        if (account != null){
            score = account.Data.Score;
            nameText.setText(account.Data.AccountName);
            // The avatar URL is loaded into headImage with a CircleCropTransform applied.
            Glide.with(this)
                    .load(account.Data.AccountIconUrl)
                    .bitmapTransform(new CircleCropTransform())
                    .placeholder(R.mipmap.head)
                    .into(headImage);
        }
        // Benefit icons are laid out three per row, spaced by GridSpacingDecoration(3).
        iconRecycler.setLayoutManager(new GridLayoutManager(this,3));
        iconRecycler.addItemDecoration(new GridSpacingDecoration(3));
        // Each of the three lists has nested scrolling disabled, so it does not dispatch nested
        // scroll events to a scrolling parent.
        iconRecycler.setNestedScrollingEnabled(false);
        detailRecycler.setLayoutManager(new LinearLayoutManager(this));
        detailRecycler.setNestedScrollingEnabled(false);
        scoreRecycler.setLayoutManager(new LinearLayoutManager(this));
        scoreRecycler.setNestedScrollingEnabled(false);
    }

    /**
     * Requests the member benefits with source=android. Each successful response creates new
     * adapters, so a reload replaces all three lists instead of updating them.
     */
    private void loadVipInfo(){
        ProviderFactory.createApiService().setUrl("Account/GetMemberMenefits")
                .addParam("source","android")
                .send(new HttpRequest.ResponseCallback<RespVipCenter>() {
                    @Override
                    public void onSuccess(RespVipCenter t, boolean fresh) {
                        hideLoading();
                        curLevelText.setText(t.Data.CurrentLevelName);
                        nextLevelText.setText(t.Data.NextLevelName);
                        levelText.setText(t.Data.CurrentLevelName);
                        // The user's own score comes from the score field, not from the response.
                        curScoreText.setText(score + "");
                        nextScoreText.setText(t.Data.NextLevelScore + "");
                        int start = t.Data.CurrentLevelScore;
                        preScoreText.setText(start + "");
                        scoreText.setText("会员积分：" + score);
                        // The remaining points are NextLevelScore minus score. With next 300 and
                        // score 150, the tip reads 再获得150积分即可为 followed by the next level's name.
                        tipText.setText(String.format("再获得%d积分即可为%s",
                                t.Data.NextLevelScore - score,t.Data.NextLevelName));
                        // Fraction of the way from the current level's start score to the next
                        // level's. Score 150, start 100 and next 300 give 50/200 = 0.25, so the
                        // bar is set to 25. The divisor is cast to float so the quotient keeps its
                        // fraction; in integer math 50/200 would be 0.
                        float p = (score - start)/((float)(t.Data.NextLevelScore - start));
                        progressBar.setProgress((int) (p * 100));
                        // Place the current score label above its position on the progress bar
                        ViewGroup.MarginLayoutParams curParam =
                                (ViewGroup.MarginLayoutParams) curScoreText.getLayoutParams();
                        // Bar width times p, plus the 25dp offset converted to pixels, minus half
                        // the label width centres the label on that point. With a 600px bar, p of
                        // 0.25 and an 80px label, this gives 150 + offset − 40. It relies on both
                        // views having been measured by the time the response arrives.
                        curParam.leftMargin = (int) (progressBar.getMeasuredWidth() * p)
                                + DensityUtil.dip2px(25) - curScoreText.getMeasuredWidth() / 2;
                        curScoreText.setLayoutParams(curParam);
                        // The same benefit list feeds both the icon grid and the detail list.
                        List<RespVipCenter.MenefitsListBean> list = t.Data.MenefitsList;
                        iconRecycler.setAdapter(new IconAdapter(list));
                        detailRecycler.setAdapter(new DetailAdapter(list));
                        // Level thresholds come from a separate list in the same response.
                        scoreRecycler.setAdapter(new LevelAdapter(t.Data.MemberLevelList));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the indicator is hidden, and the views keep whatever
                        // they showed before.
                        hideLoading();
                    }
                });
    }

    /**
     * Builds one grid cell per benefit, with its name and an icon that depends on whether the user
     * has that benefit.
     */
    private class IconAdapter extends RecyclerView.Adapter{

        private List<RespVipCenter.MenefitsListBean> items;

        public IconAdapter(List<RespVipCenter.MenefitsListBean> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent with attachToRoot false, so the layout params come from
            // the RecyclerView and the RecyclerView attaches the view itself.
            View v = LayoutInflater.from(activity)
                    .inflate(R.layout.item_vip_icon,parent,false);
            IconHolder holder = new IconHolder(v);
            // Child views are looked up once here and cached in the holder, so binding does not
            // search the view tree for every item.
            holder.icon = (ImageView) v.findViewById(R.id.ivIcon);
            holder.nameText = (TextView) v.findViewById(R.id.tvName);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            IconHolder h = (IconHolder) holder;
            h.nameText.setText(items.get(position).MenefitsName);
            // Owned benefits (IsHave) get the enabled icon and the bg_my_head color; the rest get
            // the disabled icon and app_text2. Both branches set the color, so a recycled cell
            // never keeps the previous item's color.
            if (items.get(position).IsHave){
                Glide.with(activity).load(items.get(position).MenefitsIconEnabled).into(h.icon);
                h.nameText.setTextColor(getResources().getColor(R.color.bg_my_head));
            }else{
                Glide.with(activity).load(items.get(position).MenefitsIconDisabled).into(h.icon);
                h.nameText.setTextColor(getResources().getColor(R.color.app_text2));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class IconHolder extends RecyclerView.ViewHolder{

            private ImageView icon;
            private TextView nameText;

            public IconHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Builds one row per benefit with its name, description and icon. Unlike IconAdapter, it
     * always loads MenefitsIconDisabled, whatever IsHave is.
     */
    private class DetailAdapter extends RecyclerView.Adapter{

        private List<RespVipCenter.MenefitsListBean> items;

        public DetailAdapter(List<RespVipCenter.MenefitsListBean> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(activity)
                    .inflate(R.layout.item_vip_detail,parent,false);
            DetailHolder holder = new DetailHolder(v);
            holder.icon = (ImageView) v.findViewById(R.id.ivIcon);
            holder.nameText = (TextView) v.findViewById(R.id.tvName);
            holder.descText = (TextView) v.findViewById(R.id.tvDescription);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DetailHolder h = (DetailHolder) holder;
            h.nameText.setText(items.get(position).MenefitsName);
            Glide.with(activity).load(items.get(position).MenefitsIconDisabled).into(h.icon);
            h.descText.setText(items.get(position).MenefitsDescription);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class DetailHolder extends RecyclerView.ViewHolder{

            private ImageView icon;
            private TextView nameText;
            private TextView descText;

            public DetailHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Builds one row per member level, showing the level's name and the score it requires.
     */
    private class LevelAdapter extends RecyclerView.Adapter{

        private List<RespVipCenter.MemberLevelListBean> levels;

        public LevelAdapter(List<RespVipCenter.MemberLevelListBean> levels) {
            this.levels = levels;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(activity)
                    .inflate(R.layout.item_vip_score,parent,false);
            LevelHolder holder = new LevelHolder(v);
            holder.levelText = (TextView) v.findViewById(R.id.tvLevel);
            holder.scoreText = (TextView) v.findViewById(R.id.tvScore);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LevelHolder h = (LevelHolder) holder;
            h.levelText.setText(levels.get(position).LevelName);
            // LevelScore is turned into text with a suffix, so 500 shows as "500 积分".
            h.scoreText.setText(levels.get(position).LevelScore + " 积分");
        }

        @Override
        public int getItemCount() {
            return levels.size();
        }

        class LevelHolder extends RecyclerView.ViewHolder{

            private TextView levelText;
            private TextView scoreText;

            public LevelHolder(View itemView) {
                super(itemView);
            }
        }
    }


}
