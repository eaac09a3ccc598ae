/*
 * Lists the user's orders awaiting confirmation. View creation seeds the adapter with one loading
 * placeholder and posts a request built from the fixed value 20002. DataParse fills the adapter
 * from the reply. onItemChanged draws either the placeholder or an order row, depending on whether
 * the view type is 1. Errors are written into the placeholder's error code so its row shows a
 * message instead of a spinner. Tapping an order opens the plan's shop list for that order id, and
 * tearing down the view asks the caller to refresh.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentFangAnShops;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentDaiQueRen extends BaseFragment implements IAdapterList,AdapterView.OnItemClickListener
{
	private IRefreshCallback mUserInfoCallback;
	private AsyncHttpClient mHttpClient;
	/**
	 * The callback is held only in the field, not in the arguments.
	 */
	public static FragmentDaiQueRen create(IRefreshCallback userInfoCallBack)
	{
		FragmentDaiQueRen fragment = new FragmentDaiQueRen();
		fragment.mUserInfoCallback=userInfoCallBack;
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_user_dai,
				container, false);
		mHttpClient=new AsyncHttpClient();
		
		// 设置适配器
		ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
		AdapterList adapter = new AdapterList(this, 2);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The placeholder is added before the request so the list shows a spinner while waiting,
		// and so networkError can later find it by view type 1.
		RequestResult.LoadRequest loadRequest = new RequestResult.LoadRequest();
		adapter.addItem(loadRequest);
		
		TextView txtView = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
		txtView.setText(R.string.dai_queren);
		
		txtView = (TextView) rootView.findViewById(R.id.ID_TXT_DESC);
		txtView.setText(R.string.queren_info);
		// An opaque ARGB color, with alpha ff, fills behind the description text.
		txtView.setBackgroundColor(0xff4eaae1);
		
		//发送请求
		mHttpClient.post(this.getActivity(), "https://api.example/mobileV3/appjson.ashx", DataPackage.getMyDaiParam(20002),
				 new JsonHttpResponseHandler(){
	            @Override
	          	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	            	// There is no progress dialog here; the placeholder row is the only loading
	            	// indicator.
	            	parseOrderList(response);
	            }

	             @Override
	          	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	            	  networkError(100);
	             }
	             @Override
	          	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	            	  networkError(100);
	             }
		});

		return rootView;
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// This runs on every view teardown; the callback is absent when the system recreated this fragment.
		if (this.mUserInfoCallback != null)
			this.mUserInfoCallback.needRefresh();
		// Requests are cancelled after the refresh callback, so no handler runs against the
		// destroyed view.
		mHttpClient.cancelAllRequests(true);
	}

	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent)
	{
		  ListView listView=(ListView)parent;
		  AdapterList adapter=(AdapterList) listView.getAdapter();
		  IAdapterItem item=adapter.getItem(position);
		  // View type 1 marks placeholder rows; any other type is treated as an order.
		  if(1==item.getViewType())
		  {
			  return setErrorListItem(convertView,item);
		  }
		  else
		  {
			  return setOrderItem(convertView,item);
		  }
		 
	}
	
	private View setOrderItem(View convertView, IAdapterItem item)
	{
		 LayoutInflater inflater=LayoutInflater.from(this.getActivity());
		 if(convertView==null)
		 {
			 // The inflated row is reused by later calls through convertView, so every field is
			 // set again on each call.
			 convertView=inflater.inflate(R.layout.queren_item, null,false);
		 }
		 RequestResult.OrderItem orderItem=(RequestResult.OrderItem) item;
		 TextView txtView=(TextView)convertView.findViewById(R.id.ID_TXT_ORDER_ID);
		 txtView.setText(String.format("%s%s", getString(R.string.order_id),orderItem.orderId));
		 
		 txtView=(TextView)convertView.findViewById(R.id.ID_TXT_PROJECTS);
		 txtView.setText(orderItem.service);
		 
		 txtView=(TextView)convertView.findViewById(R.id.ID_TXT_CAR_MODEL);
		 txtView.setText(orderItem.orderCar);
		 
		 txtView=(TextView)convertView.findViewById(R.id.ID_TXT_ORDER_TIME);
		 txtView.setText(String.format("%s%s",getString(R.string.order_time), orderItem.orderTime));
		 
		return convertView;
		
	}
	private View setErrorListItem(View convertView, IAdapterItem item)
    {
          
	  	 LayoutInflater inflater=LayoutInflater.from(this.getActivity());
	  	if(convertView==null)
	  	{
	           convertView=inflater.inflate(R.layout.item_list_loading, null,false);
	    }
	  	
	  		View prgrssView=convertView.findViewById(R.id.ID_PRGRSS_LOADING);
	  	    TextView txtView =(TextView) convertView.findViewById(R.id.ID_TXT_INFO);
	  	    RequestResult.LoadRequest loadRequest=(RequestResult.LoadRequest) item;
	  	    // A nonzero code hides the spinner and centres the error text, and zero restores the
	  	    // spinner and left-aligned loading text.
	  	    if(loadRequest.getErrorCode()!=0)
	  	    {
	  	    	prgrssView.setVisibility(View.GONE);
	  	    	txtView.setGravity(Gravity.CENTER_HORIZONTAL);
	  	    	txtView.setText(KernelManager.getErrorMsg(this.getActivity(), loadRequest.getErrorCode()));//加载错误
	  	    }
	  	    else
	  	    {
	  	    	prgrssView.setVisibility(View.VISIBLE);
	  	    	txtView.setGravity(Gravity.LEFT);
	  	    	txtView.setText(R.string.loading);
	  	    }
		 return convertView;
	}

	private void parseOrderList(JSONObject json)
	 {
		 ListView listView=(ListView) this.getView().findViewById(R.id.ID_LIST_VIEW);
		 AdapterList adapter=(AdapterList) listView.getAdapter();
		   // A positive return is an error code, and zero or less counts as success.
		   int ret=DataParse.parseDaiXiaoFeiOrders(json, adapter);
		   if(ret>0)
		   {
			   this.networkError(ret);//加载错误
		   }
		   else if(adapter.getCount()==0)//加载内容为0条
		   {
			   RequestResult.LoadRequest loadItem=new RequestResult.LoadRequest();//显示无满足要求内容 提示
			   loadItem.setErrorCode(102);
			   adapter.addItem(loadItem);
			   adapter.notifyDataSetChanged();
		   }
		   else
		   {
			   adapter.notifyDataSetChanged();
		   }
	 }
	 public void networkError(int error)
	 {
		try{
			 ListView listView=(ListView) this.getView().findViewById(R.id.ID_LIST_VIEW);
			 AdapterList adapter=(AdapterList) listView.getAdapter();
		    // The error is stored on the placeholder that getItemByType(1) returns, and its row
		    // redraws with the matching message. If there is no such item or no view, the
		    // exception is swallowed and nothing changes.
		    RequestResult.LoadRequest loadRequest=(RequestResult.LoadRequest) adapter.getItemByType(1);
		    loadRequest.setErrorCode(error);
		    adapter.notifyDataSetChanged();
		}
		catch(Exception e)
		{
			
		}
	 }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		ListView listView=(ListView)parent;
		AdapterList adapter=(AdapterList) listView.getAdapter();
		// Placeholder taps are ignored by checking the view type, which avoids casting a
		// LoadRequest to OrderItem.
		int type=adapter.getItemViewType(position);
		if(1!=type)//不是加载项  点击跳转到方案店铺列表
		{
		   RequestResult.OrderItem orderItem=(RequestResult.OrderItem) adapter.getItem(position);
		   // The shop list is added on top with a back-stack entry, so Back returns to this list.
		   getFragmentManager()
		   	.beginTransaction()
		   	.add(R.id.container, FragmentFangAnShops.create(orderItem.orderId))
		   	.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
		   	.commit();
		}
	}
}
