/*
 * Shows the wheel records in three pages: all, unWin and win. They sit under a row of three tabs
 * with a sliding indicator one third of the screen wide. Clicking a tab and swiping the pager both
 * go through selectTab, which recolours the tabs and moves the indicator. The activity listens on
 * EventBus: one event closes it, and another asks the visible page to request its records again.
 */
package com.quanolio.weicai.turntable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.util.DensityUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 转盘记录
 */
public class TurntableRecordActivity extends BaseActivityWithTitleWhite {

    private TextView allTab;
    private TextView unWinTab;
    private TextView winTab;
    private View indicator;
    private ViewGroup.MarginLayoutParams indicatorParams;

    private ViewPager viewPager;
    /**
     * The fragments are created once and kept here. The adapter stores the instances it attaches,
     * and the offscreen limit of 3 keeps all three alive, so the ExitEvent handler can reach the
     * visible one by pager position.
     */
    private TurntableRecordFragment[] pages = new TurntableRecordFragment[3];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_record);
        setBarTitle("转盘记录");
        initViews();

        EventBus.getDefault().register(this); //注册EventBus
    }

    @Subscribe
    public void onEvent(EventModels.RefreshEvent event) {
        // A RefreshEvent closes this screen.
        finish();
    }

    /**
     * 刷新当前页记录
     */
    @Subscribe
    public void onEvent(EventModels.ExitEvent event) {
        // Asks the fragment at the pager's current position to request its records with argument
        // 0.
        pages[viewPager.getCurrentItem()].requestRecords(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        allTab = findViewById(R.id.tvAll);
        unWinTab = findViewById(R.id.tvUnWin);
        winTab = findViewById(R.id.tvWin);
        indicator = findViewById(R.id.vIndex);

        allTab.setOnClickListener(this);
        unWinTab.setOnClickListener(this);
        winTab.setOnClickListener(this);

        indicatorParams = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
        // Each tab is taken to be a third of the screen, so the indicator is that wide; selectTab
        // moves it in steps of this width.
        indicatorParams.width = DensityUtil.getScreenWidth() / 3;
        indicator.setLayoutParams(indicatorParams);

        pages[0] = TurntableRecordFragment.newInstance(0);
        // The factory arguments run 0, 2, 1 by position, so the unWin page (position 1) is created
        // with 2 and the win page (position 2) with 1.
        pages[1] = TurntableRecordFragment.newInstance(2);
        pages[2] = TurntableRecordFragment.newInstance(1);

        viewPager = findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the page position to its tab, falling back to allTab. This keeps the tab
                // row in step when the user swipes instead of clicking.
                TextView tab = allTab;
                switch (position) {
                    case 0:
                        tab = allTab;
                        break;
                    case 1:
                        tab = unWinTab;
                        break;
                    case 2:
                        tab = winTab;
                        break;
                }
                selectTab(position, tab);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                pages[position] = (TurntableRecordFragment) item;
                return item;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
    }

    /**
     * 监听点击事件
     */
    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.tvAll:
                // Highlights the tab at once. setCurrentItem then fires onPageSelected, which runs
                // selectTab again with the same arguments if the page changes.
                selectTab(0, allTab);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tvUnWin:
                selectTab(1, unWinTab);
                viewPager.setCurrentItem(1);
                break;
            case R.id.tvWin:
                selectTab(2, winTab);
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * 选择Tab
     *
     * @param index Tab索引
     * @param tab   Tab
     */
    private void selectTab(int index, TextView tab) {
        allTab.setTextColor(getResources().getColor(R.color.app_text3));
        unWinTab.setTextColor(getResources().getColor(R.color.app_text3));
        winTab.setTextColor(getResources().getColor(R.color.app_text3));
        tab.setTextColor(getResources().getColor(R.color.red2));
        // The indicator moves by its measured width times the index; for example, at 1080px wide
        // the width is 360 and the win tab (index 2) gets a left margin of 720.
        indicatorParams.leftMargin = indicator.getMeasuredWidth() * index;
        indicator.setLayoutParams(indicatorParams);
    }
}
