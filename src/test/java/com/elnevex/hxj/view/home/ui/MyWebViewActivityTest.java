/*
 * Drives the in-app web page screen under Robolectric, using pages served by a local test server
 * on port 18080. The test checks three things: the title extra reaches the title bar, a tapped
 * link loads in the same WebView, and the back key steps back through page history before it
 * closes the screen.
 */
package com.elnevex.hxj.view.home.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewActivityTest {

	private static final String PAGES = "http://localhost:18080/static/home/";

	/**
	 * Sends both the down and the up event so the screen sees a complete back key press.
	 */
	private static void pressBack(MyWebViewActivity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void pageLinksStayInsideAndBackGoesBackBeforeClosing() throws Exception {
		Intent intent = new Intent().putExtra("url", PAGES + "banner1.html").putExtra("title", "新居装修季");
		MyWebViewActivity screen = TestSupport.launch(MyWebViewActivity.class, intent);
		// Reads the served page to confirm it really links to package.html, so the override call
		// below stands for a link a user could tap.
		InputStream page = new URL(PAGES + "banner1.html").openStream();
		String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
		page.close();
		assertTrue(html.contains("href=\"package.html\""));
		assertEquals("新居装修季", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());

		WebView web = (WebView) screen.findViewById(R.id.myWebView);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(PAGES + "banner1.html", shadow.getLastLoadedUrl());
		// A true return means the screen's own client handles the link, and the next assert shows
		// it loads the link into the same WebView.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, PAGES + "package.html"));
		assertEquals(PAGES + "package.html", shadow.getLastLoadedUrl());
		// 网页的浏览记录(由真正的WebView记下)
		shadow.pushEntryToHistory(PAGES + "banner1.html");
		shadow.pushEntryToHistory(PAGES + "package.html");

		// With two history entries pushed, the first back press goes back once and keeps the
		// screen open, and the forward button is then marked selected.
		pressBack(screen);
		assertFalse(screen.isFinishing());
		assertEquals(1, shadow.getGoBackInvocations());
		assertTrue(screen.findViewById(R.id.forwardImg).isSelected());
		// With no earlier page left to return to, this second press is expected to finish the
		// screen.
		pressBack(screen);
		assertTrue(screen.isFinishing());
	}
}
