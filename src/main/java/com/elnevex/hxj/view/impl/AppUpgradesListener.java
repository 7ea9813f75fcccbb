/*
 * Callback reporting whether an app upgrade succeeded or failed.
 */
package com.elnevex.hxj.view.impl;

/**
 * APP更新监听
 */
public interface AppUpgradesListener {
	
	void upgradeSuccess();
	
	void upgradeFail();

}
