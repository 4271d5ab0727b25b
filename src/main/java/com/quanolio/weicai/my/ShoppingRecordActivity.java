/*
 * Lists mall orders under five tabs. The first tab's fragment is added at start. Each tab
 * selection replaces the container with a new ShoppingOrderFragment built from the tab position, 0
 * to 4 in tabTitles order, and reselecting a tab does nothing. A RefreshEvent on the bus closes
 * the screen.
 */
package com.quanolio.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.common.EventModels;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 商城订单记录
 */
public class ShoppingRecordActivity extends BaseActivityWithTitleWhite {
    private TabLayout tabLayout;
    /**
     * The order of these titles fixes the index passed to ShoppingOrderFragment.newInstance for
     * each tab.
     */
    private String[] tabTitles = {"全部", "待支付", "待发货", "待收货", "已完成"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_record);
        setBarTitle("商城订单");
        
        initTabs();
        
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(EventModels.RefreshEvent event){
        finish();
    }
    
    @Subscribe
    public void onEvent(EventModels.ExitEvent event){
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Index 0 is added directly because the selection listener is registered only after the
        // tabs exist, so no callback runs for the initial tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, ShoppingOrderFragment.newInstance(0)).commit();
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection builds a new fragment instead of reusing one, so switching tabs
                // rebuilds that tab's list.
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.container, ShoppingOrderFragment.newInstance(tab.getPosition())).commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
