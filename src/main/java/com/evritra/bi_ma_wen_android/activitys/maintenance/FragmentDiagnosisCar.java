/*
 * Shows and edits the user's locally stored car before a diagnosis: its model, license month and
 * mileage. onCreateView fills the three fields from the CarInfo held in KernelManager's UserInfo,
 * and shows gray placeholder text where a value is missing. Tapping the model row pushes a
 * FragmentBrand with this fragment as its callback, so the choice comes back through
 * onSetCarBrandModel. That method writes the choice to the local car and forwards it to the
 * callback given to create. Tapping the date row opens a month picker, and the right-hand button
 * checks all three values, saves the car and pushes FragmentDiagnosisResult.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentBrand;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FragmentDiagnosisCar extends BaseFragment implements FragmentBrand.ICarBrandModelSet, View.OnClickListener {

	// 本地车型变更回调
	private FragmentBrand.ICarBrandModelSet mLocalCarModelChangedCallback;
	
	/**
	 * The callback is kept in a field rather than in arguments, and onSetCarBrandModel forwards
	 * every model choice to it.
	 */
	public static FragmentDiagnosisCar create(FragmentBrand.ICarBrandModelSet localCarChangedCallback) {
        FragmentDiagnosisCar mFragment = new FragmentDiagnosisCar();         
        mFragment.mLocalCarModelChangedCallback = localCarChangedCallback;
        return mFragment;
    }	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.fragment_diagnosis_car, container, false);
        // Any exception while filling the view is swallowed, so the view is still returned,
        // possibly with some fields and listeners left unset.
        try {        	
        	UserInfo myInfo = KernelManager._GetObject().getUserInfo();      	
        	CarInfo localCar = myInfo.getLocalCar();
        	String carModel = localCar.getCarModelInfo();  
        	String licenseTime = localCar.getLicenseTime(); 
        	// 标题
        	TextView txtView = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
        	txtView.setText(R.string.my_car);
        	// 完成
        	Button btnFinish = (Button) rootView.findViewById(R.id.ID_BTN_RIGHT);
        	btnFinish.setVisibility(View.VISIBLE);
        	btnFinish.setText(R.string.next); 
        	// 车型
        	TextView txtVew = (TextView) rootView.findViewById(R.id.ID_TXT_CAR_MODEL);        	
        	// A null or empty model shows the placeholder in gray. finishSetCar checks the stored
        	// model itself, not this label.
        	if (null==carModel || 0==carModel.length()) {
        		carModel = getString(R.string.choose_car);
        		txtVew.setTextColor(getResources().getColor(R.color.font_gray));
        	} else		
        		txtVew.setTextColor(getResources().getColor(R.color.font_black));
        	txtVew.setText(carModel);	
        	// 上牌时间
        	txtVew = (TextView) rootView.findViewById(R.id.ID_TXT_CAR_LICENSE_TIME);        	
        	// The license label works differently: finishSetCar compares its text with this same
        	// placeholder string, so the placeholder is what marks the date as unset.
        	if (null==licenseTime || 0==licenseTime.length()) {
        		licenseTime = getString(R.string.choose_license_time);
        		txtVew.setTextColor(getResources().getColor(R.color.font_gray));
        	} else		
        		txtVew.setTextColor(getResources().getColor(R.color.font_black));
        	txtVew.setText(licenseTime); 
        	// 公里数
        	EditText editTxt = (EditText) rootView.findViewById(R.id.ID_EDIT_CRUN); 
        	// Mileage is filled in only when it is positive, so a stored 0 leaves the field empty.
        	if (0 < localCar.getCrun()) {
        		editTxt.setText(new StringBuilder().append(localCar.getCrun()).toString());
        	}
        	rootView.findViewById(R.id.ID_LAYOUT_CARMODEL).setOnClickListener(this);
        	rootView.findViewById(R.id.ID_LAYOUT_LICENSE_TIME).setOnClickListener(this);
        	rootView.findViewById(R.id.ID_BTN_RIGHT).setOnClickListener(this);
        		
        } catch (Exception err) {}
		return rootView;
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }  

	@Override
	public void onSetCarBrandModel(RequestResult.BrandItem brand, RequestResult.SeriesItem series, RequestResult.ModelItem model) {
        // Shows the brand, series and model names joined with no separator, then stores each item
        // on the local car so finishSetCar can check the model id.
        TextView txtVew = (TextView) getView().findViewById(R.id.ID_TXT_CAR_MODEL);
        txtVew.setText(String.format("%s%s%s", brand.brandName, series.seriesName, model.modelName));
        txtVew.setTextColor(getResources().getColor(R.color.font_black));
        
		// 本地存储      
        CarInfo localCar = KernelManager._GetObject().getUserInfo().getLocalCar();
		localCar.setBrandInfo(brand);
        localCar.setSeriesInfo(series);
        localCar.setModelInfo(model);   
			
		mLocalCarModelChangedCallback.onSetCarBrandModel(brand, series, model);   
	}
	
	private void finishSetCar() {
		CarInfo localCar = KernelManager._GetObject().getUserInfo().getLocalCar();
		RequestResult.ModelItem model = localCar.getModelInfo();
		int crun;
    	// The checks run in order, and the first failure shows a toast and stops: a model with a
    	// non-empty modelId, then a chosen license month, then a positive mileage.
    	if (null==model || null==model.modelId || 0==model.modelId.length()) {
    		Toast.makeText(getActivity(), R.string.model_null, Toast.LENGTH_SHORT).show();
		} else {
	        TextView txtView = (TextView) getView().findViewById(R.id.ID_TXT_CAR_LICENSE_TIME);
	    	String liscenTime = txtView.getText().toString();
	    	// The date is read from the label, not from the stored car, so a month picked in this
	    	// session counts before it is saved. For example, "2015-03" passes and the placeholder
	    	// does not.
	    	if (getString(R.string.choose_license_time).compareTo(liscenTime)==0) {
	    		Toast.makeText(getActivity(), R.string.lisence_time_null, Toast.LENGTH_SHORT).show();
	    	} else {	    		
	    		EditText editTxt = (EditText) getView().findViewById(R.id.ID_EDIT_CRUN); 
	    		crun = KernelManager.string2Int(editTxt.getText().toString(), 0);
	    		// Only a mileage above 0 is accepted; 0 is also the fallback value passed to
	    		// string2Int.
	    		if (0 >= crun) {
		    		Toast.makeText(getActivity(), R.string.crun_null, Toast.LENGTH_SHORT).show();
		    	} else {			    		
		    		// License time and mileage are written to the car only after every check
		    		// passes. The whole car is then saved with saveLocalCar before the result page
		    		// is pushed.
		    		localCar.setLicenseTime(liscenTime);
		    		localCar.setCrun(crun);
		    		CarInfo.saveLocalCar(localCar);
	    			getFragmentManager().beginTransaction().
			    		add(R.id.container, FragmentDiagnosisResult.create()).
			    		addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
		    	}
	    	}
		}	
	}
	
	private void setListenseTime() {
		final Calendar calendar = Calendar.getInstance();
        final TextView txtView = (TextView) getView().findViewById(R.id.ID_TXT_CAR_LICENSE_TIME);
        // 如果有已选择时间则加载
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM"); 
        Date liscenTime;
		// The label is parsed as yyyy-MM. The placeholder text fails to parse, so the picker then
		// opens on today's date, while "2015-03" opens on 1 March 2015.
		try {
			liscenTime = formatter.parse(txtView.getText().toString());
		} catch (ParseException e) {
			liscenTime = new Date();
		};
	    calendar.setTime(liscenTime);
	    // 构造对话框
	    DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
		      // 绑定到一个TextView
		      @Override
			  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		    	  // The picker's month is zero-based, hence the +1, and the day is dropped. Year
		    	  // 2015 with month index 2 gives "2015-03", which setListenseTime can parse back
		    	  // the next time.
		    	  txtView.setText(String.format("%d-%02d", year, monthOfYear+1));
		      }
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
	       calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}	
	
	@Override
	public void onClick(View arg0) {
		if (R.id.ID_BTN_RIGHT == arg0.getId()) {
			// 完成
			finishSetCar();
		} else if (R.id.ID_LAYOUT_CARMODEL == arg0.getId()) {
			// FragmentBrand is added over this fragment with this fragment as its
			// ICarBrandModelSet, so the choice returns to onSetCarBrandModel while this view stays
			// alive.
			getFragmentManager().beginTransaction().
				add(R.id.container, FragmentBrand.create(this, "")).
				addToBackStack("com.evritra.bi_ma_wen_android.car_brand_model_fragment").commit();	
		} else if (R.id.ID_LAYOUT_LICENSE_TIME == arg0.getId()) {
			setListenseTime();		
		}
	}	

}
