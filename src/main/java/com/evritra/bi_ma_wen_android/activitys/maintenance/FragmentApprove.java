/*
 * Shows the fragment_approve layout with its title set from R.string.fangan_shop; clicks are
 * ignored and onItemChanged returns null for every position.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;

public class FragmentApprove extends BaseFragment implements View.OnClickListener,IAdapterList {

    /**
     * Takes no input, so it builds the same fragment as the no-argument constructor the system
     * uses on a rebuild.
     */
    public static FragmentApprove create(){
        FragmentApprove fragmentApprove = new FragmentApprove();
        return fragmentApprove;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_approve, container, false);
        ((TextView)rootView.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.fangan_shop);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public View onItemChanged(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
