/*
 * Reuses the parent form but fixes the parts to those named in mPartId. Because mPartId is
 * non-null here, the parent hides the original price. It also sends mPartId as the part list when
 * none of its ids matched a loaded part.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.JiYouBean;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 从保养文章(FragmentDiscoverWeb)下单：与上门保养下单同一表单，只含文章所指的配件(partId，可为逗号分隔)。
 */
public class FragmentOrderSubmit extends FragmentXingbanOrderSubmit {

	public static FragmentOrderSubmit create(CarInfo carInfo, IRefreshCallback callback, Object ref,
			String license, String carId, String partId) {
		FragmentOrderSubmit fragment = new FragmentOrderSubmit();
		fragment.set(carInfo, callback, license, carId);
		// A null id becomes "" so that split in onPartsLoaded has a string to work on.
		fragment.mPartId = partId == null ? "" : partId;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		((TextView) rootView.findViewById(R.id.ID_TXT_TITLE)).setText("上门服务下单");
		rootView.findViewById(R.id.ID_LAYOUT_CHOOSE).setVisibility(View.GONE);
		return rootView;
	}

	@Override
	protected void onPartsLoaded() {
		// Picks parts from the small, big and oil lists in that order, keeping the first part seen
		// for each listed id. For example, "12,34" with part 12 in both small and big lists yields
		// one 12 and one 34. The order follows the lists, not the ids.
		List<String> ids = Arrays.asList(mPartId.split(","));
		List<Object> all = new ArrayList<Object>(mXiaoParts);
		all.addAll(mDaParts);
		for (JiYouBean bean : mOilList) {
			all.add(toPart(bean));
		}
		Set<String> added = new HashSet<String>();
		mParts = new ArrayList<Object>();
		for (Object obj : all) {
			RequestResult.BaoyangPart part = (RequestResult.BaoyangPart) obj;
			if (ids.contains(part.partId) && added.add(part.partId))
				mParts.add(part);
		}
	}
}
