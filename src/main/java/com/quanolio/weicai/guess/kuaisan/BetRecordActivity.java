/*
 * Hosts two BetRecordFragment lists, the quoteType one and the undertakeType one, in a single
 * container, switched by a two-button radio group. betTabFirst chooses which fragment belongs to
 * the left tab; that fragment is added in onCreate. The other is added on the first right-tab
 * selection, tracked by firstShow, and after that the tabs only hide and show fragments. The
 * "theme" intent extra picks orange (2) or blue (1) tab backgrounds and text colors. The screen
 * closes on the back button or on any EventBus RefreshEvent.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.common.EventModels;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 投注记录/开盘记录
 */
public class BetRecordActivity extends BaseActivity {
	private RadioButton leftTab;
	private RadioButton rightTab;
	private BetRecordFragment betRecordFragment;
	/**
	 * Built with quoteType; betRecordFragment is built with undertakeType.
	 */
	private BetRecordFragment openRecordFragment;
	/**
	 * True until the right tab's fragment has been added to the container.
	 */
	private boolean firstShow = true;
	// 2: orange theme, 1: blue theme
	private int theme = 2;
	/**
	 * Only set here, so the quoteType fragment is on the left tab and added in onCreate.
	 */
	boolean betTabFirst = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bet_record);

		// On API 23 and up the layout runs under the status bar with dark status icons; older
		// versions get a translucent bar and fitsSystemWindows on the root so content is padded
		// below it.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decorView = getWindow().getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			decorView.setSystemUiVisibility(option);
		} else {
			qiu.niorgai.StatusBarCompat.translucentStatusBar(this);
			ViewCompat.setFitsSystemWindows(findViewById(R.id.root), true);
		}

		findViewById(R.id.ivBack).setOnClickListener(this);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.rgTab);
		leftTab = (RadioButton) findViewById(R.id.rbLeft);
		rightTab = (RadioButton) findViewById(R.id.rbRight);

		// Defaults to 2; a value other than 1 or 2 keeps the layout's own tab backgrounds and text
		// colors.
		theme = getIntent().getIntExtra("theme", 2);
		if (theme == 2) {
			leftTab.setBackgroundResource(R.drawable.radio_left_orange);
			rightTab.setBackgroundResource(R.drawable.radio_right_orange);
		} else if (theme == 1) {
			leftTab.setBackgroundResource(R.drawable.radio_left_blue);
			rightTab.setBackgroundResource(R.drawable.radio_right_blue);
		}

		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				switch (id) {
					case R.id.rbLeft:
						updateTabs();
						break;
					case R.id.rbRight:
						selectRightTab();
						break;
					default:
				}
			}
		});

		// Fragments restored into the container after re-creation are dropped; new ones are added
		// below.
		if (savedInstanceState != null && getSupportFragmentManager().getFragments() != null) {
			for (Fragment restored : getSupportFragmentManager().getFragments()) {
				if (restored != null && restored.getId() == R.id.container) {
					getSupportFragmentManager().beginTransaction().remove(restored).commit();
				}
			}
		}
		// Both fragments are created fresh on every onCreate, including after re-creation.
		openRecordFragment = BetRecordFragment.newInstance(BetRecordFragment.quoteType);
		betRecordFragment = BetRecordFragment.newInstance(BetRecordFragment.undertakeType);

		if (betTabFirst) {
			leftTab.setText("投注记录");
			rightTab.setText("开盘记录");
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, betRecordFragment)
					.commit();
		} else {
			leftTab.setText("开盘记录");
			rightTab.setText("投注记录");
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, openRecordFragment)
					.commit();
		}
		// Colors the left tab as selected and shows its fragment.
		updateTabs();
		EventBus.getDefault().register(this);
	}

	/**
	 * Returns the theme code read from the intent, 2 when the extra is absent.
	 */
	public int getThemeCode() {
		return theme;
	}

	@Subscribe
	public void onLoginCancelled(EventModels.RefreshEvent event) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call at the end of onCreate.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onSafeClick(View v) {
		super.onSafeClick(v);
		finish();
	}

	/**
	 * Selected tab text turns white and the other tab takes the theme color; the left tab's
	 * fragment is shown.
	 */
	private void updateTabs() {
		if (theme == 2) {
			leftTab.setTextColor(getResources().getColor(R.color.white));
			rightTab.setTextColor(getResources().getColor(R.color.orange));
		} else if (theme == 1) {
			leftTab.setTextColor(getResources().getColor(R.color.white));
			rightTab.setTextColor(getResources().getColor(R.color.blue));
		}
		if (betTabFirst) {
			getSupportFragmentManager().beginTransaction()
					.hide(openRecordFragment)
					.show(betRecordFragment)
					.commit();
		} else {
			getSupportFragmentManager().beginTransaction()
					.hide(betRecordFragment)
					.show(openRecordFragment)
					.commit();
		}
	}

	/**
	 * First call adds the right tab's fragment and shows it; later calls only swap visibility.
	 * FragmentManager rejects adding a fragment that is already added, which is why firstShow
	 * guards the add.
	 */
	private void selectRightTab() {
		if (theme == 2) {
			rightTab.setTextColor(getResources().getColor(R.color.white));
			leftTab.setTextColor(getResources().getColor(R.color.orange));
		} else if (theme == 1) {
			rightTab.setTextColor(getResources().getColor(R.color.white));
			leftTab.setTextColor(getResources().getColor(R.color.blue));
		}
		if (betTabFirst) {
			if (firstShow) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.container, openRecordFragment)
						.hide(betRecordFragment)
						.show(openRecordFragment)
						.commit();
				firstShow = false;
			} else {
				getSupportFragmentManager().beginTransaction()
						.hide(betRecordFragment)
						.show(openRecordFragment)
						.commit();
			}
		} else {
			if (firstShow) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.container, betRecordFragment)
						.hide(openRecordFragment)
						.show(betRecordFragment)
						.commit();
				firstShow = false;
			} else {
				getSupportFragmentManager().beginTransaction()
						.hide(openRecordFragment)
						.show(betRecordFragment)
						.commit();
			}
		}
	}
}
