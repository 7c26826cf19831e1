/*
 * Lets the user pick a location on a Baidu map and hands it back to the calling screen. The map
 * starts centred on the shared GlobalParams.LOCATION at zoom 19 with a marker, when that location
 * is known. Tapping a POI takes its name and position at once. Tapping the plain map takes the
 * coordinates and then fills in the address by reverse geocoding. The flag field records which
 * source the confirm button uses. Confirm returns latitude, longitude and address with result code
 * 200. onDestroy clears the shared location state.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.service.LocationService;

/**
 * 获取本地或查找位置，加上自己位置
 */
public class FindAddMeLoctionActivity extends Activity {

	private MapView mMapView;
	private BaiduMap baiDuMap;
	private TextView tv_confirm_location;
	private RelativeLayout rl_location_normal, rl_location_select_location;

	/**
	 * Coordinates of the last tapped point, read only when flag is 2; 0 counts as not set in the
	 * confirm check.
	 */
	private double finallat;
	private double finallng;
	/**
	 * Address for the tapped point: the POI name for a POI tap, or the reverse-geocoded address
	 * for a plain tap, null until that reply arrives.
	 */
	private String finalAddressStr;

	/**
	 * At most one geocoder is held; resverAddress destroys the previous one before creating
	 * another, and onDestroy releases the last.
	 */
	private GeoCoder mGeoCoder;

	private TextView tv_location_back;

	/**
	 * 1 means no map tap yet, so confirm returns GlobalParams.LOCATION; any tap sets 2 so confirm
	 * returns the tapped point; onDestroy puts it back to 1.
	 */
	private int flag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Runs before setContentView so the map SDK is ready when the layout's MapView is
		// inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_location);

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.ma_location);

		tv_confirm_location = (TextView) findViewById(R.id.tv_confirm_location);

		rl_location_normal = (RelativeLayout) findViewById(R.id.rl_location_normal);
		rl_location_select_location = (RelativeLayout) findViewById(R.id.rl_location_select_location);

		tv_location_back = (TextView) findViewById(R.id.tv_location_back);

		baiDuMap = mMapView.getMap();

		rl_location_normal.setVisibility(View.GONE);
		rl_location_select_location.setVisibility(View.VISIBLE);

		// Starts the location service that can fill GlobalParams.LOCATION; initMap only centres
		// the map if that value is already present.
		getMyLocation();

		initMap();

		setOnClickListner();
	}

	private void setOnClickListner() {

		// 返回
		tv_location_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FindAddMeLoctionActivity.this.finish();
			}
		});

		// 确定位置按钮，点击按钮的时候，进行跳转，返回给后拍的界面维度和经度，方便后拍情况
		tv_confirm_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// If a branch below lacks data, it shows a toast and returns, so the screen stays
				// open and no result is set.
				Intent intent = new Intent(FindAddMeLoctionActivity.this,
						AddMeActivity.class);

				/**
				 * 说明没有CLick地图上的点的情况，改变点
				 */
				if (flag == 1) {
					// LOCATION is shared static state filled outside this class; while it is null
					// the user must retry or tap a point.
					if (GlobalParams.LOCATION != null) {
						intent.putExtra("finallat",
								GlobalParams.LOCATION.getLatitude());
						intent.putExtra("finallng",
								GlobalParams.LOCATION.getLongitude());
						intent.putExtra("finalAddressStr",
								GlobalParams.LOCATION.getAddrStr());
					} else {
						Toast.makeText(getApplicationContext(), "没有获得精准信息，请重试",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				/**
				 * 说明Click地图上的点的情况，改变点
				 */
				else if (flag == 2) {
					// A tap on the plain map sets lat and lng at once, but the address arrives
					// later from the reverse geocode. Until then finalAddressStr is null.
					// A coordinate of exactly 0 is treated as missing.
					if (finallat == 0 || finallng == 0
							|| finalAddressStr == null) {
						Toast.makeText(getApplicationContext(), "没有获得精准信息，请重试",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						intent.putExtra("finallat", finallat);
						intent.putExtra("finallng", finallng);
						intent.putExtra("finalAddressStr", finalAddressStr);
					}
				}

				setResult(200, intent);

				FindAddMeLoctionActivity.this.finish();
			}
		});
	}

	/*
	 * 地图显示函数调用
	 */
	private void initMap() {

		if (GlobalParams.LOCATION != null) {

			// 设置地图中心地点
			LatLng cenpt = new LatLng(GlobalParams.LOCATION.getLatitude(),
					GlobalParams.LOCATION.getLongitude());

			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
					.zoom(19).build();

			// 创建 MapStatusUpdate 对象
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);

			baiDuMap.setMapStatus(mMapStatusUpdate);

			// 构建BitmapDescriptor.
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.eat_icon);

			// 构建markerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().position(cenpt).icon(
					bitmap);

			// 在地图上添加Marker
			baiDuMap.addOverlay(option);
		}

		// 为地图添加click监听事件，分为图标（覆盖物）
		// 和原始地图两相情况，如果是图标，就返回想要的地址，如果是原始地址就进行逆地址查询
		baiDuMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi result) {

				// A POI already carries a name, so coordinates and address are all set at once and
				// no reverse geocode is needed.
				if (result != null) {
					// 在点击地图上的图标的情况下，单击一次的时候，弹出。

					flag = 2;
					Toast.makeText(getApplicationContext(),
							result.getName(), Toast.LENGTH_SHORT).show();

					// 每次点击，都会新增Market，所以应该在添加新的前，清空以前的。
					baiDuMap.clear();

					// 构建BitmapDescriptor.
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.eat_icon);

					// 构建markerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions().position(
							result.getPosition()).icon(bitmap);

					// 在地图上添加Marker
					baiDuMap.addOverlay(option);

					Intent intent = new Intent(getApplicationContext(),
							AddMeActivity.class);

					finallat = result.getPosition().latitude;
					finallng = result.getPosition().longitude;
					finalAddressStr = result.getName();

				}

				return false;
			}

			@Override
			public void onMapClick(LatLng result) {

				// Clearing first removes the old marker and any address label, so only the latest
				// pick is drawn.
				flag = 2;

				// 每次点击，都会新增Market，所以应该在添加新的前，清空以前的。
				baiDuMap.clear();

				// 构建BitmapDescriptor.
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.eat_icon);

				// 逆地址查询
				resverAddress(result);

				// 构建markerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions().position(result)
						.icon(bitmap);

				// 在地图上添加Marker
				baiDuMap.addOverlay(option);

				Intent intent = new Intent(getApplicationContext(),
						AddMeActivity.class);

				// finalAddressStr is cleared here. It is set again only when the reverse
				// geocode for this point succeeds.
				finallat = result.latitude;
				finallng = result.longitude;
				finalAddressStr = null;

			}
		});

		// When no location was known, the map was not centred above, and the location service is
		// asked again.
		if (GlobalParams.LOCATION == null) {
			getMyLocation();
		}

	}

	/**
	 * 逆地址查询，并且为地图添加覆盖物显示文字
	 * 
	 * @param latlng
	 *            地址精度，维度
	 */
	public void resverAddress(final LatLng latlng) {
		// Destroys the previous geocoder before making a new one, so a new tap replaces the
		// earlier search object.
		if (mGeoCoder != null) {
			mGeoCoder.destroy();
		}
		// 创建地理编码检索实例
		GeoCoder gc = GeoCoder.newInstance();
		mGeoCoder = gc;

		// 逆地址查询
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			// 反地理编码查询结果回调函数
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// Drops failed replies and stale ones: if the user tapped B before A's reply came,
				// A's point no longer equals finallat/finallng, so A's address is ignored.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR
						|| latlng.latitude != finallat
						|| latlng.longitude != finallng) {
					// 详细地址获取失败
				} else {
					// 详细地址获取成功
					String address = result.getAddress();

					// Storing the address is what lets confirm accept a plain-map tap.
					finalAddressStr = address;

					// 添加显示文字
					OverlayOptions textOption = new TextOptions().fontSize(18)
							.fontColor(Color.MAGENTA) // 设置字体颜色
							.text(address) // 显示内容
							.position(result.getLocation()); // 显示位置

					// 在图层上添加文字
					baiDuMap.addOverlay(textOption);
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		};

		// 设置反地址查询的监听函数
		gc.setOnGetGeoCodeResultListener(listener);

		// 进行逆地址查询
		gc.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
	}

	private void getMyLocation() {

		// The service starts only when the shared network state holds this exact string; otherwise
		// a toast says the precise location cannot be fetched.
		if (GlobalParams.NETWORKSTATE.equals("scuccess")) {

			Intent intent = new Intent(this, LocationService.class);
			startService(intent); // 启动服务

		} else {
			Toast.makeText(getApplicationContext(), "网络连接错误，无法获取您的精确位置",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs the activity's resume, pause and destroy forwarded to it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mGeoCoder != null) {
			mGeoCoder.destroy();
			mGeoCoder = null;
		}
		mMapView.onDestroy();

		// Resets shared location state and the flag when the screen closes.
		GlobalParams.LOCATION = null;
		GlobalParams.LOCATION_MODE = null;
		flag = 1;
	}

}
