/*
 * Tests of the app's base pieces, run through ListScreen. ListScreen is a minimal BaseListActivity
 * with a RefreshListView of blank rows. Its post method sends an encrypted request with
 * httpPostAsync and waits for the parsed JSON answer. The tests cover several things: login and
 * user info over those requests, where list rows sit after the header, reusing one downloader,
 * dismissing two stacked bottom menus, and a fragment's repeated loading dialog.
 */
package com.elnevex.hxj.view;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.model.User;
import com.elnevex.hxj.util.DownloadFileForRead;
import com.elnevex.hxj.view.custom.MyListViewDialog;
import com.elnevex.hxj.view.custom.RefreshListView;
import com.elnevex.hxj.view.impl.AppUpgradesListener;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

	/** A screen of the app's shape: a RefreshListView list through BaseListActivity. */
	public static class ListScreen extends BaseListActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			RefreshListView view = new RefreshListView(this, null);
			view.setId(R.id.listView);
			setContentView(view);
			adapter = new BaseListAdapter(this) {
				@Override
				public android.view.View getView(int position, android.view.View convertView,
						android.view.ViewGroup parent) {
					return new android.widget.TextView(mContext);
				}
			};
			initListView();
		}

		/**
		 * Reads pairs as name, value, name, value. An odd count throws at pairs[i + 1]. The answer
		 * array is a holder the callback can write to, and the wait polls it until onSuccess has
		 * stored the parsed body.
		 */
		JSONObject post(String url, String... pairs) {
			final JSONObject[] answer = new JSONObject[1];
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (int i = 0; i < pairs.length; i += 2) {
				params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
			}
			httpPostAsync(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						answer[0] = new JSONObject(new String(responseBody));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Any HTTP failure fails the test through an AssertionError instead of leaving
					// the wait to time out.
					throw new AssertionError(error);
				}
			});
			TestSupport.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return answer[0] != null;
				}
			});
			return answer[0];
		}
	}

	@Test
	public void encryptedRequestsLogInAndMakeTheServerIdTheUserId() throws Exception {
		ListScreen screen = TestSupport.launch(ListScreen.class, null);
		JSONObject refused = screen.post(ActionConfigs.USER, "operateType", "checkUser", "mobile", "13800000001",
				"password", "654321");
		// A wrong password gets code 0 and a non-empty message.
		assertEquals(0, refused.optInt("code"));
		assertFalse(refused.optString("msg").isEmpty());

		JSONObject login = screen.post(ActionConfigs.USER, "operateType", "checkUser", "mobile", "13800000001",
				"password", "123456");
		assertEquals(1, login.optInt("code"));
		String token = login.getJSONObject("data").getString("token");
		JSONObject info = screen.post(ActionConfigs.USER, "operateType", "getSimpleUserInfo", "token", token);

		String deviceId = com.elnevex.hxj.util.StringUtil.getDeviceId();
		// The user id is first set to the device id, the way a guest starts out. Storing the user
		// built from getSimpleUserInfo then makes getUserId return the server id 1001.
		UserPrefs.setUserId(deviceId);
		UserPrefs.setUser(new User(info.getJSONObject("data")));
		assertEquals("1001", UserPrefs.getUserId());
		assertEquals("张三", UserPrefs.getUser().getUserName());
		assertNotEquals(deviceId, UserPrefs.getUserId());
	}

	@Test
	public void listRowsStartAfterThePullDownHeader() {
		ListScreen screen = TestSupport.launch(ListScreen.class, null);
		BaseItem first = new BaseItem() {
		};
		screen.list.add(first);
		screen.list.add(new BaseItem() {
		});
		((BaseAdapter) screen.adapter).notifyDataSetChanged();
		// The first row is at position 1, so position 0 is the pull-down header. Two rows give a
		// count of 4, so the list adds two entries besides the rows.
		assertSame(first, screen.listView.getItemAtPosition(1));
		assertEquals(4, screen.listView.getCount());
	}

	@Test
	public void theSameDownloaderDownloadsASecondTime() {
		ListScreen screen = TestSupport.launch(ListScreen.class, null);
		final int[] done = new int[1];
		// The same instance downloads twice. The counter must reach 1 and then 2, so the second
		// downFile has to call upgradeSuccess again.
		DownloadFileForRead down = new DownloadFileForRead(screen);
		down.setAppUpgradesListener(new AppUpgradesListener() {
			@Override
			public void upgradeSuccess() {
				done[0]++;
			}

			@Override
			public void upgradeFail() {
			}
		});
		String apk = new File(screen.getCacheDir(), "hxj.apk").getPath();
		down.downFile(ActionConfigs.BASE_URL + "static/apk/hxj.apk", apk, false);
		TestSupport.waitFor(() -> done[0] == 1);
		down.downFile(ActionConfigs.BASE_URL + "static/apk/hxj.apk", apk, false);
		TestSupport.waitFor(() -> done[0] == 2);
	}

	@Test
	public void aBottomMenuSlidesItselfOutWhenAnotherWasBuiltAfterIt() {
		ListScreen screen = TestSupport.launch(ListScreen.class, null);
		String[] items = { "拍照", "相册" };
		MyListViewDialog first = new MyListViewDialog.Builder(screen).setItems(items, null).create();
		first.show();
		MyListViewDialog second = new MyListViewDialog.Builder(screen).setItems(items, null).create();
		second.show(); // a quick double tap opens a second menu over the first
		second.dismiss();
		// Lets the second menu's dismissal finish before the first menu is closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		first.dismiss();
		View firstMenu = ((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(firstMenu.getAnimation().getFillAfter()); // the slide-out runs on the menu being closed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Once its slide-out has run, the first menu is no longer showing.
		assertFalse(first.isShowing());
	}

	@Test
	public void aFragmentsSecondLoadingDialogReplacesTheFirst() {
		BaseFragment fragment = new BaseFragment() {
		};
		// The fragment gets its activity through the field, without being attached.
		fragment.mActivity = TestSupport.launch(ListScreen.class, null);
		fragment.startProgressDialog("加载中");
		fragment.startProgressDialog("加载中");
		fragment.stopProgressDialog();
		// One stopProgressDialog call must leave no dialog showing, including the one from the
		// first start call.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}
}
