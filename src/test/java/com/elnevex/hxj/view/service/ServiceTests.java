package com.elnevex.hxj.view.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ListView;

import com.elnevex.hxj.DeviceMediaStore;
import com.elnevex.hxj.R;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.model.User;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.util.ImageUtil;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import backend.Backend;
import backend.Store;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the service part's tests: log in, play the camera, answer a started screen. */
public final class ServiceTests {
	private ServiceTests() {
	}

	/** Fresh backend data, and the customer 张三 (1001) logged in. */
	public static void login() throws Exception {
		Backend.start();
		Store.reset();
		UserPrefs.setToken(Backend.newToken("1001"));
		UserPrefs.setUser(new User(new JSONObject().put("userid", "1001").put("realname", "张三")));
		MyApplication.getInstance().setHasLogin(true);
		DeviceMediaStore.install();
	}

	/** Hands a result back to the screen for the last screen it started; returns that intent. */
	public static Intent answer(Activity screen, int resultCode, Intent data) {
		Intent started = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(started, resultCode, data);
		return started;
	}

	/** Taps the add cell of the form's picture grid and picks a menu item (0 camera, 1 album). */
	public static void addPicture(Activity screen, int item) {
		GridView grid = (GridView) screen.findViewById(R.id.gridView);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menuListView);
		menu.performItemClick(null, item, 0);
	}

	/** Plays the camera: the photo is written where the app asked for it, then RESULT_OK. */
	public static void takePhoto(Activity screen) throws Exception {
		addPicture(screen, 0);
		FileOutputStream out = new FileOutputStream(ImageUtil.PHOTO_GRAPH_PATH);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		answer(screen, Activity.RESULT_OK, null);
	}

	/** Confirms the app's two-button dialog. */
	public static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
	}
}
