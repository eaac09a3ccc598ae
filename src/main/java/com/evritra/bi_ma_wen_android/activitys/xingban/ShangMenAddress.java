/*
 * Form fragment for entering a service address: contact name, phone, sex, detailed address, and a
 * city and district chosen on a FragmentCity screen pushed on top of it. The save row checks the
 * fields in a fixed order and passes them to sendRequest. The reply arrives in onSucess, which on
 * "1" pops this screen and tells the address-list screens to reload. The fragment registers itself
 * with ActivityMain as the back listener; onBackMethod asks for confirmation when isBack sees
 * edits, and goBack detaches the listener before leaving.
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
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentPublishDesire;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentCity;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentDistrict;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.CityInfo;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.utils.PreferencesUtil;

import java.util.List;

public class ShangMenAddress extends BaseFragment implements 
FragmentXingbanAddress.IAddressChanged,
FragmentCity.ICitySet,
FragmentDistrict.IDistrictAreaSet{
	
	private EditText contactEdit;// 联系人
	private EditText numberEdit;// 电话
	private EditText addrEdit;// 详细地址
	private TextView addressArea;//区域
	/**
	 * Assigned only together with city, by the (district, city) overload of onSetDistrictArea;
	 * save refuses to submit while it is null.
	 */
	private CityInfo.DistrictInfo district;
	private CityInfo city;
	View mRootView;
	private ImageView iv_biaoleft, iv_biaoright;
	/**
	 * Holds 1 or 0 from the two sex rows; isBack treats any value other than 1 as an edit.
	 */
	private int sex = 1;
	/**
	 * Restored from the arguments in onCreateView; at save, 0 sends "1" as the last request field
	 * and any other value sends "0".
	 */
	private int size;
	/**
	 * Holds the phone prefilled from the user profile, or "" when the profile has none; isBack
	 * counts the phone as edited only when it differs from this.
	 */
	private String comparePhone = "";
	/**
	 * Only the value 2 makes onSucess also refresh FragmentXingbanOrderSubmit and
	 * FragmentPublishDesire, so setType must run before the save reply arrives.
	 */
	private int type=1; //1的时候直接返回上一页面，2的时候回到有type的页面
	
	/**
	 * The no-argument constructor lets the framework recreate the fragment; size then comes back
	 * from the arguments Bundle.
	 */
	public ShangMenAddress(){
	}
	
	/**
	 * Stores size in the arguments as well as in the field, so it survives recreation through the
	 * no-argument constructor.
	 */
	public ShangMenAddress(int size){
		super();
		this.size=size;
		Bundle args=new Bundle();
		args.putInt("size", size);
		setArguments(args);
	}
	
	public void setType(int type){
		this.type=type;
	}
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(getArguments()!=null){
			size=getArguments().getInt("size");
		}
		mRootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.shangmen_address, container, false);

		 addressArea=(TextView) mRootView.findViewById(R.id.tv_dzxq);
		iv_biaoleft = (ImageView) mRootView.findViewById(R.id.iv_biaoleft);
		iv_biaoright = (ImageView) mRootView.findViewById(R.id.iv_biaoright);

		((ActivityMain)getActivity()).setOnBackListener(this);
		// Each row gets its own MyOnClickListener; onClick tells them apart by view id.
		mRootView.findViewById(R.id.ll_sex_g).setOnClickListener(new MyOnClickListener());
		mRootView.findViewById(R.id.ll_sex_l).setOnClickListener(new MyOnClickListener());
		// 选择城市
		mRootView.findViewById(R.id.ll_chaddress).setOnClickListener(new MyOnClickListener());
		mRootView.findViewById(R.id.tv_glcl).setOnClickListener(new MyOnClickListener());
		contactEdit = (EditText) mRootView.findViewById(R.id.contacter_edit);
		numberEdit = (EditText) mRootView.findViewById(R.id.number_edit);
		addrEdit = (EditText) mRootView.findViewById(R.id.addr_edit);
		
		
		// The phone is prefilled with the logged-in user's number. If that is null, setText(null)
		// leaves the field empty and comparePhone stays "", so the two still match.
		UserInfo myInfo = KernelManager._GetObject().getUserInfo();
		if (myInfo.getPhone() != null) {
			comparePhone = myInfo.getPhone();
		}
		numberEdit.setText(myInfo.getPhone());
		return mRootView;
	}

	@Override
	public void onSucess(Object message) {
		super.onSucess(message);
		// Only String replies are handled: "1" means saved, "80108" means the phone number was
		// rejected, and anything else means failure.
		if (message instanceof String) {
			if ("1".equals(message.toString())) {
				((ActivityMain) getActivity()).setOnBackListener(null);
				// The back listener is detached first, then this screen is popped. popBackStack is
				// asynchronous, so the loop below still walks the current fragment list.
				getFragmentManager().popBackStack();
				List<Fragment> listF = getFragmentManager().getFragments();
				for (int i = 0; i < listF.size(); i++) {
				Fragment fragment = listF.get(i);
				// Address list screens reload in every case; the two order screens below reload
				// only when type is 2.
				if (fragment instanceof AddressGuanLi) {
					((AddressGuanLi) fragment).refreshData();
				}
				if(type==2){
					if(fragment instanceof FragmentXingbanOrderSubmit){
						((FragmentXingbanOrderSubmit) fragment).requestAddrList();
					}
				}
				if(type==2){
					if(fragment instanceof FragmentPublishDesire){
						((FragmentPublishDesire) fragment).requestAddrList();
					}
				}
			}
			    
				// Shown after the loop, once every matching fragment has been told to reload.
				Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_LONG).show();
			} else if ("80108".equals(message.toString())) {
				Toast.makeText(getActivity(), "电话号码输入有误，请重新输入", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_LONG).show();
			}

		}
	

	}

	@Override
	public void onAddressChanged(CityInfo.DistrictInfo district, String address) {
		// Only persists the address text and district id to preferences; the form's own district
		// and city fields stay untouched.
		PreferencesUtil.saveAddress(getActivity(), address);
		PreferencesUtil.savedistrictid(getActivity(), district.getDistrictId());
		
	}
	
	public class MyOnClickListener implements  View.OnClickListener{

		@Override
		public void onClick(View v) {
			// FragmentCity is added over this fragment rather than replacing it, so the typed
			// fields stay in place and popping the back stack returns here. This fragment is
			// passed for both callback parameters.
			if (R.id.ll_chaddress == v.getId()) {
				getFragmentManager()
				.beginTransaction()
				.add(R.id.container,FragmentCity.create(ShangMenAddress.this,"dingdan", ShangMenAddress.this))
				.addToBackStack("com.evritra.bi_ma_wen_android.city_area_fragment")
				.commit();
			} else if (R.id.ll_sex_g == v.getId()) {

				// This row highlights the left icon and records 1; the other row does the opposite
				// and records 0.
				iv_biaoleft.setBackgroundResource(R.drawable.chose_zhong);
				iv_biaoright.setBackgroundResource(R.drawable.chose_white);

				sex = 1;
			} else if (R.id.ll_sex_l == v.getId()) {
				iv_biaoleft
						.setBackgroundResource(R.drawable.chose_white);
				iv_biaoright.setBackgroundResource(R.drawable.chose_zhong);

				sex = 0;

			} else if (R.id.tv_glcl == v.getId()) {// 保存
				// Checks run in order and stop at the first failure: contact empty, contact only
				// spaces, phone empty, phone not exactly 11 characters, address empty, address
				// only spaces, no district picked. replaceAll(" ","") strips only the space
				// character, so tabs count as content.
				Editable contactEditTxt = contactEdit.getText();
				Editable numEditTxt = numberEdit.getText();

				Editable addrEditTxt = addrEdit.getText();
				
				
				if (contactEditTxt == null || "".equals(contactEditTxt.toString())) {
					Toast.makeText(getActivity(), "请填写联系人",
							Toast.LENGTH_LONG).show();
				} else {
					if ("".equals(contactEditTxt.toString().replaceAll(" ", ""))) {
						Toast.makeText(getActivity(), "联系人不能为空格",
								Toast.LENGTH_LONG).show();
					} else {
						if (numEditTxt == null
								|| "".equals(numEditTxt.toString())) {
							Toast.makeText(getActivity(), "请填写联系电话",
									Toast.LENGTH_LONG).show();
						} else {
							// Only the length is checked, not the characters: "1380013800" (10
							// characters) is rejected, while any 11 characters pass this check.
							if (numEditTxt.toString().length() != 11) {
								Toast.makeText(getActivity(), "请输入11位手机号",
										Toast.LENGTH_LONG).show();
							} else {
								if (addrEditTxt == null
										|| "".equals(addrEditTxt
												.toString())) {
									Toast.makeText(getActivity(), "请填写详细地址",
											Toast.LENGTH_LONG).show();
								} else {
									if ("".equals(addrEditTxt.toString().replaceAll(" ", ""))) {
										Toast.makeText(getActivity(), "填写的地址不能为空格",Toast.LENGTH_LONG).show();
									}else{
										if(district==null){
											Toast.makeText(getActivity(), "请选择区域",
													Toast.LENGTH_LONG).show();
										}else{
											String districtId = district.getDistrictId();
											// city is assigned in the same callback as district,
											// and that callback has already dereferenced it.
											String cityId=city.getCityId();
											// The two requests differ only in the last field: "1"
											// when size is 0, "0" otherwise. Name and address are
											// sent with every space removed, even inner ones ("Li
											// Ming" becomes "LiMing"); the phone is sent as typed.
											if(size==0){
												sendRequest(
														"submit_conatcter",
														"-1",
														contactEditTxt.toString()
																.replaceAll(
																		" ",
																		""),
														numEditTxt.toString(),
														String.valueOf(sex),
														cityId,
														districtId,
														addrEditTxt
																.toString().replaceAll(
																		" ", ""),
														"1");
											}else{
												sendRequest(
														"submit_conatcter",
														"-1",
														contactEditTxt.toString()
																.replaceAll(
																		" ",
																		""),
														numEditTxt.toString(),
														String.valueOf(sex),
														cityId,
														districtId,
														addrEditTxt
																.toString().replaceAll(
																		" ", ""),
														"0");
											}
										}
									}
								}
							}

						}
					}
				}
			}
			
		}
		
	}

	
	/**
	 * Does nothing; district and city arrive together through the (district, city) overload
	 * instead.
	 */
	@Override
	public void onSetCity(CityInfo city) {
		
	}

	@Override
	public void onSetDistrictArea(CityInfo.DistrictInfo district, CityInfo.AreaInfo area) {
		String name=district.getDistrictName();
		
	}

	@Override
	public void onSetDistrictArea(CityInfo.DistrictInfo district, CityInfo city) {
		// Both fields are set here and nowhere else in this class. The label joins city and
		// district names with no separator, and once it is non-empty isBack reports an edit.
		this.district=district;
		this.city=city;
		
		addressArea.setText(city.getCityName()+this.district.getDistrictName());
		
	}
	
	
	
	//返回逻辑处理
		@Override
		public void onBackMethod() {
			// Asks before discarding only when isBack sees an edit; otherwise it leaves at once.
			super.onBackMethod();
			if (isBack()) {
				AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
				alertBuild.setMessage(R.string.give_up_edit);
				alertBuild.setTitle(R.string.hint_txt);
				alertBuild.setIcon(R.drawable.ic_launcher);
				alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goBack();
				}});
				alertBuild.setNegativeButton(R.string.cancel, null);
				alertBuild.create().show();
			} else
				goBack();
		}
		
		/**
		 * Compares each input with its starting state: contact, address and area label against
		 * empty, phone against comparePhone, and sex against 1. Any difference counts as an edit.
		 */
		private boolean isBack() {
			
			boolean back = false;
			
			
					String contactEditTxt = contactEdit.getText().toString();
					String numEditTxt = numberEdit.getText().toString();
					String addrEditTxt = addrEdit.getText().toString();
					String detailAddr=addressArea.getText().toString();
					
					//判断是否有更改过
					back = !"".equals(contactEditTxt)||!comparePhone.equals(numEditTxt)||!"".equals(addrEditTxt)||!"".equals(detailAddr) || sex!=1;
			
			return back;
		}
		
		/**
		 * Removes this fragment as ActivityMain's back listener before calling onBackPressed, so
		 * the activity no longer holds it as listener when that press is handled.
		 */
		public void goBack() {
			((ActivityMain) getActivity()).setOnBackListener(null);
			getActivity().onBackPressed();
		}
	
	
}
