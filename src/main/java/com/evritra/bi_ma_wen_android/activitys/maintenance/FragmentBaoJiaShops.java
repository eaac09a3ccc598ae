/*
 * Shows a paged, sortable list of shops quoting for a set of maintenance parts, loaded from the
 * server by POST through an AsyncHttpClient. onCreateView builds the list and a blocking progress
 * dialog, then calls getShopList, whose reply goes to parseBaoJiaShopList; that method fills the
 * AdapterList through DataParse and updates the header texts. When the reply reports zero shops it
 * calls getProjectPartList instead, which collects the matching sub-projects, pops this fragment
 * and hands them to the INeed2PublishDesire listener. mSubmitInfo holds the shared paging and sort
 * state: sort buttons and pull-to-refresh reset the page to 1, load-more raises it and failures
 * roll it back. Dismissing the progress dialog cancels every outstanding request.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.evritra.bi_ma_wen_android.views.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentBaoJiaShops extends BaseFragment implements IAdapterList, AdapterView.OnItemClickListener,
                View.OnClickListener, DialogInterface.OnDismissListener, XListView.IXListViewListener
{
        /**
         * Created anew in each onCreateView; its requests are cancelled in onDestroyView and
         * whenever the progress dialog is dismissed.
         */
        private AsyncHttpClient mHttpClient;
        private DisplayImageOptions mImageOptions;
        /**
         * Filled by DataParse.parseBaoJiaShopList with the shop count and part names; also passed
         * to the shop detail fragment on item click.
         */
        private RequestResult.BaoYangShop mBaoYangInfo;
        /**
         * Request parameters for the shop list; bmwOrder and bmwPageIndex are changed in place by
         * sorting, refresh, load-more and failure rollback.
         */
        private RequestResult.RequestBaoYangShop mSubmitInfo;
        /**
         * Receives the chosen parts when no shop quotes for them; it is also registered as target
         * fragment so onCreateView can recover it.
         */
        private INeed2PublishDesire mNeed2DesireListense;
        private ProgressDialog mProgressDag;
        /**
         * Told to refresh when this fragment's view is destroyed.
         */
        private IRefreshCallback mRefreshCallback;
        
        /**
         * Builds the fragment with page 1 in "default" order for the given part ids, and stores
         * partsId in the arguments so onCreateView can rebuild the request state when the fragment
         * is created without this factory.
         */
        public static FragmentBaoJiaShops create( String partsId, INeed2PublishDesire listense, IRefreshCallback refreshCallback )
        {
                FragmentBaoJiaShops fragemnt = new FragmentBaoJiaShops();
                
                fragemnt.mBaoYangInfo = new RequestResult.BaoYangShop(partsId);
                fragemnt.mSubmitInfo = new RequestResult.RequestBaoYangShop(50005);
                fragemnt.mSubmitInfo.bmwOrder = "default";
                fragemnt.mSubmitInfo.bmwPageIndex = 1;
                fragemnt.mSubmitInfo.bmwPartIds = partsId;
                fragemnt.mNeed2DesireListense = listense;
                fragemnt.mRefreshCallback = refreshCallback;
                Bundle args = new Bundle();
                args.putString("partsId", partsId);
                fragemnt.setArguments(args);
                // The listener is kept as target fragment only when it is a Fragment; onCreateView
                // casts getTargetFragment back to the interface after recreation.
                if( listense instanceof Fragment )
                        fragemnt.setTargetFragment((Fragment) listense, 0);
                
                return fragemnt;
        }
        
        @Override
        public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
        {
                // Fields set by create are lost when the framework recreates the fragment with its
                // no-arg constructor, so the request state is rebuilt here from the saved partsId
                // with the same defaults as create.
                if( mSubmitInfo == null && getArguments() != null )
                {
                        String partsId = getArguments().getString("partsId");
                        mBaoYangInfo = new RequestResult.BaoYangShop(partsId);
                        mSubmitInfo = new RequestResult.RequestBaoYangShop(50005);
                        mSubmitInfo.bmwOrder = "default";
                        mSubmitInfo.bmwPageIndex = 1;
                        mSubmitInfo.bmwPartIds = partsId;
                        mNeed2DesireListense = (INeed2PublishDesire) getTargetFragment();
                }
                View rootView = inflater.inflate(R.layout.fragment_baojia_shop, container, false);
                mHttpClient = new AsyncHttpClient();
                XListView listView = (XListView) rootView.findViewById(R.id.ID_LIST_VIEW);
                // Load-more starts enabled; parseBaoJiaShopList turns it off once every shop is in
                // the list.
                listView.setPullLoadEnable(true);
                // The fragment is passed as IAdapterList, so list rows are rendered by
                // onItemChanged below.
                AdapterList adapter = new AdapterList(this, 1);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
                listView.setXListViewListener(this);
                
                TextView txtView = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
                txtView.setText(R.string.all_shop_baojia);
                
                mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head)
                                .showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head)
                                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
                
                // Not cancelable, so the user cannot close it while loading; any dismiss reaches
                // onDismiss, which cancels pending requests.
                mProgressDag = new ProgressDialog(getActivity());
                mProgressDag.setMessage(getString(R.string.loading));
                mProgressDag.setOnDismissListener(this);
                mProgressDag.setCancelable(false);
                mProgressDag.show();
                
                rootView.findViewById(R.id.ID_BTN_CRUN).setOnClickListener(this);
                rootView.findViewById(R.id.ID_BTN_SCORE).setOnClickListener(this);
                rootView.findViewById(R.id.ID_BTN_SELL_NUM).setOnClickListener(this);
                
                rootView.findViewById(R.id.ID_TXT_WHAT_RENZHENG).setOnClickListener(this);
                // First request: page 1 in "default" order, set by create or the rebuild above.
                getShopList();
                
                return rootView;
        }
        
        @Override
        public void onDestroyView()
        {
                super.onDestroyView();
                // Dismissing fires onDismiss, which already cancels requests; the explicit cancel
                // covers the case where the dialog was not showing. The refresh callback runs last
                // so the caller reloads after this page closes.
                mProgressDag.dismiss();
                mHttpClient.cancelAllRequests(true);
                if( mRefreshCallback != null )
                        mRefreshCallback.needRefresh();
        }
        
        private void getShopList()
        {
                // The reply is handled on the main thread by the response handler; each failure
                // path restores the page index and shows an error.
                mHttpClient.post(this.getActivity(), "http://api.example/mobileV3/appjson.ashx",
                                DataPackage.getBaoJiaShopsParam(mSubmitInfo), new JsonHttpResponseHandler() {
                                        
                                        @Override
                                        public void onSuccess( int statusCode, Header[] headers, JSONObject response )
                                        {
                                                // A reply already queued when onDestroyView cancelled the client still comes.
                                                if( getView() == null )
                                                        return;
                                                parseBaoJiaShopList(response);
                                        }
                                        
                                        @Override
                                        public void onFailure( int statusCode, Header[] headers, Throwable throwable,
                                                        JSONObject errorResponse )
                                        {
                                                // Undoes the increment from onLoadMore so the same
                                                // page is requested again: failing on page 3 returns
                                                // the index to 2, and the next load-more asks for 3
                                                // again; page 1 is never lowered.
                                                if( mSubmitInfo.bmwPageIndex > 1 )
                                                        mSubmitInfo.bmwPageIndex--;
                                                mProgressDag.dismiss();
                                                // 100 is the code this class uses for transport
                                                // failures; KernelManager.getErrorMsg turns it into
                                                // the toast text.
                                                networkError(100);
                                        }
                                        
                                        @Override
                                        public void onFailure( int statusCode, Header[] headers, String responseString,
                                                        Throwable throwable )
                                        {
                                                if( mSubmitInfo.bmwPageIndex > 1 )
                                                        mSubmitInfo.bmwPageIndex--;
                                                mProgressDag.dismiss();
                                                networkError(100);
                                        }
                                });
        }
        
        @Override
        public View onItemChanged( int position, View convertView, ViewGroup parent )
        {
                // XListView wraps the adapter in a HeaderViewListAdapter for its header and
                // footer, so the AdapterList is unwrapped and indexed by its own position.
                ListView listView = (ListView) parent;
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
                AdapterList adapter = (AdapterList) headerAdapter.getWrappedAdapter();
                IAdapterItem item = adapter.getItem(position);
                
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                RequestResult.BaoYangShopItem baoyangItem = (RequestResult.BaoYangShopItem) item;
                // Reuses the recycled row when the list offers one and inflates a new row only
                // otherwise.
                if( convertView == null )
                        convertView = inflater.inflate(R.layout.item_order_shop, null, false);
                
                TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_SHOP_NAME);
                txtView.setText(baoyangItem.shopInfo.bmwShopName);
                
                txtView = (TextView) convertView.findViewById(R.id.ID_TXT_SCORE);
                // Score shown with one decimal, e.g. 4.56 becomes "4.6", while the rating bar gets
                // the raw value.
                txtView.setText(String.format("%.1f", baoyangItem.shopInfo.bmwScore));
                
                RatingBar ratBar = (RatingBar) convertView.findViewById(R.id.ID_RATING_SCORE);
                ratBar.setRating((float) baoyangItem.shopInfo.bmwScore);
                
                txtView = (TextView) convertView.findViewById(R.id.ID_TXT_MONEY);
                // Price rounded to whole units, e.g. 128.6 becomes "￥129"; the first span covers
                // just the currency sign (0 to 1) in a smaller gray font, and the digits from
                // index 1 on are bold.
                SpannableString spanString = new SpannableString(String.format("￥%.0f", baoyangItem.bmwPrice));
                spanString.setSpan(
                                new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 1, spanString.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                
                txtView.setText(spanString);
                
                txtView = (TextView) convertView.findViewById(R.id.ID_TXT_ORDER_NUM);
                // Order count placed between two string resources that supply the words around the
                // number.
                txtView.setText(String.format("%s%d%s", getString(R.string.order_num_1),
                                baoyangItem.shopInfo.bmwOrderNum, getString(R.string.order_num_2)));
                
                txtView = (TextView) convertView.findViewById(R.id.ID_TXT_CRUN);
                txtView.setText(String.format("%s%.1f%s", getString(R.string.crun_you), baoyangItem.bmwDistance,
                                getString(R.string.km)));
                
                ImageView imageView = (ImageView) convertView.findViewById(R.id.ID_IMG_SHOP);
                // The head drawable stands in while loading, for an empty URI and on failure;
                // images are cached in memory and on disk.
                ImageLoader.getInstance().displayImage(baoyangItem.shopInfo.bmwShopHead, imageView, mImageOptions);
                return convertView;
        }
        
        private void parseBaoJiaShopList( JSONObject json )
        {
                // Only called from getShopList's success handler after it has checked that the
                // view still exists.
                View rootView = FragmentBaoJiaShops.this.getView();
                XListView listView = (XListView) rootView.findViewById(R.id.ID_LIST_VIEW);
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
                AdapterList adapter = (AdapterList) headerAdapter.getWrappedAdapter();
                
                // On page 1, which comes from the first load, refresh or a sort change, the old
                // rows are cleared so the reply replaces them instead of being appended.
                if( 1 == mSubmitInfo.bmwPageIndex )
                        adapter.removeAll();
                // DataParse adds the parsed rows to the adapter and fills mBaoYangInfo; a value
                // above 0 is an error code.
                int error = DataParse.parseBaoJiaShopList(json, adapter, mBaoYangInfo);
                // Both pull indicators are stopped whatever the outcome.
                listView.stopLoadMore();
                listView.stopRefresh();
                if( error > 0 )
                {
                        mProgressDag.dismiss();
                        networkError(error);
                }
                else
                {
                        if( mBaoYangInfo.bmwShopNum == 0 ) // 查询不到该项目的保养商家，转到发布需求页面
                        {
                                getProjectPartList();
                        }
                        else
                        {
                                // The user's local car model is put in front of the project title.
                                UserInfo userInfo = KernelManager._GetObject().getUserInfo();
                                TextView txtView = (TextView) rootView.findViewById(R.id.ID_TXT_SHOP_NUM);
                                txtView.setText(String.format("%d%s", mBaoYangInfo.bmwShopNum,
                                                getString(R.string.project_shop_num)));
                                // The dialog is only dismissed in this branch; in the zero-shop
                                // branch it stays up until getProjectPartList gets its reply.
                                mProgressDag.dismiss();
                                txtView = (TextView) rootView.findViewById(R.id.ID_TXT_PROJECTS_TITLE);
                                txtView.setText(String.format("%s，%s", userInfo.getLocalCar().getCarModelInfo(),
                                                getString(R.string.you_chose_project)));
                                txtView = (TextView) rootView.findViewById(R.id.ID_TXT_PROJET_INFO);
                                txtView.setText(mBaoYangInfo.bmwPartsName);
                                
                                // Load-more stays on until the loaded rows equal the server's
                                // total, e.g. 20 of 45 keeps it enabled, and 45 of 45 disables it.
                                if( adapter.getCount() == mBaoYangInfo.bmwShopNum )
                                {
                                        listView.setPullLoadEnable(false);
                                }
                                else
                                {
                                        listView.setPullLoadEnable(true);
                                }
                                adapter.notifyDataSetChanged();
                        }
                }
        }
        
        /**
         * Fetches the full project list (request 40018 with the not-logged-in token) and keeps
         * only the entries whose part id appears in mBaoYangInfo.bmwPartsId.
         */
        private void getProjectPartList()
        {
                mHttpClient.post(this.getActivity(), "http://api.example/mobileV3/appjson.ashx",
                                DataPackage.getRequestParam(40018, KernelManager._GetObject().getNoLoginedToken()),
                                new JsonHttpResponseHandler() {
                                        
                                        @Override
                                        public void onSuccess( int statusCode, Header[] headers, JSONObject response )
                                        {
                                                ArrayList<RequestResult.ProjectSubClass> list = new ArrayList<RequestResult.ProjectSubClass>();
                                                int error = DataParse.parseProjectPartList(response, list);
                                                // The dialog closes before the result is checked, so
                                                // it is gone on both the success and error paths.
                                                mProgressDag.dismiss();
                                                if( error == 0 )
                                                {
                                                        ArrayList<IAdapterItem> chooseList = new ArrayList<IAdapterItem>();
                                                        // Commas wrap both the list and each id so only
                                                        // whole ids match: with ids "3,12" the list becomes
                                                        // ",3,12,", id 12 finds ",12," and id 1 finds no
                                                        // ",1,".
                                                        String partList = "," + mBaoYangInfo.bmwPartsId + ",";
                                                        for( RequestResult.ProjectSubClass project : list )
                                                        {
                                                                // Also skips an entry already in chooseList, as
                                                                // judged by ProjectSubClass equality, so duplicates
                                                                // in the reply are dropped.
                                                                if( partList.indexOf("," + project.bmwPartId + ",") >= 0
                                                                                && !chooseList.contains(project) )
                                                                        chooseList.add(project);
                                                        }
                                                        // This page leaves the back stack before the
                                                        // listener opens the publish page, so back does not
                                                        // return to an empty shop list.
                                                        FragmentBaoJiaShops.this.getFragmentManager().popBackStack();
                                                        mNeed2DesireListense.onWill2PublishDesirePage(chooseList);
                                                }
                                                else
                                                {
                                                        networkError(error);
                                                }
                                        }
                                        
                                        @Override
                                        public void onFailure( int statusCode, Header[] headers, Throwable throwable,
                                                        JSONObject errorResponse )
                                        {
                                                mProgressDag.dismiss();
                                                networkError(100);
                                        }
                                        
                                        @Override
                                        public void onFailure( int statusCode, Header[] headers, String responseString,
                                                        Throwable throwable )
                                        {
                                                mProgressDag.dismiss();
                                                networkError(100);
                                        }
                                });
        }
        
        /**
         * Stops the pull indicators and toasts the message for the code; getView() is null once
         * the view is gone, and the catch drops that and any other failure.
         */
        public void networkError( int error )
        {
                try
                {
                        XListView listView = (XListView) getView().findViewById(R.id.ID_LIST_VIEW);
                        listView.stopLoadMore();
                        listView.stopRefresh();
                        Toast.makeText(getActivity(), KernelManager.getErrorMsg(FragmentBaoJiaShops.this.getActivity(), error),
                                        Toast.LENGTH_SHORT).show();
                }
                catch( Exception e )
                {
                }
        }
        
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
        {
                ListView listView = (ListView) parent;
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
                // Uses the wrapping adapter here because the click position counts the XListView
                // header row.
                RequestResult.BaoYangShopItem baoyangItem = (RequestResult.BaoYangShopItem) headerAdapter
                                .getItem(position);
                
                // The detail page is added on top of this fragment and put on the back stack, so
                // back returns to this list with its rows kept.
                FragmentBaoJiaShops.this
                                .getFragmentManager()
                                .beginTransaction()
                                .add(R.id.container,
                                                FragmentBaoJiaShopDetail.create(mBaoYangInfo, baoyangItem.shopInfo))
                                .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
        }
        
        @Override
        public void onClick( View view )
        {
                View rootView = getView();
                // The three sort buttons act as a radio group: the pressed one is disabled, the
                // other two re-enabled, then the list is reloaded in that order.
                if( view.getId() == R.id.ID_BTN_CRUN )
                {
                        view.setEnabled(false);
                        rootView.findViewById(R.id.ID_BTN_SCORE).setEnabled(true);
                        rootView.findViewById(R.id.ID_BTN_SELL_NUM).setEnabled(true);
                        showBySort("default");
                }
                else if( view.getId() == R.id.ID_BTN_SCORE )
                {
                        view.setEnabled(false);
                        rootView.findViewById(R.id.ID_BTN_CRUN).setEnabled(true);
                        rootView.findViewById(R.id.ID_BTN_SELL_NUM).setEnabled(true);
                        showBySort("votedesc");
                }
                else if( view.getId() == R.id.ID_BTN_SELL_NUM )
                {
                        view.setEnabled(false);
                        rootView.findViewById(R.id.ID_BTN_CRUN).setEnabled(true);
                        rootView.findViewById(R.id.ID_BTN_SCORE).setEnabled(true);
                        showBySort("orderdesc");
                }
                else if( view.getId() == R.id.ID_TXT_WHAT_RENZHENG )
                {
                        // Opens the approval page over this one, on the same back stack name as
                        // the detail page.
                        getFragmentManager().beginTransaction().add(R.id.container, FragmentApprove.create())
                                        .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
                }
                
        }
        
        /**
         * Clears the rows, shows the dialog and restarts at page 1 with the new sort key, so
         * paging begins again under the new order.
         */
        private void showBySort( String orderBy )
        {
                ListView listView = (ListView) getView().findViewById(R.id.ID_LIST_VIEW);
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
                AdapterList adapter = (AdapterList) headerAdapter.getWrappedAdapter();
                adapter.removeAll();
                mProgressDag.show();
                mSubmitInfo.bmwOrder = orderBy;
                mSubmitInfo.bmwPageIndex = 1;
                getShopList();
        }
        
        @Override
        public void onDismiss( DialogInterface dialog )
        {
                // Only this fragment's own dialog triggers the cancel. Pending shop or project
                // requests are dropped, and the dismiss after a successful parse cancels nothing
                // still needed.
                if( mProgressDag == dialog )
                {
                        mHttpClient.cancelAllRequests(true);
                }
        }
        
        @Override
        public void onRefresh()
        {
                // Page 1 makes parseBaoJiaShopList clear the adapter before adding the fresh rows.
                mSubmitInfo.bmwPageIndex = 1;
                getShopList();
        }
        
        @Override
        public void onLoadMore()
        {
                // Raised before the request is sent; both failure handlers lower it again.
                mSubmitInfo.bmwPageIndex++;
                getShopList();
                
        }
        
        /**
         * Implemented by the caller to open the publish page with the parts when no shop quotes
         * for them.
         */
        public interface INeed2PublishDesire
        {
                public void onWill2PublishDesirePage( List<IAdapterItem> partList );
        }
}
