/*
 * Collects a district and a street address, hands both to an IAddressChanged listener and closes
 * itself. Tapping the district field opens FragmentCity with this fragment as its district
 * callback. The choice comes back in onSetDistrictArea(district, area), which stores it, shows its
 * name and saves it to preferences. The OK button runs changeAddress, which succeeds only after a
 * district has been chosen and an address typed.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentCity;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentDistrict;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.CityInfo;
import com.evritra.bi_ma_wen_android.utils.PreferencesUtil;

public class FragmentXingbanAddress extends BaseFragment implements View.OnClickListener,
		FragmentDistrict.IDistrictAreaSet{

	private IAddressChanged mAddressChangedListener;
	private CityInfo.DistrictInfo mDistrict;
	private FragmentXingbanOrderSubmit fxos;
	/**
	 * This overload also keeps the order-submit fragment, which is forwarded to FragmentCity. The
	 * one-argument overload leaves it null.
	 */
	public static FragmentXingbanAddress create(IAddressChanged addressChangedListener,FragmentXingbanOrderSubmit fxang){
		FragmentXingbanAddress mfragment = new FragmentXingbanAddress();
		mfragment.mAddressChangedListener = addressChangedListener;
		mfragment.fxos=fxang;
		return mfragment;
	}
	
	public static FragmentXingbanAddress create(IAddressChanged addressChangedListener){
		FragmentXingbanAddress mfragment = new FragmentXingbanAddress();
		mfragment.mAddressChangedListener = addressChangedListener;
		return mfragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_xingban_address,
				container, false);

		((TextView)rootView.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.xingban_68);
		rootView.findViewById(R.id.ID_TXT_DISTRICT).setOnClickListener(this);
		rootView.findViewById(R.id.ID_BTN_OK).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v) {
		if(R.id.ID_TXT_DISTRICT == v.getId()){
			FragmentCity districtFragment = FragmentCity.create(this.fxos,"dingdan",this);
			getFragmentManager().beginTransaction().
			add(R.id.container, districtFragment).
			addToBackStack("com.evritra.bi_ma_wen_android.city_area_fragment").commit();
		}else if(R.id.ID_BTN_OK == v.getId()){
			changeAddress();
		}
	}
	
	/**
	 * The district is checked before the address, so with both missing only the area_null message
	 * is shown. An empty warning string means both checks passed. A null listener still lets the
	 * fragment pop itself.
	 */
	private void changeAddress(){
		String warnning = ""; 
		EditText addr = (EditText)getView().findViewById(R.id.ID_EDIT_ADDRESS);
		if(mDistrict == null)
			warnning = getString(R.string.area_null);
		else if(addr.getText().length() == 0)
			warnning = getString(R.string.address_null_1);
		
		if(warnning.length()>0)
			Toast.makeText(this.getActivity(), warnning, Toast.LENGTH_SHORT).show();
		else{
			if(mAddressChangedListener != null){
				mAddressChangedListener.onAddressChanged(mDistrict, addr.getText().toString());
			}
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onSetDistrictArea(CityInfo.DistrictInfo district, CityInfo.AreaInfo area) {
		// Storing the district here is what lets changeAddress pass its first check.
		this.mDistrict = district;
		TextView txtView = (TextView)getView().findViewById(R.id.ID_TXT_DISTRICT);
		txtView.setText(""+district.getDistrictName());
		PreferencesUtil.savedihzi(this.getActivity(), district.getDistrictName());
	}

	@Override
	public void onSetDistrictArea(CityInfo.DistrictInfo district, CityInfo city) {
		// This overload reads the name and discards it without setting mDistrict, so a selection
		// delivered this way does not satisfy changeAddress.
		district.getDistrictName();
	}
	
	/**
	 * Receives the chosen district and the address text exactly as typed, with no trimming.
	 */
	public interface IAddressChanged{
		public void onAddressChanged(CityInfo.DistrictInfo district, String address);
	}
}
