/*
 * Exercises the customer profile screen. The tests check the fields loaded for customer 1001 and
 * edit each field through the input screen, a choice dialog, the date wheel or the city screen.
 * They then poll the backend store until the new value is saved. They also cover the avatar flows
 * (full-screen view, camera with crop, album with crop), a nickname edit that leaves an unset sex
 * alone, an expired session, and the input screen's own checks. Helper open logs in and waits for
 * the profile to arrive, and helper input plays the input screen and returns its result.
 */
package com.elnevex.hxj.view.my.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.DeviceMediaStore;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.view.base.photoshow.ui.ShowImageActivity;
import com.elnevex.hxj.view.custom.timepick.WheelView;
import com.elnevex.hxj.view.home.cityarea.ui.CityAreaSelectedActivity;
import com.elnevex.hxj.view.my.Customer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MyInfoDetailActivityTest {

	/**
	 * Reads a view's text; the cast fails if the id names something other than a TextView.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The profile arrives asynchronously, so the wait on a non-empty name keeps the assertions
	 * from reading blank fields.
	 */
	private static MyInfoDetailActivity open() {
		Customer.login();
		final MyInfoDetailActivity screen = TestSupport.launch(MyInfoDetailActivity.class, null);
		TestSupport.waitFor(() -> text(screen, R.id.nameText).length() > 0);
		return screen;
	}

	/**
	 * optString yields "" for a missing key, so this only separates "unset" from "empty" when the
	 * expected value is non-empty.
	 */
	private static void waitForStored(final String key, final String value) {
		TestSupport.waitFor(() -> value.equals(Store.find("users", "id", "1001").optString(key)));
	}

	/** Types text into the input screen started by the profile screen and hands its result back. */
	private static void input(MyInfoDetailActivity screen, String text) {
		// The input screen is built from the intent the profile screen started. Its result intent
		// is handed back as Android would when it finishes.
		Intent started = TestSupport.waitForStarted();
		InputContentActivity input = (InputContentActivity) TestSupport.open(started);
		((EditText) input.findViewById(R.id.contentEdit)).setText(text);
		input.findViewById(R.id.confirmBtn).performClick();
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(input).getResultIntent());
	}

	@Test
	public void showsAndEditsTheProfile() {
		MyInfoDetailActivity screen = open();
		assertEquals("张三", text(screen, R.id.nameText));
		assertEquals("男", text(screen, R.id.sexText));
		assertEquals("杭州市西湖区", text(screen, R.id.selectedCityAreaText));
		// The screen reports RESULT_OK as soon as it has opened, before any edit is made.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		screen.findViewById(R.id.nickNameRtLayout).performClick();
		input(screen, "小张");
		waitForStored("realname", "小张");
		// A nickname edit must reach the locally cached user as well as the store.
		assertEquals("小张", UserPrefs.getUser().getUserName());

		screen.findViewById(R.id.addressRtLayout).performClick();
		input(screen, "文二路8号");
		waitForStored("address", "文二路8号");

		screen.findViewById(R.id.sexRtLayout).performClick();
		// The first item of the sex dialog is expected to be saved as code "2".
		AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(sex).clickOnItem(0);
		waitForStored("sex", "2");

		screen.findViewById(R.id.birthdayRtLayout).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.dayWheel)).setCurrentItem(0);
		picker.findViewById(R.id.timePickConfirmBtn).performClick();
		waitForStored("birthday", "1990-05-01");

		screen.findViewById(R.id.selectedCityAreaRtLayout).performClick();
		Intent city = TestSupport.waitForStarted();
		assertEquals(CityAreaSelectedActivity.class.getName(), city.getComponent().getClassName());
		// The city screen's reply carries "city" and "area" extras. The area is saved under
		// areaName and the city under city.
		shadowOf(screen).receiveResult(city, Activity.RESULT_OK,
				new Intent().putExtra("city", "宁波市").putExtra("area", "鄞州区"));
		waitForStored("areaName", "鄞州区");
		assertEquals("宁波市", Store.find("users", "id", "1001").optString("city"));
	}

	/**
	 * has() is used because optString would show an absent sex and an empty one the same way; the
	 * edit must not write a sex at all.
	 */
	@Test
	public void nicknameEditKeepsAnUnsetSex() {
		Customer.login();
		Store.find("users", "id", "1001").remove("sex");
		final MyInfoDetailActivity screen = TestSupport.launch(MyInfoDetailActivity.class, null);
		TestSupport.waitFor(() -> text(screen, R.id.nameText).length() > 0);
		assertEquals("", text(screen, R.id.sexText));
		screen.findViewById(R.id.nickNameRtLayout).performClick();
		input(screen, "小张");
		waitForStored("realname", "小张");
		assertFalse(Store.find("users", "id", "1001").has("sex"));
	}

	/**
	 * With an expired token the profile load fails. The wait holds once a dialog has been shown
	 * and then closed, and after that an avatar tap starts no screen.
	 */
	@Test
	public void avatarTapWithoutAProfileOpensNothing() {
		Customer.login();
		UserPrefs.setToken("expired");
		MyInfoDetailActivity screen = TestSupport.launch(MyInfoDetailActivity.class, null);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		screen.findViewById(R.id.avatarImg).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void changesTheAvatarFromCameraOrAlbumAndShowsItFullScreen() throws Exception {
		MyInfoDetailActivity screen = open();
		screen.findViewById(R.id.avatarImg).performClick();
		// The viewer is given the user's head image, whose URL ends in the per-user path for 1001.
		assertEquals(ShowImageActivity.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());
		assertTrue(SavePicture.imgList.get(0).getImgURL().endsWith("static/head/u1001.png"));

		// 拍照：裁剪后上传
		DeviceMediaStore.install();
		// Menu item 0 is the camera. The test writes an 80x80 PNG to the file named in
		// EXTRA_OUTPUT, so the crop step that follows receives that file's Uri.
		screen.findViewById(R.id.headPhotoRtlayout).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menuListView)).performItemClick(null, 0, 0);
		Intent camera = TestSupport.waitForStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = TestSupport.waitForStarted();
		assertEquals(Uri.fromFile(photo), crop.getData());
		// The crop reply carries its bitmap in the "data" extra. Uploading it shows the success
		// toast and stores a headimage URL under /files/.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
		TestSupport.waitForToast("头像上传成功");
		assertTrue(Store.find("users", "id", "1001").optString("headimage").contains("/files/"));

		// 相册：选中的图片去裁剪
		screen.findViewById(R.id.headPhotoRtlayout).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menuListView)).performItemClick(null, 1, 0);
		// Menu item 1 is the album. The picked Uri is passed on as the data of the next started
		// intent, the crop request.
		Intent album = TestSupport.waitForStarted();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, TestSupport.waitForStarted().getData());
	}

	@Test
	public void inputRefusesEmptyTextAndTakesDecimals() {
		Customer.login();
		InputContentActivity input = TestSupport.launch(InputContentActivity.class,
				new Intent().putExtra("isDecimal", true));
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				((EditText) input.findViewById(R.id.contentEdit)).getInputType());
		input.findViewById(R.id.confirmBtn).performClick();
		assertEquals("请输入内容", TestSupport.lastToast().trim());
		assertFalse(input.isFinishing());
	}
}
