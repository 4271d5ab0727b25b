/*
 * Shows a prize wheel screen that can hold several wheels, one at a time. On create it loads the
 * wheel list and the scrolling notices from the server and listens for account, message and
 * prize-amount events. Each wheel gets its own CircleTurntableController: switchTo builds a new
 * controller, fades the screen out and skins the surrounding views once the controller reports
 * that its resource files are ready. Download progress arrives through the proxy registered with
 * Aria and goes on to the current controller. When there is more than one wheel, bottom tabs and
 * the previous and next arrows move between them.
 */
package com.quanolio.weicai.turntable;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.model.RespStringList;
import com.quanolio.weicai.model.RespTurntableBase;
import com.quanolio.weicai.my.ChargeActivity;
import com.quanolio.weicai.my.MyCaidouActivity;
import com.quanolio.weicai.my.MyCouponActivity;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.widget.RollingTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 大转盘
 */
public class TurntableActivity extends BaseActivity {

    private View rootView; //根容器
    private FrameLayout container; //承载转盘

    private RespAccount account;
    private TextView caidouText; //采豆
    private TextView couponText; //红包
    private LinearLayout caidouLayout; //采豆容器
    private LinearLayout couponLayout; //红包容器
    private HorizontalScrollView tabScroll; //滚动容器
    private ImageView previousButton; //上一个
    private ImageView nextButton; //下一个
    private RollingTextView msgView; //滚动消息容器

    private LinearLayout tabLayout; //底部容器
    private List<TextView> tabViews; //底部标签

    private ImageView chargeButton; //充值
    private ImageView caidouIcon; //采豆图标
    private ImageView couponIcon; //红包图标
    private ImageView caidouRightIcon; //采豆右侧图标
    private ImageView couponRightIcon; //红包右侧图标
    private ImageView helpButton; //规则说明

    /**
     * Both animations keep their final alpha (fillAfter), so the screen stays invisible after
     * fading out until the fade-in in onResource runs.
     */
    private AlphaAnimation fadeInAnimation; //渐入动画
    private AlphaAnimation fadeOutAnimation; //渐出动画

    /**
     * Replaced on every successful switchTo and null until the first one, so the download
     * callbacks below check for null.
     */
    private CircleTurntableController controller; //一种转盘

    /**
     * Starts at -1 so the first switchTo(0) is not mistaken for the wheel already on screen.
     */
    private int currentIndex = -1; //当前View的索引
    /**
     * Starts empty and is replaced by the server list in loadTurntableInfo.
     */
    private List<RespTurntableBase.Bean> turntableList = new ArrayList<>(); //转盘资源

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turntable3);
        qiu.niorgai.StatusBarCompat.translucentStatusBar(this, true);

        // The views must be bound before the requests and EventBus registration below, because
        // their callbacks write to these fields.
        initViews();
        loadTurntableInfo(); //获取转盘基础资料
        loadNotices(10); //加载消息
        // Registers this activity with Aria so download events reach onTaskRunning, onTaskComplete
        // and onTaskFail through TurntableActivity$$DownloadListenerProxy.
        Aria.download(this).register(); //注册下载监听

        EventBus.getDefault().register(this); //注册EventBus
        AppUtils.addPushTag("turntable");
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        rootView = findViewById(R.id.root);
        container = findViewById(R.id.container);

        caidouLayout = findViewById(R.id.llCaidou);
        couponLayout = findViewById(R.id.llCoupon);
        tabScroll = findViewById(R.id.scrollView);
        findViewById(R.id.ivBack).setOnClickListener(this); //返回
        findViewById(R.id.ivRight).setOnClickListener(this); //转盘记录
        chargeButton = findViewById(R.id.ivCharge); //充值
        helpButton = findViewById(R.id.ivHelp); //规则
        caidouIcon = findViewById(R.id.ivCaidou); //采豆
        couponIcon = findViewById(R.id.ivCoupon); //红包
        caidouRightIcon = findViewById(R.id.ivCaidouRight); //采豆右侧图标
        couponRightIcon = findViewById(R.id.ivCouponRight); //红包右侧图标
        previousButton = findViewById(R.id.ivPrevious);
        nextButton = findViewById(R.id.ivNext);
        caidouText = findViewById(R.id.tvCaidou);
        couponText = findViewById(R.id.tvCoupon);
        msgView = findViewById(R.id.tvMsg);
        tabLayout = findViewById(R.id.llTab);

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        chargeButton.setOnClickListener(this);
        caidouLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setFillAfter(true);

        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setFillAfter(true);

        // Fills the caidou and coupon amounts from the cached session account before any account
        // event arrives.
        updateAccount(UserSession.getAccount());
    }

    /**
     * 账户更新
     */
    @Subscribe
    public void onAccountChange(EventModels.AccountEvent event) {
        updateAccount(event.account);
    }

    /**
     * 账户更新
     */
    private void updateAccount(RespAccount account) {
        // A null account is ignored, so the last shown amounts and the cached account stay as they
        // were. BounsMoney goes to the caidou text and GoldMoney to the coupon text.
        if (account != null) {
            this.account = account;
            caidouText.setText(StringUtils.formatThousands(this.account.Data.BounsMoney));
            couponText.setText(StringUtils.formatThousands(this.account.Data.GoldMoney));
        }
    }

    /**
     * 刷新滚动消息
     */
    @Subscribe
    public void onMsg(EventModels.MessageEvent event) {
        loadNotices(10);
    }

    /**
     * 获取滚动消息
     */
    private void loadNotices(int count) {
        // Nothing is requested for a guest, and msgView keeps whatever visibility the layout gives
        // it.
        if (UserSession.isLoggedIn()) {
            getTask(2).setUrl("Turntable/GetLastNotify")
                    .withoutStateCheck()
                    .addParam("count", count)
                    .send(new HttpRequest.ResponseCallback<RespStringList>() {
                        @Override
                        public void onSuccess(RespStringList bean, boolean cache) {
                            // msgView is shown and starts rolling only for a "success" state with
                            // at least one line. An empty list or an error leaves it unchanged,
                            // and errors are dropped.
                            if ("success".equals(bean.State) && bean.Data != null && bean.Data.size() != 0) {
                                msgView.setVisibility(View.VISIBLE);
                                msgView.setTextList(bean.Data);
                                msgView.startRolling();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    /**
     * 刷新采豆
     */
    @Subscribe
    public void refreshCaidou(final EventModels.IntValueEvent event) {
        // Changes the cached account in place, so getCaidouMoney returns the new value. If no
        // account has arrived yet, the event is dropped.
        if (account != null) {
            account.Data.BounsMoney = event.value;
            caidouText.setText(StringUtils.formatThousands(account.Data.BounsMoney));
        }
    }

    public int getCaidouMoney() {
        // Returns 0 while no account is known.
        return this.account == null ? 0 : this.account.Data.BounsMoney;
    }

    /**
     * 下载进度正在运行
     */
    public void onTaskRunning(DownloadTask task) {
        // Download events for a wheel that has already been replaced go to whatever controller is
        // current when they arrive.
        if (controller != null) {
            controller.onDownloadRunning(task);
        }
    }

    /**
     * 下载成功
     */
    void onTaskComplete(DownloadTask task) {
        if (controller != null) {
            controller.onDownloadSuccess(task);
        }
    }

    /**
     * 下载失败
     */
    void onTaskFail(DownloadTask task) {
        if (controller != null) {
            controller.onDownloadFailed(task);
        }
    }

    /**
     * 切换到某个View
     *
     * @param index 转盘列表索引
     */
    private void switchTo(int index) {
        // Clamps to the list bounds, so previous and next stop at the ends. For example, with 3
        // wheels, switchTo(3) becomes 2 and switchTo(-1) becomes 0. At the last wheel, next clamps
        // to the current index and returns at the check below.
        if (index < 0) {
            index = 0;
        } else if (index >= turntableList.size()) {
            index = turntableList.size() - 1;
        }

        if (currentIndex == index) { //相同的View
            return;
        }

        // The controller turns clicks off while its wheel is busy. Until it turns them back on,
        // every switch is ignored, so a spin cannot be dropped halfway.
        if ((controller != null) && !controller.getTurntableView().isClickEnabled()) { //转盘不可点击
            return;
        }

        // Starts the fade-out before the old wheel is removed; the fade-in waits for the new
        // wheel's resources in onResource.
        rootView.startAnimation(fadeOutAnimation);

        currentIndex = index; //转盘索引
        scrollTabIntoView(index); //滚动底部标签

        // The previous controller and its view are discarded; a new controller is created for each
        // switch.
        container.removeAllViews();
        controller = new CircleTurntableController(this); //大转盘
        container.addView(controller.getTurntableView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //资源已经准备好了
        final int tabIndex = index;
        // The index is copied into the final tabIndex because index is reassigned by the clamping
        // above, and the anonymous listener can only capture an effectively final local. The
        // listener is set before bindTurntable is called.
        controller.setResourceListener(new TurntableController.ResourceListener() {
            @Override
            public void onResource(String basePath) {
                String foreground_image;

                // 红包
                foreground_image = basePath + "/" + turntableList.get(tabIndex).LayoutJson.gold.gold_bk;
                // Each skin image is a file named in the wheel's LayoutJson and resolved against
                // the resource folder that the controller reports, as basePath + "/" + name, then
                // decoded straight from disk.
                couponLayout.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(foreground_image)));
                foreground_image = basePath + "/" + turntableList.get(tabIndex).LayoutJson.gold.gold_img;
                couponIcon.setImageBitmap(BitmapFactory.decodeFile(foreground_image));
                foreground_image = basePath + "/" + turntableList.get(tabIndex).LayoutJson.gold.gold_actionimg;
                couponRightIcon.setImageBitmap(BitmapFactory.decodeFile(foreground_image));

                // 采豆
                foreground_image = basePath + "/" + turntableList.get(tabIndex).LayoutJson.bonus.bonus_bk;
                caidouLayout.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(foreground_image)));
                foreground_image = basePath + "/" + turntableList.get(tabIndex).LayoutJson.bonus.bonus_img;
                caidouIcon.setImageBitmap(BitmapFactory.decodeFile(foreground_image));
                foreground_image = basePath + "/" + turntableList.get(tabIndex).LayoutJson.bonus.bonus_actionimg;
                caidouRightIcon.setImageBitmap(BitmapFactory.decodeFile(foreground_image));

                // 规则说明
                foreground_image = basePath + "/" + turntableList.get(tabIndex).LayoutJson.help_img;
                helpButton.setImageBitmap(BitmapFactory.decodeFile(foreground_image));

                // 采豆、红包文字颜色
                int gold_textcolor = Color.parseColor(turntableList.get(tabIndex).LayoutJson.gold.gold_textcolor);

                // The caidou and coupon amounts both take the coupon (gold) text colour.
                caidouText.setTextColor(gold_textcolor);
                couponText.setTextColor(gold_textcolor);

                // 消息
                foreground_image = basePath + "/" + turntableList.get(tabIndex).LayoutJson.notice.notice_bk;
                // The notice text colour is set on both the current and the next child of msgView,
                // so lines that roll in later keep the same colour.
                msgView.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(foreground_image)));

                ((TextView) msgView.getCurrentView()).setTextColor(Color.parseColor(turntableList.get(tabIndex).LayoutJson.notice.notice_textcolor));
                ((TextView) msgView.getNextView()).setTextColor(Color.parseColor(turntableList.get(tabIndex).LayoutJson.notice.notice_textcolor));

                // 底部tab 未选中
                foreground_image = basePath + "/" + turntableList.get(tabIndex).LayoutJson.bottom.bottom_disabled;
                // First every tab gets the unselected background and the tab text colour, then
                // only the selected tab is given the selected background. This clears the
                // highlight left by the previous wheel.
                int tab_textColor = Color.parseColor(turntableList.get(tabIndex).LayoutJson.bottom.bottom_textcolor);

                // 只有一个转盘时没有底部tab
                if (tabViews != null) {
                    for (int i = 0; i < tabViews.size(); i++) {
                        tabViews.get(i).setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(foreground_image)));
                        tabViews.get(i).setTextColor(tab_textColor);
                    }
                }

                // 底部tab 选中
                foreground_image = basePath + "/" + turntableList.get(tabIndex).LayoutJson.bottom.bottom_enabled;
                if (tabViews != null) {
                    tabViews.get(tabIndex).setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(foreground_image)));
                }

                // 两边的箭头
                if (!StringUtils.isEmpty(turntableList.get(tabIndex).LayoutJson.bottom.bottom_arrowleft)) {
                    // The arrows are replaced only when the wheel names an image. Otherwise they
                    // keep the previous wheel's image or the image from the layout.
                    foreground_image = basePath + "/" + turntableList.get(tabIndex).LayoutJson.bottom.bottom_arrowleft;
                    previousButton.setImageBitmap(BitmapFactory.decodeFile(foreground_image));
                }

                if (!StringUtils.isEmpty(turntableList.get(tabIndex).LayoutJson.bottom.bottom_arrowright)) {
                    foreground_image = basePath + "/" + turntableList.get(tabIndex).LayoutJson.bottom.bottom_arrowright;
                    nextButton.setImageBitmap(BitmapFactory.decodeFile(foreground_image));
                }

                // Ends the switch: fades the screen back in and removes the loading shown just
                // before bindTurntable.
                rootView.startAnimation(fadeInAnimation);
                hideLoading();
            }
        });
        // The loading indicator stays up until onResource runs.
        showLoading();
        controller.bindTurntable(turntableList.get(index));
    }

    /**
     * 点击事件
     */
    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivBack: //返回
                finish();
                break;
            case R.id.ivHelp: //转盘规则
                CommonUtils.openGameIntro(this, "turntable");
                break;
            case R.id.ivRight: //转盘记录
                startActivity(new Intent(this, TurntableRecordActivity.class));
                break;
            case R.id.ivPrevious: //前一个
                // Previous and next pass currentIndex minus or plus one and rely on switchTo to
                // clamp the result.
                switchTo(currentIndex - 1);
                break;
            case R.id.ivNext: //后一个
                switchTo(currentIndex + 1);
                break;
            case R.id.llCaidou: //采豆
                // Caidou and coupon details open only for a logged-in user; charge opens without
                // this check.
                if (AppUtils.isLoggedIn()) {
                    startActivity(new Intent(this, MyCaidouActivity.class));
                }
                break;
            case R.id.llCoupon: //红包
                if (AppUtils.isLoggedIn()) {
                    startActivity(new Intent(this, MyCouponActivity.class));
                }
                break;
            case R.id.ivCharge: //充值
                startActivity(new Intent(this, ChargeActivity.class));
                break;
        }
    }

    /**
     * 获取转盘基础资料
     */
    private void loadTurntableInfo() {
        getTask(1).setUrl("Turntable/GetTurntableBaseInfo")
                .withCache()
                .send(new HttpRequest.ResponseCallback<RespTurntableBase>() {
                    @Override
                    public void onSuccess(RespTurntableBase bean, boolean cache) {
                        // The field takes the server list directly. Tabs and the first wheel are
                        // built only when the list has at least one entry; errors are dropped.
                        turntableList = bean.Data;
                        if ((turntableList != null) && (turntableList.size() != 0)) {
                            buildTabs();
                            switchTo(0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * 生成Tab
     */
    private void buildTabs() {
        // With a single wheel no tabs are built and tabViews stays null, which switchTo's
        // onResource and scrollTabIntoView check for.
        if (turntableList.size() == 1) {
            return;
        }

        tabViews = new ArrayList<>();

        for (int i = 0; i < turntableList.size(); i++) {
            RespTurntableBase.Bean bean = turntableList.get(i);
            int padding = DensityUtil.dp2px(15);

            TextView tabButton = new TextView(activity);
            tabViews.add(tabButton);
            tabButton.setText(bean.TurntableName);
            tabButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tabButton.setTextColor(getResources().getColor(R.color.white));
            final int position = i;
            tabButton.setOnClickListener(v -> switchTo(position));

            int width;
            // Up to four tabs share the screen width less 15dp on each side, and the arrows are
            // hidden. With more, each tab takes a quarter of that width and the arrows are shown
            // so the row can be stepped through. For example, at 1080px wide with 15dp as 45px: 3
            // tabs are 990/3 = 330px each, and 6 tabs are 990/4 = 247px each.
            if (turntableList.size() <= 4) {
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                width = (DensityUtil.getScreenWidth() - padding * 2) / turntableList.size();
            } else {
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                width = (DensityUtil.getScreenWidth() - padding * 2) / 4;
            }

            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(width, DensityUtil.dp2px(49));
            tabButton.setGravity(Gravity.CENTER);
            if (i > 0) {
                // Every tab after the first overlaps its left neighbour by 15dp.
                tabParams.leftMargin = -DensityUtil.dp2px(15);
            }
            tabLayout.addView(tabButton, tabParams);
        }
    }

    /**
     * 将选中的标签滚动到当前容器内
     */
    private void scrollTabIntoView(int currentIndex) {
        // For the tab at currentIndex, the row scrolls by the positive difference when the tab's
        // right edge is beyond the visible part of the row, and by the negative difference when
        // the tab's left edge is before it.
        if (tabViews == null) { //只有一个转盘时没有标签
            return;
        }

        int offset;

        offset = tabViews.get(currentIndex).getRight() - (tabScroll.getScrollX() + tabScroll.getWidth()); //左移
        if (offset > 0) {
            tabScroll.smoothScrollBy(offset, 0);
        }

        offset = tabViews.get(currentIndex).getLeft() - tabScroll.getScrollX(); //右移
        if (offset < 0) {
            tabScroll.smoothScrollBy(offset, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes onCreate: stops the notice rolling, leaves EventBus and removes the "turntable"
        // push tag added there.
        if (msgView != null) { //停止滚动
            msgView.stopRolling();
        }
        EventBus.getDefault().unregister(this);
        AppUtils.removePushTag("turntable");
    }

}
