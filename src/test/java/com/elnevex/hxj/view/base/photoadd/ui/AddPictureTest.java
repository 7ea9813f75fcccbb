/*
 * Robolectric tests of the picture picker used by PublishActivity: a camera photo plus album picks
 * capped at nine in total, preview and deletion, and a pick left marked after backing out of an
 * album. Each test seeds DeviceMediaStore with ten PNG files from a temporary folder. It then
 * opens each screen from the intent the previous one started and passes results back by hand
 * through ServiceTests.answer. Counts are read from SavePicture's static lists and from the form
 * grid's adapter.
 */
package com.elnevex.hxj.view.base.photoadd.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.DeviceMediaStore;
import com.elnevex.hxj.view.service.ServiceTests;
import com.elnevex.hxj.view.service.community.ui.PublishActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddPictureTest {
	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so the photo files
	 * last only for one test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Ten photos in the device's camera album. */
	private void cameraAlbumOfTen() throws Exception {
		for (int i = 1; i <= 10; i++) {
			File photo = folder.newFile("p" + i + ".png");
			FileOutputStream out = new FileOutputStream(photo);
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			// The stream is closed before the row is added, so the file is complete when the
			// picker reads it.
			out.close();
			DeviceMediaStore.PHOTOS.add(new Object[] { i, photo.getAbsolutePath(), "Camera" });
		}
	}

	@Test
	public void cameraAndAlbumUpToNineThenPreviewAndDeleteOne() throws Exception {
		ServiceTests.login();
		cameraAlbumOfTen();
		PublishActivity form = TestSupport.launch(PublishActivity.class, null);
		// The camera photo takes one of the nine slots, so only eight album picks fit. Nine clicks
		// raise the toast, the button reads 完成(8), and 1 + 8 gives nine in imgList.
		ServiceTests.takePhoto(form);
		ServiceTests.addPicture(form, 1);
		GalleryActivity albums = (GalleryActivity) TestSupport.open(shadowOf(form).peekNextStartedActivity());
		GridView albumGrid = (GridView) albums.findViewById(R.id.galleryGrid);
		assertEquals(1, albumGrid.getAdapter().getCount());
		albumGrid.performItemClick(null, 0, 0);
		GalleryPhotoActivity photos = (GalleryPhotoActivity) TestSupport
				.open(shadowOf(albums).peekNextStartedActivity());
		GridView photoGrid = (GridView) photos.findViewById(R.id.photoGrid);
		for (int i = 0; i < 9; i++) { // the ninth pick would be the tenth picture
			photoGrid.getAdapter().getView(i, null, photoGrid).findViewById(R.id.photoImg).performClick();
		}
		TestSupport.waitForToast("最多只能选择9张图片");
		assertEquals("完成(8)", ((TextView) photos.findViewById(R.id.completeBtn)).getText().toString());
		photos.findViewById(R.id.completeBtn).performClick();
		// Results travel back by hand in two steps: from the photo grid to the album list, which
		// then finishes, and from the album list to the form.
		ServiceTests.answer(albums, shadowOf(photos).getResultCode(), null);
		assertTrue(albums.isFinishing());
		ServiceTests.answer(form, shadowOf(albums).getResultCode(), null);
		GridView formGrid = (GridView) form.findViewById(R.id.gridView);
		assertEquals(9, SavePicture.imgList.size());
		assertEquals(9, formGrid.getAdapter().getCount()); // no add cell at nine

		// Position 2 is the third picture, which is why the preview title reads "3/9".
		formGrid.performItemClick(null, 2, 0);
		ImagePreviewActivity preview = (ImagePreviewActivity) TestSupport
				.open(shadowOf(form).peekNextStartedActivity());
		assertEquals("3/9", ((TextView) preview.findViewById(R.id.titleText)).getText().toString());
		// The right title icon deletes the shown picture once the dialog is confirmed. After
		// RESULT_OK reaches the form, imgList holds 8 and the grid shows 8 pictures plus the add
		// cell, still 9 cells.
		preview.findViewById(R.id.titleRightImg).performClick();
		ServiceTests.confirmDialog();
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		ServiceTests.answer(form, Activity.RESULT_OK, null);
		assertEquals(8, SavePicture.imgList.size());
		assertEquals(9, formGrid.getAdapter().getCount()); // the add cell is back
	}

	@Test
	public void aPhotoStillMarkedFromALeftAlbumCountsNoPickWhenUnmarked() throws Exception {
		// No camera photo is taken here, so all nine slots are free for album picks.
		ServiceTests.login();
		cameraAlbumOfTen();
		PublishActivity form = TestSupport.launch(PublishActivity.class, null);
		ServiceTests.addPicture(form, 1);
		GalleryActivity albums = (GalleryActivity) TestSupport.open(shadowOf(form).peekNextStartedActivity());
		GridView albumGrid = (GridView) albums.findViewById(R.id.galleryGrid);
		albumGrid.performItemClick(null, 0, 0);
		GalleryPhotoActivity photos = (GalleryPhotoActivity) TestSupport
				.open(shadowOf(albums).getNextStartedActivity());
		GridView photoGrid = (GridView) photos.findViewById(R.id.photoGrid);
		photoGrid.getAdapter().getView(0, null, photoGrid).findViewById(R.id.photoImg).performClick();
		photos.onBackPressed(); // back to the albums without taking the pick

		albumGrid.performItemClick(null, 0, 0);
		photos = (GalleryPhotoActivity) TestSupport.open(shadowOf(albums).getNextStartedActivity());
		photoGrid = (GridView) photos.findViewById(R.id.photoGrid);
		for (int i = 0; i < 10; i++) { // unmark the first photo, then pick all ten
			photoGrid.getAdapter().getView(i, null, photoGrid).findViewById(R.id.photoImg).performClick();
		}
		// After the loop, the photos at indexes 1 to 9 are marked, which is nine. Marking the
		// first again would make ten, so the toast fires and picImgList stays at nine.
		photoGrid.getAdapter().getView(0, null, photoGrid).findViewById(R.id.photoImg).performClick();
		photos.findViewById(R.id.completeBtn).performClick();
		assertEquals(9, SavePicture.picImgList.size());
		TestSupport.waitForToast("最多只能选择9张图片");
	}
}
