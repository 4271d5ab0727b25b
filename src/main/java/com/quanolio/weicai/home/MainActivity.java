/*
 * Hosts a four-tab bar whose tab 0 shows a room page when UserSession reports a non-zero room id
 * and a home page otherwise, swapping fragments in one container. Bus events and onNewIntent
 * re-read the room id, flip inRoomMode and set pendingRefresh, and the next switchTab(0) (from
 * onStart, a page event while started, or a click) rebuilds tab 0 and clears the flag. On creation
 * it shows a splash or first-launch welcome dialog, starts a location lookup and asks the server
 * whether tab 0 stays offered. The status bar style follows the selected tab.
 */
package com.quanolio.weicai.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.orhanobut.logger.Logger;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.buy.ShopFragment;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.RespBoolean;
import com.quanolio.weicai.my.MyFragment;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.LocationHelper;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class MainActivity extends BaseActivity {
	private BaseFragment homeFragment;
	private BaseFragment roomFragment;
	/**
	 * Indexes match tabViews (0 home or room, 1 game, 2 shop, 3 my); slots 1 to 3 stay null until
	 * first shown, slot 0 always points at homeFragment or roomFragment.
	 */
	private BaseFragment[] tabFragments = new BaseFragment[4];
	private View[] tabViews = new View[4];

	/**
	 * Set when tab 0 must be rebuilt; cleared only when showTabFragment or showHomeFragment
	 * rebuilds tab 0.
	 */
	private boolean pendingRefresh;
	private boolean inRoomMode;
	private int currentTab;
	/**
	 * Tab shown before the current switch; showTabFragment hides tabFragments[lastTab], so it must
	 * index a fragment already added.
	 */
	private int lastTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Tab pages restored by the system are removed; initTabs and switchTab add fresh ones.
			List<Fragment> restoredFragments = getSupportFragmentManager().getFragments();
			if (restoredFragments != null) {
				FragmentTransaction removal = getSupportFragmentManager().beginTransaction();
				for (Fragment fragment : restoredFragments) {
					if (fragment instanceof BaseFragment) {
						removal.remove(fragment);
					}
				}
				removal.commit();
			}
		}

		// Runs before setContentView; its dismiss listener later reads currentTab to set the
		// status bar.
		showWelcomeOrSplash();

		setTheme(R.style.AppTheme);
		setContentView(R.layout.activity_main);
		StatusBarCompat.translucentStatusBar(this, true);

		homeFragment = new HomeFragment();
		roomFragment = new RoomFragment();

		// Room mode is decided once here; later changes arrive through events and onNewIntent.
		if (UserSession.getRoomId() != 0) {
			inRoomMode = true;
		} else {
			inRoomMode = false;
		}
		// Must be set before initTabs, which adds tabFragments[0] to the container.
		tabFragments[0] = inRoomMode ? roomFragment : homeFragment;

		initTabs();
		// Unregistered in onDestroy; the subscribers below handle page, ExitEvent and ReloadEvent
		// posts.
		EventBus.getDefault().register(this);
		requestLocation();
		loadGuessSwitch();
	}

	/**
	 * True only between onStart and onStop, so page events rebuild tab 0 only while visible and
	 * onStart catches up otherwise.
	 */
	private boolean started;
	/**
	 * Re-reads the room id before an intent switches to tab 0: a change of mode marks
	 * pendingRefresh, while staying in room mode refreshes the room page directly.
	 */
	private void syncRoomMode() {
		if (UserSession.getRoomId() != 0) {
			if (!inRoomMode) {
				inRoomMode = true;
				pendingRefresh = true;
			}else {
				((RoomFragment) roomFragment).refresh();
			}
		} else {
			if(inRoomMode){
				inRoomMode = false;
				pendingRefresh = true;
			}
		}
		// Keeps slot 0 aligned with the mode so the next hide(tabFragments[lastTab]) or
		// onActivityResult hits the right fragment.
		tabFragments[0] = inRoomMode ? roomFragment : homeFragment;
	}

	@Subscribe
	public void onEvent(EventModels.PageEvent event) {
		if (inRoomMode) {
			pendingRefresh = true;
			if (currentTab == 0) {
				// While stopped the flag stays set and onStart performs the switch.
				if (started) {
					switchTab(0);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		started = true;
		// Applies a deferred rebuild only if tab 0 is current; on other tabs the flag waits until
		// tab 0 is chosen.
		if (pendingRefresh) {
			if (currentTab == 0) {
				switchTab(0);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		started = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing "index" extra gives -1 and leaves the current tab.
		int tab = intent.getIntExtra("index", -1);
		if (tab != -1) {
			if (tab == 0) {
				syncRoomMode();
			}
			switchTab(tab);
		}
	}

	/**
	 * 请求定位
	 */
	private void requestLocation() {
		LocationHelper mhelper = new LocationHelper();
		// The callback holds only a weak reference so a late fix does not keep the activity alive.
		mhelper.locate(this, 1, new LocationCallback(this));
	}

	private static class LocationCallback implements
			LocationHelper.LocationListener {
		private String city;
		private WeakReference<MainActivity> activityRef;

		public LocationCallback(MainActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onLocated(String city, String region) {
			// A fix arriving after the activity is collected is dropped: no push tag and nothing
			// saved.
			if (activityRef.get() != null) {
				this.city = city;
				uploadLocation();
				SpUtils.putInfo("LOCATION", city + "," + region);
			}
		}

		private void uploadLocation() {
			// The city is sent as the only push tag.
			String[] tags = {city,};
			AppUtils.setPushTags(tags);
		}
	}

	/*启动页面*/
	private void showWelcomeOrSplash() {
		// The flag defaults to true, so a missing value counts as first launch; that branch writes
		// false, so every later launch takes the splash branch.
		if (!SpUtils.getInfo("IS_FIRST_LAUNCH", Boolean.valueOf(true)).booleanValue()) {
			/*非第一次启动 直接显示开机启动*/
			splashShowing = true;
			splashDialog = new SplashDialog();
			splashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Cleared before applyStatusBarForTab so tab 0 can get the light bar when no
					// room is active.
					splashShowing = false;
					applyStatusBarForTab(currentTab);
					showCheckinDialog();
				}
			});
			splashDialog.show(getSupportFragmentManager(), "splash");
		} else {
			/*第一次启动*/
			new WelcomeDialog().show(getSupportFragmentManager(), "welcome");
			SpUtils.putInfo("IS_FIRST_LAUNCH", Boolean.valueOf(false));
		}
	}

	/**
	 * On ExitEvent it runs the check-in dialog and aligns room mode with the session room id, but
	 * only marks pendingRefresh and waits for the next switchTab(0).
	 */
	@Subscribe
	public void onLogin(EventModels.ExitEvent event) {
		/*登陆*/
		showCheckinDialog();
		if (UserSession.getRoomId() == 0) {
			if (inRoomMode) {
				inRoomMode = false;
				pendingRefresh = true;
			}
		} else {
			if (!inRoomMode) {
				inRoomMode = true;
				pendingRefresh = true;
			}
		}
	}

	/**
	 * Drops room mode without reading the room id; the rebuild of tab 0 reads UserSession again,
	 * so it still shows the room page if the id is non-zero.
	 */
	@Subscribe
	public void onLogout(EventModels.ReloadEvent event) {
		if (inRoomMode) {
			inRoomMode = false;
			pendingRefresh = true;
		}
	}

	/**
	 * Only runs the check-in dialog; called after the splash closes and on ExitEvent.
	 */
	private void showCheckinDialog() {
		new CheckinDialog().checkAndShow(this);
	}

	private SplashDialog splashDialog;
	private boolean splashShowing;

	private void initTabs() {
		RelativeLayout rlHome = (RelativeLayout) findViewById(R.id.rlHome);
		RelativeLayout rlGame = (RelativeLayout) findViewById(R.id.rlGame);
		RelativeLayout rlShop = (RelativeLayout) findViewById(R.id.rlShop);
		RelativeLayout rlMy = (RelativeLayout) findViewById(R.id.rlMy);

		tabViews[0] = rlHome;
		tabViews[1] = rlGame;
		tabViews[2] = rlShop;
		tabViews[3] = rlMy;

		rlHome.setOnClickListener(this);
		rlShop.setOnClickListener(this);
		rlMy.setOnClickListener(this);
		rlGame.setOnClickListener(this);

		// Only marks views and sets the status bar; currentTab and lastTab both start at 0, so a
		// later switchTab(0) goes to showHomeFragment.
		selectTab(0);

		// The "room" and "home" tags are what later lookups use to choose between show and add.
		if (inRoomMode) {
			getSupportFragmentManager()	.beginTransaction()
					.add(R.id.container, tabFragments[0], "room").commit();
		} else {
			getSupportFragmentManager() .beginTransaction()
					.add(R.id.container, tabFragments[0], "home").commit();
		}
	}

	/*设置状态栏*/
	private void applyStatusBarForTab(int tab) {
		// Tab 0 gets the transparent bar over the splash or room page and the light bar on the
		// home page; values outside 0 to 3 leave the bar unchanged.
		switch (tab) {
			case 0:
				if (splashShowing) {//启动页
					applyTransparentStatusBar();
				} else if (UserSession.getRoomId() != 0) {//房间内
					applyTransparentStatusBar();
				} else {
					applyLightStatusBar();
				}
				break;
			case 1:
				applyTransparentStatusBar();
				break;
			case 2:
				applyLightStatusBar();
				break;
			case 3:
				applyTransparentStatusBar();
				break;
		}
	}

	private void applyTransparentStatusBar() {
		// setSystemUiVisibility replaces all flags, so this also clears a light flag set earlier;
		// before API 23 StatusBarCompat is used instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			getWindow().getDecorView().setSystemUiVisibility(flags);
		} else {
			StatusBarCompat.translucentStatusBar(this, true);
		}
	}

	private void applyLightStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			getWindow().getDecorView().setSystemUiVisibility(flags);
		} else {
			StatusBarCompat.translucentStatusBar(this, false);
		}
	}

	@Override
	public void onSafeClick(View v) {
		// An unknown id leaves currentTab as it was, so switchTab re-selects the current tab.
		switch (v.getId()) {
			case R.id.rlHome:
				currentTab = 0;
				break;
			case R.id.rlGame:
				currentTab = 1;
				break;
			case R.id.rlShop:
				currentTab = 2;
				break;
			case R.id.rlMy:
				currentTab = 3;
				break;
			default:
				break;
		}
		switchTab(currentTab);
	}

	/*Tab中的页面切换*/
	private void switchTab(int tab) {
		currentTab = tab;
		selectTab(tab);

		showTabFragment(tab);
		// Updated only after showTabFragment, which needs the old value to hide the outgoing
		// fragment.
		lastTab = tab;
	}

	private void selectTab(int selectedTab) {
		for (View view : tabViews) {
			view.setSelected(false);
		}
		tabViews[selectedTab].setSelected(true);
		applyStatusBarForTab(selectedTab);
	}

	private void showTabFragment(int tab) {
		// Choosing the tab already shown matters only for tab 0, where home and room may need
		// swapping; other tabs do nothing.
		if (tab != lastTab) {// 其余Tab页面为不同页面切换显示隐藏
			if (tab == 0) {//首页Tab
				// Re-points slot 0 from the current room id before the transactions below use it.
				createTabFragment(0);

				if (UserSession.getRoomId() != 0) {//房间界面Tab
					if (getSupportFragmentManager().findFragmentByTag("room") != null) {//--房间界面
						Logger.d("room!=null");
						// One commit hides the outgoing tab, drops the home page and shows the
						// room page; e.g. from tab 2 the shop is hidden and the room shown.
						getSupportFragmentManager().beginTransaction()
								.hide(tabFragments[lastTab])
								.remove(homeFragment)
								.show(roomFragment).commit();
					} else {
						Logger.d("room==null");
						getSupportFragmentManager().beginTransaction()
								.hide(tabFragments[lastTab])
								.remove(homeFragment)
								.add(R.id.container, roomFragment, "room").commit();
					}
					inRoomMode = true;
				} else {//主页
					if (getSupportFragmentManager().findFragmentByTag("home") != null) {//--主页界面
						Logger.d("home!=null");
						getSupportFragmentManager().beginTransaction()
								.hide(tabFragments[lastTab])
								.remove(roomFragment).show(homeFragment)
								.commit();//把房间界面移除，把主页显示出来
					} else {
						Logger.d("home==null");
						getSupportFragmentManager().beginTransaction()
								.hide(tabFragments[lastTab])
								.remove(roomFragment)
								.add(R.id.container, homeFragment, "home").commit();
					}
					inRoomMode = false;
				}
				// Tab 0 was just rebuilt from the current room id, so any deferred refresh is
				// consumed.
				pendingRefresh = false;
			} else if (tabFragments[tab] == null) {
				createTabFragment(tab);
				getSupportFragmentManager().beginTransaction()
						.hide(tabFragments[lastTab])
						.add(R.id.container, tabFragments[tab]).commit();
			} else {
				getSupportFragmentManager().beginTransaction()
						.hide(tabFragments[lastTab])
						.show(tabFragments[tab]).commit();
			}
			// Sent on every real switch so the incoming fragment learns it is visible.
			tabFragments[tab].setUserVisibleHint(true);
		} else if (tab == 0) {//用户又选择了Tab--主界面
			showHomeFragment();
		}
	}

	/*创建主界面和房间Fragment*/
	private void showHomeFragment() {
		// Same room or home choice as showTabFragment, but nothing is hidden since tab 0 is
		// already the shown tab.
		createTabFragment(0);
		if (UserSession.getRoomId() != 0) {//进入房间
			if (getSupportFragmentManager().findFragmentByTag("room") != null) {//--房间
				getSupportFragmentManager().beginTransaction()
						.show(roomFragment).commit();
			} else {
				getSupportFragmentManager().beginTransaction()
						.remove(homeFragment)
						.add(R.id.container, roomFragment, "room").commit();
			}
			inRoomMode = true;
		} else {
			if (getSupportFragmentManager().findFragmentByTag("home") != null) {//--主页
				getSupportFragmentManager().beginTransaction()
						.show(homeFragment).commit();
			} else {
				getSupportFragmentManager().beginTransaction()
						.remove(roomFragment)
						.add(R.id.container, homeFragment, "home").commit();
			}
			inRoomMode = false;
		}
		pendingRefresh = false;
	}

	/*创建新的Fragment*/
	private void createTabFragment(int tab) {
		// Slot 0 is only re-pointed; slots 1 to 3 get a new instance on each call, so
		// showTabFragment calls it for them only while the slot is null.
		switch (tab) {
			case 0:
				if (UserSession.getRoomId() != 0) {
					tabFragments[0] = roomFragment;
				} else {
					tabFragments[0] = homeFragment;
				}
				break;
			case 1:
				tabFragments[1] = new GameFragment();
				break;
			case 2:
				tabFragments[2] = new ShopFragment();
				break;
			case 3:
				tabFragments[3] = new MyFragment();
				break;
		}
	}

	private void loadGuessSwitch() {
		getTask(1)
				.setUrl("FunctionSwitch/GuessIsClose")
				.withoutToken()
				.addParam("source", "android")
				.addParam("channel", AppUtils.getMetaData("JPUSH_CHANNEL"))
				.sendGet(new HttpRequest.ResponseCallback<RespBoolean>() {

					@Override
					public void onSuccess(RespBoolean response, boolean fromCache) {
						// false hides the tab 0 button and moves to tab 1; either value is saved
						// under "OPEN_GUESS".
						if (!response.Data) {
							hideHomeTab();
						}
						SpUtils.putInfo("OPEN_GUESS", response.Data);
					}

					@Override
					public void onError(Throwable throwable) {
						// A failed request is treated like a false reply.
						hideHomeTab();
						SpUtils.putInfo("OPEN_GUESS", false);
					}
				});
	}

	private void hideHomeTab() {
		tabViews[0].setVisibility(View.GONE);
		// Hides whatever tab 0 showed and makes the game tab current.
		switchTab(1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			// A denial of the first permission shows a toast; other request codes are ignored.
			case 11: // storage permission request
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					ToastUtils.showToastRes(R.string.store_permission_confirmation);
				}
				break;
			default:
				break;
		}
	}

	private long lastBackTime;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the current tab's fragment receives the result.
		tabFragments[currentTab].onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		AppUtils.fixInputMethodLeak(this);
	}

	@Override
	public void onBackPressed() {
		long current = System.currentTimeMillis();
		// Two presses within 2000 ms exit; presses at 0 and 1500 ms exit, at 0 and 2500 ms the
		// second only restarts the window, and the first press ever always shows the toast.
		if (current - lastBackTime < 2000) {
			super.onBackPressed();
		} else {
			lastBackTime = current;
			ToastUtils.showToast("再次按返回键退出");
		}
	}
}
