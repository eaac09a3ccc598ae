/*
 * Builds a scrolling screen from a fixed set of rows and draws each row in onItemChanged, picking
 * a layout by the row's view type. onCreateView sets up the XListView with pull-to-load switched
 * off and gives the AdapterList this fragment as its IAdapterList. It then adds seven sample rows
 * in display order. Each row is later drawn by onItemChanged.
 */
package com.evritra.bi_ma_wen_android.activitys.discard;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.views.XListView;

/** 问诊首页*/
public class FragmentDiagHome extends BaseFragment implements View.OnClickListener, 
	IAdapterList, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	
	/** Returns a new instance of this fragment. */
	public static FragmentDiagHome create() {
		FragmentDiagHome fragment = new FragmentDiagHome();
		return fragment;
	}
	
	public FragmentDiagHome() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_diag_home, container, false);
		
		// The inflated root of fragment_diag_home is the XListView itself, so this cast only works
		// while that layout's root element stays an XListView.
		XListView listView = (XListView)rootView;
		listView.setPullLoadEnable(false);
		// The adapter holds this fragment as its IAdapterList, and every row view it needs comes
		// from onItemChanged below.
		AdapterList adapter = new AdapterList(this, 7);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		
		//模拟数据
		adapter.addItem(new RequestResult.ListItem(0, 0, 0));
		// Judging by the matching values in onItemChanged, the middle argument picks the row
		// layout, so the rows appear as types 0, 3, 1, 3, 2, 4, 6 in that order.
		adapter.addItem(new RequestResult.ListItem(0, 3, 0));
		adapter.addItem(new RequestResult.ListItem(0, 1, 0));
		adapter.addItem(new RequestResult.ListItem(0, 3, 0));
		adapter.addItem(new RequestResult.ListItem(0, 2, 0));
		adapter.addItem(new RequestResult.ListItem(0, 4, 0));
		adapter.addItem(new RequestResult.ListItem(0, 6, 0));
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		// XListView hands back its adapter wrapped in a HeaderViewListAdapter, so the AdapterList
		// has to be unwrapped first; casting getAdapter() straight to AdapterList would throw
		// here.
		final ListView listView = (ListView)parent;
		final HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)listView.getAdapter();
		final AdapterList adapter = (AdapterList)headerAdapter.getWrappedAdapter();
		final IAdapterItem item = adapter.getItem(position); //要调整的项
		
		LayoutInflater inflater = LayoutInflater.from(this.getActivity());
		// Each branch inflates only when no recycled view is passed in, so a reused convertView is
		// assumed to already carry that type's layout.
		if(item.getViewType() == 0){
			if(null == convertView){
				convertView = inflater.inflate(R.layout.item_diag_home_01, null, false);
			}
		} else if(3 == item.getViewType()){
			if(null == convertView){
				convertView = inflater.inflate(R.layout.item_splite_2, null, false);
			}
		} else if(1 == item.getViewType()){ //问诊
			if(null == convertView){
				convertView = inflater.inflate(R.layout.item_diag_home_ask, null, false);
			}
			
			//ask button
			convertView.findViewById(R.id.ID_BTN_ASK).setOnClickListener(this);
			
		} else if(2 == item.getViewType()){ //按钮组
			
			if(null == convertView){
				convertView = inflater.inflate(R.layout.item_diag_ask_btns, null, false);
			}
			
		} else if(4 == item.getViewType()){
			if(null == convertView){
				convertView = inflater.inflate(R.layout.item_list_one_text, null, false);
			}
			// The root of item_list_one_text is cast to TextView, so that layout must have a
			// TextView as its root; the background, text, size and 10-pixel padding are reapplied
			// on every bind.
			convertView.setBackgroundResource(R.drawable.splite_2);
			TextView txtView = (TextView)convertView;
			txtView.setText(R.string.other_ask);
			txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_normal));
			txtView.setPadding(10, 10, 10, 10);
		} else if(6 == item.getViewType()){
			if(null == convertView){
				convertView = inflater.inflate(R.layout.item_list_loading, null, false);
			}
		}
		
		// A view type not handled above gets convertView back unchanged, which is null when
		// nothing was recycled.
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}
}
