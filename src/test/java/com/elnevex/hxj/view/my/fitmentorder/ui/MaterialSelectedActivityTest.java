/*
 * Tests the material selection screen, which prices a fitment plan and sends the result to the
 * order detail screen. The price comes from a per-square-metre combo, the chosen positions,
 * upgraded configs and added products. Each test logs in as 1001 on a reset Store and opens the
 * seeded order through open(), which waits for the material groups to load. The product and config
 * pickers are opened from the intents the screen started, and their results are fed back with
 * receiveResult. Footer totals follow (combo + surcharges and upgrades + products) × 1.03.
 */
package com.elnevex.hxj.view.my.fitmentorder.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.view.custom.timepick.WheelView;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaterialSelectedActivityTest {

	/**
	 * The class name the started image viewer intent is compared against.
	 */
	private static final String SHOW_IMAGE = "com.elnevex.hxj.view.base.photoshow.ui.ShowImageActivity";

	@Before
	public void logIn() {
		Backend.start();
		Store.reset();
		UserPrefs.setToken(Backend.newToken("1001"));
	}

	/** The screen for the seeded order (佛山市, 100㎡), its materials loaded. */
	static MaterialSelectedActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialSelectedActivity.class);
		intent.putExtra("city", "佛山市").putExtra("area", "禅城区").putExtra("houseType", "三室两厅")
				.putExtra("houseArea", 100.0).putExtra("orderid", "2001");
		final MaterialSelectedActivity screen = TestSupport.launch(MaterialSelectedActivity.class, intent);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Materials load after launch, so a non-empty group list means the screen is
				// ready.
				return list(screen).getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		return screen;
	}

	static ExpandableListView list(Activity screen) {
		return (ExpandableListView) screen.findViewById(R.id.expandableListView);
	}

	/** Header (first) or footer (last) of the list. */
	static View part(Activity screen, boolean header) {
		ListAdapter adapter = list(screen).getAdapter();
		// getAdapter on the expandable list returns the flat adapter that includes the header and
		// footer, so index 0 is the header and the last index is the footer.
		return adapter.getView(header ? 0 : adapter.getCount() - 1, null, list(screen));
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Picks a date one year from now in the date dialog. */
	static void pickDate(Activity screen) {
		part(screen, true).findViewById(R.id.selectedTimeRtLayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) dialog.findViewById(R.id.yearWheel);
		year.setCurrentItem(year.getCurrentItem() + 1);
		// Confirming the dialog sets the start date that submission requires.
		dialog.findViewById(R.id.timePickConfirmBtn).performClick();
	}

	/** Taps the grid at the middle of the place where its item is drawn. */
	private static void tap(GridView grid, int item) {
		View chip = grid.getChildAt(item);
		// pointToPosition resolves the item from coordinates, so which item is hit depends on the
		// real layout; the side-by-side checks in the test make sure neighbouring cells cannot
		// catch the tap.
		int at = grid.pointToPosition((chip.getLeft() + chip.getRight()) / 2, (chip.getTop() + chip.getBottom()) / 2);
		// The resolved position is passed as both the position and the id.
		grid.performItemClick(chip, at, at);
	}

	/** Opens the product picker the screen started, ticks the given rows and confirms; hands the result back. */
	private static void pickProducts(MaterialSelectedActivity screen, int... rows) {
		// The screen must already have started the picker, and its intent is used both to open the
		// picker and later to deliver the result.
		Intent started = TestSupport.waitForStarted();
		final Activity picker = TestSupport.open(started);
		final ListView listView = (ListView) picker.findViewById(R.id.listView);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the picker has at least one product row besides its header and
				// footer views.
				return listView.getAdapter().getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount();
			}
		});
		for (int row : rows) {
			// Row numbers are counted past the header views, and each click toggles that row's
			// checkbox.
			listView.getAdapter().getView(listView.getHeaderViewsCount() + row, null, listView)
					.findViewById(R.id.checkBoxImg).performClick();
		}
		picker.findViewById(R.id.titleRightImg).performClick();
		// The picker's result code and intent are handed to the screen by hand, since Robolectric
		// does not route results between activities.
		shadowOf(screen).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Picks the config at row for the child row of the list and hands the result back. */
	private static void pickConfig(MaterialSelectedActivity screen, int group, int child, int row) {
		ExpandableListView list = list(screen);
		// The child row's config button starts the config picker for that material.
		list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.selectedConfigBtn).performClick();
		Intent started = TestSupport.waitForStarted();
		SelectedConfigActivity configs = (SelectedConfigActivity) TestSupport.open(started);
		ListView configList = (ListView) configs.findViewById(R.id.listView);
		// Taps the chosen config row, offset past the header views, before confirming with the
		// title button.
		configList.getAdapter().getView(configList.getHeaderViewsCount() + row, null, configList)
				.findViewById(R.id.selectedImg).performClick();
		configs.findViewById(R.id.titleRightImg).performClick();
		shadowOf(screen).receiveResult(started, shadowOf(configs).getResultCode(), shadowOf(configs).getResultIntent());
	}

	@Test
	public void comboPositionsConfigAndProductsMakeTheTotal() throws Exception {
		final MaterialSelectedActivity screen = open();
		View header = part(screen, true);
		View footer = part(screen, false);
		assertEquals("100.00㎡", text(header, R.id.buildingAreaText));
		assertEquals("699元/㎡", text(header, R.id.comboOneText));
		// 699 x 100，主卫和公卫都选、面积小于120：附加费3000，税3%
		assertEquals("69,900.00元", text(footer, R.id.comboAmountText));
		assertEquals("3,000.00元", text(footer, R.id.comboAddAmountText));
		// 75,087.00 = (69,900 + 3,000) × 1.03.
		assertEquals("75,087.00元", text(footer, R.id.totalPricesText));

		// 材料详情和图片（第0组是没有主材的玄关）
		final ExpandableListView list = list(screen);
		// Group 1, child 0 is the living-room floor; its detail popup shows the material, a count
		// of 2 and its images.
		list.getExpandableListAdapter().getChildView(1, 0, false, null, list).findViewById(R.id.detailImg).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(TestSupport.texts(popup.getContentView()).contains("抛光砖"));
		assertEquals("2", text(popup.getContentView(), R.id.numberLabelText));
		popup.getContentView().findViewById(R.id.materialImg).performClick();
		assertEquals(SHOW_IMAGE, TestSupport.waitForStarted().getComponent().getClassName());
		// Tapping the image opens the image viewer with the material's two pictures placed in
		// SavePicture.imgList.
		assertEquals(2, SavePicture.imgList.size());
		popup.dismiss();

		// 部位：每行三个并排，点在哪个上就是哪个；加餐厅，去掉主卫（不再收附加费）
		header.findViewById(R.id.selectedPositionRtLayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		final GridView grid = (GridView) dialog.findViewById(R.id.positionGridView);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The position dialog's grid fills asynchronously, and 15 cells are expected.
				return grid.getChildCount() == 15;
			}
		});
		// Adjacent cells must not overlap, so a coordinate tap lands on exactly one item.
		assertTrue(grid.getChildAt(0).getRight() <= grid.getChildAt(1).getLeft());
		assertTrue(grid.getChildAt(1).getRight() <= grid.getChildAt(2).getLeft());
		tap(grid, 2);
		tap(grid, 10);
		dialog.findViewById(R.id.dialogPositiveButton).performClick();
		// Adding one group and removing one leaves 8 groups, and with no surcharge the total is
		// 69,900 × 1.03 = 71,997.00.
		assertEquals(8, list.getExpandableListAdapter().getGroupCount());
		assertEquals("0.00元", text(footer, R.id.comboAddAmountText));
		assertEquals("71,997.00元", text(footer, R.id.totalPricesText));

		// 客厅地面换成实木复合地板：+80元/㎡
		list.getExpandableListAdapter().getChildView(1, 0, false, null, list).findViewById(R.id.selectedConfigBtn).performClick();
		Intent started = TestSupport.waitForStarted();
		SelectedConfigActivity configs = (SelectedConfigActivity) TestSupport.open(started);
		ListView configList = (ListView) configs.findViewById(R.id.listView);
		configList.getAdapter().getView(configList.getHeaderViewsCount() + 1, null, configList)
				.findViewById(R.id.selectedImg).performClick();
		configs.findViewById(R.id.titleRightImg).performClick();
		shadowOf(screen).receiveResult(started, shadowOf(configs).getResultCode(), shadowOf(configs).getResultIntent());
		// The upgrade costs 80 × 100㎡ = 8,000.00, so the total becomes (69,900 + 8,000) × 1.03 =
		// 80,237.00.
		assertEquals("8,000.00元", text(footer, R.id.comboAddAmountText));
		assertEquals("80,237.00元", text(footer, R.id.totalPricesText));

		// 换899的套餐：主材换成该套餐的，增项清零
		header.findViewById(R.id.comboTwoText).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getExpandableListAdapter().getChildrenCount(1) == 1;
			}
		});
		// The reloaded 899 combo has one child in group 1, and upgrades are cleared, so 89,900 ×
		// 1.03 = 92,597.00.
		assertEquals("89,900.00元", text(footer, R.id.comboAmountText));
		assertEquals("92,597.00元", text(footer, R.id.totalPricesText));

		// 个性化产品：定制衣柜(必选)和玄关鞋柜，鞋柜2套放客厅；智能家居：智能门锁
		footer.findViewById(R.id.addPersonPackageText).performClick();
		// Ticks row 1, the shoe cabinet; the required wardrobe is listed as well, giving two
		// product rows.
		pickProducts(screen, 1);
		ListView products = (ListView) footer.findViewById(R.id.individualityListView);
		assertEquals(2, products.getAdapter().getCount());
		View row = products.getAdapter().getView(1, null, products);
		((EditText) row.findViewById(R.id.numberEdit)).setText("2");
		((EditText) row.findViewById(R.id.remarkEdit)).setText("靠墙");
		row.findViewById(R.id.positionText).performClick();
		PopupWindow positions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) positions.getContentView().findViewById(R.id.listView)).performItemClick(null, 1, 1);
		// Position 1 of the popup list was picked, so the row shows the living room, which is sent
		// later as position 1002.
		assertEquals("客厅", text(products.getAdapter().getView(1, null, products), R.id.positionText));
		footer.findViewById(R.id.addSmartHomeText).performClick();
		pickProducts(screen, 0);
		// 3800 + 2 x 1200 + 1999
		assertEquals("8,199.00元", text(footer, R.id.individualityAmountText));
		// (89,900 + 8,199) × 1.03 = 101,041.97.
		assertEquals("101,041.97元", text(footer, R.id.totalPricesText));

		// 没选开工日期不能提交
		footer.findViewById(R.id.confirmBtn).performClick();
		// Submitting before a start date is picked is refused with a toast.
		TestSupport.waitForToast("请选择开工日期");
		pickDate(screen);
		footer.findViewById(R.id.confirmBtn).performClick();
		Intent detail = TestSupport.waitForStarted();
		assertEquals(FitmentOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		// After the switch the product id is 102, the total sent is (89,900 + 8,199) × 1.03, and
		// no surcharge remains.
		assertEquals("102", detail.getStringExtra("productid"));
		assertEquals(98099 * 1.03, detail.getDoubleExtra("totalPrices", 0), 0.001);
		assertEquals(0, detail.getDoubleExtra("comboExternal", -1), 0.001);
		// The extras carry two materials, two personal products (the shoe cabinet with its
		// position and remark), and one smart-home product.
		assertEquals(2, ((List<?>) detail.getSerializableExtra("material")).size());
		List<?> indd = (List<?>) detail.getSerializableExtra("indd");
		assertEquals("1002", ((MaterialItem) indd.get(1)).getPosition());
		assertEquals("靠墙", ((MaterialItem) indd.get(1)).getRemark());
		assertEquals(1, ((List<?>) detail.getSerializableExtra("smartHome")).size());
	}

	@Test
	public void pickingProductsAgainFollowsDeletesAndEmptyPicks() {
		MaterialSelectedActivity screen = open();
		View footer = part(screen, false);
		footer.findViewById(R.id.addSmartHomeText).performClick();
		// Ticking the only smart-home product adds 1,999.00.
		pickProducts(screen, 0);
		assertEquals("1,999.00元", text(footer, R.id.individualityAmountText));
		// 再进来取消唯一的一项
		footer.findViewById(R.id.addSmartHomeText).performClick();
		// On reopening, the product is still ticked, so this tap unticks it and confirming leaves
		// nothing, which returns the total to 75,087.00.
		pickProducts(screen, 0);
		assertEquals("0.00元", text(footer, R.id.individualityAmountText));
		assertEquals("75,087.00元", text(footer, R.id.totalPricesText));

		// 删掉的鞋柜再进来时不是选中的
		footer.findViewById(R.id.addPersonPackageText).performClick();
		pickProducts(screen, 1);
		ListView products = (ListView) footer.findViewById(R.id.individualityListView);
		// Deleting the shoe cabinet row leaves only the wardrobe, at 3,800.00.
		products.getAdapter().getView(1, null, products).findViewById(R.id.deleteImg).performClick();
		assertEquals("3,800.00元", text(footer, R.id.individualityAmountText));
		footer.findViewById(R.id.addPersonPackageText).performClick();
		// Confirming without any taps keeps the picker's preselection, and the deleted cabinet
		// must not come back.
		pickProducts(screen);
		assertEquals(1, products.getAdapter().getCount());
		assertEquals("3,800.00元", text(footer, R.id.individualityAmountText));
	}

	@Test
	public void aGroupWithoutMaterialShowsAnEmptyRowAndIsLeftOut() throws Exception {
		// 客厅墙面这一组没有主材可选
		Store.update("packagegroups", "2", new JSONObject().put("standard", new JSONArray()).put("additional", new JSONArray()));
		MaterialSelectedActivity screen = open();
		View footer = part(screen, false);
		ExpandableListView list = list(screen);
		// The empty group still shows a child row, with a blank material name.
		assertEquals("", text(list.getExpandableListAdapter().getChildView(1, 1, false, null, list), R.id.materialNameText));
		// 客厅地面换实木复合地板：8000 + 附加费3000
		pickConfig(screen, 1, 0, 1);
		assertEquals("11,000.00元", text(footer, R.id.comboAddAmountText));
		pickDate(screen);
		footer.findViewById(R.id.confirmBtn).performClick();
		List<?> materials = (List<?>) TestSupport.waitForStarted().getSerializableExtra("material");
		// Of the four default materials, only three are sent: the empty group is left out and no
		// null is added.
		assertEquals(3, materials.size());
		assertFalse(materials.contains(null));
	}

	@Test
	public void switchingTheComboSendsAmountsThatAgree() {
		final MaterialSelectedActivity screen = open();
		View footer = part(screen, false);
		pickConfig(screen, 1, 0, 1);
		assertEquals("11,000.00元", text(footer, R.id.comboAddAmountText));
		// 换899的套餐，主材还没重新载入就确认：增项清零，附加费3000仍在
		pickDate(screen);
		// The combo switch and the confirm run back to back, before the new materials have loaded.
		part(screen, true).findViewById(R.id.comboTwoText).performClick();
		footer.findViewById(R.id.confirmBtn).performClick();
		// getNextStartedActivity reads the started intent at once, without waiting.
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		double external = detail.getDoubleExtra("comboExternal", -1);
		// The total sent must agree with the surcharge sent with it, (89,900 + external) × 1.03,
		// with upgrades already cleared and otherTotal at 3,000.
		assertEquals((89900 + external) * 1.03, detail.getDoubleExtra("totalPrices", 0), 0.001);
		assertEquals(3000, detail.getDoubleExtra("otherTotal", -1), 0.001);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(screen).getExpandableListAdapter().getChildrenCount(1) == 1;
			}
		});
		assertEquals("3,000.00元", text(footer, R.id.comboAddAmountText));
		// After the reload the footer shows 3,000.00, and (89,900 + 3,000) × 1.03 = 95,687.00.
		assertEquals("95,687.00元", text(footer, R.id.totalPricesText));
	}

	@Test
	public void savedPicksPastTheRowsNowOfferedAreDropped() throws Exception {
		MaterialSelectedActivity screen = open();
		View footer = part(screen, false);
		// 衣柜(必选)和窗帘
		footer.findViewById(R.id.addPersonPackageText).performClick();
		// Ticks row 2, the curtain, which together with the required wardrobe makes two rows.
		pickProducts(screen, 2);
		ListView products = (ListView) footer.findViewById(R.id.individualityListView);
		assertEquals(2, products.getAdapter().getCount());
		// 窗帘不再提供后再进来
		Store.update("personproducts", "63", new JSONObject().put("kind", "gone"));
		footer.findViewById(R.id.addPersonPackageText).performClick();
		pickProducts(screen);
		// Reopening and confirming without any taps drops the saved curtain pick, leaving only the
		// wardrobe at 3,800.00.
		assertEquals(1, products.getAdapter().getCount());
		assertEquals("3,800.00元", text(footer, R.id.individualityAmountText));
	}
}
