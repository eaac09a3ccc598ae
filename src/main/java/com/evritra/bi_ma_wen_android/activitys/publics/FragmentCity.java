/*
 * Lets the user pick a city. On view creation it posts a city-list request while a non-cancelable
 * progress dialog blocks the screen, fills the list adapter from the reply through DataParse, and
 * appends a final other-city row. Tapping a city stores it in the shared UserInfo and in
 * preferences, reports it to the ICitySet callback and pops this screen; with flag "dingdan" and a
 * district callback it also pushes a FragmentDistrict for that city. The other-city row pushes
 * FragmentProvince instead. Dismissing the dialog, which the reply handlers and onDestroyView do,
 * cancels all requests on this fragment's client.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.CityInfo;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.utils.PreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class FragmentCity extends BaseFragment implements IAdapterList,
        AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {
    /**
     * View-type codes for the rows this fragment adds itself. They are case labels next to
     * CityInfo.VIEW_TYPE_CITY, so they must stay constant and differ from it, or onItemChanged and
     * onItemClick will not compile.
     */
    private final int VIEW_TYPE_OTHER_CITY = 1;
    private final int VIEW_TYPE_SPLITE = 2;
    /**
     * Optional receiver of the chosen city; when it is null, choosing a city only updates UserInfo
     * and preferences.
     */
    private ICitySet mCityListense;
    private ProgressDialog mProgressDag;
    private AsyncHttpClient mHttpClient;
    /**
     * Passed on to FragmentDistrict; together with flag it decides whether choosing a city also
     * opens the district screen.
     */
    private FragmentDistrict.IDistrictAreaSet districtAreaSet;
    /**
     * Compared with "dingdan" in onItemClick; create overwrites the empty default.
     */
    private String flag = "";

    public interface ICitySet {
        public void onSetCity(CityInfo cityInfo);
    }

    /**
     * The no-argument constructor leaves the callbacks null and flag empty. Only create sets them,
     * and they live only in fields, not in the arguments Bundle.
     */
    public FragmentCity() {
    }

    public static FragmentCity create(ICitySet lCitySet, String flag,
            FragmentDistrict.IDistrictAreaSet districtAreaSet) {
        FragmentCity newFragment = new FragmentCity();
        newFragment.mCityListense = lCitySet;
        newFragment.flag = flag;
        newFragment.districtAreaSet = districtAreaSet;
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_city, container,
                false);

        // Each view gets its own client, so cancelAllRequests in onDestroyView and onDismiss
        // touches only this screen's requests.
        this.mHttpClient = new AsyncHttpClient();

        ListView viewTimeList = (ListView) rootView
                .findViewById(R.id.ID_LIST_VIEW);
        AdapterList mAdapterList = new AdapterList(this, 2);
        viewTimeList.setAdapter(mAdapterList);
        viewTimeList.setOnItemClickListener(this);
        viewTimeList.setBackgroundColor(getResources().getColor(
                R.color.backgroud_gray));

        // 标题
        TextView titleTextView = (TextView) rootView
                .findViewById(R.id.ID_TXT_TITLE);
        titleTextView.setText(R.string.city);

        // 加载
        this.mProgressDag = new ProgressDialog(getActivity());
        this.mProgressDag.setMessage(this.getString(R.string.loading));
        this.mProgressDag.setOnDismissListener(this);
        // The back key cannot close the dialog. Only a reply handler or onDestroyView dismisses
        // it, and that dismissal fires onDismiss.
        this.mProgressDag.setCancelable(false);
        this.mProgressDag.show();

        // The request carries code 70003 and the not-logged-in token from KernelManager. Each
        // handler below dismisses the dialog before doing anything else.
        this.mHttpClient.post(this.getActivity(), "http://service.example/mobileV3/appjson.ashx",
                DataPackage.getRequestParam(70003,
                        KernelManager._GetObject().getNoLoginedToken()),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode,
                            org.apache.http.Header[] headers, JSONObject response) {
                        FragmentCity.this.mProgressDag.dismiss();
                        FragmentCity.this.parseCityList(response);
                    }

                    @Override
                    public void onFailure(int statusCode,
                            org.apache.http.Header[] headers, Throwable e,
                            JSONObject errorResponse) {
                        FragmentCity.this.mProgressDag.dismiss();
                        // Both failure overloads show the same fixed code 100 through networkError
                        // and log the HTTP status.
                        FragmentCity.this.networkError(100);
                        Log.e("FragmentCity", "onFailure_0:" + statusCode);
                    }

                    @Override
                    public void onFailure(int statusCode,
                            org.apache.http.Header[] headers, String response,
                            Throwable e) {
                        FragmentCity.this.mProgressDag.dismiss();
                        FragmentCity.this.networkError(100);
                        Log.e("FragmentCity", "onFailure_1:" + statusCode);
                    }
                });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closes the dialog and cancels this client's outstanding requests, interrupting running
        // ones, when the view goes away.
        this.mProgressDag.dismiss();
        this.mHttpClient.cancelAllRequests(true);
    }

    @Override
    public View onItemChanged(int position, View itemView, ViewGroup parent) {
        ListView listTimeView = (ListView) parent;
        AdapterList mAdapterList = (AdapterList) listTimeView.getAdapter();
        IAdapterItem adapterItem = mAdapterList.getItem(position);

        LayoutInflater mInflater = LayoutInflater.from(getActivity());

        switch (adapterItem.getViewType()) {
        case CityInfo.VIEW_TYPE_CITY:
            CityInfo cityInfo = (CityInfo) adapterItem;
            if (itemView == null) {
                itemView = mInflater.inflate(R.layout.item_list_one_text, null,
                        false);
            }

            TextView textView = (TextView) itemView;
            textView.setText(cityInfo.getCityName());
            break;
        case VIEW_TYPE_OTHER_CITY:
            if (itemView == null) {
                itemView = mInflater.inflate(R.layout.item_list_one_text, null, false);
            }
            ((TextView) itemView).setText(R.string.other_city);
            break;
        case VIEW_TYPE_SPLITE:
            if (null == itemView) {
                itemView = mInflater.inflate(R.layout.item_splite, null, false);
            }
            break;
        default:
            break;
        }

        return itemView;
    }

    /**
     * Runs after a successful reply. DataParse.parseCityList adds the parsed cities to the adapter
     * and returns a code. A code above zero is shown as an error; zero or below counts as success,
     * and then the other-city row is appended last and the list is refreshed. On an error the
     * other-city row is not added and no refresh happens here.
     */
    private void parseCityList(JSONObject jsonObject) {
        ListView listTimeView = (ListView) getView().findViewById(
                R.id.ID_LIST_VIEW);
        AdapterList adapterList = (AdapterList) listTimeView.getAdapter();
        int errorCode = DataParse.parseCityList(jsonObject, adapterList);
        if (errorCode > 0) {
            networkError(errorCode);
        } else {
            // Anonymous row with id 0 and subtype 0; only its view type matters to onItemChanged
            // and onItemClick.
            adapterList.addItem(new IAdapterItem() {
                public int getViewType() { return VIEW_TYPE_OTHER_CITY; }
                public int getViewSubType() { return 0; }
                public long getId() { return 0; }
            });
            adapterList.notifyDataSetChanged();
        }
    }

    /**
     * Shows the message that KernelManager maps to errorCode as a short toast. Any exception while
     * building or showing it is caught and ignored, so a failed toast never reaches the HTTP
     * callback.
     */
    public void networkError(int errorCode) {
        try {
            Toast.makeText(getActivity(),
                    KernelManager.getErrorMsg(getActivity(), errorCode),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ListView listTimeView = (ListView) parent;
        AdapterList adapterList = (AdapterList) listTimeView.getAdapter();
        IAdapterItem adapterItem = adapterList.getItem(position);

        switch (adapterItem.getViewType()) {
        case CityInfo.VIEW_TYPE_CITY:
            CityInfo cityInfo = (CityInfo) adapterItem;
            // The choice is kept in the shared UserInfo: the id is set, hasPostionSite is marked
            // true, and the object is saved. The name goes separately to preferences.
            UserInfo mInfo = KernelManager._GetObject().getUserInfo();
            mInfo.setCityId(cityInfo.getCityId());
            mInfo.hasPostionSite = true;
            mInfo.save();

            PreferencesUtil.savezaicitylun(getActivity(),
                    cityInfo.getCityName());

            if (null != mCityListense) {
                mCityListense.onSetCity(cityInfo);
            }

            // popBackStack and the commit below are both queued on the fragment manager in call
            // order. So this screen is popped first, and the district screen, if any, is added
            // after it.
            getFragmentManager().popBackStack();
            break;
        case VIEW_TYPE_OTHER_CITY:
            // The province screen is added, not replaced, under the city_area_fragment back-stack
            // name, which FragmentCityVote pops inclusively after a vote.
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, FragmentProvince.create())
                    .addToBackStack(
                            "com.evritra.bi_ma_wen_android.city_area_fragment")
                    .commit();
            break;
        }
        // Runs after the switch, only for city rows, when a district callback exists and flag is
        // "dingdan". By then the city is already saved and reported.
        if (CityInfo.VIEW_TYPE_CITY == adapterItem.getViewType() && null != districtAreaSet && flag.equals("dingdan")) {
            CityInfo cityInfo = (CityInfo) adapterItem;
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container,
                            FragmentDistrict.create(districtAreaSet, false,
                                    false, cityInfo))
                    .addToBackStack(
                            "com.evritra.bi_ma_wen_android.city_area_fragment")
                    .commit();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.mHttpClient.cancelAllRequests(true);
    }
}
