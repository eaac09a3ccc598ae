/*
 * Lists the user's finished orders in a ListView backed by AdapterList, with this fragment
 * building each row through onItemChanged. The list starts with one LoadRequest placeholder of
 * view type 1 that shows a spinner while the order request is posted. parseOrderList then fills
 * the adapter through DataParse.parseDaiXiaoFeiOrders, and networkError writes errors into that
 * placeholder so the row turns into a message. Tapping an order row opens FragmentOrderDetail for
 * its order id, while taps on the placeholder are ignored.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 已完成订单
 */
public class FragmentFinishOrder extends BaseFragment implements IAdapterList, AdapterView.OnItemClickListener {
    /**
     * Created with each view and cancelled in onDestroyView so no reply reaches a destroyed view.
     */
    private AsyncHttpClient         mHttpClient;

    public static FragmentFinishOrder create() {
        return (new FragmentFinishOrder());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_dai, container, false);
        mHttpClient = new AsyncHttpClient();

        ListView listView = (ListView)rootView.findViewById(R.id.ID_LIST_VIEW);
        AdapterList adapter = new AdapterList(this, 2);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        RequestResult.LoadRequest loadRequest = new RequestResult.LoadRequest();
        // The placeholder is the only item until the reply is parsed; networkError later finds it
        // by view type 1 to set its error code.
        adapter.addItem(loadRequest);

        ((TextView)rootView.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.finish_order);

        TextView txtDesc = (TextView)rootView.findViewById(R.id.ID_TXT_DESC);
        txtDesc.setText(R.string.finish_order_info);
        txtDesc.setBackgroundColor(0xFF6CBC72);

        // Any transport failure is shown as error code 100 on the placeholder row.
        mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx",
                DataPackage.getMyDaiParam(20018), new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        parseOrderList(response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            JSONObject errorResponse) {
                        networkError(100);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        networkError(100);
                    }
                });

        return (rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHttpClient.cancelAllRequests(true);
    }

    @Override
    public View onItemChanged(int position, View convertView, ViewGroup parent) {
        ListView listView = (ListView)parent;
        AdapterList adapter = (AdapterList)listView.getAdapter();
        IAdapterItem item = adapter.getItem(position);

        //加载或错误提示项
        if (1 == item.getViewType()) {
            return (setErrorListItem(convertView, item));
        }

        return (setOrderItem(convertView, item));
    }

    /**
     * Fills a row from an OrderItem, inflating xiaofei_item only when no view is recycled; the
     * order id is shown right after the order_id label text.
     */
    private View setOrderItem(View convertView, IAdapterItem item) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        if (null == convertView) {
            convertView = inflater.inflate(R.layout.xiaofei_item, null, false);
        }

        RequestResult.OrderItem orderItem = (RequestResult.OrderItem)item;

        TextView txtOrderId = (TextView)convertView.findViewById(R.id.ID_TXT_ORDER_ID);
        txtOrderId.setText(String.format("%s%s", getString(R.string.order_id), orderItem.orderId));

        TextView txtProjects = (TextView)convertView.findViewById(R.id.ID_TXT_PROJECTS);
        txtProjects.setText(orderItem.service);

        TextView txtCarModel = (TextView)convertView.findViewById(R.id.ID_TXT_CAR_MODEL);
        txtCarModel.setText(orderItem.orderCar);

        TextView txtShop = (TextView)convertView.findViewById(R.id.ID_TXT_YUYUE_SHOP);
        txtShop.setText(orderItem.shopName);

        TextView txtVerifyCode = (TextView)convertView.findViewById(R.id.ID_TXT_QUEREN_CODE);
        txtVerifyCode.setText(orderItem.verifyCode);

        TextView txtServiceTime = (TextView)convertView.findViewById(R.id.ID_TXT_SERVICE_TIME);
        txtServiceTime.setText(orderItem.serviceTime);

        // The delete button of the shared row layout is always hidden in this list.
        convertView.findViewById(R.id.ID_BTN_DELETE).setVisibility(View.GONE);

        return (convertView);
    }

    /**
     * Error code 0 means still loading, with the spinner shown and the text left-aligned; any
     * other code hides the spinner and centres the message from KernelManager.getErrorMsg.
     */
    private View setErrorListItem(View convertView, IAdapterItem item) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_list_loading, null, false);
        }

        View prgrssView = convertView.findViewById(R.id.ID_PRGRSS_LOADING);
        TextView txtView = (TextView)convertView.findViewById(R.id.ID_TXT_INFO);

        RequestResult.LoadRequest loadRequest = (RequestResult.LoadRequest)item;

        if (0 != loadRequest.getErrorCode()) {
            prgrssView.setVisibility(View.GONE);
            txtView.setGravity(Gravity.CENTER_HORIZONTAL);
            txtView.setText(KernelManager.getErrorMsg(getActivity(), loadRequest.getErrorCode()));

        } else {
            prgrssView.setVisibility(View.VISIBLE);
            txtView.setGravity(Gravity.LEFT);
            txtView.setText(R.string.loading);
        }

        return (convertView);
    }

    private void parseOrderList(JSONObject json) {
        ListView listView = (ListView)getView().findViewById(R.id.ID_LIST_VIEW);
        final AdapterList adapter = (AdapterList)listView.getAdapter();

        int error = DataParse.parseDaiXiaoFeiOrders(json, adapter);
        // A positive return is an error code, shown on the placeholder row.
        if (error > 0) {
            networkError(error);

        } else if (0 == adapter.getCount()) {
            RequestResult.LoadRequest loadItem = new RequestResult.LoadRequest();
            loadItem.setErrorCode(102);
            adapter.addItem(loadItem);
            adapter.notifyDataSetChanged();

        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the error code on the item getItemByType(1) returns and redraws; any exception, for
     * example when the view is gone or no placeholder remains, is swallowed and nothing is shown.
     */
    public void networkError(int error) {
        try {
            ListView listView = (ListView)getView().findViewById(R.id.ID_LIST_VIEW);
            AdapterList adapter = (AdapterList)listView.getAdapter();

            RequestResult.LoadRequest loadRequest = (RequestResult.LoadRequest)adapter
                    .getItemByType(1);
            loadRequest.setErrorCode(error);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView = (ListView)parent;
        AdapterList adapter = (AdapterList)listView.getAdapter();

        // Placeholder rows of type 1 have no order behind them, so only order rows open details.
        if (1 != adapter.getItemViewType(position)) {
            RequestResult.OrderItem orderItem = (RequestResult.OrderItem)adapter.getItem(position);

            // The detail is added on top of container rather than replacing it, and is pushed onto
            // the back stack so Back returns to this list.
            getFragmentManager().beginTransaction()
                    .add(R.id.container, FragmentOrderDetail.create(orderItem.orderId))
                    .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
        }
    }
}
