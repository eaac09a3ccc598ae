/*
 * Marks one shop on a Baidu map. The ShopInfo from the intent supplies the title and the address,
 * and its coordinates give the point that both centres the map and carries the marker.
 */
package com.evritra.bi_ma_wen_android.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.data.ShopInfo;

/**
 * 在百度地图上标出店铺位置（extra "com.evritra.bi_ma_wen_android.shop_info" 为 ShopInfo）。
 */
public class ActivityShopMap extends Activity {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nav_map);
		// The extra must be present, because its fields are read right away with no null check.
		ShopInfo shopInfo = getIntent().getParcelableExtra("com.evritra.bi_ma_wen_android.shop_info");
		((TextView) findViewById(R.id.ID_TXT_TITLE)).setText(shopInfo.bmwShopName);
		((TextView) findViewById(R.id.ID_TXT_ADDRESS)).setText(shopInfo.bmwAddress);
		findViewById(R.id.ID_BTN_LEFT).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LatLng point = new LatLng(shopInfo.latitude, shopInfo.longitude);
		BaiduMapOptions options = new BaiduMapOptions();
		options.mapStatus(new MapStatus.Builder().target(point).zoom(15).build());
		// The view is built with these options, so it opens centred on the shop at zoom 15. Added
		// at index 0, it sits beneath the info layout's other children.
		mMapView = new MapView(this, options);
		((ViewGroup) findViewById(R.id.ID_LAYOUT_INFO)).addView(mMapView, 0, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mMapView.getMap().addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.location)));
	}

	@Override
	protected void onDestroy() {
		// Releases the map view's resources before the activity is torn down.
		mMapView.onDestroy();
		super.onDestroy();
	}
}
