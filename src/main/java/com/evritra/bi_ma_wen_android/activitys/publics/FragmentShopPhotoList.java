/*
 * Fetches one shop's photo list from the server and shows it as an image grid that opens a
 * full-size viewer on tap. onCreateView sets up the grid, a blocking progress dialog and a POST
 * request; the JSON reply goes through parsePhotoList and DataParse into the grid's adapter. Each
 * cell is filled by onItemChanged, which hands its image to the ImageLoader with this fragment as
 * listener, so onLoadingComplete can fade each photo in. The request is cancelled when the dialog
 * is dismissed or the view is destroyed.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.ShopInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements IAdapterList so the grid's AdapterList can ask it for cell views, and
 * ImageLoadingListener so it can react when each cell's image arrives.
 */
public class FragmentShopPhotoList extends BaseFragment implements IAdapterList, DialogInterface.OnDismissListener, AdapterView.OnItemClickListener, ImageLoadingListener, View.OnClickListener {

	private AsyncHttpClient mHttpClient;
	private ProgressDialog mProgressDag;
	private DisplayImageOptions mImageOptions;
	/**
	 * Only set by create; onCreateView reads its bmwShopId, so a fragment built with the bare
	 * constructor fails there.
	 */
	private ShopInfo mShopInfo;
	
	public FragmentShopPhotoList(){
	}

	public static FragmentShopPhotoList create(ShopInfo shopInfo){
		FragmentShopPhotoList fragment = new FragmentShopPhotoList();
		fragment.mShopInfo = shopInfo;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_photo_list, container, false);
		mHttpClient = new AsyncHttpClient(); 
		// The same head drawable is shown while loading, for a missing URL and on failure, and
		// images are cached in memory and on disk.
		mImageOptions = new DisplayImageOptions.Builder().
			    showImageOnLoading(R.drawable.head).
			    showImageForEmptyUri(R.drawable.head).
			    showImageOnFail(R.drawable.head).
			    cacheInMemory(true).
			    cacheOnDisk(true).
			    considerExifParams(true).
			    build();
		GridView listView = (GridView)rootView.findViewById(R.id.ID_GRADVIEW);
		// The adapter gets this fragment as its IAdapterList, so cell views come from
		// onItemChanged below.
		AdapterList adapter = new AdapterList(this, 1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		TextView textView = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
		textView.setText(R.string.shop_photo);
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		// Non-cancelable so the user waits for the reply; the dismiss listener cancels requests
		// whenever it closes.
		mProgressDag.setCancelable(false);
		mProgressDag.show();
		mHttpClient.post(getActivity(), "http://api.shopserver.example/mobileV3/appjson.ashx", DataPackage.getShopPhotoListParam(mShopInfo.bmwShopId),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						mProgressDag.dismiss();
						parsePhotoList(response);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						mProgressDag.dismiss();
						// Both failure overloads report the same code 100, whether or not the
						// server sent a JSON error body.
						networkError(100);
					}  
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						mProgressDag.dismiss();
						networkError(100);
					}
				});
		return rootView;
	}
	
	public void  onDestroyView () {
		super.onDestroyView ();
		// Cancels any pending request so its handler cannot run parsePhotoList against a view that
		// no longer exists.
		mHttpClient.cancelAllRequests(true);
	}

	@Override
	public View onItemChanged(int position, View itemView, ViewGroup parent) {
		GridView view = (GridView)parent;
		AdapterList adapter = (AdapterList)view.getAdapter();
		RequestResult.ShopPhoto photo = (RequestResult.ShopPhoto)adapter.getItem(position);
		LayoutInflater inflater = LayoutInflater.from(getActivity());  
		// Recycled cells are reused and only get a new tag and image.
		if(itemView == null)
			itemView = inflater.inflate(R.layout.item_photo, null, false);
		// the photo is read back in onLoadingComplete to fade it in only once
		itemView.setTag(photo);
		ImageLoader.getInstance().displayImage(photo.bmwPhotoUrl, (ImageView)itemView, mImageOptions, this);
		return itemView;
	}
	
	private void parsePhotoList(JSONObject json){
		View rootView = getView();
		GridView view = (GridView)rootView.findViewById(R.id.ID_GRADVIEW);
		AdapterList adapter = (AdapterList)view.getAdapter();
		// A positive return is an error code; otherwise the adapter's count decides between the
		// empty-list notice and refreshing the grid.
		int error = DataParse.parsePhotoList(json, adapter);
		if(error > 0){
			networkError(error);
			rootView.findViewById(R.id.ID_TXT_INFO).setVisibility(View.VISIBLE);
		}else {
			if(adapter.getCount() == 0){
				rootView.findViewById(R.id.ID_TXT_INFO).setVisibility(View.VISIBLE);
			}else
				adapter.notifyDataSetChanged();
		}
	}

	public void networkError(int error){
		try {
			// Any exception while building or showing the toast is swallowed, so a late callback
			// cannot crash the app.
			Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), error), Toast.LENGTH_SHORT).show();
		}catch(Exception e){
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		mHttpClient.cancelAllRequests(true);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		GridView view = (GridView)parent;
		AdapterList adapter = (AdapterList)view.getAdapter();
		// Adds rather than replaces, so the grid stays underneath and the back stack entry returns
		// to it on Back.
		getFragmentManager().beginTransaction()
				.add(R.id.container, FragmentBigPhoto.create(adapter.getDataList(), mShopInfo.bmwShopName))
				.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
				.commit();
		}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		ImageView imageView = (ImageView)view;
		RequestResult.ShopPhoto photo = (RequestResult.ShopPhoto)imageView.getTag();
	    if (loadedImage != null) {
	        // The flag lives on the photo, not the view, so a recycled cell showing an already
	        // seen photo skips the 500 ms fade.
	        if(!photo.bmwFirstShow){
	        	FadeInBitmapDisplayer.animate(imageView, 500);
	        	photo.bmwFirstShow = true;
	        }
	    }		
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

}
