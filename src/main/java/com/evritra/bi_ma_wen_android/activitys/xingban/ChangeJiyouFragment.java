/*
 * Shows a list of replacement engine oils and reports the tapped one back to the order screen that
 * opened it. The caller supplies the list and either a FragmentXingbanOrderSubmit or a
 * FragmentOrderSubmit through the matching constructor. onCreateView binds the list to a
 * JiYouAdapter. A tap calls that screen's onJiYouChanged, and then this fragment pops itself off
 * the back stack.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.adapter.JiYouAdapter;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.JiYouBean;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.loopj.android.http.AsyncHttpClient;

import java.util.List;

public class ChangeJiyouFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	
	private View mRootView;
	private AsyncHttpClient mHttpClient; 
	private IRefreshCallback callback;
	private CarInfo carInfo;
	private Boolean djflag;
	private String time;
	private RequestResult.GiftCardItem cardItem;
	private FragmentXingbanOrderSubmit fxback;
	private FragmentOrderSubmit fOrderSubmit;
	public ChangeJiyouFragment() {
	}

	public ChangeJiyouFragment(List<JiYouBean> list,
			IRefreshCallback backListener, CarInfo mCarInfo,
			Boolean djflag2, String time2, RequestResult.GiftCardItem cardItem2) {
		this.callback = backListener;
		this.list = list;
		this.carInfo = mCarInfo;
		this.djflag = djflag2;
		this.time = time2;
		this.cardItem = cardItem2;
	}
	
	/**
	 * Constructor for the FragmentXingbanOrderSubmit flow; only fxback and list are set.
	 */
	public ChangeJiyouFragment(List<JiYouBean> list2,
			FragmentXingbanOrderSubmit backListener) {
		this.fxback = backListener;
		this.list = list2;
	}
	
	public ChangeJiyouFragment(List<JiYouBean> list2,
			FragmentOrderSubmit backListener) {
		this.fOrderSubmit = backListener;
		this.list = list2;
	}

	private List<JiYouBean> list;
	private ListView esayaiche_lv;
	private JiYouAdapter jad; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.esay_aicehlist, container, false);
		mHttpClient = new AsyncHttpClient();
		initData();
		return mRootView;
	}

	/**
	 * Binds the constructor's list to a JiYouAdapter and makes this fragment the item-click
	 * handler.
	 */
	private void initData() {
		TextView textView = (TextView) mRootView.findViewById(R.id.textView2);
		textView.setText("可更换机油");
		esayaiche_lv = (ListView) mRootView.findViewById(R.id.esayaiche_lv);
		jad = new JiYouAdapter(list, getActivity());
		esayaiche_lv.setAdapter(jad);
		esayaiche_lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// fxback is checked first. If neither listener is set, as with the default or six-argument
		// constructor, the tap only closes the page.
		if(fxback != null) {
			fxback.onJiYouChanged(jad.mDatas.get(position));
		}else if(fOrderSubmit != null) {
			fOrderSubmit.onJiYouChanged(jad.mDatas.get(position));
		}
		getFragmentManager().popBackStack();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Contract through which the chosen oil is handed back to the order screen.
	 */
	public interface JiYouChanged {
		public void onJiYouChanged(JiYouBean jiYouBean);
	}

}
