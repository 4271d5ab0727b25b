/*
 * Shows won and not-won records on three swipeable pages, with three text tabs and an indicator
 * bar one third of the screen wide that slides under the selected tab. Tab taps and page swipes
 * both end in selectTab, which recolors the tabs and moves the bar by changing its left margin.
 * Between onCreate and onDestroy the activity listens on the default EventBus: one event reloads
 * the current page from its start, and the other closes the screen.
 */
package com.quanolio.weicai.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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
 * Description: 中奖和未中奖
 */
public class LuckyRecordActivity extends BaseActivityWithTitleWhite {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView tvAll,tvUnWin,tvWin;
    private View vIndex;

    private ViewPager viewPager;
    private ViewGroup.MarginLayoutParams indexParams;

    /**
     * One fragment per page, in tab order; the adapter hands out these same instances, so the
     * event handler can reach the visible page by its index.
     */
    private LuckyRecordFragment[] fragments=new LuckyRecordFragment[3];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_record);

        setBarTitle("记录");
        initViews();

        // Registered after initViews so that viewPager and fragments already exist when an event
        // handler runs; onDestroy unregisters it.
        EventBus.getDefault().register(this);

    }

    /**
     * A RefreshEvent closes this screen.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onEvent(EventModels.RefreshEvent refreshEvent){
        finish();
    }

    /**
     * An ExitEvent asks only the page now shown to fetch its records again, passing 0.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onEvent(EventModels.ExitEvent exitEvent){
        fragments[viewPager.getCurrentItem()].requestRecords(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void initViews() {
        tvAll= (TextView) findViewById(R.id.tvAll);
        tvUnWin= (TextView) findViewById(R.id.tvUnWin);
        tvWin= (TextView) findViewById(R.id.tvWin);
        vIndex=findViewById(R.id.vIndex);
        refreshLayout=(SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView=(RecyclerView) findViewById(R.id.recycler);

        tvAll.setOnClickListener(this);
        tvUnWin.setOnClickListener(this);
        tvWin.setOnClickListener(this);
        indexParams= (ViewGroup.MarginLayoutParams) vIndex.getLayoutParams();
        // The bar is one tab wide; for example, a 1080 px screen gives a 360 px bar.
        indexParams.width= DensityUtil.getScreenWidth()/3;
        vIndex.setLayoutParams(indexParams);

        // Page order and newInstance arguments differ: page 1 (tvUnWin) passes 2 and page 2
        // (tvWin) passes 1.
        fragments[0]=LuckyRecordFragment.newInstance(0);
        fragments[1]=LuckyRecordFragment.newInstance(2);
        fragments[2]=LuckyRecordFragment.newInstance(1);
        viewPager=(ViewPager) findViewById(R.id.viewPager);
        // A limit of 3 with three pages keeps every fragment alive after it is first created, so
        // switching tabs does not rebuild a page.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Starts as tvAll so that any position outside 0 to 2 still highlights a real tab.
                TextView textView=tvAll;
                switch (position){
                    case 0:
                        textView=tvAll;
                        break;
                    case 1:
                        textView=tvUnWin;
                        break;
                    case 2:
                        textView=tvWin;
                        break;
                }

                selectTab(position,textView);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter indexes the fragments array and stores there the instances it attaches, so
        // the page count always equals the array length.
        FragmentPagerAdapter pagerAdapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                fragments[position] = (LuckyRecordFragment) item;
                return item;
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        };
        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * After the tab is highlighted, setCurrentItem fires onPageSelected when the page actually
     * changes, and that calls selectTab again with the same values.
     */
    @Override
    protected void onSafeClick(View view) {
        super.onSafeClick(view);
        switch (view.getId()){
            case R.id.tvAll:
                selectTab(0, tvAll);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tvUnWin:
                selectTab(1, tvUnWin);
                viewPager.setCurrentItem(1);
                break;
            case R.id.tvWin:
                selectTab(2,tvWin);
                viewPager.setCurrentItem(2);
                break;
        }
    }



    /**
     * Resets all three tabs to the normal color, then colors the chosen one red.
     */
    private void selectTab(int position,TextView tab) {
        tvAll.setTextColor(getResources().getColor(R.color.app_text3));
        tvUnWin.setTextColor(getResources().getColor(R.color.app_text3));
        tvWin.setTextColor(getResources().getColor(R.color.app_text3));
        tab.setTextColor(getResources().getColor(R.color.red2));

        // Uses the bar's measured width, which is the screen-third width once it has been laid
        // out; with 360 px, position 2 gives a 720 px margin and puts the bar under the third tab.
        indexParams.leftMargin=vIndex.getMeasuredWidth()*position;
        vIndex.setLayoutParams(indexParams);
    }


}
