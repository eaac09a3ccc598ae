/*
 * Shows the user's free wash cards in one list and lets them switch among four card states with
 * tab buttons. Each switch first fills the list from a SharedPreferences cache keyed by state,
 * then posts a server request whose parsed response replaces the list and rewrites that cache.
 * After every card request, successful or not, a second request for recommended shop rows is
 * chained, but it only runs while the tab with id ID_BTN_UNUSE is the selected (disabled) one.
 * mOrderCardList is the single list shared by the adapter, the cache loader and both response
 * parsers, so each step edits it in place and then notifies the adapter. Row rendering, tab
 * switching, navigation to detail or comment screens, sharing and dialing all run through this one
 * fragment's listeners.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the list's row builder, item click handler, tap handler for tabs and row controls, and
 * dismiss listener of its own progress dialog.
 */
public class FragmentWashFreeCards extends BaseFragment implements IAdapterList, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener, View.OnClickListener
{

    private static final String TAG = "FragmentWashFreeCards";
    /**
     * The adapter holds this exact object after setDataList, so code below only clears and refills
     * it and never assigns a new list while a view exists.
     */
    private ArrayList<IAdapterItem> mOrderCardList = new ArrayList<IAdapterItem>();
    private View mRootView;
    /**
     * Built anew in each onCreateView; all its requests are cancelled when the view is destroyed
     * or the progress dialog is dismissed.
     */
    private AsyncHttpClient mHttpClient;
    /**
     * Its dismiss listener is this fragment, so dismissing it while it is showing also cancels
     * every pending HTTP request.
     */
    private ProgressDialog mProgressDag;
    private DisplayImageOptions mImageOptions;
    /**
     * Card picked for sharing; set only by a tap on a row's ID_TXT_MIAN_SHATE view and read by
     * getShareMessage.
     */
    private RequestResult.FreeWashOrder mOrderItem;
    /**
     * State type of the most recent card request; a success response for any other type is
     * dropped.
     */
    private int mListType;

    /**
     * Sub types that tell the two single-text row kinds apart inside setOneText and onItemChanged.
     */
    final private int SUB_VIEW_TYPE_YOU_LIKE = 1000;
    final private int SUB_VIEW_TYPE_UNUSED_NO = 1001;

    /**
     * Card state codes, sent in the card request and appended to the cache key "free_wash_orders".
     */
    final private int CARD_TYPE_UNUSED = 1;
    final private int CARD_TYPE_UNCOMMENT = 2;
    final private int CARD_TYPE_EXPRESED = 3;
    final private int CARD_TYPE_FINISHED = 4;

    /**
     * Told to refresh when this fragment's view is destroyed.
     */
    private IRefreshCallback mRefreshCallback;


    /**
     * The card list is created with the fragment rather than in onCreateView, so it outlives view recreation.
     * The adapter is handed this same object.
     */
    public static FragmentWashFreeCards create(IRefreshCallback refreshCallback)
    {
        FragmentWashFreeCards fragment = new FragmentWashFreeCards();
        fragment.mOrderCardList = new ArrayList<IAdapterItem>();
        fragment.mRefreshCallback = refreshCallback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.fragment_wash_my_listview, container, false);

        // A fresh client per view, since onDestroyView cancels everything on the previous one.
        mHttpClient = new AsyncHttpClient();

        ListView listView = (ListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
        AdapterList adapter = new AdapterList(this, 5);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Binds the shared list by reference; later clear/addAll calls show up after
        // notifyDataSetChanged.
        adapter.setDataList(mOrderCardList);

        TextView txtView = (TextView) mRootView.findViewById(R.id.ID_TXT_TITLE);
        txtView.setText(R.string.my_free_wash_card);

        mRootView.findViewById(R.id.ID_BTN_UNUSE).setOnClickListener(this);
        mRootView.findViewById(R.id.ID_BTN_DAIPINGJIA).setOnClickListener(this);
        mRootView.findViewById(R.id.ID_BTN_TUIKUAN).setOnClickListener(this);
        mRootView.findViewById(R.id.ID_BTN_USED).setOnClickListener(this);

        mRootView.findViewById(R.id.ID_LAYOUT_SHARE).setOnClickListener(this);
        mRootView.findViewById(R.id.ID_BTN_SHARE_WEIXIN).setOnClickListener(this);
        mRootView.findViewById(R.id.ID_BTN_SHARE_TEXT_MESSAGE).setOnClickListener(this);


        // The title bar's right button opens the phone dialer, handled in onClick.
        Button button = (Button) mRootView.findViewById(R.id.ID_BTN_RIGHT);
        button.setOnClickListener(this);
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.btn_tel_selector);

        // Used for shop head images in setShopItem; the same placeholder covers loading, an empty
        // URI and a failed load, and results are cached in memory and on disk.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head)
                .showImageForEmptyUri(R.drawable.head)
                .showImageOnFail(R.drawable.head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        mProgressDag = new ProgressDialog(getActivity());
        mProgressDag.setMessage(getString(R.string.loading));
        mProgressDag.setOnDismissListener(this);

        // The uncommented-cards cache is loaded only to decide the dot on the ID_BTN_DAIPINGJIA
        // tab; the next cache load clears the list again.
        getListFromCache(CARD_TYPE_UNCOMMENT);
        Button btn = (Button) mRootView.findViewById(R.id.ID_BTN_DAIPINGJIA);
        if (mOrderCardList.size() > 0)
        {
            btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dot16, 0);
        } else
        {
            btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The list on screen at start is the cached unused cards, replaced later by the server
        // response.
        getListFromCache(CARD_TYPE_UNUSED);

        // The spinner appears only when nothing was cached, so cached data shows without blocking.
        if (mOrderCardList.size() == 0)
            mProgressDag.show();

        getOrderFromeServer(CARD_TYPE_UNUSED);

        return mRootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Stops pending responses from reaching callbacks that would look up views of the
        // destroyed layout.
        mHttpClient.cancelAllRequests(true);

        if (mRefreshCallback != null)
            mRefreshCallback.needRefresh();
    }

    /**
     * Builds one row per call, choosing a layout by the item's view type: 0 a used card, 1 an
     * unused card, 3 a single text line, 4 a shop item, any other type a plain separator. A
     * non-null convertView is reused as is, so each branch sets or resets every field it changes
     * conditionally.
     */
    @Override
    public View onItemChanged(int position, View convertView, ViewGroup parent)
    {
        ListView listView = (ListView) parent;
        AdapterList adapter = (AdapterList) listView.getAdapter();
        IAdapterItem listItem = adapter.getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        RequestResult.FreeWashOrder orderItem;
        View viewClick;
        if (listItem.getViewType() == 0)
        {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.item_wash_used, null, false);

            orderItem = (RequestResult.FreeWashOrder) listItem;
            TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_SHOP_NAME);
            txtView.setText(orderItem.shopName);
            TextView textView = (TextView) convertView.findViewById(R.id.ID_TXT_INFO);
            textView.setText(orderItem.usedDate);

            TextView captchaView = (TextView) convertView.findViewById(R.id.ID_TXT_CAPTCHA);
            String tempString = getString(R.string.queren);
            SpannableString spanSt = new SpannableString(String.format("%s %s", tempString, orderItem.verifyCode));
            // The label part gets a smaller font; the rest, from the space through the code, is
            // gray and bold. With a 4-character label and code "1234", the text is 9 characters:
            // size span 0 to 4, color and bold 4 to 9.
            spanSt.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, tempString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spanSt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), tempString.length(), spanSt.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spanSt.setSpan(new StyleSpan(Typeface.BOLD), tempString.length(), spanSt.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            captchaView.setText(spanSt);

            TextView stateView = (TextView) convertView.findViewById(R.id.ID_TXT_STATE);
            stateView.setText(KernelManager.getWashFreeOrderState(orderItem.state));
            // Only state 2 makes the state area tappable, leading to the comment screen; other
            // states clear the listener and tag so a recycled row cannot keep a stale order.
            if (2 == orderItem.state)
            {
                viewClick = convertView.findViewById(R.id.ID_LAYOUT_STATE);
                viewClick.setOnClickListener(this);
                viewClick.setTag(orderItem);
                stateView.setTextColor(getResources().getColor(R.color.font_blue_2));
            } else
            {
                viewClick = convertView.findViewById(R.id.ID_LAYOUT_STATE);
                viewClick.setOnClickListener(null);
                viewClick.setTag(null);
                stateView.setTextColor(getResources().getColor(R.color.font_gray));
            }

            textView = (TextView) convertView.findViewById(R.id.ID_TXT_INFO);
            viewClick = convertView.findViewById(R.id.ID_LAYOUT_SHOP);
            viewClick.setOnClickListener(this);
            viewClick.setTag(orderItem);

        } else if (1 == listItem.getViewType())
        {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.item_wash_unused, null, false);

            orderItem = (RequestResult.FreeWashOrder) listItem;
            TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_SHOP_NAME);
            txtView.setText(orderItem.shopName);
            TextView textView = (TextView) convertView.findViewById(R.id.ID_TXT_INFO);

            String tempString = getString(R.string.queren);
            SpannableString spanSt = new SpannableString(String.format("%s %s", tempString, orderItem.verifyCode));
            spanSt.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, tempString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spanSt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), tempString.length(), spanSt.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spanSt.setSpan(new StyleSpan(Typeface.BOLD), tempString.length(), spanSt.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            textView.setText(spanSt);

            TextView stateView = (TextView) convertView.findViewById(R.id.ID_TXT_STATE);
            stateView.setText(KernelManager.getWashFreeOrderState(orderItem.state));

            TextView validDateView = (TextView) convertView.findViewById(R.id.ID_TXT_VALID_DATE);
            // Validity shown as start date and end date joined by a fixed separator character.
            validDateView.setText(String.format("%s至%s", orderItem.startDate, orderItem.endDate));

            TextView noteView = (TextView) convertView.findViewById(R.id.ID_TXT_WENXIN_NOTE);
            noteView.setText(R.string.cijian_0);

            noteView = (TextView) convertView.findViewById(R.id.ID_TXT_BRAND);

            // The brand line shows only for a non-null, non-empty brand, with the value after the
            // label colored; otherwise it is hidden, which also covers a recycled row that had
            // one.
            if (orderItem.serviceBrand != null && orderItem.serviceBrand.length() > 0)
            {
                noteView.setVisibility(View.VISIBLE);
                String tempStrig = getString(R.string.service_brand);
                SpannableString spanString = new SpannableString(String.format("%s %s", tempStrig, orderItem.serviceBrand));
                spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_60)), tempStrig.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                noteView.setText(spanString);
            } else
            {
                noteView.setVisibility(View.GONE);
            }
            noteView = (TextView) convertView.findViewById(R.id.ID_TXT_NOTE);
            // Null and empty notes are both hidden.
            if (orderItem.dateNote == null || orderItem.dateNote.length() == 0)
            {
                noteView.setVisibility(View.GONE);
            } else
            {
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(orderItem.dateNote);
            }

            // The comment button, shop area and share trigger each carry the order as their tag so
            // onClick can get it back without a position.
            viewClick = convertView.findViewById(R.id.ID_BTN_PINGJIA);
            viewClick.setOnClickListener(this);
            viewClick.setTag(orderItem);

            viewClick = convertView.findViewById(R.id.ID_LAYOUT_SHOP);
            viewClick.setOnClickListener(this);
            viewClick.setTag(orderItem);

            viewClick = convertView.findViewById(R.id.ID_TXT_MIAN_SHATE);
            viewClick.setOnClickListener(this);
            viewClick.setTag(orderItem);

        } else if (3 == listItem.getViewType())
        {
            // A YOU_LIKE row is always inflated fresh because the UNUSED_NO styling (top drawable,
            // padding, color, size, gravity) is never undone in setOneText; a recycled view going
            // the other way is fully restyled.
            if (convertView == null || SUB_VIEW_TYPE_YOU_LIKE == listItem.getViewSubType())
                convertView = inflater.inflate(R.layout.item_list_one_text, null, false);
            setOneText((TextView) convertView, listItem);
        } else if (4 == listItem.getViewType())
        {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.item_zhekou_list, null, false);
            setShopItem(convertView, (RequestResult.WashItem) listItem);
        } else
        {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.item_splite, null, false);
        }
        return convertView;
    }

    /**
     * Only the two known sub types change the view; any other sub type leaves the text as the
     * layout or a recycled row had it.
     */
    private void setOneText(TextView txtView, IAdapterItem listItem)
    {
        // The empty-state row: a centered icon above a large gray message.
        if (SUB_VIEW_TYPE_UNUSED_NO == listItem.getViewSubType())
        {
            txtView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.list, 0, 0);
            txtView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.dp10));
            txtView.setText(R.string.not_now);
            txtView.setTextColor(getResources().getColor(R.color.font_gray));
            txtView.setTextSize(20.0f);
            txtView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (SUB_VIEW_TYPE_YOU_LIKE == listItem.getViewSubType())
        {

            txtView.setText(R.string.cailike);
        }
    }

    /**
     * Fills a recommended shop row. The shown price and the saving both apply a fixed offset of 5
     * to bmwPrice, so the two numbers stay consistent with the struck-through standard price.
     */
    private void setShopItem(View convertView, RequestResult.WashItem washItem)
    {
        TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_SHOP_NAME);
        txtView.setText(washItem.shopInfo.bmwShopName);

        RatingBar ratBar = (RatingBar) convertView.findViewById(R.id.ID_RATING_SCORE);
        ratBar.setRating((float) washItem.shopInfo.bmwScore);

        txtView = (TextView) convertView.findViewById(R.id.ID_TXT_SCORE);
        // One decimal place, for example a score of 4.66 is shown as "4.7".
        txtView.setText(String.format("%.1f", washItem.shopInfo.bmwScore));

        txtView = (TextView) convertView.findViewById(R.id.ID_TXT_FUN);
        txtView.setText(KernelManager.getWashType(washItem.washType));

        txtView = (TextView) convertView.findViewById(R.id.ID_TXT_ORDER_NUM);
        txtView.setText(washItem.shopInfo.bmwArea);

        txtView = (TextView) convertView.findViewById(R.id.ID_TXT_CRUN);
        txtView.setText(String.format("%s%.1f%s", getString(R.string.crun_you), washItem.distance, getString(R.string.km)));

        txtView = (TextView) convertView.findViewById(R.id.ID_OLD_SCORE);
        txtView.setText(String.format("￥%.0f", washItem.standPrice));
        // OR-ing in the strike-through flag keeps the paint's existing flags and is harmless on a
        // recycled view that already has it.
        txtView.getPaint().setFlags(txtView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        txtView = (TextView) convertView.findViewById(R.id.ID_NEW_SCORE);
        // Shown price is bmwPrice minus 5, for example bmwPrice 30 gives "￥25"; the first
        // character, the currency sign, is small and gray, the digits bold.
        SpannableString spanString = new SpannableString(String.format("￥%.0f", (washItem.bmwPrice - 5.0)));
        spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        txtView.setText(spanString);


        ImageView imgeView = (ImageView) convertView.findViewById(R.id.ID_IMG_SHOP);
        ImageLoader.getInstance().displayImage(washItem.shopInfo.bmwShopHead, imgeView, mImageOptions);


        imgeView = (ImageView) convertView.findViewById(R.id.ID_IMG_REBZHENG);
        // Each badge is set visible or gone in both cases so a recycled row never keeps another
        // shop's badge.
        if (washItem.shopInfo.bmwAutherized == 1)
        {
            imgeView.setVisibility(View.VISIBLE);
        } else
        {
            imgeView.setVisibility(View.GONE);
        }

        txtView = (TextView) convertView.findViewById(R.id.ID_TXT_FUNG);
        // Saving is standPrice - bmwPrice + 5, for example standPrice 40 and bmwPrice 30 give 15,
        // the gap between the struck price 40 and the shown 25.
        txtView.setText(String.format("%s%.0f元", getString(R.string.btn_wash_card_7), (washItem.standPrice - washItem.bmwPrice + 5.0)));

        imgeView = (ImageView) convertView.findViewById(R.id.IMG_COUPONS);

        if (washItem.discount == 1)
        {
            imgeView.setVisibility(View.VISIBLE);
        } else
        {
            imgeView.setVisibility(View.GONE);
        }

        imgeView = (ImageView) convertView.findViewById(R.id.IMG_kELE);

        if (washItem.giveCola == 1)
        {
            imgeView.setVisibility(View.VISIBLE);
        } else
        {
            imgeView.setVisibility(View.GONE);
        }

    }

    /**
     * Called after every card response. When the unused tab is not the selected one it only closes
     * the spinner; otherwise it posts the recommendation request and parses the result into the
     * shared list.
     */
    private void getYouLike()
    {
        if (mRootView.findViewById(R.id.ID_BTN_UNUSE).isEnabled())
        {
            mProgressDag.dismiss();
        } else
        {
            mHttpClient.post(getActivity(),
                    "https://app.example/mobileV3/appjson.ashx",
                    DataPackage.getZheKouLike(),
                    new JsonHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                        {
                            // The spinner is closed before parsing in every callback, so it never
                            // stays up whatever the outcome.
                            mProgressDag.dismiss();
                            parseYouLike(response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                        {
                            mProgressDag.dismiss();
                            youLikeError();
                            Log.e(TAG, "onFailure_0:" + statusCode);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                        {
                            mProgressDag.dismiss();
                            youLikeError();
                            Log.e(TAG, "onFailure_1:" + statusCode);
                        }

                    });
        }
    }

    /**
     * Shows the empty message only if the adapter has no rows and the unused tab is selected; on
     * other tabs the empty state is handled by the card parser and networkError.
     */
    private void youLikeError()
    {
        ListView listView = (ListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
        AdapterList adapter = (AdapterList) listView.getAdapter();
        if (adapter.getCount() == 0 && !mRootView.findViewById(R.id.ID_BTN_UNUSE).isEnabled())
            mRootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.VISIBLE);
    }

    /**
     * Parses into a temporary list first, so a parse exception leaves the shared list as it was.
     */
    private void parseYouLike(JSONObject json)
    {
        try
        {
            ArrayList<IAdapterItem> zheKouList = new ArrayList<IAdapterItem>();
            DataParse.parseYouLike(zheKouList, json);
            if (zheKouList.size() > 0)
            {
                // With no cards, an empty-state row leads. Then come a separator-type row, the
                // header row and the shop rows: 2 cards and 3 shops give 2+1+1+3 = 7 rows, 0 cards
                // and 3 shops give 1+1+1+3 = 6.
                if (mOrderCardList.size() == 0)
                    mOrderCardList.add(new RequestResult.ListItem(0, 3, SUB_VIEW_TYPE_UNUSED_NO));

                mOrderCardList.add(new RequestResult.ListItem(0, 2, 0));
                mOrderCardList.add(new RequestResult.ListItem(0, 3, SUB_VIEW_TYPE_YOU_LIKE));
                mOrderCardList.addAll(zheKouList);

                // The adapter is notified only if the unused tab is still the selected one when
                // the response arrives.
                if (!mRootView.findViewById(R.id.ID_BTN_UNUSE).isEnabled())
                {
                    //更新适配器
                    ListView listView = (ListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
                    AdapterList adapter = (AdapterList) listView.getAdapter();

                    adapter.notifyDataSetChanged();
                }
            } else if (mOrderCardList.size() == 0 && !mRootView.findViewById(R.id.ID_BTN_UNUSE).isEnabled())
            {
                mRootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.VISIBLE);
            }
        } catch (KernelException e)
        {
            e.printStackTrace();
            youLikeError();
        } catch (JSONException e)
        {
            e.printStackTrace();
            youLikeError();
        }
    }

    /**
     * Parses a card response, refills the shared list, updates the dot on the uncommented tab and
     * caches the raw JSON. Parsing comes before clear, so a failure keeps the previous rows and
     * only reports the error.
     */
    private void parseFreeCardList(JSONObject json)
    {
        ListView listView = (ListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
        AdapterList adapter = (AdapterList) listView.getAdapter();
        Button unuse = (Button) mRootView.findViewById(R.id.ID_BTN_UNUSE);


        try
        {
            ArrayList<IAdapterItem> unusedList = new ArrayList<IAdapterItem>();
            RequestResult.PingLunCount mPCount = DataParse.parseFreeWashCards(json, unusedList);

            mOrderCardList.clear();
            mOrderCardList.addAll(unusedList);

            Button btn = (Button) mRootView.findViewById(R.id.ID_BTN_DAIPINGJIA);
            // The dot follows the server's comment count in each response, whichever tab asked for
            // it.
            if (mPCount.CommentsCount > 0)
            {
                btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dot16, 0);
            } else
            {
                btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // An empty message is shown here only off the unused tab; on the unused tab getYouLike
            // runs next and decides the empty state.
            if (unuse.isEnabled() && mOrderCardList.size() == 0)
            {
                mRootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();

            // The cache is written only after parsing succeeded, under a key built from the
            // response's own order type, for example type 1 gives "free_wash_orders1", which
            // getListFromCache(1) reads.
            SharedPreferences.Editor preference = getActivity().getSharedPreferences("com.evritra.bi_ma_wen_android.config_info", Context.MODE_PRIVATE).edit();
            preference.putString("free_wash_orders" + mPCount.OrderType, json.toString()).commit();
        } catch (KernelException e)
        {
            // A KernelException keeps its own error code; JSON and any other exception map to 101.
            networkError(e.getErrCode());
        } catch (JSONException e)
        {
            networkError(101);
        } catch (Exception e)
        {
            networkError(101);
        }
    }

    /**
     * Shows a long toast for the error code and, off the unused tab with an empty list, the empty
     * message; any exception raised here is printed and ignored.
     */
    private void networkError(int error)
    {
        try
        {
            Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), error), Toast.LENGTH_LONG).show();
            if (mOrderCardList.size() == 0 && mRootView.findViewById(R.id.ID_BTN_UNUSE).isEnabled())
            {
                mRootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.VISIBLE);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the shared list with the cached response for the given state. The list is cleared
     * before reading, so an absent key leaves it empty: the empty default cannot be parsed into a
     * JSON object, and that exception is caught and printed.
     */
    private void getListFromCache(int stateType)
    {

        try
        {
            ListView listView = (ListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
            mOrderCardList.clear();
            AdapterList adapter = (AdapterList) listView.getAdapter();
            SharedPreferences preference = getActivity().getSharedPreferences("com.evritra.bi_ma_wen_android.config_info", Context.MODE_PRIVATE);
            JSONObject json = (JSONObject) new JSONTokener(preference.getString("free_wash_orders" + stateType, "")).nextValue();
            DataParse.parseFreeWashCards(json, mOrderCardList);
            adapter.notifyDataSetChanged();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * mListType is set before posting so a late success for a tab the user has left is ignored.
     * Failure callbacks do not check the type. Every callback ends with getYouLike, which chains
     * the recommendation request.
     */
    private void getOrderFromeServer(final int stateType)
    {
        mListType = stateType;
        mHttpClient.post(getActivity(),
                "https://app.example/mobileV3/appjson.ashx",
                DataPackage.getMyFreeWashCards(stateType),
                new JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        if (stateType != mListType)
                            return;
                        parseFreeCardList(response);
                        getYouLike();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                    {
                        networkError(100);
                        getYouLike();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                    {
                        networkError(100);
                        getYouLike();
                    }

                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        ListView listView = (ListView) parent;
        AdapterList adapter = (AdapterList) listView.getAdapter();
        IAdapterItem listItem = adapter.getItem(position);
        // Only shop rows (view type 4) respond to item clicks; card rows use their own tagged
        // sub-views instead.
        if (4 == listItem.getViewType())
        {
            RequestResult.WashItem washInfo = (RequestResult.WashItem) listItem;
            getFragmentManager().beginTransaction()
                    .add(R.id.container, FragmentWashShopDetail.create(washInfo, washInfo.carType, FragmentWashShopDetail.DETAIL_ZHEKOU_CARD))
                    .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                    .commit();
        }
    }

    /**
     * Any dismissal of the spinner, including the user backing out of it, cancels all pending
     * requests of this fragment.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        mHttpClient.cancelAllRequests(true);
    }

    @Override
    public void onClick(View clickedView)
    {
        View rootView = getView();
        ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
        AdapterList adapter = (AdapterList) listView.getAdapter();

        // Every tap, on any handled view, first hides the empty message; later code shows it again
        // if still needed.
        rootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.GONE);

        // Each tab branch disables its own button and enables the other three; the disabled state
        // marks the selected tab and is what getYouLike, youLikeError, parseYouLike,
        // parseFreeCardList and networkError read.
        if (R.id.ID_BTN_USED == clickedView.getId())
        {
            clickedView.setEnabled(false);
            rootView.findViewById(R.id.ID_BTN_UNUSE).setEnabled(true);
            rootView.findViewById(R.id.ID_BTN_DAIPINGJIA).setEnabled(true);
            rootView.findViewById(R.id.ID_BTN_TUIKUAN).setEnabled(true);

            // Cached rows are shown at once; if there are any, dismissing the spinner can also
            // cancel the request still pending for the previous tab before the new one is posted.
            getListFromCache(CARD_TYPE_FINISHED);

            if (mOrderCardList.size() == 0)
            {
                mProgressDag.show();
            } else
            {
                mProgressDag.dismiss();
            }

            // The same list object is set again; its contents were just replaced by the cache
            // load.
            adapter.setDataList(mOrderCardList);

            adapter.notifyDataSetChanged();

            getOrderFromeServer(CARD_TYPE_FINISHED);


        } else if (R.id.ID_BTN_UNUSE == clickedView.getId())
        {
            clickedView.setEnabled(false);
            rootView.findViewById(R.id.ID_BTN_USED).setEnabled(true);
            rootView.findViewById(R.id.ID_BTN_DAIPINGJIA).setEnabled(true);
            rootView.findViewById(R.id.ID_BTN_TUIKUAN).setEnabled(true);

            getListFromCache(CARD_TYPE_UNUSED);

            if (mOrderCardList.size() == 0)
            {
                mProgressDag.show();
            } else
            {
                mProgressDag.dismiss();
            }

            adapter.setDataList(mOrderCardList);

            adapter.notifyDataSetChanged();

            getOrderFromeServer(CARD_TYPE_UNUSED);

        } else if (R.id.ID_BTN_DAIPINGJIA == clickedView.getId())
        {
            clickedView.setEnabled(false);
            rootView.findViewById(R.id.ID_BTN_USED).setEnabled(true);
            rootView.findViewById(R.id.ID_BTN_UNUSE).setEnabled(true);
            rootView.findViewById(R.id.ID_BTN_TUIKUAN).setEnabled(true);

            getListFromCache(CARD_TYPE_UNCOMMENT);

            Button button = (Button) clickedView;

            // The dot on this tab follows whether the cache held any uncommented cards, until the
            // server response updates it.
            if (mOrderCardList.size() == 0)
            {
                mProgressDag.show();
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else
            {
                mProgressDag.dismiss();
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dot16, 0);
            }

            adapter.setDataList(mOrderCardList);
            adapter.notifyDataSetChanged();

            getOrderFromeServer(CARD_TYPE_UNCOMMENT);


        } else if (R.id.ID_BTN_TUIKUAN == clickedView.getId())
        {
            clickedView.setEnabled(false);
            rootView.findViewById(R.id.ID_BTN_USED).setEnabled(true);
            rootView.findViewById(R.id.ID_BTN_DAIPINGJIA).setEnabled(true);
            rootView.findViewById(R.id.ID_BTN_UNUSE).setEnabled(true);

            getListFromCache(CARD_TYPE_EXPRESED);

            if (mOrderCardList.size() == 0)
            {
                mProgressDag.show();
            } else
            {
                mProgressDag.dismiss();
            }

            adapter.setDataList(mOrderCardList);
            adapter.notifyDataSetChanged();

            getOrderFromeServer(CARD_TYPE_EXPRESED);


        } else if (R.id.ID_LAYOUT_STATE == clickedView.getId())
        {
            RequestResult.FreeWashOrder orderItem = (RequestResult.FreeWashOrder) clickedView.getTag();
            // A second check of the tag and state 2, since the tag is cleared on rows in other
            // states.
            if (orderItem != null && 2 == orderItem.state)
            {
                getFragmentManager().beginTransaction()
                        .add(R.id.container, FragmentWashSubmitComment.create(orderItem))
                        .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                        .commit();
            }
        } else if (R.id.ID_LAYOUT_SHOP == clickedView.getId())
        {
            RequestResult.FreeWashOrder orderItem = (RequestResult.FreeWashOrder) clickedView.getTag();
            // Builds a minimal shop item carrying only id and name for the detail screen;
            // standPrice is set to -1 and carType to 0.
            if (orderItem != null && (orderItem.getViewType() == 0 || 1 == orderItem.getViewType()))
            {
                RequestResult.WashItem washInfo = new RequestResult.WashItem(0, 1);
                washInfo.standPrice = -1;
                washInfo.shopInfo.bmwShopId = orderItem.shopId;
                washInfo.shopInfo.bmwShopName = orderItem.shopName;
                getFragmentManager().beginTransaction()
                        .add(R.id.container, FragmentWashShopDetail.create(washInfo, 0, FragmentWashShopDetail.DETAIL_ORDER))
                        .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                        .commit();
            }
        } else if (R.id.ID_BTN_PINGJIA == clickedView.getId())
        {
            // Opens the comment screen for the tagged unused card; the tag is set whenever that
            // row is bound.
            RequestResult.FreeWashOrder orderItem = (RequestResult.FreeWashOrder) clickedView.getTag();
            getFragmentManager().beginTransaction()
                    .add(R.id.container, FragmentWashSubmitComment.create(orderItem))
                    .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                    .commit();
        } else if (R.id.ID_TXT_MIAN_SHATE == clickedView.getId())
        {
            RequestResult.FreeWashOrder orderItem = (RequestResult.FreeWashOrder) clickedView.getTag();
            // Only unused cards (view type 1) can be shared; the chosen order is kept in
            // mOrderItem for the share buttons.
            if (orderItem != null && 1 == orderItem.getViewType())
            {
                mOrderItem = orderItem;
                rootView.findViewById(R.id.ID_LAYOUT_SHARE).setVisibility(View.VISIBLE);
            }
        } else if (R.id.ID_LAYOUT_SHARE == clickedView.getId())
        {
            // Tapping the share panel itself closes it without sharing.
            rootView.findViewById(R.id.ID_LAYOUT_SHARE).setVisibility(View.GONE);
        } else if (R.id.ID_BTN_SHARE_TEXT_MESSAGE == clickedView.getId())
        {
            // Each share button sends the text built from mOrderItem, then closes the panel.
            KernelManager._GetObject().sendSMSMessage(getShareMessage(), getActivity());
            rootView.findViewById(R.id.ID_LAYOUT_SHARE).setVisibility(View.GONE);
        } else if (R.id.ID_BTN_SHARE_WEIXIN == clickedView.getId())
        {
            KernelManager._GetObject().shareWeiXin2Friend(getShareMessage());
            rootView.findViewById(R.id.ID_LAYOUT_SHARE).setVisibility(View.GONE);
        } else if (R.id.ID_BTN_RIGHT == clickedView.getId())
        {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            Uri uri = Uri.parse("tel:" + getString(R.string.phone));
            Intent it = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(it);
        }

    }

    /**
     * Joins resource texts with the shared order's shop name, verification code, address, phone
     * and end date; the date note is added only when non-empty. It needs mOrderItem, which is set
     * by a share tap in onClick before the panel appears.
     */
    private String getShareMessage()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(getString(R.string.bmwxcq)).append(mOrderItem.shopName).append("。").append(getString(R.string.queren_code))
                .append(mOrderItem.verifyCode).append("。").append(mOrderItem.shopAddress).append("，").append(mOrderItem.shopTel)
                .append("。").append(getString(R.string.draw_4)).append(mOrderItem.endDate).append(",").append(getString(R.string.cijian_0));
        if (mOrderItem.dateNote != null && mOrderItem.dateNote.length() > 0)
            buffer.append("。").append(mOrderItem.dateNote);
        buffer.append("。").append(getString(R.string.phone));
        return buffer.toString();
    }

}
