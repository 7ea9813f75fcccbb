/*
 * Lets the user pick a location by taking the last position the system recorded, showing its
 * coordinates and handing it back to the caller on confirm. onCreate fills mapItem through
 * getLastLocation. confirm needs mapItem: it draws mapLayout into a bitmap, leaves that bitmap in
 * SavePicture.mBitmap, and finishes with RESULT_OK and a "mapItem" extra.
 */
package cn.baidu.location;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.LocationMapItem;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseActivity;

/**
 * 选择位置：取系统最后一次定位的位置显示在（占位的）地图上，确定后返回 "mapItem"（LocationMapItem），
 * 并把地图的截图放在 SavePicture.mBitmap
 */
public class SelectLocationMapActivity extends BaseActivity {
	private View mapLayout;
	private TextView locationText;
	/**
	 * Stays null when neither provider had a last fix; confirm relies on that to refuse returning
	 * a result.
	 */
	private LocationMapItem mapItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_location_map_activity);
		initTitle(getString(R.string.chat_location));
		// An optional label from the caller replaces the text of the left title button; an empty
		// or missing extra keeps the default.
		String returnName = getIntent().getStringExtra("returnName");
		if (!StringUtil.isEmpty(returnName)) {
			titleLeftText.setText(returnName);
		}
		titleRightText.setText(R.string.confirm);
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		mapLayout = findViewById(R.id.mapLayout);
		locationText = (TextView) findViewById(R.id.locationText);
		// Read once at creation; the screen does not request fresh fixes or update while open.
		Location location = getLastLocation();
		if (location != null) {
			mapItem = new LocationMapItem();
			mapItem.setLongitude(location.getLongitude());
			mapItem.setLatitude(location.getLatitude());
			locationText.setText(getString(R.string.chat_location_text, String.valueOf(location.getLongitude()),
					String.valueOf(location.getLatitude())));
		} else {
			locationText.setText(R.string.location_unknown);
		}
	}

	/**
	 * Tries GPS first, then network, and returns the first non-null last-known fix without
	 * requesting a new one. A provider that throws, such as a SecurityException when location
	 * permission is missing, is logged and skipped. Returns null when neither provider has a fix.
	 */
	private Location getLastLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void confirm() {
		if (mapItem == null) {
			showToast(mContext, getString(R.string.location_unknown));
			return;
		}
		// Each side is clamped to at least 1 because createBitmap rejects a zero size, which a
		// layout that has not been measured yet reports.
		Bitmap snapshot = Bitmap.createBitmap(Math.max(1, mapLayout.getWidth()), Math.max(1, mapLayout.getHeight()),
				Bitmap.Config.ARGB_8888);
		mapLayout.draw(new Canvas(snapshot));
		// The snapshot travels through a static field rather than the result Intent, so the
		// receiving screen must read it from SavePicture.
		SavePicture.mBitmap = snapshot;
		Intent data = new Intent();
		data.putExtra("mapItem", mapItem);
		setResult(RESULT_OK, data);
		finish();
	}
}
