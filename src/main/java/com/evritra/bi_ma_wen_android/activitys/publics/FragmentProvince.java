/*
 * Shows the provinces fetched from the server, with a progress dialog that cannot be cancelled
 * while the request runs, and opens the city list for the province that is clicked. The dialog and
 * the requests are tied together: every request handler and onDestroyView dismiss the dialog, and
 * onDismiss cancels all requests of the client. A failed request (code 100) and a failed parse
 * (code 101) both end in a toast from networkError. The list holds only ProvinceInfo rows, with no
 * placeholder row.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult.ProvinceInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 地区省份信息 */
public class FragmentProvince extends BaseFragment implements IAdapterList, OnItemClickListener, OnDismissListener {
	
	/** 加载进度对话框 */
	private ProgressDialog mProgressDag;
	
	/** 网络请求对象 */
	private AsyncHttpClient mHttpClient;
	
	/** 创建省份信息对象 */
	public static FragmentProvince create() {
		FragmentProvince fragment = new FragmentProvince();
		return fragment;
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View rootView = inflater.inflate( R.layout.fragment_comm_listview, container, false );
		
		mHttpClient = new AsyncHttpClient();
		
		ListView listView = (ListView) rootView.findViewById( R.id.ID_LIST_VIEW );
		listView.setDivider( null );
		
		// Each row is drawn by onItemChanged of this IAdapterList.
		AdapterList adapList = new AdapterList( this, 1 );
		listView.setAdapter( adapList );
		listView.setOnItemClickListener( this );
		
		TextView title = (TextView) rootView.findViewById( R.id.ID_TXT_TITLE );
		title.setText( R.string.state );
		
		// The dialog is not cancelable, so the back key cannot close it. It closes only through
		// the handlers below or onDestroyView.
		mProgressDag = new ProgressDialog( getActivity() );
		mProgressDag.setMessage( getString( R.string.loading ) );
		mProgressDag.setOnDismissListener( this );
		mProgressDag.setCancelable( false );
		mProgressDag.show();
		
		// 发送省份列表请求
		mHttpClient.post( getActivity(), "http://api.carapp.example/mobileV3/appjson.ashx", DataPackage.getProvince(), new JsonHttpResponseHandler() {
			
					@Override
					public void onSuccess( int statusCode, Header[] headers, JSONObject response ) {
						// Dismissing leads to onDismiss, which cancels the client's requests. The
						// reply already delivered here is still parsed afterwards.
						mProgressDag.dismiss();
						parseStateList( response );
					}
					
					@Override
					public void onFailure( int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse ) {
						mProgressDag.dismiss();
						// Code 100 marks a network failure. Parse errors use 101.
						networkError( 100 );
						Log.e( "FragmentCity", "onFailure_0:" + statusCode );
					}
					
					@Override
					public void onFailure( int statusCode, Header[] headers, String responseString, Throwable throwable ) {
						mProgressDag.dismiss();
						networkError( 100 );
						Log.e( "FragmentCity", "onFailure_1:" + statusCode );
					}
				} );
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Dismissing here covers a view that goes away before any reply arrives, and it also leads
		// to the cancel in onDismiss.
		if( mProgressDag.isShowing() ){
			mProgressDag.dismiss();
		}
		
		// 取消所有网络请求
		mHttpClient.cancelAllRequests( true );
	}
	
	@Override
	public View onItemChanged( int position, View convertView, ViewGroup parent ) {
		ListView listView = (ListView) parent;
		AdapterList adaList = (AdapterList) listView.getAdapter();
		// Each item is cast straight to ProvinceInfo, because this adapter is filled only by
		// parseAimagsVote.
		ProvinceInfo provice = (ProvinceInfo) adaList.getItem( position );
		// 返回视图
		LayoutInflater inflater = LayoutInflater.from( getActivity() );
		View view;
		if( null == convertView ){
			view = inflater.inflate( R.layout.item_list_one_arrow_text, null, false );
		}else{
			view = convertView;
		}
		
		// 设置省份名称
		TextView txtView = (TextView) view.findViewById( R.id.ID_TXT_INFO );
		txtView.setText( provice.bmwStateName );
		
		return view;
	}
	
	/** 解析省份列表 */
	private void parseStateList( JSONObject response ) {
		// 获取数据容器
		ListView listView = (ListView) (getView().findViewById( R.id.ID_LIST_VIEW ));
		AdapterList adaListView = (AdapterList) listView.getAdapter();
		
		try{
			// This parser reports failure by throwing, not by returning a code. Both exception
			// types map to 101, and notifyDataSetChanged runs only when parsing succeeded.
			DataParse.parseAimagsVote( response, adaListView );
			adaListView.notifyDataSetChanged();
		}catch( KernelException e ){
			networkError( 101 );
		}catch( JSONException e ){
			networkError( 101 );
		}
	}
	
	/** 网络请求错误 */
	public void networkError( int errorCode ) {
		try{
			// Any exception is swallowed, for example when getActivity() is null after the
			// fragment has been detached. The error is then not shown.
			String errorMsg = KernelManager.getErrorMsg( getActivity(), errorCode );
			Toast.makeText( getActivity(), errorMsg, Toast.LENGTH_SHORT ).show();
		}catch( Exception e ){
		}
	}
	
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		ListView listView = (ListView) parent;
		AdapterList adapterList = (AdapterList) listView.getAdapter();
		ProvinceInfo provice = (ProvinceInfo) adapterList.getItem( position );
		
		// 打开城市列表
		getFragmentManager().beginTransaction().add( R.id.container, FragmentCityProvince.create( provice ) ).addToBackStack( "com.evritra.bi_ma_wen_android.city_area_fragment" ).commit();
	}
	
	@Override
	public void onDismiss( DialogInterface arg0 ) {
		// Every dismissal, including those in the handlers and onDestroyView, cancels all requests
		// of this client.
		mHttpClient.cancelAllRequests( true );
	}
	
}
