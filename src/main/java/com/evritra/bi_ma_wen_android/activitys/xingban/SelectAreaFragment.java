/*
 * Two-level picker that fetches a list of areas, each holding its cities. The areas show in one
 * list, and after an area is tapped its cities show in a second list that slides in. Tapping a
 * city hands it to the fragment given to the constructor, if that is a FragmentAiChe or
 * FragmentWeiZhang, and pops this screen. Adapter refreshes go through a Handler message: 100
 * after loading and 101 after an area tap.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentAiChe;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentWeiZhang;
import com.evritra.bi_ma_wen_android.adapter.AreaCityAdapter;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.AreaCityInfo;

import java.util.ArrayList;

public class SelectAreaFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private ListView lv;
	private AreaCityAdapter adapter;
	private ArrayList<AreaCityInfo> list;
	public View mRootView;
	private ListView cityListView;
	private AreaCityAdapter cityAdapter;

	private Dialog mProgressDag;
	/**
	 * Receiver of the chosen city; when the empty constructor is used this stays null, and a city
	 * tap then only pops the screen.
	 */
	private Fragment fragment;

	public SelectAreaFragment() {
	}

	public SelectAreaFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_select_area, container, false);

		lv = (ListView) mRootView.findViewById(R.id.address_list);
		lv.setOnItemClickListener(this);

		adapter = new AreaCityAdapter(getActivity(), true);
		lv.setAdapter(adapter);

		cityListView = (ListView) mRootView.findViewById(R.id.citys_list);

		cityAdapter = new AreaCityAdapter(getActivity());
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes the city adapter's danlist, which onItemClick filled with the
				// tapped area's cities.
				AreaCityInfo cityInfo = cityAdapter.danlist.get(position);
				if (fragment instanceof FragmentAiChe) {
					((FragmentAiChe) fragment).updateCity(cityInfo);
				} else if (fragment instanceof FragmentWeiZhang) {
					((FragmentWeiZhang) fragment).updateCity(cityInfo);
				}
				getFragmentManager().popBackStack();
			}
		});

		sendRequest("get_area_citys");
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onSucess(Object o) {
		super.onSucess(o);
		// Only list results are taken; they are kept in list so onItemClick can look up an area's
		// cities by position.
		if (o != null && o instanceof ArrayList<?>) {
			list = (ArrayList<AreaCityInfo>) o;
			getFragmentManager().getFragments();
			adapter.addAll(list);
			handler.sendEmptyMessage(100);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The city list is shown and animated only while it is GONE, as on the first area tap;
		// later taps just swap its contents.
		if (cityListView.getVisibility() == View.GONE) {
			cityListView.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_right_in);
			cityListView.startAnimation(animation);
		}
		ArrayList<AreaCityInfo> listCitys = list.get(position).getCitys();
		// tempPos records the tapped area in the area adapter, which message 101 redraws together
		// with the city list.
		adapter.tempPos = position;
		cityAdapter.addAll(listCitys);
		handler.sendEmptyMessage(101);
	}

	/**
	 * Created with the no-argument Handler constructor, so messages are handled on the looper of
	 * the thread that constructs this fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				adapter.notifyDataSetChanged();
			} else if (msg.what == 101) {
				cityAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
			}
		};
	};
}
