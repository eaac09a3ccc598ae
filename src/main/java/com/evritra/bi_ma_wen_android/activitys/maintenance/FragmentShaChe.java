/*
 * Menu of three fixed rows that each open FragmentBaoJiaShops with a different code string,
 * passing this fragment as its INeed2PublishDesire callback. onCreateView fills the adapter with
 * ListItems whose ids select both the row label in onItemChanged and the target in onItemClick.
 * When the shops screen reports back through onWill2PublishDesirePage, a FragmentPublishDesire
 * page is stacked on top.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;

import java.util.List;

public class FragmentShaChe extends BaseFragment implements IAdapterList,
		AdapterView.OnItemClickListener,
		FragmentBaoJiaShops.INeed2PublishDesire{

	public static FragmentShaChe create() {
		FragmentShaChe fragment = new FragmentShaChe();
		return fragment;
	}

	/**
	 * Row ids; they are the first ListItem argument and the only thing that tells rows apart in
	 * both the view and click callbacks.
	 */
	private final int ID_ITEM_MODIFY_TWO				= 1001;
	private final int ID_ITEM_MODIFY_QIAN				= 1002;
	private final int ID_ITEM_MODIFY_HOU				= 1003;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_comm_listview, container, false);

		ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);

		AdapterList adapter = new AdapterList(this, 1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		TextView txtTitle = (TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
		txtTitle.setText(R.string.sha_che);

		// Rows appear in insertion order: the TWO row first, then QIAN, then HOU.
		RequestResult.ListItem item = new RequestResult.ListItem(ID_ITEM_MODIFY_TWO, 0, 0);
		adapter.addItem(item);
		RequestResult.ListItem item1 = new RequestResult.ListItem(ID_ITEM_MODIFY_QIAN, 0, 0);
		adapter.addItem(item1);
		RequestResult.ListItem item2 = new RequestResult.ListItem(ID_ITEM_MODIFY_HOU, 0, 0);
		adapter.addItem(item2);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Called by AdapterList for each row view; a recycled convertView is reused, and for each of
	 * the three ids the title is overwritten on every call, so labels do not carry over between
	 * rows.
	 */
	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		RequestResult.ListItem item = (RequestResult.ListItem) adapter.getItem(position);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_text_1, null, false);
		}
		TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_TITLE);
		if (ID_ITEM_MODIFY_HOU == item.getId()) {
			txtView.setText(R.string.sha_che_2);
		} else if (ID_ITEM_MODIFY_QIAN == item.getId()) {
			txtView.setText(R.string.sha_che_1);
		} else if (ID_ITEM_MODIFY_TWO == item.getId()) {
			txtView.setText(R.string.sha_che_0);
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView listView = (ListView)parent;
		AdapterList adapter = (AdapterList)listView.getAdapter();
		// Each branch adds the shops page over this one with add rather than replace, under one
		// shared back-stack name, so Back returns to this list; only the code string differs:
		// "K18", "K16" or "K16,K18".
		if(ID_ITEM_MODIFY_HOU == adapter.getItemId(position)) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container, FragmentBaoJiaShops.create("K18", FragmentShaChe.this, null))
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
					.commit();
		}
		else if(ID_ITEM_MODIFY_QIAN == adapter.getItemId(position)) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container, FragmentBaoJiaShops.create("K16", FragmentShaChe.this, null))
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
					.commit();
		}
		else if(ID_ITEM_MODIFY_TWO == adapter.getItemId(position)) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container, FragmentBaoJiaShops.create("K16,K18", FragmentShaChe.this, null))
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
					.commit();
		}
	}

	@Override
	public void onWill2PublishDesirePage(List<IAdapterItem> projectList) {
		// The project list is not used; the transaction is posted to the view's queue so it is
		// committed after this callback returns, and getView must still be non-null when the
		// callback arrives.
		getView().post(new Runnable() {
			@Override
			public void run() {
				getFragmentManager()
						.beginTransaction()
						.add(R.id.container, FragmentPublishDesire.create())
						.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
						.commit();
			}
		});
	}
}
