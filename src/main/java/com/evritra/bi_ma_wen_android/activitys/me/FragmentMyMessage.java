/*
 * Shows the user's messages in a paged XListView, posting the current page number to a JSON
 * endpoint and adding the parsed rows to an ObjectAdapterList, where messages and splitter rows
 * alternate. The fragment builds the adapter's row views and view types through the
 * IAdapterObjectList callbacks. Pull-to-refresh goes back to page one and load-more asks for the
 * next page. Success and failure both stop the list indicators, dismiss the loading dialog and
 * toggle the empty-list text. A message's share link opens a panel that sends its URL and text to
 * WeChat as a web page, and its detail link opens the URL in a web view fragment.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentWebView;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.common.ObjectAdapterList;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.listener.IAdapterObjectList;
import com.evritra.bi_ma_wen_android.views.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class FragmentMyMessage extends BaseFragment implements
        View.OnClickListener, IAdapterObjectList, XListView.IXListViewListener,
        DialogInterface.OnDismissListener {

    /**
     * No arguments are set, so every field starts at its default, with paging at page one.
     */
    public static FragmentMyMessage create() {
        FragmentMyMessage fragment = new FragmentMyMessage();
        return fragment;
    }

    private static final String TAG = "FragmentMyMessage";

    private View mRootView;

    /**
     * View type ids must lie in the range 0 to LIST_VIEW_TYPE_COUNT - 1, so messages are 0,
     * splitters are 1 and the count is 2.
     */
    private final int ITEM_VIEW_MESSAGE = 0;

    private final int ITEM_VIEW_SPLITE = ITEM_VIEW_MESSAGE + 1;

    private final int LIST_VIEW_TYPE_COUNT = ITEM_VIEW_SPLITE + 1;

    private AsyncHttpClient mHttpClient;

    private ProgressDialog mProgressDag;

    /**
     * The 1-based page to request next; it only advances after a successful parse and onRefresh
     * sets it back to 1.
     */
    private int mPageIndex = 1;
    
    // 给微信发送数据需要用的IWXAPI
    private IWXAPI api;
    // 分享的平台
    private static final int WXSceneSession = 0;
    /**
     * These are the scene values sendWxUrl writes into the request; its flag argument only decides
     * which one is used.
     */
    private static final int WXSceneTimeline = 1;

    /**
     * The message whose share link was tapped last; sendWxUrl reads its URL and text, so the share
     * buttons depend on a share tap having set it first.
     */
    RequestResult.MessageItem messageItem=null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_message, container, false);

        // 分享到微信用到的api（微信SDK）
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        
        XListView xListView = (XListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
        // Load-more paging starts switched off; parseMessageList switches it on while the server
        // has more messages than the list shows, and onLoadMore only runs if it is enabled.
        xListView.setPullLoadEnable(false);
        // The adapter calls back into this fragment for each row's view, id and view type.
        ObjectAdapterList adapterList = new ObjectAdapterList(this, xListView);
        xListView.setAdapter(adapterList);
        xListView.setXListViewListener(this);

        mProgressDag = new ProgressDialog(getActivity());
        mProgressDag.setMessage(getActivity().getString(R.string.loading));
        mProgressDag.setOnDismissListener(this);
        // The dialog can't be cancelled by the user; it closes only through parseMessageList,
        // networkError or onDestroyView.
        mProgressDag.setCancelable(false);
        mProgressDag.show();

        ((TextView) mRootView.findViewById(R.id.ID_TXT_TITLE))
                .setText(R.string.my_message);

        mHttpClient = new AsyncHttpClient();

        // The first page is requested at once; the response handlers look up views through
        // mRootView, which was inflated above.
        getMessageList();

        return mRootView;
    }

    private void getMessageList() {

        // The request body is built from mPageIndex at call time, so refresh and load-more only
        // differ in the page number they set beforehand.
        mHttpClient.post(getActivity(),
                "http://internal.example/mobileV3/appjson.ashx", DataPackage.getMessageList(mPageIndex),
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        parseMessageList(response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        // Both failure overloads, one for a JSON error body and one for a text
                        // body, report the same code 100.
                        Log.i(TAG, "getMessageList.statusCode:" + statusCode);

                        // 网络错误
                        networkError(100, null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseBody, Throwable error) {
                        Log.i(TAG, "getMessageList.statusCode_1:" + statusCode);

                        // 网络错误
                        networkError(100, null);
                    }
                });
    }

    /**
     * Either the whole parse succeeds or networkError runs, with the KernelException's own code or
     * 101 for any other exception, and in that case mPageIndex is not advanced.
     */
    private void parseMessageList(JSONObject jObj) {
        try {

            XListView xListView = (XListView) mRootView
                    .findViewById(R.id.ID_LIST_VIEW);
            xListView.stopRefresh();
            xListView.stopLoadMore();

            mProgressDag.dismiss();

            // getAdapter returns the header wrapper here, so the ObjectAdapterList set in
            // onCreateView has to be unwrapped.
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) xListView
                    .getAdapter();
            ObjectAdapterList adapterList = (ObjectAdapterList) headerViewListAdapter
                    .getWrappedAdapter();

            if (1 == mPageIndex) {
                // Page one, from the first load or a refresh, replaces every row already shown.
                adapterList.removeAll();
            } else if (adapterList.getCount() > 0) {
                // The next page's rows follow a splitter too; the parse drops it if none come.
                adapterList.getDataList().add(new RequestResult.ListItem(0, ITEM_VIEW_SPLITE, 0));
            }

            // Parsed rows are appended straight into the adapter's data list; the return value is
            // the server's total message count, used below for paging.
            int totalCount = DataParse.parseMessageList(jObj, adapterList.getDataList());

            // Because this runs after the parse, a failed page leaves the index unchanged, and the
            // next request asks for the same page again.
            mPageIndex++;

            // For example, three messages with two splitters give a count of 5, and (5 + 1) / 2 =
            // 3 messages, so load-more stays on while the total is above 3.
            adapterList.notifyDataSetChanged();
            // Every message but the last is followed by a splitter row.
            xListView.setPullLoadEnable((adapterList.getCount() + 1) / 2 < totalCount);

            // The empty-list text depends only on whether any row is left after this page.
            if (adapterList.getCount() == 0) {
                mRootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(
                        View.VISIBLE);
            }
            else {
                mRootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(
                        View.GONE);
            }

        }
        catch (KernelException e) {
            networkError(e.getErrCode(), e.getMessage());
        }
        catch (Exception e) {
            networkError(101, null);
        }
    }

    /**
     * Only the list's UI is reset here: indicators stopped, dialog dismissed, empty text shown if
     * nothing has loaded; errCode and errMsg are not read in this body.
     */
    public void networkError(int errCode, String errMsg) {

        try {

            XListView xListView = (XListView) mRootView
                    .findViewById(R.id.ID_LIST_VIEW);
            xListView.stopLoadMore();
            xListView.stopRefresh();

            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) xListView
                    .getAdapter();
            ObjectAdapterList adapterList = (ObjectAdapterList) headerViewListAdapter
                    .getWrappedAdapter();

            mProgressDag.dismiss();

            // Rows from earlier pages stay visible after a failure, so the empty text only appears
            // when no row was ever loaded.
            if (0 == adapterList.getCount()) {
                mRootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(
                        View.VISIBLE);
            } else {
                mRootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(
                        View.GONE);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Puts a new message at the top of the list: the splitter is inserted at index 0 first and the
     * message then goes in front of it, so the splitter ends up below the message.
     */
    public void addMessageInfo(String Context, String Time) {
        XListView xListView = (XListView) mRootView
                .findViewById(R.id.ID_LIST_VIEW);
        HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) xListView
                .getAdapter();
        ObjectAdapterList adapterList = (ObjectAdapterList) headerViewListAdapter
                .getWrappedAdapter();
        adapterList.addItem(0, new RequestResult.ListItem(0, ITEM_VIEW_SPLITE,0));

        RequestResult.MessageItem item = new RequestResult.MessageItem();
        
        int messageStart = Context.indexOf("http://");
		if (messageStart < 0) {
			
			item.bmwContext = Context;
		} 
		else {
			int messageEnd = Context.indexOf(' ', messageStart + 1);
			if (messageEnd < 0)
				messageEnd = Context.length();
			item.bmwUrl = Context.substring(messageStart, messageEnd);
			
			System.out.println("分享的url____"+item.bmwUrl);
			// Only the text before the URL is kept; anything after it is dropped.
			item.bmwContext = Context.substring(0,messageStart);
		}
        
        item.bmwTime = Time;
        adapterList.addItem(0, item);
        adapterList.notifyDataSetChanged();

    }

    /**
     * The share link stores its message, shows the share panel and tags both share buttons with
     * it. A tap on the panel itself hides it. The two buttons hide the panel and call sendWxUrl,
     * which reads the messageItem field rather than the button's tag.
     */
    @Override
    public void onClick(View v) {
        View rootView = getView();
        if (R.id.ID_TXT_SHARE == v.getId()) {
            RequestResult.MessageItem item = (RequestResult.MessageItem)v.getTag();
            this.messageItem = (RequestResult.MessageItem)v.getTag();
            View ShareView=rootView.findViewById(R.id.ID_LAYOUT_SHARE);
            ShareView.setVisibility(View.VISIBLE);
            ShareView.findViewById(R.id.ID_BTN_SHARE_FRIEND).setOnClickListener(this);
            ShareView.findViewById(R.id.ID_BTN_SHARE_TIMELINE).setOnClickListener(this);
            ShareView.findViewById(R.id.ID_BTN_SHARE_FRIEND).setTag(item);
            ShareView.findViewById(R.id.ID_BTN_SHARE_TIMELINE).setTag(item);
            
            ShareView.setOnClickListener(this);
        } else if (R.id.ID_TXT_DETAIL == v.getId()) {
            RequestResult.MessageItem item = (RequestResult.MessageItem)v.getTag();
            // The web view is added over the container and put on the back stack, so Back returns
            // to this list; setMessageItem only sets a listener on the detail link when bmwUrl is
            // non-empty.
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, FragmentWebView.create(item.bmwUrl))
                    .addToBackStack("com.evritra.bi_ma_wen_android.main_thread_fragment")
                    .commit();
        }else if(R.id.ID_LAYOUT_SHARE==v.getId()){
        	v.setVisibility(View.GONE);
        }else if(R.id.ID_BTN_SHARE_FRIEND==v.getId()){
        	rootView.findViewById(R.id.ID_LAYOUT_SHARE).setVisibility(View.GONE);
            RequestResult.MessageItem item = (RequestResult.MessageItem)v.getTag();
            System.out.println("分享页面的内容"+item.bmwContext);
            sendWxUrl(WXSceneSession);
        }else if(R.id.ID_BTN_SHARE_TIMELINE==v.getId()){
        	rootView.findViewById(R.id.ID_LAYOUT_SHARE).setVisibility(View.GONE);
            RequestResult.MessageItem item = (RequestResult.MessageItem)v.getTag();
            sendWxUrl(WXSceneTimeline);
            System.out.println("分享页面的内容"+item.bmwContext);
            
        }
    }

    /**
     * In-flight requests are cancelled, and may be interrupted, before the loading dialog is
     * closed as the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHttpClient.cancelAllRequests(true);
        mProgressDag.dismiss();
    }

    /**
     * Messages and splitters have separate view types, so a recycled convertView always has the
     * right layout; splitter rows need no binding and are only inflated when there is no view to
     * reuse.
     */
    @Override
    public View onItemChanged(int position, View convertView,
            ViewGroup parent, ObjectAdapterList adapter) {
        Object item = adapter.getItem(position);

        LayoutInflater layoutInflater = LayoutInflater
                .from(getActivity());

        if (item instanceof RequestResult.MessageItem) {
            if (null == convertView) {
                convertView = layoutInflater.inflate(R.layout.item_message,
                        null, false);
            }

            RequestResult.MessageItem messageItem = (RequestResult.MessageItem) item;
            setMessageItem(messageItem, convertView);
            
            
        } else if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.item_splite,
                    null, false);
        }

        return convertView;
    }

    /**
     * Rows are recycled, so the detail link's visibility is set on both paths; when there is no
     * URL it is hidden and the method returns before attaching a listener.
     */
    private void setMessageItem(RequestResult.MessageItem item,
            View convertView) {
        TextView timeText = (TextView) convertView
                .findViewById(R.id.ID_TXT_TIME);
        timeText.setText(item.bmwTime);

        TextView contextText = (TextView) convertView
                .findViewById(R.id.ID_TXT_CONTENT);
        contextText.setText(item.bmwContext);

        TextView shareText = (TextView) convertView
                .findViewById(R.id.ID_TXT_SHARE);
        shareText.setTag(item);
        shareText.setOnClickListener(this);

        TextView detailText = (TextView) convertView
                .findViewById(R.id.ID_TXT_DETAIL);

        if (null == item.bmwUrl || item.bmwUrl.length() <= 0) {
            detailText.setVisibility(View.GONE);
            return;
        }

        detailText.setOnClickListener(this);
        detailText.setVisibility(View.VISIBLE);
        detailText.setTag(item);
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long onAdapterItemId(int position, ObjectAdapterList adapter) {
        return 0L;
    }

    @Override
    public int onAdapterItemViewType(int position, ObjectAdapterList adapter) {
        // Anything that isn't a MessageItem, such as the ListItem splitter rows, is treated as a
        // splitter.
        Object item = adapter.getItem(position);

        if (item instanceof RequestResult.MessageItem) {
            return ITEM_VIEW_MESSAGE;
        } else {
            return ITEM_VIEW_SPLITE;
        }

    }

    @Override
    public int onAdapterViewTypeCount(ObjectAdapterList adapter) {
        return LIST_VIEW_TYPE_COUNT;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onRefresh() {
        // Going back to page one makes parseMessageList clear the list before adding the fresh
        // results.
        mPageIndex = 1;
        getMessageList();
    }

    @Override
    public void onLoadMore() {
        // mPageIndex already points at the next page, because each successful parse advanced it.
        getMessageList();
    }

    /**
	 * 微信分享网页
	 * 
	 * @param flag(0:分享到微信好友，1：分享到微信朋友圈)
	 */
	public void sendWxUrl(int flag) {
		// 初始化一个WXWebpageObject，填写url
		WXWebpageObject webpage = new WXWebpageObject();
		// URL and title both come from the message stored by the last share-link tap.
		webpage.webpageUrl = messageItem.bmwUrl;
		

		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = messageItem.bmwContext;//分享的各种文字
		msg.description = "示例应用";
		// The thumbnail is a bundled drawable, PNG-encoded into bytes by bmpToByteArray.
		Bitmap thumb = BitmapFactory.decodeResource(getActivity().getResources(),
				R.drawable.home_zhijiao);
		msg.thumbData = bmpToByteArray(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();

		// The transaction is "webpage" followed by the current time in milliseconds, so each
		// request gets its own label.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Only flag 0 sends to a chat; any other value sends to Moments.
		if (flag == 0) {
			req.scene = WXSceneSession;
		} else {
			req.scene = WXSceneTimeline;
		}

		api.sendReq(req);
	}

	/**
	 * A null type gives the bare millisecond timestamp; any other type is used as a prefix.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * PNG is lossless, so the quality argument of 100 has no effect; the byte array is taken
	 * before close, and closing a ByteArrayOutputStream does not affect it.
	 */
	private static byte[] bmpToByteArray(final Bitmap bmp) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
