/*
 * Shows two TaskFragment pages, created with 1 and 2, switched by a two-button radio group. The
 * left page is added at start. The right page is added on its first selection; after that both
 * stay in the container and are only hidden or shown, which keeps their state. Each selection also
 * swaps the two buttons' text colours.
 */
package com.quanolio.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.util.DensityUtil;

public class TaskActivity extends BaseActivity {
	private RadioButton rbLeft;
	private RadioButton rbRight;

	private TaskFragment fragmentLeft;
	private TaskFragment fragmentRight;
	
	/**
	 * True until the right fragment has been added. selectRightTab clears it after the first add
	 * so the fragment is never added twice.
	 */
	private boolean rightAdded = true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		DensityUtil.init(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Highlights the left button and shows the left page in place of the right one.
	 */
	private void selectLeftTab() {
		rbLeft.setTextColor(getResources().getColor(R.color.white));
		rbRight.setTextColor(getResources().getColor(R.color.app_theme));

		getSupportFragmentManager().beginTransaction().hide(fragmentRight).show(fragmentLeft).commit();
	}

	private void selectRightTab() {
		rbRight.setTextColor(getResources().getColor(R.color.white));
		rbLeft.setTextColor(getResources().getColor(R.color.app_theme));

		if (rightAdded) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragmentRight, "right").
					hide(fragmentLeft).show(fragmentRight).commit();
			rightAdded = false;
		} else {
			getSupportFragmentManager().beginTransaction().hide(fragmentLeft).show(fragmentRight).commit();
		}
	}


	private void initViews() {
		findViewById(R.id.ivBack).setOnClickListener(this);

		RadioGroup rgTab = (RadioGroup) findViewById(R.id.rgTab);
		rbLeft = (RadioButton) findViewById(R.id.rbLeft);
		rbRight = (RadioButton) findViewById(R.id.rbRight);
		
		rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rbLeft:

						selectLeftTab();

						break;
					case R.id.rbRight:
						
						selectRightTab();
						break;
				}
			}
		});


		// Restored fragments are reused; otherwise both are created up front, but only the left
		// one is added now.
		fragmentLeft = (TaskFragment) getSupportFragmentManager().findFragmentByTag("left");
		fragmentRight = (TaskFragment) getSupportFragmentManager().findFragmentByTag("right");
		if (fragmentRight == null) {
			fragmentRight = TaskFragment.newInstance(2);
		} else {
			rightAdded = false;
		}

		if (fragmentLeft == null) {
			fragmentLeft = TaskFragment.newInstance(1);
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragmentLeft, "left").commit();
		}
	}

	@Override
	public void onSafeClick(View v) {
		finish();
	}
}
