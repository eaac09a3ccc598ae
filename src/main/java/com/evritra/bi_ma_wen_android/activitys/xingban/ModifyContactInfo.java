/*
 * Edits one saved contact address. The form is filled from an AddressBean, and the user may change
 * name, phone, detail address, sex and city/district, then either submit it (plain save or as
 * default) or delete it through sendRequest. Picking an area opens FragmentCity, and
 * onSetDistrictArea writes the new city and district ids straight into the same AddressBean that
 * the submit later reads. Server results arrive in onSucess, which on success pops this screen and
 * refreshes any AddressGuanLi in the fragment manager. The fragment registers itself as the
 * activity's back listener, so leaving with unsaved edits asks for confirmation first.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.ActivityMain;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentCity;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentDistrict;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.AddressBean;
import com.evritra.bi_ma_wen_android.data.CityInfo;
import com.evritra.bi_ma_wen_android.utils.PreferencesUtil;

import java.util.List;

public class ModifyContactInfo extends BaseFragment implements
		FragmentXingbanAddress.IAddressChanged, FragmentCity.ICitySet, FragmentDistrict.IDistrictAreaSet {

	private ImageView iv_biaoleft;
	private ImageView iv_biaoright;
	private EditText numberEdit;
	private EditText addrEdit;
	private CityInfo city;
	private CityInfo.DistrictInfo district;
	private TextView addressArea;
	private EditText contactEdit;
	/**
	 * Defaults to 1 and becomes 0 only when the loaded record's sex is "0" or the user taps
	 * ll_sex_l; it is sent as a string with the submit and compared in isBack.
	 */
	private int sex = 1;
	/**
	 * Record being edited; onSetDistrictArea changes its city and district ids in place, so those
	 * new ids are what the submit sends, while its city and area names stay as loaded.
	 */
	private AddressBean addressItem;
	View mRootView;

	public ModifyContactInfo() {
	}

	/**
	 * Also puts the record in the arguments bundle, so a copy recreated through the empty
	 * constructor can still recover it in onCreateView.
	 */
	public ModifyContactInfo(AddressBean mAddressItem) {
		addressItem = mAddressItem;
		Bundle args = new Bundle();
		args.putSerializable("addressItem", mAddressItem);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are read only when the field is unset, which is the case after recreation
		// through the empty constructor.
		if (addressItem == null && getArguments() != null) {
			addressItem = (AddressBean) getArguments().getSerializable("addressItem");
		}
		mRootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.manage_address, container, false);
		addressArea = (TextView) mRootView.findViewById(R.id.tv_dzxq);

		((ActivityMain) getActivity()).setOnBackListener(this);
		iv_biaoleft = (ImageView) mRootView.findViewById(R.id.iv_biaoleft);
		iv_biaoright = (ImageView) mRootView.findViewById(R.id.iv_biaoright);
		mRootView.findViewById(R.id.ll_sex_g).setOnClickListener(
				new MyOnClickListener());
		mRootView.findViewById(R.id.ll_sex_l).setOnClickListener(
				new MyOnClickListener());
		mRootView.findViewById(R.id.ll_chaddress).setOnClickListener(
				new MyOnClickListener());
		mRootView.findViewById(R.id.tv_glcl).setOnClickListener(
				new MyOnClickListener());
		mRootView.findViewById(R.id.del_contacter).setOnClickListener(
				new MyOnClickListener());
		mRootView.findViewById(R.id.set_defalut_car).setOnClickListener(
				new MyOnClickListener());
		contactEdit = (EditText) mRootView.findViewById(R.id.contacter_edit);
		numberEdit = (EditText) mRootView.findViewById(R.id.number_edit);
		addrEdit = (EditText) mRootView.findViewById(R.id.addr_edit);

		contactEdit.setText(addressItem.getName());
		numberEdit.setText(addressItem.getPhone());
		addrEdit.setText(addressItem.getAddress());
		// Shown as city name followed directly by area name; isBack compares against exactly this
		// concatenation to detect an area change.
		addressArea.setText(addressItem.getCityname()
				+ addressItem.getAreaname());
		// Any sex value other than "0" keeps the default 1 and the icons the layout starts with.
		if ("0".equals(addressItem.getSex())) {

			iv_biaoleft.setBackgroundResource(R.drawable.chose_white);
			iv_biaoright.setBackgroundResource(R.drawable.chose_zhong);
			sex = 0;
		}

		return mRootView;
	}

	/**
	 * Asks for confirmation and only then sends the delete request with the record id; the result
	 * comes back through onSucess.
	 */
	private void deleteContacter() {
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
		alertBuild.setMessage(R.string.delete_car_info);
		alertBuild.setTitle(R.string.app_name);
		alertBuild.setIcon(R.drawable.ic_launcher);
		alertBuild.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendRequest("del_contacter", addressItem.getRecordId());
					}

				});
		alertBuild.setNegativeButton(R.string.cancel, null);
		alertBuild.create().show();
	}

	/**
	 * Checks the form in the order name, phone, detail address, area, and stops at the first
	 * failure with a toast. For example, a name of three spaces passes the empty check but fails
	 * the space-stripped check. The defalut argument is passed through as the last request field:
	 * "1" from set_defalut_car, "0" from tv_glcl.
	 */
	private void setDefalutAddr(String defalut) {
		Editable contactEditTxt = contactEdit.getText();
		Editable numEditTxt = numberEdit.getText();
		Editable addrEditTxt = addrEdit.getText();
		String detailAddr = addressArea.getText().toString();
		if (contactEditTxt == null || "".equals(contactEditTxt.toString())) {
			Toast.makeText(getActivity(), "请填写联系人", Toast.LENGTH_LONG).show();
			return;
		}
		if ("".equals(contactEditTxt.toString().replaceAll(" ", ""))) {
			Toast.makeText(getActivity(), "联系人不能为空格", Toast.LENGTH_LONG).show();
			return;
		}
		if (numEditTxt == null || "".equals(numEditTxt.toString())) {
			Toast.makeText(getActivity(), "请填写联系电话", Toast.LENGTH_LONG).show();
			return;
		}

		if (addrEditTxt == null || "".equals(addrEditTxt.toString())) {
			Toast.makeText(getActivity(), "请填写详细地址", Toast.LENGTH_LONG).show();
			return;
		}

		if ("".equals(addrEditTxt.toString().replaceAll(" ", ""))) {
			Toast.makeText(getActivity(), "填写的地址不能为空格", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if ("".equals(detailAddr)) {
			Toast.makeText(getActivity(), "请选择区域", Toast.LENGTH_LONG).show();
			return;
		}
		// All spaces are removed from name and address before sending, not just outer ones, so "A
		// B" goes out as "AB"; the phone is sent unchanged. City and district ids come from
		// addressItem, which onSetDistrictArea may have updated.
		sendRequest("submit_conatcter", addressItem.getRecordId(), contactEditTxt.toString().replaceAll(" ", ""),
				numEditTxt.toString(), String.valueOf(sex),
				addressItem.getCtid(),
				addressItem.getAid(), addrEditTxt.toString().replaceAll(" ", ""),
				defalut);
	}

	/**
	 * Only String results are handled. "1" and "6" both unregister the back listener, pop this
	 * screen and refresh address lists, and differ only in toast text. "80108" shows a
	 * phone-format toast, and any other string shows a network-error toast.
	 */
	@Override
	public void onSucess(Object o) {
		super.onSucess(o);
		if(o instanceof String){
			if ("1".equals(o.toString())) {
				((ActivityMain) getActivity()).setOnBackListener(null);
				// popBackStack is asynchronous, so the loop below still walks the current fragment
				// list.
				getFragmentManager().popBackStack();
				List<Fragment> listF = getFragmentManager().getFragments();
				for (int i = 0; i < listF.size(); i++) {
					Fragment fragment = listF.get(i);
					if (fragment instanceof AddressGuanLi) {
						((AddressGuanLi) fragment).refreshData();
					}
				}
				Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_LONG).show();
				return;
			}

			if ("6".equals(o.toString())) {
				((ActivityMain) getActivity()).setOnBackListener(null);
				getFragmentManager().popBackStack();
				List<Fragment> listF = getFragmentManager().getFragments();
				for (int i = 0; i < listF.size(); i++) {
					Fragment fragment = listF.get(i);
					if (fragment instanceof AddressGuanLi) {
						((AddressGuanLi) fragment).refreshData();
					}
				}
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG).show();
				return;
			}
			if ("80108".equals(o.toString())) {
				Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_LONG)
						.show();
			}else{
				Toast.makeText(getActivity(), "网络异常，请重试", Toast.LENGTH_LONG)
				.show();
			}
		}
	}

	@Override
	public void onAddressChanged(CityInfo.DistrictInfo district, String address) {
		// Stores the choice in preferences only; this callback touches neither the form fields nor
		// addressItem.
		PreferencesUtil.saveAddress(getActivity(), address);
		PreferencesUtil.savedistrictid(getActivity(), district.getDistrictId());
	}

    @Override
    public void onSetCity(CityInfo city) {
    }

    @Override
    public void onSetDistrictArea(CityInfo.DistrictInfo district, CityInfo.AreaInfo area) {
        district.getDistrictName();
    }

    /**
     * Updating addressItem's ids here is what makes the next submit send the newly chosen area,
     * and the changed label makes isBack report unsaved edits.
     */
    @Override
    public void onSetDistrictArea(CityInfo.DistrictInfo district, CityInfo city) {
    	district.getDistrictName();
        this.district = district;
        this.city = city;
        addressItem.setCtid(city.getCityId());
        addressItem.setAid(district.getDistrictId());
        addressArea.setText(this.city.getCityName()
                + this.district.getDistrictName());
    }

	/**
	 * One instance is created per clickable view in onCreateView; any other id falls through the
	 * switch without effect.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The city picker is added on top of this screen rather than replacing it, so this
			// view and its edited fields stay alive while the picker is shown.
			case R.id.ll_chaddress:
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container,FragmentCity.create(ModifyContactInfo.this, "dingdan",
                                ModifyContactInfo.this))
                        .addToBackStack("com.evritra.bi_ma_wen_android.city_area_fragment").commit();
				break;
			// The left icon marks sex 1 and the right icon sex 0, matching the initial state set
			// in onCreateView.
			case R.id.ll_sex_g:
				iv_biaoleft.setBackgroundResource(R.drawable.chose_zhong);
				iv_biaoright.setBackgroundResource(R.drawable.chose_white);
				sex = 1;
				break;
			case R.id.ll_sex_l:
				iv_biaoleft.setBackgroundResource(R.drawable.chose_white);
				iv_biaoright.setBackgroundResource(R.drawable.chose_zhong);
				sex = 0;
				break;
			case R.id.del_contacter:
				deleteContacter();
				break;
			case R.id.set_defalut_car:
				setDefalutAddr("1");
				break;
			case R.id.tv_glcl:
				setDefalutAddr("0");
				break;
			}
		}

	}
	
	/**
	 * Asks before leaving only when isBack reports a difference from the loaded record; otherwise
	 * it leaves at once.
	 */
	@Override
	public void onBackMethod() {
		super.onBackMethod();
		if (isBack()) {
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(
					getActivity());
			alertBuild.setMessage(R.string.give_up_edit);
			alertBuild.setTitle(R.string.hint_txt);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goBack();
						}

					});
			alertBuild.setNegativeButton(R.string.cancel, null);
			alertBuild.create().show();
		} else {
			goBack();
		}
	}
	
	/**
	 * Returns true when any field differs from addressItem. Name, phone and address are compared
	 * exactly, so an added trailing space counts as a change; the area label is compared against
	 * city name plus area name, and sex against 1 unless the record's sex is "0". Returns false
	 * only when all five match.
	 */
	private boolean isBack() {
		Editable contactEditTxt = contactEdit.getText();
		Editable numEditTxt = numberEdit.getText();
		Editable addrEditTxt = addrEdit.getText();
		String detailAddr = addressArea.getText().toString();
		boolean isSame = true;
		String tempStr = addressItem.getCityname() + addressItem.getAreaname();
		if (addressItem.getName().equals(contactEditTxt.toString()) && addressItem.getPhone().equals(numEditTxt.toString()) 
		        && addressItem.getAddress().equals(addrEditTxt.toString()) && tempStr.equals(detailAddr) && sex == ("0".equals(addressItem.getSex()) ? 0 : 1)) {
			isSame  = false;
		}
		return isSame;
	}

	/**
	 * Unregisters first, so the activity's onBackPressed performs a normal back instead of calling
	 * onBackMethod again.
	 */
	public void goBack() {
		((ActivityMain) getActivity()).setOnBackListener(null);
		getActivity().onBackPressed();
	}
}
