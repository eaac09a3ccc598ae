/*
 * Shows the car models of one series, fetched from the server when the view is built, and hands
 * the chosen model back to the brand/series/model callback. create keeps brand, series and
 * callback in fields and also in the arguments and target fragment, so an instance rebuilt through
 * the empty constructor restores them in onCreateView. The list starts with one loading row of
 * type 1. The reply fills the same adapter and drops that row, while any failure code turns the
 * row into an error message. Clicking a model row of type 0 saves it, calls the callback and pops
 * the back stack through the entry FragmentSeries named when it added this screen.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import android.app.FragmentManager;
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
import com.evritra.bi_ma_wen_android.data.RequestResult.ModelItem;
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

/** 汽车车型 */
public class FragmentModel extends BaseFragment implements IAdapterList, OnItemClickListener {
	
	/** 汽车品牌 */
	private BrandItem mBrand;
	/** 汽车车系 */
	private SeriesItem mSeries;
	/** 设置品牌车系回调方法 */
	private ICarBrandModelSet mListense;
	
	/** 网络请求对象 */
	private AsyncHttpClient mHttpClient;
	
	/** 创建车型对象 */
	public static FragmentModel create( BrandItem brand, SeriesItem series, ICarBrandModelSet listense ) {
		// The fields serve the normal case. The Bundle copy and the target fragment are what
		// survive when Android recreates the fragment.
		FragmentModel fragment = new FragmentModel();
		fragment.mBrand = brand;
		fragment.mSeries = series;
		fragment.mListense = listense;
		Bundle args = new Bundle();
		args.putSerializable( "brand", brand );
		args.putSerializable( "series", series );
		fragment.setArguments( args );
		// Only a listener that is a Fragment can be restored through getTargetFragment. Any other
		// listener lives only in the field, so after recreation mListense is null, and onItemClick
		// checks for that.
		if( listense instanceof Fragment )
			fragment.setTargetFragment( (Fragment) listense, 0 );
		return fragment;
	}
	
	/**
	 * Android needs a public no-argument constructor to rebuild a fragment. An instance built this
	 * way reads mBrand and mSeries from its arguments.
	 */
	public FragmentModel() {
		
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// A null mSeries marks an instance built by the empty constructor. After this block the
		// series must be non-null, because the request below reads its seriesId.
		if( mSeries == null && getArguments() != null ){
			mBrand = (BrandItem) getArguments().getSerializable( "brand" );
			mSeries = (SeriesItem) getArguments().getSerializable( "series" );
			// The target is only set from a listener that is already an ICarBrandModelSet, so this
			// cast holds. Without a target it yields null.
			mListense = (ICarBrandModelSet) getTargetFragment();
		}
		View rootView = inflater.inflate( R.layout.fragment_dis_listview, container, false );
		
		// Each view gets its own client, so the cancelAllRequests call in onDestroyView affects
		// only this view's requests.
		mHttpClient = new AsyncHttpClient();
		
		ListView listView = (ListView) rootView.findViewById( R.id.ID_LIST_VIEW );
		AdapterList adapList = new AdapterList( this, 2 );
		listView.setAdapter( adapList );
		listView.setOnItemClickListener( this );
		
		// This single LoadRequest is the placeholder row. networkError finds it by type 1 and sets
		// its error code, and parseModelResult removes it on success.
		LoadRequest loadReq = new LoadRequest();
		adapList.addItem( loadReq );
		
		TextView title = (TextView) rootView.findViewById( R.id.ID_TXT_TITLE );
		title.setText( R.string.model );
		
		// 发送网络请求
		mHttpClient.post( getActivity(), "http://api.carapp.example/mobileV3/appjson.ashx", DataPackage.getModelParam( mSeries.seriesId ), new JsonHttpResponseHandler() {
			
					@Override
					public void onSuccess( int statusCode, Header[] headers, JSONObject response ) {
						// A reply already queued when onDestroyView cancelled the client still comes.
						if( getView() == null )
							return;
						parseModelResult( response );
					}
					
					@Override
					public void onFailure( int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse ) {
						// Every transport or HTTP failure uses code 100. It needs no getView
						// check, because networkError swallows the exception that a missing view
						// causes.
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
		
		// Only the LoadRequest row has view type 1. Every other item is cast to ModelItem, so the
		// adapter must hold nothing else.
		if( 1 == adapItem.getViewType() ){
			return setErrorListItem( convertView, adapItem );
		}else{
			return setModelListItem( convertView, adapItem );
		}
	}
	
	/** 设置车型列表项 */
	private View setModelListItem( View convertView, IAdapterItem adapItem ) {
		LayoutInflater inflater = LayoutInflater.from( getActivity() );
		View view;
		if( null == convertView ){
			view = inflater.inflate( R.layout.item_list_text_1, null, false );
		}else{
			view = convertView;
		}
		
		// 获取数据，设置数据
		ModelItem modelItem = (ModelItem) adapItem;
		TextView txtView = (TextView) view.findViewById( R.id.ID_TXT_TITLE );
		txtView.setText( modelItem.modelName );
		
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
		// Code 0 is the initial loading state, shown with a spinner. Any other code hides the
		// spinner and centres the message. For example, after a failed post, code 100 shows the
		// text KernelManager gives for 100.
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
	
	/** 解析车型列表 */
	private void parseModelResult( JSONObject response ) {
		ListView listModel = (ListView) getView().findViewById( R.id.ID_LIST_VIEW );
		AdapterList adapterList = (AdapterList) listModel.getAdapter();
		
		// 解析数据，添加至数据
		int errCode = DataParse.parseModelList( response, adapterList );
		if( errCode > 0 ){
			networkError( errCode );
		}else{
			// 去除加载数据
			IAdapterItem adItem = adapterList.getItemByType( 1 );
			if( null != adItem ){
				adapterList.removeItem( adItem );
			}
			adapterList.notifyDataSetChanged();
		}
	}
	
	/** 网络请求错误 */
	public void networkError( int errorCode ) {
		// Every exception is swallowed. getView() is null once the view is gone, and
		// getItemByType(1) can give null once the placeholder has been removed, which makes
		// setErrorCode throw. In either case nothing is shown.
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
		// Clicks on the loading or error row, type 1, are ignored.
		if( 0 == viewType ){
			ModelItem modelItem = (ModelItem) adapterList.getItem( position );
			
			// 保存车型信息
			PreferencesUtil.saveCheXi( getActivity(), modelItem.modelName );
			// The name and id are saved before the callback runs, so they are already stored when
			// it reads them.
			PreferencesUtil.saveCheXiId( getActivity(), modelItem.modelId );
			
			// 设置车型ID，并且关闭Fragment
			if( null != mListense ){
				mListense.onSetCarBrandModel( mBrand, mSeries, modelItem );
			}
			// Popping inclusively also removes the transaction FragmentSeries committed under this
			// name, which takes this screen off the stack along with any entries added after it.
			getFragmentManager().popBackStack( "com.evritra.bi_ma_wen_android.car_brand_model_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE );
		}
	}
}
