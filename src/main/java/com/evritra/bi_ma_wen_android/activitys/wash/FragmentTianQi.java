/*
 * Shows the current weather for the device's city. onCreateView starts a Baidu LocationClient in
 * battery-saving mode with address lookup on. Each fix reaches onReceiveLocation, which requests
 * weather for location.getCity() and hands the JSON to parseWeater. parseWeater fills temperature,
 * description, wash index, update time and icon, hides the loading and reload layouts and records
 * the outcome in mWeatherState. Parse exceptions and HTTP failures show the reload layout instead,
 * and onDestroyView unregisters and stops the location client.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentTianQi extends BaseFragment implements BDLocationListener {

	private View rootView;
	private LocationClient mLocationClient;
	private AsyncHttpClient mHttpClient;

	/**
	 * mWeatherState is NONE after a failure, GETING from creation until a result arrives, and DONE
	 * after a successful parse.
	 */
	private final int WEATHER_STATE_NONE = 0;
	private final int WEATHER_STATE_GETING = 1;
	private final int WEATHER_STATE_DONE = 2;

	private int mWeatherState = WEATHER_STATE_GETING;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tianqi, container, false);
		mHttpClient = new AsyncHttpClient();

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("bd09ll");
		// The address is needed because the weather request is keyed by the fix's city name.
		option.setIsNeedAddress(true);

		mLocationClient = new LocationClient(getActivity(), option);
		mLocationClient.registerLocationListener(this);
		mLocationClient.start();
		// A fix is requested right after start.
		mLocationClient.requestLocation();
		return rootView;
	}

	private void parseWeater(JSONObject json) {
		try {
			// This local rootView from getView() shadows the field; the catch block reads the
			// field through this.rootView.
			View rootView = getView();
			// Any exception from parsing or from a missing view lands in the catch, which shows
			// the reload layout.
			RequestResult.WeatherResult weather = DataParse
					.parseWeatherResult(json, getActivity());
			rootView.findViewById(R.id.ID_LAYOUT_LOADING).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.ID_LAYOUT_RELOAD).setVisibility(
					View.GONE);

			TextView tmpView = (TextView) rootView
					.findViewById(R.id.ID_TXT_TMP);
			tmpView.setText(weather.temperature);

			TextView infoView = (TextView) rootView
					.findViewById(R.id.ID_TXT_INFO);
			infoView.setText(String.format("%s %s", weather.weather,
					weather.wind));

			TextView washCarView = (TextView) rootView
					.findViewById(R.id.ID_TXT_WASH_CAR);
			// The wash index gets a fixed suffix: a washIndex X is shown as "X洗车".
			washCarView.setText(String.format("%s洗车", weather.washIndex));

			TextView timeView = (TextView) rootView
					.findViewById(R.id.ID_TXT_TIME);
			// Date and update time are joined by a space, with a fixed suffix after them.
			timeView.setText(String.format("%s %s 更新", weather.date,
					weather.updateTime));

			ImageView weatherImage = (ImageView) rootView
					.findViewById(R.id.ID_IMG_WEATHER);
			// weatherId picks the icon drawable through KernelManager.
			weatherImage.setImageDrawable(KernelManager
					.getWeatherDrawable(weather.weatherId));
			mWeatherState = WEATHER_STATE_DONE;
		} catch (Exception e) {
			e.printStackTrace();
			mWeatherState = WEATHER_STATE_NONE;
			this.rootView.findViewById(R.id.ID_LAYOUT_LOADING).setVisibility(
					View.GONE);
			this.rootView.findViewById(R.id.ID_LAYOUT_RELOAD).setVisibility(
					View.VISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		if (mLocationClient != null) {
			// Unregistering before stop keeps further fixes from reaching onReceiveLocation once
			// the view is gone.
			mLocationClient.unRegisterLocationListener(this);
			mLocationClient.stop();
		}
		super.onDestroyView();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Each fix sends its own weather request with the city from that fix.
		mHttpClient.get(getActivity(),
				"http://api.carservice.example/mobileV3/appjson.ashx",
				DataPackage.getWeatherParam(location.getCity()),
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							JSONObject arg2) {
						parseWeater(arg2);
					}

					// Both failure overloads hide loading, show reload, reset the state to NONE
					// and log the status code.
					public void onFailure(int arg0, Header[] arg1,
							Throwable arg2, JSONObject arg3) {
						rootView.findViewById(R.id.ID_LAYOUT_LOADING)
								.setVisibility(View.GONE);
						rootView.findViewById(R.id.ID_LAYOUT_RELOAD)
								.setVisibility(View.VISIBLE);

						mWeatherState = WEATHER_STATE_NONE;
						Log.e("weather", "statu_code:" + arg0);
					}

					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						rootView.findViewById(R.id.ID_LAYOUT_LOADING)
								.setVisibility(View.GONE);
						rootView.findViewById(R.id.ID_LAYOUT_RELOAD)
								.setVisibility(View.VISIBLE);
						mWeatherState = WEATHER_STATE_NONE;
						Log.e("weather", "statu_code:" + arg0);
					}
				});
	}

}
