/*
 * Lists records for one car or city, each with date, area, act, fen and money, and shows their
 * count together with the summed money and fen. huixian, two and the city name come from the
 * constructor or the argument bundle. A car can also be supplied through setMyCarInfo, which
 * copies its ids into carInfomation. onCreateView shows a progress dialog, fills the header and
 * requests the records at once; the reply is parsed straight into WzAdapter, and setTitle totals
 * its rows. Choosing a city calls updateCity, which sets the car's district code, swaps the
 * background, requests again and raises modifyVal, so that onStop posts the car change and
 * refreshes the car-list and wash-home fragments.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentNewCarList;
import com.evritra.bi_ma_wen_android.activitys.me.WeiZhangInfo;
import com.evritra.bi_ma_wen_android.activitys.xingban.SelectAreaFragment;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.AreaCityInfo;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWeiZhang extends BaseFragment implements IRefreshCallback, DialogInterface.OnDismissListener{
	private View mRootView;
	private ListView lv;
	TextView tv_chepai,tv_mywz,tv_wzcity;
	TextView tv_cweizhang,tv_ckoufen,tv_cfakuan;
	ImageView iv_carimage;
	/**
	 * Logo URL taken from the car. With no car it stays null, and the image options then show the
	 * head placeholder.
	 */
	private String carLogo;
	private AreaCityInfo cityInfo;
	/**
	 * Set only by updateCity; onStop posts the car change only when it is true.
	 */
	private boolean modifyVal;
	WzAdapter adapter;
	private ProgressDialog mProgressDag;
	private AsyncHttpClient mHttpClient;
	/**
	 * Optional car. When it is null, the header shows cityname and the request is built without a
	 * car.
	 */
	private MyCarInfo carInfo;
	private String defaultCityCode = "SH";
	/**
	 * Carries brand, model, series and license copied from carInfo; onStop posts it through
	 * xiugaicar.
	 */
	private CarInfo carInfomation=new CarInfo();
	/**
	 * Entries 0 and 1 are sent with every records request, so the array needs at least two
	 * elements.
	 */
	private String[] huixian;
	/**
	 * Element 0 is shown in tv_chepai.
	 */
	String[] two;
	String cityname;
	
	/**
	 * Copies the car's ids into carInfomation and marks the car as default "1". When arguments
	 * exist (the three-argument constructor creates them), the car is stored there too, so
	 * onCreateView can restore it.
	 */
	public void setMyCarInfo(MyCarInfo carIf) {
		carInfo = carIf;
		carInfomation.setBrand_id(carInfo.getBrand_id());
		carInfomation.setModel_id(carInfo.getModel_id());
		carInfomation.setSeries_id(carInfo.getSeries_id());
		carInfomation.setCar_license(carInfo.getCar_license());
		carInfomation.setLicense(carInfo.getCar_license());
		carLogo=carInfo.getBrand_logo();
		carInfo.setIs_default("1");
		if(getArguments()!=null)
			getArguments().putSerializable("carInfo", carIf);
	}
	
	public FragmentWeiZhang() {
	}

	/**
	 * Each value is kept both as a field and in the arguments, so a fragment recreated without
	 * these fields can read them back in onCreateView.
	 */
	public FragmentWeiZhang(String [] huixian, String[] two,String city) {
		this.huixian = huixian;
		this.two = two;
		this.cityname = city;
		Bundle args=new Bundle();
		args.putStringArray("huixian", huixian);
		args.putStringArray("two", two);
		args.putString("city", city);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null two marks an instance built without the constructor values, so huixian, two, the
		// city and any car are restored from the arguments.
		if(two==null && getArguments()!=null){
			huixian=getArguments().getStringArray("huixian");
			two=getArguments().getStringArray("two");
			cityname=getArguments().getString("city");
			if(getArguments().getSerializable("carInfo")!=null)
				setMyCarInfo((MyCarInfo) getArguments().getSerializable("carInfo"));
		}
		mRootView=inflater.inflate(R.layout.fragment_weizhang, container, false);
		mProgressDag=new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		// Shown before the first request. The reply handlers dismiss it, and dismissing it cancels
		// outstanding requests through onDismiss.
		mProgressDag.show();
		mHttpClient=new AsyncHttpClient();
		 tv_wzcity = (TextView) mRootView.findViewById(R.id.tv_wzcity);
		if(carInfo!=null){
			tv_wzcity.setText(carInfo.getCity_name());
			//判断扇形图
			if (!"".equals(carInfo.getCity_name()) && carInfo.getCity_name()!=null && !"上海".equals(carInfo.getCity_name())) {
				// A car city other than the literal one checked switches to the wzcx_qt
				// background; updateCity applies the same rule in both directions.
				mRootView.findViewById(R.id.fl_suibian).setBackgroundResource(R.drawable.wzcx_qt);
			}
		}else {
			tv_wzcity.setText(cityname);
		}
		// Falls back to that same literal city name when nothing was shown.
		if ("".equals(tv_wzcity.getText())) {
			tv_wzcity.setText("上海");
		}
		
		tv_wzcity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the area picker on the back stack and hands it this fragment.
				getFragmentManager().beginTransaction().add(R.id.container, new SelectAreaFragment(FragmentWeiZhang.this)).addToBackStack("com.evritra.bi_ma_wen_android.car_brand_model_fragment").commit();
			}
		});
		tv_mywz= (TextView) mRootView.findViewById(R.id.tv_mywz);
		iv_carimage= (ImageView) mRootView.findViewById(R.id.iv_carimage);
		// The head drawable appears while loading, for an empty URI and on failure.
		DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.head).
				showImageForEmptyUri(R.drawable.head).
				showImageOnFail(R.drawable.head).
				cacheInMemory(true).
				cacheInMemory(true).
				cacheOnDisc(true).
				cacheOnDisk(true).
				considerExifParams(true).
				build();
		ImageLoader.getInstance().displayImage(carLogo, iv_carimage, mImageOptions);
		tv_chepai = (TextView) mRootView.findViewById(R.id.tv_chepai);
		tv_cweizhang= (TextView) mRootView.findViewById(R.id.tv_cweizhang);
		tv_ckoufen= (TextView) mRootView.findViewById(R.id.tv_ckoufen);
		tv_cfakuan= (TextView) mRootView.findViewById(R.id.tv_cfakuan);
		tv_chepai.setText(two[0]);
		lv = (ListView) mRootView.findViewById(R.id.lv_chawz);
		adapter = new WzAdapter();
		lv.setAdapter(adapter);
		// First load of the records; the progress dialog is already showing.
		initlist();
		return mRootView;
	}
	
	/**
	 * Needs the view to exist, because it writes to tv_wzcity and mRootView. Unlike the first
	 * load, it shows no progress dialog before re-requesting.
	 */
	public void updateCity(AreaCityInfo cityIf) {
		modifyVal=true;
		cityInfo = cityIf;
		if(carInfo!=null) {
			carInfo.setDisCode(cityInfo.getCode());
		}
		tv_wzcity.setText(cityInfo.getName());
		//判断扇形图
		if ("上海".equals(cityInfo.getName())) {
			mRootView.findViewById(R.id.fl_suibian).setBackgroundResource(R.drawable.wzcx_sh);
		}else {
			mRootView.findViewById(R.id.fl_suibian).setBackgroundResource(R.drawable.wzcx_qt);
		}
		
		//获取违章信息条数
		sendHttp();
	}
	
	/**
	 * onStop calls this with the engine number and car id. DataPackage also receives carInfo,
	 * which holds the new district code that carInfomation lacks.
	 */
	public void xiugaicar(CarInfo carinfo, final String fd, final int carid) {
		mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx", DataPackage.getXiuGaiCar(carinfo, fd, carid, getActivity(), carInfo,false), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					response.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				mProgressDag.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				mProgressDag.dismiss();
			}
		});
	}
	
	private void initlist(){
		sendHttp();
	}
	
	/**
	 * Requests the records for huixian[0], huixian[1] and the possibly null carInfo. Each reply
	 * replaces the list contents rather than appending to them.
	 */
	private void sendHttp() {
		mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx", DataPackage.getCarWeiZhangInfo(huixian[0], huixian[1], carInfo), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				mProgressDag.dismiss();
				// Clearing first keeps repeated requests from doubling the rows.
				adapter.clearData();
				
				DataParse.parseCarWeiZhangInfo(response, adapter);
				// An empty result hides the list and shows tv_mywz. Either branch recomputes the
				// totals, so an empty result shows zeros.
				if(adapter.mDatas.size() <=0){
					lv.setVisibility(View.GONE);
					tv_mywz.setVisibility(View.VISIBLE);
					setTitle();
				} else{
					mProgressDag.dismiss();
					tv_mywz.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					setTitle();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				mProgressDag.dismiss();
				lv.setVisibility(View.GONE);
				tv_mywz.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				mProgressDag.dismiss();
				lv.setVisibility(View.GONE);
				tv_mywz.setVisibility(View.VISIBLE);
			}
			
		});
	}

	/**
	 * Counts the rows and sums money and fen as integers. For example, rows with money "200" and
	 * "100" and fen "3" and "0" give 300 and 3. Every value must be a decimal integer string,
	 * since Integer.parseInt throws otherwise.
	 */
	private void setTitle() {
		tv_cweizhang.setText("违章："+adapter.getCount());
		int mon  = 0;
		for (int i = 0; i < adapter.mDatas.size(); i++) {
			System.out.println("会不会打印六次"+Integer.parseInt(adapter.mDatas.get(i).getMoney()));
			mon += Integer.parseInt(adapter.mDatas.get(i).getMoney());
		}
		tv_cfakuan.setText("罚款："+mon);
		int point = 0;
		
		for (int i = 0; i < adapter.mDatas.size(); i++) {
			point += Integer.parseInt(adapter.mDatas.get(i).getFen());
		}
		tv_ckoufen.setText("扣分："+point);
	}

	private void parseWzinfo(JSONObject json){
		DataParse.parseCarWeiZhangInfo(json, adapter);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void needRefresh() {
		initlist();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Acts only after a city change for a known car. It posts the car change, then asks every
		// FragmentNewCarList and FragmentWashHome held by the fragment manager to refresh.
		if(modifyVal && carInfo!=null){
			xiugaicar(carInfomation, carInfo.getEngine_no() ,carInfo.getCar_id());
			List<Fragment> lists = getFragmentManager().getFragments();
			for(int i=0 ; i<lists.size() ; i++){
				Fragment fragment = lists.get(i);
				if(fragment instanceof FragmentNewCarList){
					((FragmentNewCarList)fragment).needRefresh();
				}else if(fragment instanceof FragmentWashHome){
					((FragmentWashHome)fragment).needRefresh();
				}
			}
		}
	}

	public void networkError(int error){
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any dismissal cancels every pending request, including a load abandoned by backing out
		// of the dialog, in which case the list keeps its old rows.
		mHttpClient.cancelAllRequests(true);
	}
	
	/**
	 * mDatas is public; sendHttp and setTitle read it directly, and the list shows its rows in
	 * order.
	 */
	public class WzAdapter extends BaseAdapter{
		public List<WeiZhangInfo> mDatas=new ArrayList<WeiZhangInfo>();
		public void clearData() {
			mDatas.clear();
		}
		public void addItem(WeiZhangInfo info){
			mDatas.add(info);
		}
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the row views only for a new row; recycled rows reuse the holder
			// from their tag.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.chawz_item, null);
				holder.date=(TextView) convertView.findViewById(R.id.tv_date);
				holder.wzdd=(TextView) convertView.findViewById(R.id.tv_didian);
				holder.wzyy=(TextView) convertView.findViewById(R.id.tv_weizhangyy);
				holder.koufen=(TextView) convertView.findViewById(R.id.tv_kftext);
				holder.fakuan =(TextView) convertView.findViewById(R.id.tv_fktext);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			if(mDatas.size() <=0){
				tv_mywz.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
			}else{
				// Appending "" turns each value into text, so a null value shows as "null".
				holder.date.setText(mDatas.get(position).getDate()+"");
				holder.wzdd.setText(mDatas.get(position).getArea()+"");
				holder.wzyy.setText(mDatas.get(position).getAct()+"");
				holder.koufen.setText(mDatas.get(position).getFen()+"");
				holder.fakuan.setText(mDatas.get(position).getMoney()+"");	
			}
			return convertView;
		}
		/**
		 * Caches the five text views of a row so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView date;
			TextView wzdd;
			TextView wzyy;
			TextView koufen;
			TextView fakuan;
		}

	}
	
}
