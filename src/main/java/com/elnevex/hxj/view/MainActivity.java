/*
 * Hosts the four-tab main screen and starts the push service. The tab views and fragmentList share
 * the same index order (0 home, 1 feature, 2 service, 3 my). setFocus keeps exactly one tab
 * selected and one fragment visible. Each fragment is added to the container only the first time
 * its tab is chosen; after that it is shown or hidden.
 */
package com.elnevex.hxj.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import cn.baidu.push.BaiduPushUtils;

import com.baidu.android.pushservice.PushManager;
import com.elnevex.hxj.R;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.view.feature.ui.FeatureFragment;
import com.elnevex.hxj.view.home.ui.HomeFragment;
import com.elnevex.hxj.view.my.ui.MyFragment;
import com.elnevex.hxj.view.service.ui.ServiceFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
	/**
	 * Index i here must match the fragment at index i in fragmentList.
	 */
	private RelativeLayout[] tabRtLayout = new RelativeLayout[4];
	private List<Fragment> fragmentList;
	/**
	 * Starts at -1 so that the first setFocus(0) from initView is not skipped by the equality
	 * check.
	 */
	private int currentTab = -1;
	// 获取导航按钮单击事件
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.homeTabRtLayout:
				setFocus(0);
				break;
			case R.id.featureTabRtLayout:
				setFocus(1);
				break;
			case R.id.serviceTabRtLayout:
				setFocus(2);
				break;
			case R.id.myTabRtLayout:
				setFocus(3);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		initView();
		// 以apikey的方式登录
		PushManager.startWork(MyApplication.getContext(),
				0, BaiduPushUtils.getMetaValue(
						mContext, "com.baidu.lbsapi.API_KEY"));
		MyLog.i("BaiduPush isConnected="+PushManager.isConnected(this));
		MyLog.i("BaiduPush isPushEnabled="+PushManager.isPushEnabled(this));
	}

	private void initView() {
		tabRtLayout[0] = (RelativeLayout) findViewById(R.id.homeTabRtLayout);
		tabRtLayout[1] = (RelativeLayout) findViewById(R.id.featureTabRtLayout);
		tabRtLayout[2] = (RelativeLayout) findViewById(R.id.serviceTabRtLayout);
		tabRtLayout[3] = (RelativeLayout) findViewById(R.id.myTabRtLayout);
		tabRtLayout[0].setOnClickListener(clickListener);
		tabRtLayout[1].setOnClickListener(clickListener);
		tabRtLayout[2].setOnClickListener(clickListener);
		tabRtLayout[3].setOnClickListener(clickListener);
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new HomeFragment());
		fragmentList.add(new FeatureFragment());
		fragmentList.add(new ServiceFragment());
		fragmentList.add(new MyFragment());
		// Must run after fragmentList is filled, since setFocus reads it.
		setFocus(0);
	}

	/**
	 * Does nothing when the tab is already current. Otherwise it marks only the chosen tab as
	 * selected and builds one transaction.
	 */
	private void setFocus(int tab) {
		if(currentTab != tab){
			// 导航背景切换
			for (int i = 0; i < tabRtLayout.length; i++) {
				if (i == tab) {
					currentTab = tab;
					tabRtLayout[i].setSelected(true);
				} else {
					tabRtLayout[i].setSelected(false);
				}
			}
			// 添加显示Fragment
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Example: with tab 0 shown, choosing tab 2 adds fragment 2 if it was never added and
			// hides fragment 0. The never-added fragments 1 and 3 stay out of the transaction.
			for (int i = 0; i < fragmentList.size(); i++) {
				if (fragmentList.get(i).isAdded()) {
					if (currentTab == i) {
						transaction.show(fragmentList.get(i));
					} else {
						transaction.hide(fragmentList.get(i));
					}
				} else {
					if (currentTab == i) {
						transaction.add(R.id.fragment, fragmentList.get(i));
					}
				}
			}
			transaction.commit();
		}		
	}


	/**
	 * Does not call the superclass, so nothing the superclass would save is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Back does not close this activity. On API levels above 7 it launches the home screen in a
	 * new task and leaves this activity in its back stack.
	 */
	public void onBackPressed() {
		// 固定写法
		if (Build.VERSION.SDK_INT > 7) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
		} else {
			// 2.1以前只能按用这种方式退出了
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// For API level 7 and below, the package is restarted through ActivityManager instead.
			am.restartPackage(getPackageName());
		}
	}
}
