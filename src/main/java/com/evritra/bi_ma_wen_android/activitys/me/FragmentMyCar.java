/*
 * Edits one car's brand, series, model, license month and license text, then saves the result.
 * Edits go into the working copy mTempCar, made by create(), and are applied in finishSetCar. In
 * local mode the copy is stored in the user info and sent to the listener with no network call.
 * Otherwise an add or modify request is posted, and the response is parsed before the listener is
 * told. A confirmed delete posts a delete request for mCarInfo's id. The shared progress dialog is
 * shown before each request, and dismissing it cancels every request on mHttpClient.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentMyCar extends BaseFragment implements FragmentBrand.ICarBrandModelSet, View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * The caller's own car object, or null when a new car is being added. It is only written after
     * a modify succeeds.
     */
    private CarInfo mCarInfo;
    /**
     * Working copy that every edit on this screen writes to, so leaving without finishing leaves
     * mCarInfo untouched.
     */
    private CarInfo mTempCar;
    /**
     * Shown while a request runs. Its dismissal triggers onDismiss, which cancels the pending
     * requests.
     */
    private ProgressDialog mProgressDag;
    private ICarInfoChanged mListense;
    private AsyncHttpClient mHttpClient;
    /**
     * Callback for the result. optType is mCarType, except after a delete, which passes
     * CAR_DELETE.
     */
    public interface ICarInfoChanged{
        void onCarInfoChanged(CarInfo car, int optType);
    }
    /**
     * Mode values for mCarType. CAR_LOCAL saves without a server call and skips the license
     * checks.
     */
    public static final int CAR_LOCAL= 1000;
    public static final int CAR_ADD_NEW = 1001;
    public static final int CAR_MODIFY = 1002;
    public static final int CAR_DELETE = 1003;
    private int mCarType;

    /**
     * Sets the fields directly on the new instance. A non-null carInfo is copied, so edits stay
     * off the caller's object until a save succeeds; a null carInfo gets an empty CarInfo to edit.
     */
    public static FragmentMyCar create(int carType, CarInfo carInfo, ICarInfoChanged carListense){
        FragmentMyCar fragmentMyCar = new FragmentMyCar();
        fragmentMyCar.mCarInfo = carInfo;
        fragmentMyCar.mCarType = carType;
        fragmentMyCar.mListense = carListense;
        if (null != carInfo){
            fragmentMyCar.mTempCar = carInfo.copy();
        }else {
            fragmentMyCar.mTempCar = new CarInfo();
        }
        return fragmentMyCar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_car, container, false);
        // Any exception during setup is only logged through showTrace, and the possibly half-wired
        // view is still returned.
        try{
            mHttpClient = new AsyncHttpClient();
            String str_car_model = mTempCar.getCarModelInfo();
            String str_license_time = mTempCar.getLicenseTime();
            String str_license = mTempCar.getLicense();
            mProgressDag = new ProgressDialog(getActivity());
            mProgressDag.setMessage(getString(R.string.loading));
            mProgressDag.setOnDismissListener(this);
            // Add mode hides the delete button and modify mode wires it to onClick. In CAR_LOCAL
            // mode it stays visible but has no listener.
            if (CAR_ADD_NEW == mCarType){
                rootView.findViewById(R.id.ID_BTN_DELETE_CAR).setVisibility(View.GONE);
            }else if (CAR_MODIFY == mCarType){
                rootView.findViewById(R.id.ID_BTN_DELETE_CAR).setOnClickListener(this);
            }
            ((TextView)rootView.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.my_car);
            Button button = (Button)rootView.findViewById(R.id.ID_BTN_RIGHT);
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.finish);
            TextView txtVew = (TextView)rootView.findViewById(R.id.ID_TXT_CAR_MODEL);
            // A null or empty value shows the prompt string in gray, and a real value shows in
            // black. The license-time field below follows the same rule.
            if (null ==str_car_model || str_car_model.length() == 0){
                str_car_model = getString(R.string.choose_car);
                txtVew.setTextColor(getResources().getColor(R.color.font_gray));
            }else {
                txtVew.setTextColor(getResources().getColor(R.color.font_black));
            }
            txtVew.setText(str_car_model);
            txtVew = (TextView)rootView.findViewById(R.id.ID_TXT_CAR_LICENSE_TIME);
            if (null == str_license_time || str_license_time.length() == 0){
                str_license_time = getString(R.string.choose_license_time);
                txtVew.setTextColor(getResources().getColor(R.color.font_gray));
            }else {
                txtVew.setTextColor(getResources().getColor(R.color.font_black));
            }
            txtVew.setText(str_license_time);
            EditText editText = (EditText)rootView.findViewById(R.id.ID_EDIT_LICENSE);
            editText.setText(str_license);
            rootView.findViewById(R.id.ID_LAYOUT_CARMODEL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts the brand picker on top with a back-stack entry. The picker reports its
                    // choice through onSetCarBrandModel on this fragment.
                    getFragmentManager().beginTransaction().add(R.id.container, FragmentBrand.create(FragmentMyCar.this, "")).addToBackStack("com.evritra.bi_ma_wen_android.car_brand_model_fragment").commit();
                }
            });
            rootView.findViewById(R.id.ID_LAYOUT_LICENSE_TIME).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setListenseTime();
                }
            });
            rootView.findViewById(R.id.ID_BTN_RIGHT).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishSetCar();
                }
            });
        }catch(Exception e){
            KernelManager.showTrace(e);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops outstanding requests so no response handler runs after the view is gone.
        mHttpClient.cancelAllRequests(true);
    }

    @Override
    public void onSetCarBrandModel(RequestResult.BrandItem brand, RequestResult.SeriesItem series, RequestResult.ModelItem model) {
        TextView txtVew = (TextView)getView().findViewById(R.id.ID_TXT_CAR_MODEL);
        // The three names are joined with no separator, so brand "A", series "B" and model "C"
        // display as "ABC".
        txtVew.setText(String.format("%s%s%s", brand.brandName, series.seriesName, model.modelName));
        txtVew.setTextColor(getResources().getColor(R.color.font_black));
        mTempCar.setBrandInfo(brand);
        mTempCar.setSeriesInfo(series);
        mTempCar.setModelInfo(model);
    }

    private void finishSetCar(){
        RequestResult.ModelItem modelItem = mTempCar.getModelInfo();
        // A model id must be present and non-empty for any mode; otherwise only the model_null
        // toast appears.
        if (null != modelItem && null != modelItem.modelId && modelItem.modelId.length() !=0){
            // The local path also needs a listener. It removes this fragment with remove() instead
            // of popping the back stack.
            if (CAR_LOCAL == mCarType && null != mListense){
                KernelManager._GetObject().getUserInfo().setLocalCar(mTempCar);
                mListense.onCarInfoChanged(mTempCar, mCarType);
                getFragmentManager().beginTransaction().remove(this).commit();
            }else {
                // Checks run in order, license month first and then license text, and the first
                // failure shows its toast and returns.
                if (null == mTempCar.getLicenseTime() || mTempCar.getLicenseTime().length() == 0){
                    Toast.makeText(getActivity(), R.string.lisence_time_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                EditText editText = (EditText)getView().findViewById(R.id.ID_EDIT_LICENSE);
                // The license text is read from the EditText only here, so typing has no effect on
                // mTempCar until finish is pressed.
                mTempCar.setLicense(editText.getText().toString());
                if (null == mTempCar.getLicense() || mTempCar.getLicense().length() == 0){
                    Toast.makeText(getActivity(), R.string.null_lisence, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each callback below dismisses the dialog before doing anything else. The
                // response has already been delivered by then, so the cancel in onDismiss does not
                // affect it.
                mProgressDag.show();
                // A null mCarInfo selects the add request, and any other value selects the modify
                // request.
                if (null == mCarInfo && null != mListense) {
                    //add new car
                    mHttpClient.post(getActivity(), "http://internal.carapp.example/mobileV3/appjson.ashx", DataPackage.getAddNewCar(mTempCar, "s1"), new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            mProgressDag.dismiss();
                            parseAddNewCar(response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            System.out.println("看看这到底是什么鬼东西_______" + statusCode + "           " + errorResponse);
                            mProgressDag.dismiss();
                            // Failures of either kind show the message KernelManager gives for
                            // code 100, whatever the HTTP status was.
                            Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), 100), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            mProgressDag.dismiss();
                            Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), 100), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (null != mListense){
                    //modify car
                    mHttpClient.post(getActivity(), "http://internal.carapp.example/mobileV3/appjson.ashx", DataPackage.getModifyCar(mTempCar), new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            mProgressDag.dismiss();
                            parseModifyCar(response);
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            mProgressDag.dismiss();
                            Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), 100), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            mProgressDag.dismiss();
                            Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), 100), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }else {
            Toast.makeText(getActivity(), R.string.model_null, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The add response goes through the same parser as modify and is given mTempCar. On an error
     * code of 0, mTempCar itself is handed to the listener and the back stack is popped.
     */
    private void parseAddNewCar(JSONObject jsonObject){
        int err = DataParse.parseModifyCar(jsonObject, mTempCar);
        if (0 == err){
            mListense.onCarInfoChanged(mTempCar, mCarType);
            getFragmentManager().popBackStack();
        }else {
            Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), err), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success the edited fields are copied one by one into mCarInfo, so the caller's existing
     * object carries the changes. Fields not listed here, such as the id, keep their old values.
     */
    private void parseModifyCar(JSONObject jsonObject){
        int err = DataParse.parseModifyCar(jsonObject, mTempCar);
        if (0 == err){
            mCarInfo.setBrandInfo(mTempCar.getBrandInfo());
            mCarInfo.setSeriesInfo(mTempCar.getSeriesInfo());
            mCarInfo.setModelInfo(mTempCar.getModelInfo());
            mCarInfo.setLicense(mTempCar.getLicense());
            mCarInfo.setLicenseTime(mTempCar.getLicenseTime());
            mListense.onCarInfoChanged(mCarInfo, mCarType);
            getFragmentManager().popBackStack();
        }else {
            Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), err), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The listener gets the unchanged mCarInfo together with CAR_DELETE. Any other error code
     * shows its message and keeps the screen open.
     */
    private void parseDeleteCar(JSONObject jsonObject){
        int err = DataParse.parseDeleteCar(jsonObject);
        if (0 == err){
            mListense.onCarInfoChanged(mCarInfo, CAR_DELETE);
            getFragmentManager().popBackStack();
        }else {
            Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), err), Toast.LENGTH_SHORT).show();
        }
    }

    private void setListenseTime(){
        Calendar calendar = Calendar.getInstance();
        final TextView txtView = (TextView)getView().findViewById(R.id.ID_TXT_CAR_LICENSE_TIME);
        // Starts the picker from the month currently shown. Text in yyyy-MM form parses to day 1
        // of that month, while the gray prompt text fails to parse and falls back to the current
        // date.
        java.text.SimpleDateFormat formatter   = new   java.text.SimpleDateFormat("yyyy-MM");
        Date liscenTime;
        try{
            liscenTime = formatter.parse(txtView.getText().toString());
        }catch(ParseException err){
            liscenTime = new Date();
        }
        calendar.setTime(liscenTime);
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so index 2 becomes "03" after adding 1 and
                // padding. The chosen day is dropped and only year-month is stored.
                mTempCar.setLicenseTime(String.format("%d-%02d", year, monthOfYear +1));
                txtView.setText(mTempCar.getLicenseTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Asks for confirmation before deleting. It is only reached from onClick, which checks that
     * mCarInfo is non-null, so getId() below has an object.
     */
    private void deleteCar(){
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
        alertBuild.setMessage(R.string.delete_car_info);
        alertBuild.setTitle(R.string.app_name);
        alertBuild.setIcon(R.drawable.ic_launcher);
        alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mProgressDag.show();
                // The request carries only the car's id, and the response goes to parseDeleteCar.
                mHttpClient.post(getActivity(), "http://internal.carapp.example/mobileV3/appjson.ashx", DataPackage.getDeleteCarParam(mCarInfo.getId()), new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        mProgressDag.dismiss();
                        parseDeleteCar(response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        mProgressDag.dismiss();
                        Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), 100), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        mProgressDag.dismiss();
                        Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), 100), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // A null listener means Cancel just closes the dialog with no request.
        alertBuild.setNegativeButton(R.string.cancel, null);
        alertBuild.create().show();
    }

    @Override
    public void onClick(View v) {
        // Only the delete button is handled here; every other button uses its own anonymous
        // listener.
        if (v.getId() == R.id.ID_BTN_DELETE_CAR && null != mCarInfo){
            deleteCar();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal of the progress dialog cancels all requests on this client, including a
        // user cancelling it with the back key while a request is running.
        mHttpClient.cancelAllRequests(true);
    }
}
