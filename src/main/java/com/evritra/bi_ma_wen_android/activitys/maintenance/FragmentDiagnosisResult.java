/*
 * Fetches the diagnosed parts for the local car, scores how many parts were flagged, animates that
 * score, and lets the user adjust the flagged parts before asking for quotes. onCreateView posts
 * DataPackage.getDiagParts() behind a non-cancelable progress dialog. On success, parseDiagParts
 * fills mPartList, builds the list rows and starts a CountDownTimer that drives the
 * CircleProgressBar. The list is built as a description row, one row per part whose bmwChoosed
 * flag is set, and an add-part row. The see-price button sends the ids of the chosen parts to
 * FragmentBaoJiaShops.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.views.CircleProgressBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentDiagnosisResult extends BaseFragment 
                implements View.OnClickListener, 
                           DialogInterface.OnDismissListener, 
                           IAdapterList,
                           AdapterView.OnItemClickListener,
                           FragmentBaoJiaShops.INeed2PublishDesire, 
                           FragmentChoosePart.IPartChoosed {
	
    // 列表项类型
    private final int ITEM_DESC = 1;
    /**
     * Row view types: 1 is the description header and 2 is the add-part footer, while
     * onItemChanged treats type 0 as a part row.
     */
    private final int ITEM_ADD_PART = 2;
	
	// 异步请求
	private AsyncHttpClient mHttpClient;
    /**
     * Loading dialog that cannot be cancelled by the user. When it is dismissed, onDismiss cancels
     * every request of mHttpClient.
     */
    private ProgressDialog mProgressDag;

	// 诊断配件数据
	private List<IAdapterItem> mPartList;
	// 诊断评分
	private int mScore;
	/**
	 * Tick counter for the score animation, reset to 0 before mTimer starts.
	 */
	private int mTimeCount;
	/**
	 * Created only in parseDiagParts, so it stays null if no data arrived. onDestroyView cancels
	 * it when it is set.
	 */
	private CountDownTimer mTimer;
	
	/**
	 * mPartList is created only here, so the fragment must be built through create, because
	 * parseDiagParts and the click handlers all use the list.
	 */
	public static FragmentDiagnosisResult create() {
        FragmentDiagnosisResult mFragment = new FragmentDiagnosisResult();         
        mFragment.mPartList = new ArrayList<IAdapterItem>();
        return mFragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		final View rootView = inflater.inflate(R.layout.fragment_diagnosis_result, container, false);
		mHttpClient = new AsyncHttpClient();
        // 标题
    	TextView txtView = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
    	txtView.setText(R.string.diag_result);    
    	// 按钮
	    rootView.findViewById(R.id.ID_BTN_SEE_PRICE).setOnClickListener(this);
	    // 项目列表
	    ListView vListView = (ListView) rootView.findViewById(R.id.ID_LIST_PROJECT);
	    // This fragment is passed as the IAdapterList whose onItemChanged builds each row. The
	    // list starts empty and is filled by parseDiagParts.
	    AdapterList adapter = new AdapterList(this, 3);
	    vListView.setAdapter(adapter);
	    vListView.setOnItemClickListener(this);
	    // 查询
        mProgressDag = new ProgressDialog(getActivity());
        mProgressDag.setMessage(getString(R.string.loading));
        mProgressDag.setOnDismissListener(this);
        mProgressDag.setCancelable(false);
        // The dialog is shown before the request starts. Each of the three response callbacks
        // dismisses it and hides the ID_VIEW_WHITE cover.
        mProgressDag.show();        
        
        mHttpClient.post(getActivity(), 
        		"http://internal.service.example/mobileV3/appjson.ashx", 
        		DataPackage.getDiagParts(), 
        		new JsonHttpResponseHandler() {        
			@Override
	        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                mProgressDag.dismiss();
                rootView.findViewById(R.id.ID_VIEW_WHITE).setVisibility(View.GONE);
                parseDiagParts(response);
	        }
	        
	        @Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                mProgressDag.dismiss();
                rootView.findViewById(R.id.ID_VIEW_WHITE).setVisibility(View.GONE);
		        // Both failure overloads show the same toast, one for a JSON error body and one
		        // for a plain-text body.
		        Toast.makeText(getActivity(), R.string.error_100, Toast.LENGTH_SHORT).show();
	        }
	        
	        @Override
	        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mProgressDag.dismiss();
                rootView.findViewById(R.id.ID_VIEW_WHITE).setVisibility(View.GONE);
		        Toast.makeText(getActivity(), R.string.error_100, Toast.LENGTH_SHORT).show();
	        }
	        
        });
		return rootView;
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Teardown closes the dialog, cancels pending requests and stops the timer, so the timer's
        // onTick and onFinish stop looking up views from the destroyed rootView.
        if (mProgressDag.isShowing()) {
        	mProgressDag.dismiss();
        }
        // 取消查询
        mHttpClient.cancelAllRequests(true);
        // 停止定时器
        if (null != mTimer) {
        	mTimer.cancel();
        }
    }    
    
    private void parseDiagParts(JSONObject json) {
    	final View rootView = getView();
    	// 项目列表
	    ListView vListView = (ListView) rootView.findViewById(R.id.ID_LIST_PROJECT);
	    final AdapterList adapter = (AdapterList) vListView.getAdapter();
	    // 解析数据
	    int error = DataParse.parseDiagPartList(json, mPartList);        
        // parseDiagPartList fills mPartList and returns an error code. A code of 0 or below counts
        // as success; anything above it is shown as a toast through getErrorMsg.
        if (0 >= error) {  
        	// 加入顶部提示
        	RequestResult.ListItem listItem = new RequestResult.ListItem(0, ITEM_DESC, 0);
            adapter.addItem(listItem);
            // 加入已选项目
            for (IAdapterItem item : mPartList) {
            	RequestResult.PartInfo partInfo = (RequestResult.PartInfo) item;
                if (partInfo.bmwChoosed) {
                	adapter.addItem(partInfo);
                }
            }
            // 加入底部按钮
        	RequestResult.ListItem listAddProject = new RequestResult.ListItem(0, ITEM_ADD_PART, 0);
            adapter.addItem(listAddProject);
            // 计算分数
            int CHOOSE_COUNT = adapter.getCount() - 2;
            if (0 < mPartList.size()) {
            	// Integer math: with 3 of 8 parts flagged, 3*100/8 = 37 and the score is 100-37 =
            	// 63. No flagged parts gives 100, and an empty part list gives 0.
            	mScore = 100 - CHOOSE_COUNT * 100 / mPartList.size();
            } else {
            	mScore = 0;
            }
            Log.i(getClass()+".parseDiagParts()", "score:" + mScore);
            // 进度条动画            
            mTimeCount = 0;
        	CircleProgressBar prgrssView = (CircleProgressBar) rootView.findViewById(R.id.ID_VIEW_PRGRSS);
        	prgrssView.setProgress(mTimeCount);
            // The timer runs for score*60 ms with 50 ms ticks, so it ticks about score*1.2 times;
            // a score of 63 gives 3780 ms, about 75 ticks. onTick caps the counter at the score
            // and onFinish sets the exact score, so a score of 0 goes straight to onFinish.
            mTimer = new CountDownTimer(mScore * 60, 50) { 			  
			    @Override
			    public void onTick(long millisUntilFinished) {
	            	mTimeCount++;
	            	if (mTimeCount <= mScore) {
	                	CircleProgressBar prgrssView = (CircleProgressBar) rootView.findViewById(R.id.ID_VIEW_PRGRSS);
	                	prgrssView.setProgress(mTimeCount);
	            	}
			    }		  
			    @Override
			    public void onFinish() {
                	CircleProgressBar prgrssView = (CircleProgressBar) rootView.findViewById(R.id.ID_VIEW_PRGRSS);
                	prgrssView.setProgress(mScore);
                	TextView txtViewDiag1 = (TextView) rootView.findViewById(R.id.ID_TXT_DIAG_1);
                	TextView txtViewDiag2 = (TextView) rootView.findViewById(R.id.ID_TXT_DIAG_2);
                	// There are three outcomes: exactly 100; 50 to 99, with the score in the text
                	// (63 shows diag_11, "63%", diag_13); and below 50.
                	if (100 == mScore) {
            			txtViewDiag1.setText(R.string.diag_01);
            			txtViewDiag2.setText(R.string.diag_02);
                	} else if (mScore >= 50) {
        				txtViewDiag1.setText(String.format("%s%d%%%s",
        						getString(R.string.diag_11), 
        						mScore,
        						getString(R.string.diag_13)));
        				txtViewDiag2.setText(R.string.diag_12);
                	} else {
        				txtViewDiag1.setText(R.string.diag_21);
        				txtViewDiag2.setText(R.string.diag_22);
                	}
	            	txtViewDiag1.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anm_text_alpha));
	            	txtViewDiag2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anm_text_alpha));
		        	// The rows added in parseDiagParts are reported to the ListView only here,
		        	// after the animation ends.
		        	adapter.notifyDataSetChanged();
			    }  
			 };
			 mTimer.start();       
        } else {
        	Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), error), Toast.LENGTH_SHORT).show();
        }		 
    }
    
	/**
	 * Shows the error text for the given code in a one-button alert. Any exception while building
	 * or showing the alert is swallowed.
	 */
	public void networkError(int error) {		
		try {
			// 创建Dialog对话框
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
		    // 提示信息
		    alertBuild.setMessage(KernelManager.getErrorMsg(getActivity(), error));
		    // 标题
		    alertBuild.setTitle(R.string.app_name);
		    // 默认图标
		    alertBuild.setIcon(R.drawable.ic_launcher);		    
		    //确认按钮
		    alertBuild.setPositiveButton(getString(R.string.ok), 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {		
		            dialog.dismiss();
				}
				
			});	   
			alertBuild.create().show();
		} catch (Exception err) {}
	}	
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ID_BTN_SEE_PRICE: {				
			finishChooseProject();			
		} break;
		// ID_BTN_CLOSE belongs to the part rows. setProjectItem tags each close button with its
		// PartInfo, which cancelChoosePart reads back.
		case R.id.ID_BTN_CLOSE: {
			cancelChoosePart(arg0);
		} break;
		default: break;
		}
	}    
    
    private void cancelChoosePart(View v) {
    	// 取消选择的配件
		RequestResult.PartInfo partInfo = (RequestResult.PartInfo) v.getTag();
        // 维护列表
		partInfo.bmwChoosed = false;
        ListView mListView = (ListView) getView().findViewById(R.id.ID_LIST_PROJECT);
        AdapterList adapter = (AdapterList) mListView.getAdapter();
        adapter.removeItem(partInfo);          
		// 同时取消同一绑定类型的配件
        if (null!=partInfo.bmwBindType && 0<partInfo.bmwBindType.length() && 1==partInfo.bmwBinded) {
    		for (IAdapterItem item : mPartList) {
    			RequestResult.PartInfo tempPart = (RequestResult.PartInfo) item;
    			if (partInfo.bmwBindType.equals(tempPart.bmwBindType)) {
    				tempPart.bmwChoosed = false;
	                adapter.removeItem(tempPart);
    			}
    		}
        }
		adapter.notifyDataSetChanged();
    }
    
    private void finishChooseProject() {     
        ListView mListView = (ListView) getView().findViewById(R.id.ID_LIST_PROJECT);
        AdapterList adapter = (AdapterList) mListView.getAdapter();
		// More than 2 rows means at least one part row besides the header and footer. Otherwise an
		// alert asks the user to choose a project.
		if (2 < adapter.getCount()) {
			StringBuilder partIdBuff = new StringBuilder();
            // The ids come from the flags in mPartList, not from the adapter rows, and are joined
            // with commas. For example, ids 12 and 40 give "12,40" once the trailing comma is
            // removed.
            for (IAdapterItem item : mPartList) {
            	RequestResult.PartInfo partInfo = (RequestResult.PartInfo) item;
                if (partInfo.bmwChoosed) {
                	partIdBuff.append(partInfo.bmwPartId).append(',');
                }
            }
            // 删除最后一个多余的','
            if (0 < partIdBuff.length()) {
                partIdBuff.deleteCharAt(partIdBuff.length()-1);
            }
        	// This fragment is passed as FragmentBaoJiaShops' INeed2PublishDesire callback, whose
        	// method here is onWill2PublishDesirePage.
        	getFragmentManager().beginTransaction().
                add(R.id.container, FragmentBaoJiaShops.create(partIdBuff.toString(), this, null)).
                addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
		} else {
    		// 创建Dialog对话框
    		AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
    	    // 提示信息
    	    alertBuild.setMessage(R.string.sq_project_null);
    	    // 标题
    	    alertBuild.setTitle(R.string.app_name);
    	    // 默认图标
    	    alertBuild.setIcon(R.drawable.ic_launcher);		    
    	    //确认按钮
    	    alertBuild.setPositiveButton(getString(R.string.ok), 
    				new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {		
    	            dialog.dismiss();
    			}
    			
    		});	   
    		alertBuild.create().show();
		}		 
    }   

	@Override
	public void onDismiss(DialogInterface arg0) {        
		// The dialog is compared by identity, so only the loading dialog's dismissal cancels
		// requests. That dismissal also happens inside the success and failure callbacks.
		if (mProgressDag==arg0) {
			// 查询窗口关闭
			mHttpClient.cancelAllRequests(true);
		}
	}
	
	private void setProjectItem(View convertView, IAdapterItem item) {
        // 标题
		RequestResult.PartInfo partInfo = (RequestResult.PartInfo) item;
    	TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_PROJECT);
    	txtView.setText(partInfo.bmwName);
        // 删除按钮
		Button btnClose = (Button) convertView.findViewById(R.id.ID_BTN_CLOSE);
		// The tag carries the part to cancelChoosePart, because the shared onClick receives only
		// the button view.
		btnClose.setTag(item);
		btnClose.setOnClickListener(this);
        // 价格
		if (0 < partInfo.bmwPrice) {
		    // This is reached only for a price above 0; otherwise the price view is not set at
		    // all.
		    txtView = (TextView) convertView.findViewById(R.id.ID_TXT_PRICE);
		    // Spans are set by character offset on "￥" + price + the reference-price label. For a
		    // price of 350, index 0 is the currency sign, indexes 1 to 3 are the digits (end 3+1 =
		    // 4), and the last label-length characters are the label.
		    SpannableString spanString = new SpannableString(String.format("￥%d%s",
				    				partInfo.bmwPrice,
				    				getString(R.string.can_kao_jia)));
		    // '￥'字体大小
		    spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_small)),
				    		0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		    // '￥'字体颜色
		    spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)),
				    		0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		    // 价格字体样式
		    String tempString = String.format("%d", partInfo.bmwPrice);
		    spanString.setSpan(new StyleSpan(Typeface.BOLD),
				    		1, tempString.length() + 1,	Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		    // 价格字体颜色
		    spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_60)),
				    		1, tempString.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		    // '参考价'字体大小
		    tempString = getString(R.string.can_kao_jia);
		    spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_small)),
	    		spanString.length() - tempString.length(),
	    		spanString.length(),
	    		Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		    // '参考价'字体颜色
		    spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)),
		    		spanString.length() - tempString.length(),
		    		spanString.length(),
		    		Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		    txtView.setText(spanString);
		}		
	}
	
	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
    	IAdapterItem item = adapter.getItem(position);
		// The layout is chosen by view type and inflated only when no recycled view is passed in.
		// Part rows (type 0) are filled by setProjectItem.
		if (ITEM_ADD_PART == item.getViewType()) {
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.item_list_text_1, null, false);
			}						
			TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_TITLE);
			txtView.setText(R.string.add_project);
			txtView.setTextColor(getResources().getColor(R.color.font_yellow));
			txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add, 0, 0, 0);
		} else if (ITEM_DESC == item.getViewType()) {
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.item_list_one_text, null, false);
			}						
			TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_INFO);
			txtView.setText(R.string.diag_info);
			txtView.setTextColor(getResources().getColor(R.color.font_black));
			// setTextSize with a single argument uses scaled pixels, so 16 here means 16sp.
			txtView.setTextSize(16);
		} else if (0 == item.getViewType()) {
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.item_diag_choosed, null, false);
			}
			setProjectItem(convertView, item);
		}
		return convertView;
	}	 
	
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		IAdapterItem item = adapter.getItem(position);	
		// Only the add-part footer reacts. The chooser receives mPartList itself and this fragment
		// as its IPartChoosed, so onPartChoosed can rebuild the rows from the flags.
		if (ITEM_ADD_PART == item.getViewType()) {
			// 打开配件选择页面
    		getFragmentManager().beginTransaction().
    			add(R.id.container, FragmentChoosePart.create(this, mPartList)).
    			addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();			
		}	 
	}

	@Override
	public void onWill2PublishDesirePage(List<IAdapterItem> projectList) {
		// 投递到界面线程稍后执行页面跳转
		getView().post(new Runnable() {
	        @Override
	        public void run() {
	    		// Because this runs from a post to the view's queue, the transaction happens on
	    		// the UI thread after the current call returns.
	    		getFragmentManager().beginTransaction().
	    			add(R.id.container, FragmentPublishDesire.create()).
	    			addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
	        }
		}); 
	}

	@Override
	public void onPartChoosed() {
		ListView mListView = (ListView) getView().findViewById(R.id.ID_LIST_PROJECT);
        AdapterList adapter = (AdapterList) mListView.getAdapter();
        // Rebuilds the same header, chosen-parts and footer layout as parseDiagParts. The score
        // and the progress bar are not recomputed.
        adapter.removeAll();
    	// 加入顶部提示
    	RequestResult.ListItem listItem = new RequestResult.ListItem(0, ITEM_DESC, 0);
        adapter.addItem(listItem);
        // 加入已选项目
        for (IAdapterItem item : mPartList) {
        	RequestResult.PartInfo partInfo = (RequestResult.PartInfo) item;
            if (partInfo.bmwChoosed) {
            	adapter.addItem(partInfo);
            }
        }
        // 加入底部按钮
    	RequestResult.ListItem listAddProject = new RequestResult.ListItem(0, ITEM_ADD_PART, 0);
        adapter.addItem(listAddProject);
        adapter.notifyDataSetChanged();
	}
}
