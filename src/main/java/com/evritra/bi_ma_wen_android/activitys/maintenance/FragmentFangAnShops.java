/*
 * Shows the shops offered for one order's plan. On view creation it posts the order id to the
 * server behind a progress dialog the user cannot cancel. A successful reply goes to DataParse,
 * which fills the list adapter. The parse is also handed mFangAnInfo, whose car and project text
 * then fill the header. Rows are drawn by onItemChanged through the AdapterList callback. Tapping
 * a row or the certification text pushes another fragment on top, and any failure shows an alert
 * whose OK button pops this screen.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 方案店铺列表界面
 */
public class FragmentFangAnShops extends BaseFragment implements IAdapterList,
		AdapterView.OnItemClickListener, View.OnClickListener ,DialogInterface.OnDismissListener{
	
	private ProgressDialog mProgressDag;
	private AsyncHttpClient mHttpClient;
	private RequestResult.FangInfo mFangAnInfo;
	private DisplayImageOptions mImageOptions;
	
	
	/**
	 * The order id is put both in the field and in the arguments Bundle, because only the
	 * arguments survive when the system recreates the fragment through its no-argument
	 * constructor.
	 */
	public static FragmentFangAnShops create(String order_id)
	{
		FragmentFangAnShops fragemnt=new FragmentFangAnShops();
		fragemnt.mFangAnInfo=new RequestResult.FangInfo();
		fragemnt.mFangAnInfo.bmwOrderId=order_id;
		Bundle args=new Bundle();
		args.putString("order_id", order_id);
		fragemnt.setArguments(args);
		return fragemnt;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_fangan_shop,
				container, false);
		 mHttpClient=new AsyncHttpClient();
		// A null mFangAnInfo means the fragment was recreated without create(), so the order id is
		// rebuilt from the arguments before the request needs it.
		if(mFangAnInfo==null)
		{
			mFangAnInfo=new RequestResult.FangInfo();
			mFangAnInfo.bmwOrderId=getArguments().getString("order_id");
		}
		// 设置适配器
		ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
		// Passing this makes the fragment the row renderer, and AdapterList calls back into
		// onItemChanged for each position.
		AdapterList adapter = new AdapterList(this, 1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		TextView txtView=(TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
		txtView.setText(R.string.fangan_detail);
		
		//加载进度条
		mProgressDag=new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		// Every dismissal of the dialog reaches onDismiss and cancels requests, including the
		// dismissals in the response handlers after the reply has arrived.
		mProgressDag.setOnDismissListener(this);
		// With cancel disabled, the dialog closes only from the handlers below, so the user waits
		// for an answer or an error.
		mProgressDag.setCancelable(false);
		mProgressDag.show();
		
		   	// The head drawable stands in while loading, for an empty URI and on failure, and
		   	// fetched images are cached in memory and on disk.
		   	mImageOptions= new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.head)
            .showImageForEmptyUri(R.drawable.head)
            .showImageOnFail(R.drawable.head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();   
		   	
		   	rootView.findViewById(R.id.ID_TXT_WHAT_RENZHENG).setOnClickListener(this);
		//发送请求
		mHttpClient.post(this.getActivity(), "https://api.example/mobileV3/appjson.ashx", DataPackage.getFangAnShopParam(mFangAnInfo.bmwOrderId),
				 new JsonHttpResponseHandler(){
	              @Override
	          	  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	            	  // The dialog is dismissed before parsing, so it is already gone if parsing
	            	  // raises an error alert.
	            	  mProgressDag.dismiss();
	            	  parseFangAnList(response);
	              }

	             @Override
	          	 public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	            	  mProgressDag.dismiss();
	            	  // Both failure overloads, one with a text body and one with a JSON body,
	            	  // report the same code 100 to networkError.
	            	  networkError(100);
	             }
	             @Override
	          	 public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	            	  mProgressDag.dismiss();
	            	  networkError(100);
	             }
		});
		
		return rootView;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Cancelling stops late handlers from reaching parseFangAnList after the view is gone.
		mHttpClient.cancelAllRequests(true);
	}


	/**
	 * Every row is cast to FangAnItem, so this adapter must hold only those items and no loading
	 * placeholder; a recycled convertView is reused, otherwise the row layout is inflated.
	 */
	@Override
	public View onItemChanged(int position, View convertView,
			ViewGroup parent)
	{
		  ListView listView=(ListView)parent;
		  AdapterList adapter=(AdapterList) listView.getAdapter();
		  IAdapterItem item=adapter.getItem(position);
		  LayoutInflater inflater=LayoutInflater.from(this.getActivity());
		  
		  RequestResult.FangAnItem fangAnItem = (RequestResult.FangAnItem)item;
		
		 if(convertView==null)
		 {
			 convertView=inflater.inflate(R.layout.item_order_shop, null,false);
		 }
		 
		TextView txtView=(TextView)convertView.findViewById(R.id.ID_TXT_SHOP_NAME);//店铺名称
		txtView.setText(fangAnItem.shopInfo.bmwShopName);
		
		txtView=(TextView)convertView.findViewById(R.id.ID_TXT_SCORE);//店铺评分
		// One decimal place, e.g. a score of 4.66 shows as "4.7", while the RatingBar gets the
		// unrounded value.
		txtView.setText(String.format("%.1f",fangAnItem.shopInfo.bmwScore));
		
		RatingBar ratBar = (RatingBar)convertView.findViewById(R.id.ID_RATING_SCORE);
		ratBar.setRating((float)fangAnItem.shopInfo.bmwScore);
		
		txtView=(TextView)convertView.findViewById(R.id.ID_TXT_MONEY);//报价
		
		// No decimals, so 299.5 becomes "￥300". Span 0–1 makes only the currency sign smaller and
		// gray, and the bold span runs from 1 to the end over the digits.
		SpannableString spanString=new SpannableString(String.format("￥%.0f", fangAnItem.bmwMyPrice));
        spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		txtView.setText(spanString);
		
		txtView=(TextView)convertView.findViewById(R.id.ID_TXT_ORDER_NUM);//订单数
		// The order count sits between two string resources that act as prefix and suffix.
		txtView.setText(String.format("%s%d%s", getString(R.string.order_num_1),fangAnItem.shopInfo.bmwOrderNum,getString(R.string.order_num_2)));
		
		
		txtView=(TextView)convertView.findViewById(R.id.ID_TXT_CRUN);//距离
		// The distance is shown with one decimal between a leading resource and the km unit, e.g.
		// 3.25 gives "3.3".
		txtView.setText(String.format("%s%.1f%s", getString(R.string.crun_you),fangAnItem.bmwDistance,getString(R.string.km)));
		
	   ImageView imgView=(ImageView)convertView.findViewById(R.id.ID_IMG_SHOP);//店铺头像
	   ImageLoader.getInstance().displayImage(fangAnItem.shopInfo.bmwShopHead,imgView,mImageOptions);
		  
		return convertView;
		
	}
	
	/**
	 * A KernelException passes its own error code to the alert, and any other failure, such as bad
	 * JSON or a null view, maps to code 101.
	 */
	private void parseFangAnList(JSONObject json)
	{
		View rootView = this.getView();
		try {
			ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
			AdapterList adapter=(AdapterList) listView.getAdapter();
			 DataParse.parseFangAnShopList(json, adapter,mFangAnInfo);
			 
			TextView txtView=(TextView) rootView.findViewById(R.id.ID_TXT_SHOP_NUM);
			// The parse runs first so the header counts the rows just added, e.g. 5 shops gives
			// "5" followed by the suffix text.
			txtView.setText(String.format("%d%s", adapter.getCount(), this.getString(R.string.fangan_shop_num)));
			
			txtView=(TextView) rootView.findViewById(R.id.ID_TXT_PROJECTS_TITLE);
			txtView.setText(String.format("%s，%s", mFangAnInfo.bmwCarInfo,this.getString(R.string.you_chose_project)));
			
			txtView=(TextView) rootView.findViewById(R.id.ID_TXT_PROJET_INFO);
			txtView.setText(mFangAnInfo.bmwProject);
			
			// The list is told to redraw only after the adapter and the header text are updated.
			adapter.notifyDataSetChanged();
		} catch (KernelException e) 
		{
			networkError(e.getErrCode());
		}
		catch (Exception e)
		{
			networkError(101);
		}
	}
	/**
	 * OK dismisses the alert and pops the back stack, leaving this screen. Any exception while
	 * building or showing the alert is swallowed, and no alert appears.
	 */
	public void networkError(int error)
	{
		try{
			AlertDialog.Builder alertBuild=new AlertDialog.Builder(this.getActivity());
			alertBuild.setMessage(KernelManager.getErrorMsg(this.getActivity(), error));
			alertBuild.setTitle(R.string.app_name);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					FragmentFangAnShops.this.getFragmentManager().popBackStack();
				}
				
			});
			AlertDialog alertDlg=alertBuild.create();
			alertDlg.show();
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
		// The tapped row and the shared mFangAnInfo are both handed to the detail screen.
		RequestResult.FangAnItem fanganItem=(RequestResult.FangAnItem) adapter.getItem(position);
		// add rather than replace keeps this list under the new fragment, and the back-stack entry
		// lets Back return to it.
		getFragmentManager()
		 .beginTransaction()
		 .add(R.id.container, FragmentShopDetail.create(mFangAnInfo, fanganItem))
		 .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
		 .commit();
	}

	@Override
	public void onClick(View view)
	{
	   // Only the certification text registers this listener, so other ids fall through and do
	   // nothing.
	   switch(view.getId())
	   {
	       case R.id.ID_TXT_WHAT_RENZHENG:
	    	   getFragmentManager()
	    	   	.beginTransaction()
	    	   	.add(R.id.container, FragmentApprove.create())
	    	   	.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
	    	   	.commit();
	   }
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Only the progress dialog cancels the requests, and other dialogs such as the error alert
		// do not.
		if(mProgressDag==dialog)
		{
			mHttpClient.cancelAllRequests(true);
		}
	}
}
