/*
 * Shows a list of car brands loaded from the server and, when a brand is tapped, opens its series
 * list on top of this one. onCreateView builds the list and shows a blocking progress dialog, then
 * posts the request. A successful reply goes to parseBrandResult, which fills the AdapterList. A
 * failed reply, or a parse error, goes to networkError, which shows an alert and pops this
 * fragment once the user confirms. The brand/model listener given to create is passed on to
 * FragmentSeries, so the final choice reaches the caller through it.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentBrand;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentSeries;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.kernel.XingbanDataParse;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentXingBanBrand extends BaseFragment implements IAdapterList, AdapterView.OnItemClickListener, View.OnClickListener{
	private static final String TAG = "FragmentXingBanBrand";
	private ProgressDialog mProgressDag;
	private AsyncHttpClient mHttpClient;
	/**汽车品牌车系型号选择监听*/
	private FragmentBrand.ICarBrandModelSet mCarInfoListense;
	private DisplayImageOptions mImageOptions;
	
	/**
	 * The listener is kept in a field and, when it is itself a Fragment, also set as the target
	 * fragment with request code 0. The fragment manager keeps the target across recreation, while
	 * the field does not.
	 */
	public static FragmentXingBanBrand create(FragmentBrand.ICarBrandModelSet listense){
		FragmentXingBanBrand mfragment = new FragmentXingBanBrand();
		mfragment.mCarInfoListense = listense;
		if (listense instanceof Fragment)
			mfragment.setTargetFragment((Fragment) listense, 0);
		return mfragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment recreated by the system through its no-argument constructor has a null field,
		// so the listener is read back from the target fragment. If create got a listener that was
		// not a Fragment, there is no target and this stays null.
		if (mCarInfoListense == null)
			mCarInfoListense = (FragmentBrand.ICarBrandModelSet) getTargetFragment();
		View rootView = inflater.inflate(R.layout.fragment_comm_listview,
				container, false);
		mHttpClient = new AsyncHttpClient();
		ListView listView = (ListView)rootView.findViewById(R.id.ID_LIST_VIEW);
		// This fragment is passed as the IAdapterList, and its onItemChanged builds each row view.
		AdapterList listAdapter = new AdapterList(this, 1);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		((TextView)rootView.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.brand);
		
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		// The dialog can't be cancelled, so the back key can't leave the loading state. Only
		// parseBrandResult, networkError or onDestroyView closes it.
		mProgressDag.setCancelable(false);
		mProgressDag.show();
		
		// The same head drawable is shown while loading, for an empty URI and on failure. Images
		// are cached both in memory and on disk.
		mImageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.head)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.head) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
	    .considerExifParams(true)
	    .build(); // 创建配置过得DisplayImageOption对象
		
		// Both failure overloads ignore the status code and report error code 100 through
		// networkError, so the user sees the same message for any transport or HTTP failure.
		mHttpClient.post(this.getActivity(), "https://app.backend.example/mobileV3/appjson.ashx", 
				DataPackage.getRequestParam(140001, KernelManager._GetObject().getNoLoginedToken()),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,	JSONObject json) {
						parseBrandResult(json);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject response) {
						Log.i(TAG, "onFailure_0:"+statusCode);
						networkError(100);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.i(TAG, "onFailure_1:"+statusCode);
						networkError(100);
					}
        });
		return rootView;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending requests are cancelled here because parseBrandResult reads getView(), which is
		// null after the view is destroyed.
		this.mHttpClient.cancelAllRequests(true);
		mProgressDag.dismiss();
	}
	
	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		// The parent is the ListView created in onCreateView, so its adapter is the AdapterList
		// that holds the item for this position.
		ListView listAdapter = (ListView)parent;
		AdapterList mAdapterList = (AdapterList)listAdapter.getAdapter();
		IAdapterItem listItem = mAdapterList.getItem(position);
		
		return setBrandListItem(convertView, listItem);
	}
	
	/**
	 * A recycled convertView is reused and only a null one is inflated. Every item reaching here
	 * must be a RequestResult.BrandItem, or the cast throws.
	 */
	private View setBrandListItem(View convertView, IAdapterItem listItem){
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		if(convertView == null)
			convertView = inflater.inflate(R.layout.item_aiche_list, null, false);
		RequestResult.BrandItem item = (RequestResult.BrandItem)listItem;
		TextView mTxtWeb = (TextView)convertView.findViewById(R.id.ID_TXT_INFO);
		mTxtWeb.setText(item.brandName);
		ImageView mImg = (ImageView)convertView.findViewById(R.id.ID_IMG_SHOP);
		ImageLoader.getInstance().displayImage(item.brandImage, mImg, mImageOptions);		
		return convertView;
	}
	private void parseBrandResult(JSONObject json){
		// The dialog is closed before parsing so it goes away on both the success and the error
		// path. A KernelException carries the error code that networkError turns into a message.
		mProgressDag.dismiss();
		ListView listCotnainer = (ListView)getView().findViewById(R.id.ID_LIST_VIEW);
		AdapterList listSource = (AdapterList)listCotnainer.getAdapter();
		try {
			XingbanDataParse.parseBrandList(json, listSource);			
			listSource.notifyDataSetChanged();
		} catch (KernelException e) {
			networkError(e.getErrCode());
		}
	}
	
	/**
	 * The message text comes from KernelManager.getErrorMsg for the given code. Pressing OK pops
	 * the back stack, leaving the brand list. Any exception raised while building or showing the
	 * alert, for example when the activity is gone, is caught and dropped.
	 */
	public void networkError(int error){
		mProgressDag.dismiss();
		try{
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(KernelManager.getErrorMsg(getActivity(), error));
			alertBuild.setTitle(R.string.app_name);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					getFragmentManager().popBackStack();
				}});
			alertBuild.create().show();	
		}catch(Exception e){}
	}

	@Override
	public void onClick(View arg0) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView listAdapter = (ListView)parent;
		AdapterList mAdapterList = (AdapterList)listAdapter.getAdapter();
		// Only rows of view type 0 react to taps. Tapping a brand adds FragmentSeries over
		// R.id.container with add, not replace, so this list stays beneath it, and the back-stack
		// entry lets Back return here.
		if(mAdapterList.getItemViewType(position) == 0){
			RequestResult.BrandItem item = (RequestResult.BrandItem)mAdapterList.getItem(position);
			FragmentSeries levelFragment = FragmentSeries.create(item, mCarInfoListense); 
			getFragmentManager().beginTransaction().
			add(R.id.container, levelFragment).
			addToBackStack("com.evritra.bi_ma_wen_android.car_brand_model_fragment").commit();			
		}
	}
}
