/*
 * Robolectric tests of the home fragment in MainActivity: showcases and banners loaded from the
 * cache and the Backend test server, links that open web pages, the one-step booking with its code
 * check, and the hotline dial. The helpers look up views in the fragment currently in
 * R.id.fragment of the latest launched main. Tests that change Store data call Store.reset at the
 * end. Checks on cached content run inside synchronized (Store.class), so backend code that locks
 * on Store cannot replace that content while it is being checked.
 */
package com.elnevex.hxj.view.home.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.view.MainActivity;
import com.elnevex.hxj.view.my.fitting.ui.FittingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Store;
import backend.UserOps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/**
	 * Every web link expected from the home page is this base plus a file name.
	 */
	private static final String PAGES = "http://localhost:18080/static/home/";

	/**
	 * Replaced on each launch, and home() always reads the current value.
	 */
	private MainActivity main;

	private Fragment home() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	private <T extends View> T find(int id) {
		// The cast is unchecked: the caller's variable type picks T, so a wrong type fails with a
		// ClassCastException at the caller.
		return (T) home().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	private void waitForText(final int id, final String value) {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return value.equals(text(id));
			}
		});
	}

	/** The page of a roll pager that shows item index. */
	private View page(RollViewPager pager, int index) {
		// Pages are matched by a tag holding the item index rather than by child position.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (Integer.valueOf(index).equals(pager.getChildAt(i).getTag())) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + index);
	}

	private Intent clickAndGetStarted(View view) {
		view.performClick();
		return TestSupport.waitForStarted();
	}

	@Test
	public void homePageShowsTheCacheThenTheServerAndOpensEachPage() throws Exception {
		// 第一次运行：没有缓存，数据到达后轮播图开始滚动
		main = TestSupport.launch(MainActivity.class, null);
		waitForText(R.id.progressNameText, "陈先生");
		assertEquals("保利花园   三室两厅 98㎡", text(R.id.progressInfoText));
		RollViewPager banners = find(R.id.viewPager);
		// Six seconds of main-looper time let the auto-scroll advance from banner 0 to banner 1,
		// which selects the second of three dots.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertEquals(1, banners.getCurrentItem());
		assertEquals(3, ((ViewGroup) find(R.id.dotLayout)).getChildCount());
		assertTrue(((ViewGroup) find(R.id.dotLayout)).getChildAt(1).isSelected());

		Intent web = clickAndGetStarted(page(banners, 1));
		assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(PAGES + "banner2.html", web.getStringExtra("url"));
		assertEquals("产品介绍", web.getStringExtra("title"));
		assertEquals(PAGES + "product.html", clickAndGetStarted(find(R.id.productPresText)).getStringExtra("url"));
		assertEquals(PAGES + "softload.html", clickAndGetStarted(find(R.id.softAdornText)).getStringExtra("url"));
		assertEquals(PAGES + "craft.html", clickAndGetStarted(find(R.id.processPresText)).getStringExtra("url"));
		web = clickAndGetStarted(find(R.id.experienceImg));
		assertEquals(PAGES + "experience.html", web.getStringExtra("url"));
		assertEquals("看样板间", web.getStringExtra("title"));
		assertEquals(PAGES + "package.html", clickAndGetStarted(find(R.id.comboImg)).getStringExtra("url"));

		// 再次打开：先显示缓存，服务器的数据随后替换它
		Store.update("showcases", "1", new org.json.JSONObject().put("customer", "陈先生(新)"));
		synchronized (Store.class) {
			main = TestSupport.launch(MainActivity.class, null);
			assertEquals("陈先生", text(R.id.progressNameText));
		}
		waitForText(R.id.progressNameText, "陈先生(新)");
		Store.reset();
	}

	@Test
	public void aBannerLeftFromALongerCacheStillOpensAPage() throws Exception {
		main = TestSupport.launch(MainActivity.class, null);
		waitForText(R.id.progressNameText, "陈先生");
		// 缓存里有三张轮播图，服务器上只剩两张
		Store.update("homeads", "3", new org.json.JSONObject().put("section", "none"));
		RollViewPager banners;
		synchronized (Store.class) {
			main = TestSupport.launch(MainActivity.class, null);
			banners = find(R.id.viewPager);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
			// Inside the lock the pager still has cached page 2. After the reply the dots drop to
			// two, yet tapping that page must still open a web page.
			page(banners, 2);
		}
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewGroup) find(R.id.dotLayout)).getChildCount() == 2;
			}
		});
		Intent web = clickAndGetStarted(page(banners, 2));
		assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
		Store.reset();
	}

	@Test
	public void oneStepBookingChecksTheMobileAndTheCodeThenBooks() {
		main = TestSupport.launch(MainActivity.class, null);
		// 弹出框选城市
		find(R.id.selectedCityText).performClick();
		ListView cities = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.popListView);
		// Row 1 of the popup's city list is 广州市, which then shows on the home page.
		cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
		assertEquals("广州市", text(R.id.selectedCityText));

		TextView phone = find(R.id.phoneNumEdit);
		// A seven-digit number is rejected with a toast before any screen opens.
		phone.setText("1391234");
		find(R.id.oneStepSubscribeBtn).performClick();
		assertEquals("请输入正确的手机号码", TestSupport.lastToast().trim());

		phone.setText("13912345678");
		Intent intent = clickAndGetStarted(find(R.id.oneStepSubscribeBtn));
		assertEquals("广州市", intent.getStringExtra("city"));
		Activity verify = TestSupport.open(intent);
		assertEquals("一步预约", ((TextView) verify.findViewById(R.id.titleText)).getText().toString());
		verify.findViewById(R.id.getCodeBtn).performClick();
		TestSupport.waitForToast("验证码已发送");
		// 成功但没有内容的回答
		((CodeVerifyActivity) verify).getCodeHandler.onSuccess(204, null, null);
		((CodeVerifyActivity) verify).checkCodeHandler.onSuccess(204, null, null);
		// The code the server sent is read from UserOps. The wrong code entered first is whichever
		// of 000000 and 111111 differs from it, so the first confirm must fail.
		String code = UserOps.sentCode("13912345678");

		TextView codeEdit = (TextView) verify.findViewById(R.id.authCodeEdit);
		codeEdit.setText("000000".equals(code) ? "111111" : "000000");
		verify.findViewById(R.id.confirmText).performClick();
		TestSupport.waitForToast("验证失败");
		// A failed verification stores no booking for this mobile number.
		assertEquals(0, Store.filter("bookings", "mobile", "13912345678").length());

		codeEdit.setText(code);
		verify.findViewById(R.id.confirmText).performClick();
		final Activity screen = verify;
		// A correct code finishes the screen with RESULT_OK. The booking then stored carries the
		// city picked earlier.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
		assertEquals("广州市", Store.filter("bookings", "mobile", "13912345678").optJSONObject(0).optString("cityName"));
	}

	@Test
	public void showcaseOpensItsProgressAndTheHotlineDials() {
		main = TestSupport.launch(MainActivity.class, null);
		waitForText(R.id.progressNameText, "陈先生");
		// The first showcase page opens its fitting progress as a visitor, using order 3901.
		Intent fitting = clickAndGetStarted(page((RollViewPager) find(R.id.progressViewPager), 0));
		assertEquals(FittingActivity.class.getName(), fitting.getComponent().getClassName());
		assertEquals("3901", fitting.getStringExtra("orderId"));
		assertTrue(fitting.getBooleanExtra("isVisitor", false));

		find(R.id.phoneImg).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The hotline dialog's positive button starts ACTION_CALL with the hotline number.
		Intent call = clickAndGetStarted(dialog.findViewById(R.id.dialogPositiveButton));
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
	}
}
