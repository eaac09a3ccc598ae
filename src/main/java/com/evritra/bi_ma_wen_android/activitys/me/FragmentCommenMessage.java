/*
 * Shows a list holding at most one message, with its time and content. The ListView uses an
 * ObjectAdapterList that calls back into this fragment for the view type, type count, item id and
 * row view. setMessageInfo replaces the list contents with the given message, so onCreateView must
 * have run before its posted task executes.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.common.ObjectAdapterList;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.listener.IAdapterObjectList;

public class FragmentCommenMessage extends BaseFragment implements
		View.OnClickListener, IAdapterObjectList,AdapterView.OnItemClickListener {

	private View mRootView;
	private final int ITEM_VIEW_MESSAGE=0;
	
	public static FragmentCommenMessage create() {
		FragmentCommenMessage commMessage = new FragmentCommenMessage();
		return commMessage;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mRootView = inflater.inflate(R.layout.fragment_comm_listview,
				container, false);
		ListView rpListView = (ListView) mRootView.findViewById(R.id.ID_LIST_VIEW);

		ObjectAdapterList adapter = new ObjectAdapterList(this, rpListView);
		rpListView.setAdapter(adapter);		
		return mRootView;
	}
	
	public void onClick(View view) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	public void setMessageInfo(final String context,final String time,final View containView){
		
		// Posting to containView runs the change on the UI thread, so callers on other threads can
		// use it; the adapter is looked up through mRootView when the task runs, not when it is
		// posted.
		containView.post(new Runnable() {
			@Override
			public void run() {
				ObjectAdapterList adpter = (ObjectAdapterList) ((ListView) mRootView
						.findViewById(R.id.ID_LIST_VIEW)).getAdapter();
				// removeAll before addItem means each call replaces the previous message rather
				// than adding to it.
				adpter.removeAll();
				RequestResult.MessageItem mesItem = new RequestResult.MessageItem();
				mesItem.bmwContext = context;
				mesItem.bmwTime = time;
				adpter.addItem(mesItem);
				adpter.notifyDataSetChanged();		
			}
		});
	}
	
	/**
	 * Every row uses view type 0, matching the single type counted below.
	 */
	public int onAdapterItemViewType(int position,
			ObjectAdapterList adapter) {
		return ITEM_VIEW_MESSAGE;
	}

	public int onAdapterViewTypeCount(ObjectAdapterList adapter) {
		return 1;
	}

	/**
	 * Only MessageItem objects get a row; for any other item the passed itemList is returned
	 * unchanged, which may be null.
	 */
	public View onItemChanged(int position, View itemList, ViewGroup parent,ObjectAdapterList adapter) {
		Object containView =adapter.getItem(position);		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		if (containView instanceof RequestResult.MessageItem) {			
			if (itemList == null) {
				itemList = inflater.inflate(R.layout.item_message, null,
						false);
			}
			setMessageItem((RequestResult.MessageItem)containView,itemList);
		}
		return itemList;
	}
	
	private void setMessageItem(RequestResult.MessageItem message,View itemlist){
		TextView txtView = (TextView) itemlist.findViewById(R.id.ID_TXT_TIME);
		txtView.setText(message.bmwTime);
		
		txtView=(TextView) itemlist.findViewById(R.id.ID_TXT_CONTENT);
		txtView.setText(message.bmwContext);		
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long onAdapterItemId(int position, ObjectAdapterList adapter) {
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}


}
