/*
 * Shows the account page: avatar, name, level, three balances and a grid of navigation entries,
 * most of which need a login. Loading is lazy: loadIfVisible runs only once the page is both
 * visible (setUserVisibleHint) and has a view (onCreateView), and is retried from each of those
 * and from onStart. loadAccount does not touch the views; on success it posts an AccountEvent that
 * this fragment's own onEvent receives, caches in account, displays and saves through UserSession.
 * Other screens post StringPairEvent or IntValueEvent to patch single fields of the cached
 * account, and ReloadEvent and ExitEvent switch between the logged-out and logged-in states.
 */
package com.quanolio.weicai.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CircleCropTransform;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.home.BaseFragment;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.my.setting.SettingActivity;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyFragment extends BaseFragment {

    private ImageView headImage;
    private ImageView checkInIcon;
    private ImageView levelIcon;
    private LinearLayout userLayout;
    private TextView loginView;
    private TextView nameView;
    private TextView levelView;
    private TextView caidouView;
    private TextView cardView;
    private TextView couponView;
    private LinearLayout vipLayout;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Only the first eligible pass shows the spinner. The flag is cleared after that pass even
     * when the user is logged out, so a later login loads without the spinner.
     */
    private boolean firstLoad = true;
    /**
     * Set in onCreateView after initViews, so loadIfVisible never touches refreshLayout before it
     * is found.
     */
    private boolean viewCreated;

    private RespAccount account;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound before registering and loading, because the event handlers and
        // loadIfVisible use them at once.
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        initViews(view);
        EventBus.getDefault().register(this);
        viewCreated = true;
        loadIfVisible();
        return view;
    }

    /**
     * Mirrors the pager's visibility hint, which can arrive before onCreateView; viewCreated
     * covers that order.
     */
    boolean visible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        loadIfVisible();
    }

    /**
     * Example: a hint of true before the view exists is a no-op; onCreateView then sets
     * viewCreated and this call loads. Because onStart also calls it, each return to a visible
     * page refetches when logged in.
     */
    private void loadIfVisible() {
        if (visible && viewCreated) {
            if (UserSession.isLoggedIn()) {
                if (firstLoad) {
                    refreshLayout.setRefreshing(true);
                }
                loadAccount();
            }
            firstLoad = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loadIfVisible();
    }

    private void loadAccount() {
        // A reply whose State is not "success" only stops the spinner; the displayed and cached
        // data stay as they were.
        ProviderFactory.createApiService().setUrl("Account/GetAccountSummary").send(new HttpRequest.ResponseCallback<RespAccount>() {
            @Override
            public void onSuccess(RespAccount respUser, boolean fromCache) {
                refreshLayout.setRefreshing(false);
                if ("success".equals(respUser.State)) {
                    EventModels.AccountEvent event = new EventModels.AccountEvent();
                    event.account = respUser;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * When no summary has been received yet, the account saved in UserSession is patched instead,
     * and the new value is shown and saved back.
     */
    @Subscribe
    public void caidouChange(EventModels.IntValueEvent event) {
        if (account == null) {
            account = UserSession.getAccount();
        }
        account.Data.BounsMoney = event.value;
        caidouView.setText(StringUtils.formatThousands((long) account.Data.BounsMoney));
        saveAccount(account);
    }

    @Subscribe
    public void refreshPersonalInfo(EventModels.StringPairEvent event) {
        if (account == null) {
            account = UserSession.getAccount();
        }
        // Unknown keys are ignored. For "account" nothing local changes;
        // DataRepository.refreshAccountSummary is asked to refresh instead.
        switch (event.first) {
            case "head":
                account.Data.AccountIconUrl = event.second;
                saveAccount(account);
                Glide.with(getActivity())
                        .load(event.second)
                        .bitmapTransform(new CircleCropTransform())
                        .placeholder(R.mipmap.head)
                        .into(headImage);
                break;
            case "username":
                nameView.setText(event.second);
                account.Data.AccountName = event.second;
                saveAccount(account);
                // The new name is also stored through UserSession.setAccountName, in addition to
                // the saved account.
                UserSession.setAccountName(event.second);
                break;
            case "phone":
                nameView.setText(event.second);
                account.Data.Phone = event.second;
                saveAccount(account);
                break;
            case "birthday":
                account.Data.Birth = event.second;
                saveAccount(account);
                break;
            case "sex":
                account.Data.Sex = event.second;
                saveAccount(account);
                break;
            case "account":
                DataRepository.refreshAccountSummary();
                break;
        }
    }

    @Subscribe
    public void onLogout(EventModels.ReloadEvent event) {
        // Logout disables pull-to-refresh and resets the views to the logged-out look with zero
        // balances; the account field itself is left as it is.
        refreshLayout.setEnabled(false);
        showAccount(null);
    }

    @Subscribe
    public void onLogin(EventModels.ExitEvent event) {
        // ExitEvent only re-enables pull-to-refresh; the data is not reloaded here.
        refreshLayout.setEnabled(true);
    }

    @Subscribe
    public void onEvent(EventModels.AccountEvent event) {
        // The success check is repeated because any poster can send an AccountEvent; only a
        // successful summary replaces the cache, the views and the saved copy.
        if (event.account != null && "success".equals(event.account.State)) {
            account = event.account;
            showAccount(account);
            saveAccount(account);
        }
    }

    private void saveAccount(RespAccount account) {
        UserSession.saveAccount(account);
    }

    /**
     * A null account gives the logged-out state: default avatar, a login prompt, the user block
     * and level icon hidden, and "0" in all three counters.
     */
    private void showAccount(RespAccount respAccount) {
        if (respAccount == null) {
            headImage.setImageResource(R.mipmap.head);
            loginView.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
            levelIcon.setVisibility(View.GONE);
            caidouView.setText("0");
            couponView.setText("0");
            cardView.setText("0");
        } else {
            Glide.with(getActivity())
                    .load(respAccount.Data.AccountIconUrl)
                    .bitmapTransform(new CircleCropTransform())
                    .placeholder(R.mipmap.head)
                    .into(headImage);
            loginView.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);
            levelIcon.setVisibility(View.VISIBLE);
            levelView.setText(respAccount.Data.AccountLevelName);
            nameView.setText(respAccount.Data.AccountName);
            // Each amount is cast to long before formatting, which drops any fraction.
            caidouView.setText(StringUtils.formatThousands((long) respAccount.Data.BounsMoney));
            couponView.setText(StringUtils.formatThousands((long) respAccount.Data.GoldMoney));
            cardView.setText(StringUtils.formatThousands((long) respAccount.Data.CouponCount));
        }

    }

    /**
     * Every view bound in initViews routes here. The settings, about-us and charge entries open
     * without a check; every other entry opens its screen only when AppUtils.isLoggedIn() returns
     * true.
     */
    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.tvLogin:// 未登录的
            case R.id.ivHead:
            case R.id.llUser:
                if (AppUtils.isLoggedIn()) {
                    startActivity(new Intent(getContext(), PersonInfoActivity.class));
                }
                break;
            case R.id.llGuess:
                if (AppUtils.isLoggedIn()) {
                    startActivity(new Intent(getContext(), GuessRecordActivity.class));
                }
                break;
            case R.id.llCaidou:
                if (AppUtils.isLoggedIn()) {
                    startActivity(new Intent(getContext(), MyCaidouActivity.class));
                }
                break;
            case R.id.llCoupon:
                if (AppUtils.isLoggedIn()) {
                    startActivity(new Intent(getContext(), MyCouponActivity.class));
                }
                break;
            case R.id.llCard:
                if (AppUtils.isLoggedIn()) {
                    startActivity(new Intent(getContext(), MyDiscountCardActivity.class));
                }
                break;
            case R.id.llVipCenter:
                if (AppUtils.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), VipCenterActivity.class));
                }
                break;
            case R.id.tvCheckIn:
                if (AppUtils.isLoggedIn()) {
                    startActivity(new Intent(getContext(), TaskActivity.class));
                }
                break;
            case R.id.ivSetting:
            case R.id.llSetting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.llShop:
                if (AppUtils.isLoggedIn()) {
                    startActivity(new Intent(getContext(), ShoppingRecordActivity.class));
                }
                break;
            case R.id.llInvite:
                // 只做登录检查
                if (AppUtils.isLoggedIn()) {
                }
                break;
            case R.id.llAboutUs:
                startActivity(new Intent(getContext(), AboutUsActivity.class));
                break;
            case R.id.llMessage:
                if (AppUtils.isLoggedIn()) {
                    startActivity(new Intent(getContext(), MessageActivity2.class));
                }
                break;
            case R.id.tvCharge:
                startActivity(new Intent(getContext(), ChargeActivity.class));
                break;
        }
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        checkInIcon = (ImageView) view.findViewById(R.id.tvCheckIn);
        headImage = (ImageView) view.findViewById(R.id.ivHead);
        levelIcon = (ImageView) view.findViewById(R.id.ivLevel);
        userLayout = (LinearLayout) view.findViewById(R.id.llUser);
        nameView = (TextView) view.findViewById(R.id.tvName);
        levelView = (TextView) view.findViewById(R.id.tvLevel);
        loginView = (TextView) view.findViewById(R.id.tvLogin);
        vipLayout = (LinearLayout) view.findViewById(R.id.llVipCenter);
        caidouView = (TextView) view.findViewById(R.id.tvCaidou);
        cardView = (TextView) view.findViewById(R.id.tvCard);
        couponView = (TextView) view.findViewById(R.id.tvCoupon);
        View guessDivider = view.findViewById(R.id.guessDivider);
        View guessLayout = view.findViewById(R.id.llGuess);
        // The OPEN_GUESS preference defaults to true; when it is false, the guess entry and its
        // divider are hidden.
        if (!SpUtils.getInfo("OPEN_GUESS", true)) {
            guessDivider.setVisibility(View.GONE);
            guessLayout.setVisibility(View.GONE);
        }

        // Moves the refresh spinner to between 150 and 200 dp from the top.
        refreshLayout.setProgressViewOffset(false, DensityUtil.dp2px(150),
                DensityUtil.dp2px(200));

        // Pull-to-refresh is enabled only for a logged-in user; the logout and ExitEvent handlers
        // later toggle it.
        if (UserSession.isLoggedIn()) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAccount();
            }
        });

        headImage.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        checkInIcon.setOnClickListener(this);
        guessLayout.setOnClickListener(this);
        view.findViewById(R.id.llCoupon).setOnClickListener(this);
        view.findViewById(R.id.llCard).setOnClickListener(this);
        view.findViewById(R.id.llCaidou).setOnClickListener(this);
        view.findViewById(R.id.ivSetting).setOnClickListener(this);
        view.findViewById(R.id.llInvite).setOnClickListener(this);
        view.findViewById(R.id.llShop).setOnClickListener(this);
        view.findViewById(R.id.llSetting).setOnClickListener(this);
        view.findViewById(R.id.llAboutUs).setOnClickListener(this);
        view.findViewById(R.id.llMessage).setOnClickListener(this);
        view.findViewById(R.id.tvCharge).setOnClickListener(this);
        loginView.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the register call in onCreateView, so events stop reaching
        // the destroyed fragment.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
