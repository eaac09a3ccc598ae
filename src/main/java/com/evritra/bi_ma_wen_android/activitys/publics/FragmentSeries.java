/*
 * Shows the car series of one brand, fetched from the server, and on a click saves the series and
 * pushes FragmentModel for it. The brand and callback come from create and are also kept in the
 * arguments and target fragment, so a rebuilt instance gets them back in onCreateView. The
 * callback is never called here; it is only passed on to FragmentModel. As in FragmentModel, a
 * loading row of type 1 stands in for the data until the reply either replaces it with series rows
 * or turns it into an error message. Adding the model screen under a named back stack entry lets
 * FragmentModel pop it after a model is chosen.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentBrand.ICarBrandModelSet;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult.BrandItem;
import com.evritra.bi_ma_wen_android.data.RequestResult.LoadRequest;
import com.evritra.bi_ma_wen_android.data.RequestResult.SeriesItem;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.utils.PreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/** 汽车车系 */
public class FragmentSeries extends BaseFragment implements IAdapterList, OnItemClickListener {
	
	/** 汽车品牌 */
	private BrandItem mBrand;
	/** 设置品牌车系回调方法 */
	private ICarBrandModelSet mListense;
	
	/** 网络请求对象 */
	private AsyncHttpClient mHttpClient;
	
	/** 创建车系对象 */
	public static FragmentSeries create( BrandItem brand, ICarBrandModelSet listense ) {
		FragmentSeries fragment = new FragmentSeries();
		// mBrand must be non-null because onCreateView reads its brandId. mListense is only passed
		// on to FragmentModel, which checks it for null. Both are kept for a rebuilt screen.
		fragment.mBrand = brand;
		fragment.mListense = listense;
		Bundle args = new Bundle();
		args.putSerializable("brand", brand);
		fragment.setArguments(args);
		// Only a listener that is a Fragment can be restored after recreation. Otherwise mListense
		// is null on a rebuilt instance, and FragmentModel receives that null.
		if (listense instanceof Fragment)
			fragment.setTargetFragment((Fragment) listense, 0);
		return fragment;
	}
	
	/**
	 * Android needs a public no-argument constructor to rebuild a fragment. An instance built this
	 * way reads mBrand from its arguments.
	 */
	public FragmentSeries() {
		
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// A null mBrand marks an instance built by the empty constructor, so both values are read
		// back from the arguments.
		if( mBrand == null && getArguments() != null ){
			mBrand = (BrandItem) getArguments().getSerializable( "brand" );
			// The target is only set from a listener that is an ICarBrandModelSet, so the cast
			// holds. Without a target it yields null.
			mListense = (ICarBrandModelSet) getTargetFragment();
		}
		View rootView = inflater.inflate( R.layout.fragment_dis_listview, container, false );
		
		// Each view gets its own client, so onDestroyView cancels only this view's requests.
		mHttpClient = new AsyncHttpClient();
		
		ListView listView = (ListView) rootView.findViewById( R.id.ID_LIST_VIEW );
		AdapterList adapList = new AdapterList( this, 2 );
		listView.setAdapter( adapList );
		listView.setOnItemClickListener( this );
		
		// This placeholder row is found later by type 1: networkError sets its error code, and
		// parseSeriesResult removes it on success.
		LoadRequest loadReq = new LoadRequest();
		adapList.addItem( loadReq );
		
		TextView title = (TextView) rootView.findViewById( R.id.ID_TXT_TITLE );
		title.setText( R.string.series );
		
		// 发送网络请求
		mHttpClient.post( getActivity(), "http://api.carapp.example/mobileV3/appjson.ashx", DataPackage.getSeriesParam( mBrand.brandId ), new JsonHttpResponseHandler() {
			
					@Override
					public void onSuccess( int statusCode, Header[] headers, JSONObject response ) {
						// A reply already queued when onDestroyView cancelled the client still comes.
						if( getView() == null )
							return;
						parseSeriesResult( response );
					}
					
					@Override
					public void onFailure( int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse ) {
						// Transport and HTTP failures share code 100. If the view is gone, the
						// exception this causes inside networkError is swallowed.
						networkError( 100 );
					}
					
					@Override
					public void onFailure( int statusCode, Header[] headers, String responseString, Throwable throwable ) {
						networkError( 100 );
					}
				} );
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// 取消所有网络请求
		mHttpClient.cancelAllRequests( true );
	}
	
	@Override
	public View onItemChanged( int position, View convertView, ViewGroup parent ) {
		ListView listView = (ListView) parent;
		AdapterList adapterList = (AdapterList) listView.getAdapter();
		IAdapterItem adapItem = adapterList.getItem( position );
		
		// Type 1 is only the placeholder. Every other item is cast to SeriesItem.
		if( 1 == adapItem.getViewType() ){
			return setErrorListItem( convertView, adapItem );
		}else{
			return setSeriesListItem( convertView, adapItem );
		}
	}
	
	/** 设置车系列表项 */
	private View setSeriesListItem( View convertView, IAdapterItem adapItem ) {
		LayoutInflater inflater = LayoutInflater.from( getActivity() );
		View view;
		if( null == convertView ){
			view = inflater.inflate( R.layout.item_list_text_1, null, false );
		}else{
			view = convertView;
		}
		
		// 获取数据，设置数据
		SeriesItem seriesItem = (SeriesItem) adapItem;
		TextView txtView = (TextView) view.findViewById( R.id.ID_TXT_TITLE );
		txtView.setText( seriesItem.seriesName );
		
		return view;
	}
	
	/** 设置错误页面 */
	private View setErrorListItem( View convertView, IAdapterItem adapItem ) {
		LayoutInflater inflater = LayoutInflater.from( getActivity() );
		View view;
		if( null == convertView ){
			view = inflater.inflate( R.layout.item_list_loading, null, false );
		}else{
			view = convertView;
		}
		
		// 固定数据
		View prgrssView = view.findViewById( R.id.ID_PRGRSS_LOADING );
		TextView txtView = (TextView) view.findViewById( R.id.ID_TXT_INFO );
		// 设置数据
		LoadRequest loadReq = (LoadRequest) adapItem;
		// Code 0 means the request is still loading, so the spinner is shown. Any other code, for
		// example 100 after a failed post, hides the spinner and centres the matching error text.
		if( 0 != loadReq.getErrorCode() ){
			prgrssView.setVisibility( View.GONE );
			txtView.setGravity( Gravity.CENTER_HORIZONTAL );
			String errMsg = KernelManager.getErrorMsg( getActivity(), loadReq.getErrorCode() );
			txtView.setText( errMsg );
		}else{
			prgrssView.setVisibility( View.VISIBLE );
			txtView.setGravity( Gravity.LEFT );
			txtView.setText( R.string.loading );
		}
		
		return view;
	}
	
	/** 解析车系列表 */
	private void parseSeriesResult( JSONObject response ) {
		ListView listModel = (ListView) getView().findViewById( R.id.ID_LIST_VIEW );
		AdapterList adapterList = (AdapterList) listModel.getAdapter();
		
		// 解析数据，添加至数据
		int errCode = DataParse.parseSeriesList( response, adapterList );
		if( errCode > 0 ){
			networkError( errCode );
		}else{
			// 去除加载数据
			IAdapterItem adItem = adapterList.getItemByType( 1 );
			// The placeholder may already be gone. The notify still runs so the list shows the
			// rows that were added.
			if( null != adItem ){
				adapterList.removeItem( adItem );
			}
			adapterList.notifyDataSetChanged();
		}
	}
	
	/** 网络请求错误 */
	public void networkError( int errorCode ) {
		// All exceptions are swallowed: a null getView() after the view is destroyed, or a null
		// placeholder once it has been removed. In either case the error is simply not shown.
		try{
			ListView listModel = (ListView) getView().findViewById( R.id.ID_LIST_VIEW );
			AdapterList adapterList = (AdapterList) listModel.getAdapter();
			
			LoadRequest loadReq = (LoadRequest) adapterList.getItemByType( 1 );
			loadReq.setErrorCode( errorCode );
			adapterList.notifyDataSetChanged();
		}catch( Exception e ){
		}
	}
	
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		ListView listView = (ListView) parent;
		AdapterList adapterList = (AdapterList) listView.getAdapter();
		int viewType = adapterList.getItemViewType( position );
		// Only series rows have type 0, so clicks on the loading or error row do nothing.
		if( 0 == viewType ){
			SeriesItem seriesItem = (SeriesItem) adapterList.getItem( position );
			
			// 保存车系
			PreferencesUtil.saveCheSeries( getActivity(), seriesItem.seriesName );
			// The series is saved before the model screen opens, independent of the callback,
			// which only runs later when a model is picked.
			PreferencesUtil.saveCheSeriesId( getActivity(), seriesItem.seriesId );
			// 切换到车型
			getFragmentManager().beginTransaction().add( R.id.container, FragmentModel.create( mBrand, seriesItem, mListense ) ).addToBackStack( "com.evritra.bi_ma_wen_android.car_brand_model_fragment" ).commit();
		}
	}
}
