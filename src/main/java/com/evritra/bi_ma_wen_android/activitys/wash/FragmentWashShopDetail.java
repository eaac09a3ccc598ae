/*
 * Shows one car-wash shop's detail screen and runs the free-wash-card claim from it. onCreateView
 * posts a shop-details request, and parseShopDetail turns the reply into list rows that
 * onItemChanged renders and onItemClick routes to other screens. mDetialType decides which buy or
 * claim controls appear. A claim is a chain of calls: getFreeWashCard draws the card,
 * parseWashUserInfo stores the returned user data and then either opens a car-profile screen or
 * submits the claim, and parseSubmitGetFreeCard opens the success screen. One progress dialog
 * spans each exchange, and dismissing it cancels every request still pending on the shared client.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Log;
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
import com.evritra.bi_ma_wen_android.activitys.ActivityShopMap;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentApprove;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentAiChe;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentDynLogin;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentLogin;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentJianJie;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentShopPhotoList;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;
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

public class FragmentWashShopDetail extends BaseFragment implements IAdapterList,AdapterView.OnItemClickListener,
                      DialogInterface.OnDismissListener,View.OnClickListener,
                      FragmentLogin.ILoginSuccess,IRefreshCallback
{
    private final static   String TAG="FragmentWashShopDetail";


    /**
     * Detail modes passed to create(); onCreateView and setUseNote branch on them to pick controls
     * and usage text.
     */
    public static final int DETAIL_THIS_WEEK=1000;
    public static final int DETAIL_NETX_WEEK=1001;
    public static final int DETAIL_ZHEKOU_CARD=1002;
    public static final int DETAIL_ORDER=1003;

    /**
     * Row view types for the adapter. Type 0, which has no constant, marks comment rows, whose
     * items are ShopComment objects.
     */
    private  final int VIEW_TYPE_IMAGE=1;
    private  final int VIEW_TYPE_SCORE=2;
    private  final int VIEW_TYPE_SPLITE=3;
    private  final int VIEW_TYPE_ONE_TEXT=4;
    private  final int VIEW_TYPE_VALID_DATE=5;

    /**
     * Subtypes for VIEW_TYPE_ONE_TEXT rows. They are compared only with getItemViewSubType, so
     * sharing numbers with the DETAIL_ values causes no clash.
     */
    private final int SUB_VIEW_ADDRESS=1001;
    private final int SUB_VIEW_PHONE=1002;
    private final int SUB_VIEW_SERVICE_BRAND=1003;
    private final int SUB_VIEW_JIANJIE=1004;
    private final int SUB_VIEW_SHIJIAN=1005;
    private final int SUB_VIEW_COUPONS=1006;

    /**
     * One of the DETAIL_ constants, set once in create() and never changed afterwards.
     */
    private int  mDetialType;
    /**
     * Shop, price and ticket data for this screen. parseShopDetail fills its shopInfo in place, so
     * every later row render reads the parsed values.
     */
    private RequestResult.WashItem       mWashInfo;
    /**
     * Not cancelable; it is dismissed only by code, and each dismissal triggers onDismiss.
     */
    private ProgressDialog               mProgressDag;
    private AsyncHttpClient              mHttpClient;
    private DisplayImageOptions          mImageOptions;
    private ArrayList<RequestResult.ShopComment>       mCommentList;
    /**
     * Filled by the draw-card reply. Its license feeds the claim submit, and its orderPrice picks
     * the dialog variant in networkError.
     */
    private RequestResult.WashCardUserInfo             mUserInfo;

    /**
     * Fields are set directly instead of through an arguments bundle. setRetainInstance(true)
     * keeps this same instance, and so these values, across activity recreation.
     */
    public static  FragmentWashShopDetail create(RequestResult.WashItem washInfo,int carType,int detailType)
    {
        FragmentWashShopDetail fragment=new FragmentWashShopDetail();
        fragment.mWashInfo=washInfo;
        fragment.mDetialType=detailType;
        // Writes carType into the caller's WashItem object itself, so the caller sees the change
        // too.
        fragment.mWashInfo.carType=carType;
        fragment.setRetainInstance(true);
        return fragment;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState)
    {
       View rootView = inflater.inflate(R.layout.fragment_free_wash_shop, container, false);
       mHttpClient=new AsyncHttpClient();
       mCommentList=new ArrayList<>();
       mUserInfo=new RequestResult.WashCardUserInfo();

       ListView listView=(ListView)rootView.findViewById(R.id.ID_LIST_VIEW);
       // Rows are appended later by parseShopDetail; this fragment renders each one through the
       // IAdapterList callback onItemChanged.
       AdapterList adapter=new AdapterList(this,6);
       listView.setAdapter(adapter);
       listView.setOnItemClickListener(this);
       TextView txtTitle=(TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
       txtTitle.setText(mWashInfo.shopInfo.bmwShopName);
       Button button=(Button)rootView.findViewById(R.id.ID_BTN_RIGHT);
       button.setBackgroundResource(R.drawable.head_icon_v);
       button.setOnClickListener(this);

       // The right-hand header button appears only for shops with a positive bmwAutherized value.
       // Clicking it opens FragmentApprove in onClick.
       if(mWashInfo.shopInfo.bmwAutherized>0)
       {
           ((Button)rootView.findViewById(R.id.ID_BTN_RIGHT)).setVisibility(View.VISIBLE);
       }
       else
       {
           ((Button)rootView.findViewById(R.id.ID_BTN_RIGHT)).setVisibility(View.GONE);
       }

        // Shown at once and kept until the details request answers. Its dismiss listener cancels
        // all pending requests.
        mProgressDag=new ProgressDialog(this.getActivity());
        mProgressDag.setMessage(getString(R.string.loading));
        mProgressDag.setOnDismissListener(this);
        mProgressDag.setCancelable(false);
        mProgressDag.show();

        // Message id sent with the details request. The discount-card mode replaces it below.
        int messageId=80007;
        mImageOptions=new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.head)
        .showImageForEmptyUri(R.drawable.head)
        .showImageOnFail(R.drawable.head)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build();

       // Discount-card mode shows the price block and a buy button, which stays disabled until
       // parseShopDetail has loaded prices.
       if(DETAIL_ZHEKOU_CARD==mDetialType)
       {
           messageId=90003;

           rootView.findViewById(R.id.ID_BTN_GET_WASH_CARD).setVisibility(View.GONE);
           rootView.findViewById(R.id.ID_LAYOUT_PRICE).setVisibility(View.VISIBLE);
           rootView.findViewById(R.id.ID_BTN_BUY).setOnClickListener(this);
           rootView.findViewById(R.id.ID_BTN_BUY).setEnabled(false);

           TextView txtView=(TextView)rootView.findViewById(R.id.ID_TXT_PRICE);
           // The shown price is bmwPrice minus 5, rounded to whole units. With bmwPrice 30 and
           // standPrice 40 the text becomes "￥25  ￥40". The two trailing spaces separate the two
           // prices.
           String myPrice=String.format("￥%.0f  ",mWashInfo.bmwPrice-5.0);
           String standPrice=String.format("￥%.0f", mWashInfo.standPrice);

           SpannableString spanString=new SpannableString(String.format("%s%s",myPrice,standPrice));
           // Span 0..1 covers only the leading currency sign, which is drawn smaller and gray.
           spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_small)),0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)),0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

           // For "￥25  ", myPrice.length() is 5, so characters 0..5 are bold and 5..end hold the
           // struck-through standard price.
           spanString.setSpan(new StyleSpan(Typeface.BOLD),0,myPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

           spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)),myPrice.length(),spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)),myPrice.length(),spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

           spanString.setSpan(new StrikethroughSpan(),myPrice.length(),spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           txtView.setText(spanString);

           TextView txtView1=(TextView)rootView.findViewById(R.id.ID_TXT_CAR_TYPE);
           // Shows the car-type label for mWashInfo.carType, followed by the discount caption.
           txtView1.setText(String.format("%s，%s", KernelManager.getCarType(mWashInfo.carType), getString(R.string.zhekou_money)));
       }
       else if(DETAIL_THIS_WEEK==mDetialType)
       {
           // This-week mode offers the free-card button, disabled until the details reply arrives.
           rootView.findViewById(R.id.ID_BTN_GET_WASH_CARD).setVisibility(View.VISIBLE);
           rootView.findViewById(R.id.ID_LAYOUT_PRICE).setVisibility(View.GONE);
           rootView.findViewById(R.id.ID_BTN_GET_WASH_CARD).setOnClickListener(this);
           rootView.findViewById(R.id.ID_BTN_GET_WASH_CARD).setEnabled(false);
       }
       else
       {
           // Any other mode, such as next-week or order, hides both the buy and claim controls.
           rootView.findViewById(R.id.ID_LAYOUT_GET_BUTTONS).setVisibility(View.GONE);
       }

      String url="http://shop-api.example/mobileV3/appjson.ashx";
      // The request carries the shop id, the screen width in pixels and messageId. The reply goes
      // to parseShopDetail on success and to networkError with code 101 on failure.
      mHttpClient.post(this.getActivity(),url,
              DataPackage.getDetailsWashShop(mWashInfo.shopInfo.bmwShopId, this.getActivity().getWindowManager().getDefaultDisplay().getWidth(), messageId),
      new JsonHttpResponseHandler()
      {
          @Override
          public void onSuccess(int statusCode, Header[] headers, JSONObject response)
          {
              // Dismissing fires onDismiss, which cancels the client's requests. This one has
              // already answered, so the parse still runs.
              mProgressDag.dismiss();
              parseShopDetail(response);
          }
          // Two failure overloads exist, one for a JSON error body and one for a plain string
          // body, and both get the same handling.
          @Override
          public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
          {
              mProgressDag.dismiss();
              networkError(101);
              Log.e(getClass() + ".onFailure(0)",		String.format("statucode: %d", statusCode));
          }
          @Override
          public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
          {
              mProgressDag.dismiss();
              networkError(101);
              Log.e(getClass() + ".onFailure(1)",		String.format("statucode: %d", statusCode));
          }
      });

       return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stops pending replies, since parseShopDetail reads getView(), which is null once the
        // view is gone.
        mHttpClient.cancelAllRequests(true);
    }

    /**
     * Builds one list row by view type. A layout is inflated only when convertView is null, so a
     * recycled view is assumed to come from a row of the same type.
     */
    @Override
    public View onItemChanged(int position, View convertView, ViewGroup parent)
    {
        ListView listView=(ListView) parent;
        AdapterList adapter=(AdapterList)listView.getAdapter();

        IAdapterItem item= adapter.getItem(position);
        LayoutInflater inflater= LayoutInflater.from(getActivity());
        if(item.getViewType()==0)
        {
            // Comment rows are ShopComment items, and setCommentItem casts them to that type.
            if(convertView==null)
            {
                convertView=inflater.inflate(R.layout.item_comment_content, null, false);
            }
            setCommentItem(convertView, item);
        }
        else if(VIEW_TYPE_IMAGE==item.getViewType())
        {
            if(convertView==null)
            {
                convertView=inflater.inflate(R.layout.item_wash_shop_photo,null,false);
            }
            ImageView imageView=(ImageView)convertView.findViewById(R.id.ID_IMGAGE_SHOP);
            // The shop header image is clickable; onClick opens the photo list for ID_IMGAGE_SHOP.
            ImageLoader.getInstance().displayImage(mWashInfo.shopInfo.bmwShopHead, imageView, mImageOptions);
            imageView.setOnClickListener(this);
        }
        else if(VIEW_TYPE_ONE_TEXT==item.getViewType())
        {
            if(convertView==null)
            {
                convertView=inflater.inflate(R.layout.item_list_one_text,null,false);
            }

            setOneTextNode((TextView)convertView,item);
        }
        else if(VIEW_TYPE_SPLITE==item.getViewType())
        {
            if(convertView==null)
            {
                convertView=inflater.inflate(R.layout.item_splite,null,false);
            }
        }
        else if(VIEW_TYPE_SCORE==item.getViewType())
        {
            if(convertView==null)
            {
                convertView=inflater.inflate(R.layout.item_wash_shop_score,null,false);
            }
           setShopScoreItem(convertView,item);
        }
        else if(VIEW_TYPE_SPLITE==item.getViewType())
        {
            if(convertView==null)
            {
                convertView=inflater.inflate(R.layout.item_splite,null,false);
            }
        }
        else if(VIEW_TYPE_VALID_DATE==item.getViewType())
        {
            if(convertView==null)
            {
                convertView=inflater.inflate(R.layout.item_use_notes,null,false);
            }
            setUseNote(convertView, item);
        }

        return convertView;
    }

    /**
     * Usage notes depend on the mode. Discount cards pick text by carType (1 or any other value),
     * next-week uses its own text, and every other mode uses cijian_0. A non-empty dateNote is
     * then added on a new line.
     */
    private void setUseNote(View convertView,IAdapterItem item)
    {
        StringBuilder  buffer=new StringBuilder();
        TextView txtView=(TextView)convertView.findViewById(R.id.ID_TXT_USAGE);

        if(DETAIL_ZHEKOU_CARD==mDetialType)
        {
            if(1==mWashInfo.carType)
            {
                buffer.append(getString(R.string.cijian_1));
            }
            else
            {
                buffer.append(getString(R.string.cijian_2));
            }
        }
        else if(DETAIL_NETX_WEEK==mDetialType)
        {
              buffer.append(getString(R.string.cijian_3));
        }
        else
        {
            buffer.append(getString(R.string.cijian_0));
        }

        if(mWashInfo.dateNote!=null
          && mWashInfo.dateNote.length()>0)
        {
            buffer.append("\n").append(mWashInfo.dateNote);
        }
        txtView.setText(buffer);
    }

    /**
     * Fills a single-text row by subtype with a left icon, plus a right arrow on rows that
     * onItemClick handles. Time and service-brand rows have no arrow and no click action.
     */
    private void setOneTextNode(TextView convertView,IAdapterItem item)
    {
        if(SUB_VIEW_SERVICE_BRAND==item.getViewSubType())
        {
            convertView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.brand,0,0,0);
            String tempString1=getString(R.string.service_brand);
            SpannableString spanString=new SpannableString(String.format("%s %s", tempString1, mWashInfo.shopInfo.bmwServiceBrand));
            // Colors only the brand name. With a label 4 characters long, the span runs from index
            // 5, after the label and the space, to the end.
            spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_60)),tempString1.length()+1,spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            convertView.setText(spanString);
        }
        else if(SUB_VIEW_ADDRESS==item.getViewSubType())
        {
            convertView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_addr,0,R.drawable.arrow_you,0);
            convertView.setText(mWashInfo.shopInfo.bmwAddress);
        }
        else if(SUB_VIEW_SHIJIAN==item.getViewSubType())
        {
            convertView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.time,0,0,0);
            convertView.setText(String.format("%s%s",getString(R.string.shijian),mWashInfo.shopInfo.bmwOpeningHours));
        }
        else if(SUB_VIEW_JIANJIE==item.getViewSubType())
        {
            convertView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_jianjie,0,R.drawable.arrow_you,0);
            convertView.setText(R.string.jianjie);
        }
        else if(SUB_VIEW_PHONE==item.getViewSubType())
        {
            convertView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_tel,0,R.drawable.arrow_you,0);
            convertView.setText(mWashInfo.shopInfo.bmwTel);
        }
        else if(SUB_VIEW_COUPONS==item.getViewSubType())
        {
            convertView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.quanbiaoti,0,R.drawable.arrow_you,0);
            convertView.setText(mWashInfo.shopInfo.bmwCouponTitle);
        }


    }

    /**
     * The rating bar and the text both show bmwScore. A score of 4.5 gives "4.5分". The second line
     * reads like "12<reviews> | 30<purchases>", built from the comment and order counts.
     */
    private void setShopScoreItem(View convertView,IAdapterItem item)
    {
        RatingBar rateBar=(RatingBar)convertView.findViewById(R.id.ID_RATING_SCORE);
        rateBar.setRating((float) mWashInfo.shopInfo.bmwScore);
        TextView txtView=(TextView)convertView.findViewById(R.id.ID_TXT_SCORE);
        txtView.setText(String.format("%.1f分", mWashInfo.shopInfo.bmwScore));

        TextView txtView1=(TextView)convertView.findViewById(R.id.ID_TXT_ORDER_NUM);
        txtView1.setText(String.format("%d%s | %d%s",
                mWashInfo.shopInfo.bmwCommentNum, getString(R.string.dian_ping),
                mWashInfo.shopInfo.bmwOrderNum, getString(R.string.buy_num)));
    }

    /**
     * Fills a comment row. The license field shows the commenter's bmwPhone value.
     */
    private void setCommentItem(View convertView,IAdapterItem item)
    {

        RequestResult.ShopComment commentItem=(RequestResult.ShopComment)item;
        TextView txtView=(TextView)convertView.findViewById(R.id.ID_TXT_LICENSE);
        txtView.setText(commentItem.bmwPhone);

        RatingBar rateBar=(RatingBar)convertView.findViewById(R.id.ID_RATING_SCORE);
        rateBar.setRating((float) commentItem.bmwScore);
        TextView txtView1=(TextView)convertView.findViewById(R.id.ID_TXT_SCORE);
        txtView1.setText(String.format("%.1f%s", commentItem.bmwScore, getString(R.string.fen)));

        TextView txtView2=(TextView)convertView.findViewById(R.id.ID_TXT_INFO);
        txtView2.setText(commentItem.bmwContent);

        TextView txtView3=(TextView)convertView.findViewById(R.id.ID_TXT_SHIJIAN);
        txtView3.setText(commentItem.bmwTime);

        TextView txtView4=(TextView)convertView.findViewById(R.id.ID_TXT_BRAND);
        txtView4.setText(commentItem.bmwBrand);
        // Both branches set visibility, because a recycled row may still hide or show the image
        // from its previous comment.
        if(commentItem.bmwBrandImage!=null && commentItem.bmwBrandImage.length()>0)
        {
            ImageView imageView=(ImageView)convertView.findViewById(R.id.ID_IMG_BRAND);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(commentItem.bmwBrandImage,imageView,mImageOptions);
        }
        else
        {
            ImageView imageView=(ImageView)convertView.findViewById(R.id.ID_IMG_BRAND);
            imageView.setVisibility(View.GONE);
        }

    }

    /**
     * Runs once per details reply. DataParse fills mCommentList and mWashInfo.shopInfo before any
     * row is added, so a parse exception leaves the list empty and is reported through
     * networkError instead.
     */
    private void parseShopDetail(JSONObject json)
    {

        try
        {
            View rootView=getView();
            ListView listView=(ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
            AdapterList adapter=(AdapterList)listView.getAdapter();

            DataParse.parseDetailsWashShop(json,mCommentList,mWashInfo.shopInfo);

            // Enables the buy button when there is a price and the claim button otherwise. In a
            // mode where those controls are hidden, this has no visible effect.
            if(mWashInfo.bmwPrice>0.0)
            {
                rootView.findViewById(R.id.ID_BTN_BUY).setEnabled(true);
            }
            else
            {
                rootView.findViewById(R.id.ID_BTN_GET_WASH_CARD).setEnabled(true);
            }

            // Row order is image, then the optional coupon row with a divider, score, up to two
            // comments, the optional brand row, usage notes, the optional intro row, then address,
            // hours and phone.
            RequestResult.ListItem item1=new RequestResult.ListItem(0,VIEW_TYPE_IMAGE,0);
            adapter.addItem(item1);

            // The coupon row is added only when discount equals 1.
            if(mWashInfo.discount==1)
            {
                RequestResult.ListItem item=new RequestResult.ListItem(0,VIEW_TYPE_ONE_TEXT,SUB_VIEW_COUPONS);
                adapter.addItem(item);
                RequestResult.ListItem item0=new RequestResult.ListItem(0,VIEW_TYPE_SPLITE,0);
                adapter.addItem(item0);
            }

            RequestResult.ListItem item=new RequestResult.ListItem(0,VIEW_TYPE_SCORE,0);
            adapter.addItem(item);

            // The check runs before the increment, so at most two comments are shown. With five
            // parsed comments, the first two are added and the rest wait on the comments screen.
            int index=0;
            for(RequestResult.ShopComment comment:mCommentList)
            {
                if(index>=2)
                {
                    break;
                }
                index++;
                adapter.addItem(comment);
            }

            // The brand row and its leading divider appear only when bmwServiceBrand is non-empty.
            if(mWashInfo.shopInfo.bmwServiceBrand!=null
                    && mWashInfo.shopInfo.bmwServiceBrand.length()>0)
            {
                RequestResult.ListItem item0=new RequestResult.ListItem(0,VIEW_TYPE_SPLITE,0);
                adapter.addItem(item0);
                RequestResult.ListItem item2=new RequestResult.ListItem(0,VIEW_TYPE_ONE_TEXT,SUB_VIEW_SERVICE_BRAND);
                adapter.addItem(item2);
            }

            RequestResult.ListItem item2=new RequestResult.ListItem(0,VIEW_TYPE_SPLITE,0);
            adapter.addItem(item2);

            RequestResult.ListItem item3=new RequestResult.ListItem(0,VIEW_TYPE_VALID_DATE,0);
            adapter.addItem(item3);

            item2=new RequestResult.ListItem(0,VIEW_TYPE_SPLITE,0);
            adapter.addItem(item2);

            if(mWashInfo.shopInfo.bmwHasJianJie)
            {
                RequestResult.ListItem item4=new RequestResult.ListItem(0,VIEW_TYPE_ONE_TEXT,SUB_VIEW_JIANJIE);
                adapter.addItem(item4);
            }

            RequestResult.ListItem item5=new RequestResult.ListItem(0,VIEW_TYPE_ONE_TEXT,SUB_VIEW_ADDRESS);
            adapter.addItem(item5);

            RequestResult.ListItem item6=new RequestResult.ListItem(0,VIEW_TYPE_ONE_TEXT,SUB_VIEW_SHIJIAN);
            adapter.addItem(item6);


            RequestResult.ListItem item7=new RequestResult.ListItem(0,VIEW_TYPE_ONE_TEXT,SUB_VIEW_PHONE);
            adapter.addItem(item7);


            adapter.notifyDataSetChanged();

        } catch (KernelException e)
        {
           // Server-side error codes from KernelException pass straight to networkError; malformed
           // JSON maps to code 101.
           networkError(e.getErrCode());
        } catch (JSONException e)
        {
            networkError(101);
        }
    }

    /**
     * First step of a claim. The dialog is left showing after success, because parseWashUserInfo
     * either chains the submit request or dismisses it itself.
     */
    private void getFreeWashCard()
    {
        mProgressDag.show();

        String url="http://shop-api.example/mobileV3/appjson.ashx";
        mHttpClient.post(this.getActivity(),url,
                        DataPackage.getDrawFreeWash(mWashInfo.ticketId),
                        new JsonHttpResponseHandler()
                        {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                            {
                                // No dismiss here. Every exit of parseWashUserInfo dismisses the
                                // dialog, directly or in the submit callbacks.
                                parseWashUserInfo(response);
                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                mProgressDag.dismiss();
                                networkError(100);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                mProgressDag.dismiss();
                                networkError(100);
                            }
        });
    }

    /**
     * Stores the contact name and phone from the draw reply in the saved user. If the saved local
     * car has no license, it takes the reply's license. The method then either asks for a car
     * profile or submits the claim.
     */
    private void parseWashUserInfo(JSONObject json)
    {
        try
        {
            UserInfo myInfo=KernelManager._GetObject().getUserInfo();
            DataParse.parseWashUserInfo(json,mUserInfo);

            myInfo.setContactName(mUserInfo.contactName);
            myInfo.setPhone(mUserInfo.phone);
            myInfo.save();

            CarInfo localCar=myInfo.getLocalCar();

            // Only an empty or null license is replaced, so a license the user already saved is
            // kept.
            if(localCar!=null)
            {
                if(localCar.getLicense()==null
                    || localCar.getLicense().length()==0)
                {
                    localCar.setLicense(mUserInfo.license);
                    CarInfo.saveLocalCar(localCar);
                }
            }

            // A car profile is requested when secondTime is 1 and the car is missing, has an empty
            // brand id, or still has no license. A license filled in just above already counts
            // here, so that case goes on to submit.
            if(1==mUserInfo.secondTime
               && (localCar==null
                      || localCar.getBrandId().length()==0
                      || localCar.getLicense()==null
                      || localCar.getLicense().length()==0))
            {

               mProgressDag.dismiss();

               // Five empty license slots and an empty brand list. This fragment is passed in, and
               // it implements IRefreshCallback, whose needRefresh re-sends the claim.
               String []licenses={"","","","",""};
               String []bugCarBrandArray=new String[0];
               this.getFragmentManager().beginTransaction()
                   .add(R.id.container,FragmentAiChe.create(this, null, licenses, "", "", "", bugCarBrandArray, null))
                   .addToBackStack("com.evritra.bi_ma_wen_android.main_thread_fragment").commit();
            }
            else
            {
                // The claim uses the ticket id, the license from the draw reply, the user's stored
                // coordinates and the shop id. needRefresh builds the same request.
                RequestResult.SubmitGetWashCard submitInfo=new RequestResult.SubmitGetWashCard();
                submitInfo.cardId=mWashInfo.ticketId;
                submitInfo.carLicense=mUserInfo.license;
                submitInfo.latitude=myInfo.latitude;
                submitInfo.longitude=myInfo.longitude;
                submitInfo.shopId=mWashInfo.shopInfo.bmwShopId;

                String url="http://shop-api.example/mobileV3/appjson.ashx";
                mHttpClient.post(this.getActivity(), url,
                                 DataPackage.getSubmitFreeWash(submitInfo),
                                 new JsonHttpResponseHandler()
                                 {
                                     @Override
                                     public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                                     {
                                         mProgressDag.dismiss();
                                         parseSubmitGetFreeCard(response);
                                     }

                                     @Override
                                     public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                         mProgressDag.dismiss();
                                         networkError(100);
                                     }

                                     @Override
                                     public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                         mProgressDag.dismiss();
                                         networkError(100);
                                     }
                                 });

            }
        } catch (KernelException e)
        {
            mProgressDag.dismiss();
            networkError(e.getErrCode());
        }
    }

    /**
     * Final step of a claim. It parses the order detail and pushes the success screen with the
     * shop name. A KernelException keeps its code, and any other failure maps to 101.
     */
    private void parseSubmitGetFreeCard(JSONObject json)
    {

     try
     {
         mProgressDag.dismiss();
         RequestResult.FreeWashOrderDetail result= DataParse.parseGetFreeWashOrder(json);
         this.getFragmentManager()
                 .beginTransaction()
                 .add(R.id.container, FragmentGetFreeWashCardSuccess.create(mWashInfo.shopInfo.bmwShopName, result))
                 .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();

     } catch (KernelException e) {
        networkError(e.getErrCode());
     } catch (Exception e) {
        networkError(101);
     }
    }

    /**
     * Reports an error code. Codes 80004 and 80003 get dialogs; every other code shows a toast
     * text from KernelManager.getErrorMsg.
     */
    public void  networkError(int error)
    {
        // Any exception is swallowed, for example getString on a fragment that has been detached,
        // so a late failure callback cannot crash the app.
        try
        {
            if(80004==error || 80003==error)
            {
                // A positive orderPrice comes from the draw reply. With orderPrice 35, the message
                // quotes "￥30". Code 80003 uses the shop-specific wording.
                if(mUserInfo.orderPrice>0.0)
                {
                    AlertDialog.Builder alertBuild=new AlertDialog.Builder(this.getActivity());
                    String message=String.format("%s￥%.0f%s", getString(R.string.free_over), mUserInfo.orderPrice - 5.0, getString(R.string.free_overshi));
                    if(80003==error)
                    {
                        message=String.format("%s￥%.0f%s", getString(R.string.shop_free_over), mUserInfo.orderPrice - 5.0, getString(R.string.free_overshi));
                    }
                    Log.e(TAG,"networkError.error:"+error+" message:"+message);
                    alertBuild.setMessage(message);
                    alertBuild.setTitle(R.string.app_name);
                    alertBuild.setIcon(R.drawable.ic_launcher);
                    alertBuild.setCancelable(true);
                    alertBuild.setPositiveButton(getString(R.string.go_home), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    });
                    alertBuild.setNegativeButton(R.string.cancel, null);
                    alertBuild.create().show();
                }
                else
                {
                    // Without an orderPrice, a dialog that cannot be dismissed by back or outside
                    // taps offers only the see-other button.
                    AlertDialog.Builder alertBuild=new AlertDialog.Builder(this.getActivity());
                    alertBuild.setMessage(R.string.free_overquan);
                    alertBuild.setTitle(R.string.app_name);
                    alertBuild.setIcon(R.drawable.ic_launcher);
                    alertBuild.setCancelable(false);
                    alertBuild.setPositiveButton(getString(R.string.see_other), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                             // Pops the back stack through the entries recorded under the
                             // order-fragment name, which leaves this shop screen.
                             getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.order_fragmen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    });
                    alertBuild.create().show();

                }

            }
            else
            {
                Toast.makeText(this.getActivity(),KernelManager.getErrorMsg(this.getActivity(),error),
                               Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Routes row taps to other screens. The coupon check uses the subtype alone, and it runs
     * before the ONE_TEXT branch, which handles address, intro and phone rows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ListView listView=(ListView) parent;
        AdapterList adapter=(AdapterList)listView.getAdapter();
        if(SUB_VIEW_COUPONS==adapter.getItemViewSubType(position))
        {
            this.getFragmentManager().beginTransaction()
                    .add(R.id.container, FragmentCoupon.create(mWashInfo.shopInfo))
                    .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
        }
        else if(VIEW_TYPE_SCORE==adapter.getItemViewType(position))
        {
            this.getFragmentManager().beginTransaction()
                .add(R.id.container, FragmentWashShopComments.create(mWashInfo.shopInfo))
                .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
        }
        else if(VIEW_TYPE_ONE_TEXT==adapter.getItemViewType(position))
        {
            // Hours and service-brand rows fall through every branch and do nothing.
            if(SUB_VIEW_ADDRESS==adapter.getItemViewSubType(position))
            {
                Intent intent=new Intent(KernelManager._GetObject().getContext(),ActivityShopMap.class);
                intent.putExtra("com.evritra.bi_ma_wen_android.shop_info", mWashInfo.shopInfo);
                startActivity(intent);
            }
            else if(SUB_VIEW_JIANJIE==adapter.getItemViewSubType(position))
            {
                this.getFragmentManager().beginTransaction().add(R.id.container, FragmentJianJie.create(mWashInfo.shopInfo))
                     .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                     .commit();
            }
            else if(SUB_VIEW_PHONE==adapter.getItemViewSubType(position))
            {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Uri uri=Uri.parse("tel:"+mWashInfo.shopInfo.bmwTel);
                Intent intent=new Intent(Intent.ACTION_DIAL,uri);
                startActivity(intent);
            }

        }
    }

    /**
     * Every dismissal cancels all requests on mHttpClient. This includes the normal dismissals
     * after a reply, so a request must not be pending on the client at that point.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
         mHttpClient.cancelAllRequests(true);
    }

    /**
     * Buy and claim first check the login. Without a user id, they open FragmentDynLogin with this
     * fragment as its success listener. The header button and the shop image open other screens
     * without that check.
     */
    @Override
    public void onClick(View v)
    {
        UserInfo myInfo=KernelManager._GetObject().getUserInfo();

        if(R.id.ID_BTN_BUY ==v.getId())
        {
            // A user id of 0 or less means no user is logged in.
            if(myInfo.getUserId()<=0)
            {
                this.getFragmentManager().beginTransaction()
                    .add(R.id.container, FragmentDynLogin.create(this, ""))
                    .addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment").commit();
            }
            else
                this.getFragmentManager().beginTransaction().add(R.id.container, FragmentZheKouOrderSubmit.create(mWashInfo, mWashInfo.carType))
                    .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
        }
        else if(R.id.ID_BTN_RIGHT==v.getId())
        {
            this.getFragmentManager().beginTransaction().add(R.id.container,
                 FragmentApprove.create()).addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
        }
        else if(R.id.ID_IMGAGE_SHOP==v.getId())
        {
            this.getFragmentManager().beginTransaction()
                  .add(R.id.container, FragmentShopPhotoList.create(mWashInfo.shopInfo))
                  .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
        }
        else if(R.id.ID_BTN_GET_WASH_CARD==v.getId())
        {
            // Logged-in users start the claim chain at once. Others log in first, and
            // onLoginSuccess continues the claim.
            if(myInfo.getUserId()<=0)
            {
                this.getFragmentManager().beginTransaction()
                 .add(R.id.container, FragmentDynLogin.create(this, ""))
                 .addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment").commit();
            }
            else
            {
                getFreeWashCard();
            }
        }
    }

    /**
     * After login, the claim starts only for shops with no positive standPrice, so a login started
     * from the buy button does not trigger a claim.
     */
    @Override
    public void onLoginSuccess()
    {
           View rootView=this.getView();
           // Posting defers the work to the view's message queue, so it runs after the current
           // callback returns.
           rootView.post(new Runnable()
           {
               @Override
               public void run()
               {
                   // Written as a negation, so a standPrice of 0.0 or NaN both lead to a claim.
                   if(!(mWashInfo.standPrice>0.0))
                   {
                       getFreeWashCard();
                   }
               }
           });
    }

    /**
     * Re-sends only the claim submit, skipping the draw. It relies on mUserInfo.license from the
     * earlier draw reply.
     */
    @Override
    public void needRefresh()
    {
        UserInfo  myInfo=KernelManager._GetObject().getUserInfo();

        RequestResult.SubmitGetWashCard submitInfo=new RequestResult.SubmitGetWashCard();
        submitInfo.cardId=mWashInfo.ticketId;
        submitInfo.carLicense=mUserInfo.license;
        submitInfo.latitude=myInfo.latitude;
        submitInfo.longitude=myInfo.longitude;
        submitInfo.shopId=mWashInfo.shopInfo.bmwShopId;

        // The same dialog and client are reused, so dismissing the dialog on the reply also
        // cancels any other pending request.
        mProgressDag.show();
        String url="http://shop-api.example/mobileV3/appjson.ashx";
        mHttpClient.post(this.getActivity(),url,
                DataPackage.getSubmitFreeWash(submitInfo),
                new JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        mProgressDag.dismiss();
                        parseSubmitGetFreeCard(response);
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        mProgressDag.dismiss();
                        networkError(100);
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        mProgressDag.dismiss();
                        networkError(100);
                    }
                });
    }
}
