/*
 * Offers a choice between two car types and opens the discount list for the chosen one, passing on
 * the refresh callback it was created with. The callback's needRefresh is also called whenever
 * this screen's view is destroyed.
 */
package com.evritra.bi_ma_wen_android.activitys.discard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentZheKouList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;

public class FragmentZheKouCheXingSelect extends BaseFragment implements View.OnClickListener {

    /**
     * Set only by create and not saved in the arguments, so it can be null.
     */
    private IRefreshCallback mRefreshCallback;

    public static FragmentZheKouCheXingSelect create(IRefreshCallback refreshCallback) {
        FragmentZheKouCheXingSelect fragment = new FragmentZheKouCheXingSelect();
        fragment.mRefreshCallback = refreshCallback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_zhekou_chexing_select, container, false);
        TextView txtTitle = (TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
        txtTitle.setText(getString(R.string.Vehicle_4));
        rootView.findViewById(R.id.ID_CAR_TYPE_FIVE).setOnClickListener(this);
        rootView.findViewById(R.id.ID_CAR_TYPE_SEVEN).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers instances built without a callback.
        if (null != mRefreshCallback) {
            mRefreshCallback.needRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two car-type views have this listener, so a click sets 1 for the five-seat view
        // or 2 for the seven-seat view.
        int  carType = 0;
        if (v.getId() == R.id.ID_CAR_TYPE_FIVE) {
            carType = 1;
        }
        if (v.getId() == R.id.ID_CAR_TYPE_SEVEN) {
            carType = 2;
        }
        // Added on top of this screen with the same back stack name used by the order screens, so
        // popping that name also removes it.
        getFragmentManager().beginTransaction().add(R.id.container, FragmentZheKouList.create(carType, mRefreshCallback)).addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
    }
}
