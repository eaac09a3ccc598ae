/*
 * Lists the cities of one province and opens the vote screen for the tapped city. create keeps the
 * province both in a field and in the arguments Bundle under "provinceInfo", so a copy rebuilt
 * through the no-argument constructor can restore it in onCreateView. The view posts a city
 * request built from the province's bmwStateId behind a non-cancelable progress dialog, and
 * DataParse.parseStateVote parses the reply straight into the list adapter. A tap pushes
 * FragmentCityVote under the city_area_fragment back-stack name. Dismissing the dialog cancels all
 * requests on this fragment's client.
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
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCityProvince extends BaseFragment implements
        IAdapterList, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {
    /**
     * Must be non-null by the time onCreateView sets the title and builds the request, because
     * both dereference it.
     */
    private RequestResult.ProvinceInfo mProvinceInfo;
    private ProgressDialog mProgressDag;
    private AsyncHttpClient mHttpClient;
    
    public FragmentCityProvince() {}
    
    public static FragmentCityProvince create(RequestResult.ProvinceInfo provinceInfo){
        FragmentCityProvince newFragment = new FragmentCityProvince();
        newFragment.mProvinceInfo = provinceInfo;
        Bundle args = new Bundle();
        args.putSerializable("provinceInfo", provinceInfo);
        newFragment.setArguments(args);
        return newFragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the province when the fragment was built without create, for example when the
        // system recreates it and restores its saved arguments.
        if (mProvinceInfo == null && getArguments() != null) {
            mProvinceInfo = (RequestResult.ProvinceInfo) getArguments().getSerializable("provinceInfo");
        }
        View rootView = inflater.inflate(R.layout.fragment_comm_listview, container, false);
        
        this.mHttpClient = new AsyncHttpClient();
        
        // 列表
        ListView viewTimeList = (ListView)rootView.findViewById(R.id.ID_LIST_VIEW);
        viewTimeList.setDivider(null);
        AdapterList mAdapterList = new AdapterList(this, 1);
        viewTimeList.setAdapter(mAdapterList);
        viewTimeList.setOnItemClickListener(this);
        
        // 标题
        TextView txtTitle = (TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
        txtTitle.setText(mProvinceInfo.bmwStateName);
        
        // 加载
        this.mProgressDag = new ProgressDialog(this.getActivity());
        this.mProgressDag.setMessage(this.getString(R.string.loading));
        this.mProgressDag.setOnDismissListener(this);
        // The user cannot cancel the dialog, so the screen stays blocked until a reply handler or
        // onDestroyView dismisses it.
        this.mProgressDag.setCancelable(false);
        this.mProgressDag.show();
        
        // Network failures in either overload report code 100, while parse failures in
        // parseStateVote report 101.
        this.mHttpClient.post(this.getActivity(), "http://service.example/mobileV3/appjson.ashx", DataPackage.getCityInfo(mProvinceInfo.bmwStateId),
                new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                          FragmentCityProvince.this.mProgressDag.dismiss();
                          // A reply already queued when onDestroyView cancelled the client still comes.
                          if (getView() == null)
                              return;
                          FragmentCityProvince.this.parseStateList(response);
                    }
                    
                    @Override
                    public void onFailure(int statusCode, org.apache.http.Header[] headers,
                            Throwable e, JSONObject errorResponse) {
                        FragmentCityProvince.this.mProgressDag.dismiss();
                        FragmentCityProvince.this.networkError(100);
                        Log.e("FragmentCity", "onFailure_0:" + statusCode);
                    } 
                    
                    @Override
                    public void onFailure(int statusCode, org.apache.http.Header[] headers,
                            String response, Throwable e) {
                        FragmentCityProvince.this.mProgressDag.dismiss();
                        FragmentCityProvince.this.networkError(100);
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
        ListView listTimeView = (ListView)parent;
        AdapterList mAdapterList = (AdapterList)listTimeView.getAdapter();
        CityInfo cityInfo = (CityInfo)mAdapterList.getItem(position);
        
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        if(itemView == null) {
            itemView = mInflater.inflate(R.layout.item_list_one_arrow_text, null, false);
        }
        
        TextView txtView = (TextView)itemView.findViewById(R.id.ID_TXT_INFO);
        txtView.setText(cityInfo.getCityName());
        
        return itemView;
    }
    
    /**
     * Called only while the view exists, because the success handler returns early otherwise. The
     * list is refreshed only if the parser returns normally; a KernelException or JSONException
     * shows error 101 with no refresh.
     */
    private void parseStateList(JSONObject jsonObject){
        ListView listTimeView = (ListView)getView().findViewById(R.id.ID_LIST_VIEW);
        AdapterList adapterList = (AdapterList)listTimeView.getAdapter();
        
        try {
            DataParse.parseStateVote(jsonObject, adapterList);
            adapterList.notifyDataSetChanged();
        } catch (KernelException e) {
            this.networkError(101);
        } catch (JSONException e) {
            this.networkError(101);
        }
    }
    
    /**
     * Shows the mapped error message as a short toast and swallows any exception, so a toast
     * failure never escapes the callback.
     */
    public void networkError(int errorCode){
        try{
            Toast.makeText(this.getActivity(), KernelManager.getErrorMsg(getActivity(), errorCode), 
                    Toast.LENGTH_SHORT).show();
        }catch(Exception e){}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ListView listTimeView = (ListView)parent;
        AdapterList mAdapterList = (AdapterList)listTimeView.getAdapter();
        CityInfo cityInfo = (CityInfo)mAdapterList.getItem(position);
        
        this.getFragmentManager().beginTransaction()
                .add(R.id.container, FragmentCityVote.create(cityInfo))
                .addToBackStack("com.evritra.bi_ma_wen_android.city_area_fragment")
                .commit();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.mHttpClient.cancelAllRequests(true);
    }
}
