/*
 * Shows the on-site maintenance home screen as a seven-row list: a header image row, a maintenance
 * row with the chosen car and the latest comment summary, and five promo rows. The car name and id
 * arrays come from create, setInfo or notifyUi, or from the car SharedPreferences in onCreateView
 * unless fromCarePage is set. onCreateView also sends a comment-list request, and onSucess stores
 * the reply and posts message 100 so the handler fills the views captured while binding the
 * maintenance row. onClick uses the same car state to decide between an add-car page, a car-choice
 * list, a wish-publishing page or the order form.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.ActivityComment;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentPublishDesire;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentAiChe;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentNewCarList;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentBrand;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentWebView;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentWashHome;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.common.ObjectAdapterList;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.CommentInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterObjectList;
import com.evritra.bi_ma_wen_android.listener.INotifyUI;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.evritra.bi_ma_wen_android.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FragmentXingbanHome extends BaseFragment implements IAdapterObjectList, View.OnClickListener, DialogInterface.OnDismissListener, FragmentBrand.ICarBrandModelSet, INotifyUI {
    private static final String TAG = "FragmentXingbanHome";
    /**
     * View types for the list rows; they must stay in 0..LIST_VIEW_TYPE_COUNT-1 because the
     * adapter is told there are exactly three.
     */
    private final int ITEM_VIEW_IMAGE1 = 0;
    private final int ITEM_VIEW_BTN_BAOYANG = 1;
    private final int ITEM_VIEW_IMAGE2 = 2;
    private final int LIST_VIEW_TYPE_COUNT = 3;
    /**
     * Sub-type tags passed as the third ListItem argument for the five promo rows; onItemChanged
     * keys those rows on position, not on these values.
     */
    private final int ITEM_SUB_TYPE_IMAGE1 = 1000;
    private final int ITEM_SUB_TYPE_IMAGE2 = 1001;
    private final int ITEM_SUB_TYPE_IMAGE3 = 1002;
    private final int ITEM_SUB_TYPE_IMAGE4 = 1003;
    private final int ITEM_SUB_TYPE_IMAGE5 = 1004;
    private View mRootView;
    private DisplayImageOptions mImageOptions;


    /**
     * Created in onCreateView; filled either by onSetCarBrandModel or by onClick/notifyUi from the
     * name and id arrays.
     */
    private CarInfo mCarInfo;
    /**
     * Becomes true once onSetCarBrandModel has set mCarInfo directly; from then on the maintenance
     * row shows mCarInfo and the maintenance button no longer rebuilds mCarInfo from
     * chename/cheid.
     */
    private Boolean glaf = false;

    /**
     * Chooses the click target for the car-model text: true opens the saved-car list, false opens
     * the add-car page. initDatabase sets it from whether brand and series names are non-empty,
     * and notifyUi clears it when given no names.
     */
    public boolean isVal=true;
    /**
     * When true, onCreateView skips initDatabase, so the car arrays, license and car id must
     * already have been set through create or setInfo.
     */
    public boolean fromCarePage;
   /**
    * Brand, series and model names at indexes 0, 1 and 2; binding, onClick and notifyUi all index
    * up to 2, so a non-empty array needs at least three entries.
    */
   private String[] chename;
   /**
    * Brand, series and model ids, parallel to chename.
    */
   private String[] cheid;
   public String carBrandNum;
    private String carId;
    private IRefreshCallback mCallback;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the view updates for message 100 run there rather than on the thread that calls onSucess.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Message 100 is posted only from onSucess. It reads views captured when the
            // maintenance row (type 1) was last bound, and the first entry of data when there is
            // one, so that row must have been bound.
            if (msg.what == 100) {
                ratingBar.setRating(Float.parseFloat(scores));
                // Builds "<score>分" enlarged 1.4 times and tinted yellow, then appends the plain
                // total count; scores must parse as a float or the earlier setRating throws
                // NumberFormatException.
                String tempStr = scores + "分";
                SpannableString spannableStr = new SpannableString(tempStr);
                spannableStr.setSpan(new RelativeSizeSpan(1.4f), 0, tempStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_200));
                spannableStr.setSpan(span, 0, tempStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                cmtNumInt.setText(TextUtils.concat(spannableStr, "   " + total + "人点论"));
                if (data.isEmpty()) return;
                commentText.setText(data.get(0).getCommentStr());
                commtentNumber.setText(data.get(0).getNumber() + "分");
                String carNumberStr = data.get(0).getCarNumber();
                String tempCarStr;
                // Masks the plate: for at least seven characters it keeps all but the last four,
                // adds "**", then the last two, so "ABCDEFG" becomes "ABC**FG"; shorter or null
                // plates show a fixed placeholder.
                if (carNumberStr != null && carNumberStr.length() >= 7) {
                    tempCarStr = carNumberStr.substring(0, carNumberStr.length() - 4) + "**" + carNumberStr.substring(carNumberStr.length() - 2, carNumberStr.length());
                } else {
                    tempCarStr = "暂无车牌信息";
                }
                carNumber.setText(tempCarStr);
                carType.setText(data.get(0).getCarBrand());
                serviceTime.setText(data.get(0).getServiceTime() + data.get(0).getServiceArea() + "地区上门服务");
                // The comment's score string must also parse as a float.
                ratingBar2.setRating(Float.parseFloat(data.get(0).getNumber()));
            }
        }
    };
    /**
     * Holds the instance most recently built by create, overwritten on each call.
     */
    public static FragmentXingbanHome fxbh;
    @Override
    public View onItemChanged(int position, View itemView, ViewGroup parent, ObjectAdapterList pQuickAdapter) {
        // Each row's view type comes from its ListItem, so a recycled itemView is always of the
        // same layout type and only null needs inflating.
        RequestResult.ListItem itemList = (RequestResult.ListItem) pQuickAdapter.getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        if (itemList.getViewType() == ITEM_VIEW_IMAGE1) {
            {
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.item_xingban_image_1, null, false);

                    ImageView iv_ktqximage = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ktqximage, null).findViewById(R.id.iv_ktqximage);
                    iv_ktqximage.setBackgroundResource(R.drawable.kv_xingban);
                    // Header clicks are wired only when the view is first inflated; a recycled
                    // header keeps its listeners.
                    setTopImageInfo(itemView);
                }
            }
        } else if (ITEM_VIEW_BTN_BAOYANG == itemList.getViewType()) {
            if (itemView == null) {
                itemView = inflater.inflate(R.layout.item_xingban_baoyang, null, false);
            }

            TextView txtView = (TextView) itemView.findViewById(R.id.ID_TXT_CAR_MODEL);

            // Text priority: a car chosen through onSetCarBrandModel wins, otherwise the three
            // stored names are concatenated; an empty chename leaves the text unchanged.
            if (glaf) {
                txtView.setText(mCarInfo.getCarModelInfo());
            } else if (chename.length > 0) {
                txtView.setText(new StringBuilder(String.valueOf(chename[0])).append(chename[1]).append(chename[2]).toString());
            }

            txtView.setOnClickListener(this);

            // These views are captured into fields on every bind of this row, so the handler
            // always writes to the most recently bound maintenance row.
            ratingBar = (RatingBar) itemView.findViewById(R.id.cmt_rate);
            cmtNumInt = (TextView) itemView.findViewById(R.id.cmt_number_int);
            commentText = (TextView) itemView.findViewById(R.id.comment_txt);
            commtentNumber = (TextView) itemView.findViewById(R.id.cmt_number);
            carNumber = (TextView) itemView.findViewById(R.id.car_number);
            carType = (TextView) itemView.findViewById(R.id.car_type);
            serviceTime = (TextView) itemView.findViewById(R.id.service_time);
            ratingBar2 = (RatingBar) itemView.findViewById(R.id.cmt_rate_bar);

            itemView.findViewById(R.id.ID_BTN_BAOYANG).setOnClickListener(this);

            itemView.findViewById(R.id.showmore_btn).setOnClickListener(this);
        } else if (ITEM_VIEW_IMAGE2 == itemList.getViewType()) {
            if (itemView == null) {
                itemView = inflater.inflate(R.layout.item_xingban_image_2, null, false);
            }
            TextView txtView = (TextView) itemView.findViewById(R.id.ID_TXT_1);
            // Text keys are built from the row position, so position 2 looks up "xingban_21" and
            // "xingban_22"; reordering rows in onCreateView changes which strings appear.
            txtView.setText(KernelManager.getStringByName("xingban_" + position + "1"));
            TextView txtView1 = (TextView) itemView.findViewById(R.id.ID_TXT_2);
            txtView1.setText(KernelManager.getStringByName("xingban_" + position + "2"));

            ImageView imageView = (ImageView) itemView.findViewById(R.id.ID_IMGAGE);

            // The image index is position minus one, so rows 2 to 6 load images 1 to 5, with the
            // head drawable shown while loading, for empty URIs and on failure.
            ImageLoader.getInstance().displayImage("http://www.autocare.example/wap/UI/images/onsite/def" + (position - 1) + ".jpg", imageView, mImageOptions);
        }

        return itemView;
    }

    /**
     * Factory used instead of a constructor argument list; fields set here must be in place before
     * onCreateView runs, since fromCarePage callers skip reading preferences.
     */
    public static FragmentXingbanHome create(IRefreshCallback callback, String[] sname, String[] cid,String brandNum) {
        FragmentXingbanHome fragment = new FragmentXingbanHome();
        fragment.mCallback = callback;
        fragment.chename = sname;
        fragment.cheid = cid;
        fxbh = fragment;
        fragment.carBrandNum=brandNum;
        return fragment;
    }

    /**
     * Reads the saved car from private preferences with empty-string defaults, so chename and
     * cheid always get exactly three entries even when nothing is saved.
     */
    private void initDatabase() {
        SharedPreferences shared = getActivity().getSharedPreferences(Utils.SHARED_XML_CAR, Context.MODE_PRIVATE);
        chename = new String[]{shared.getString("brand", ""), shared.getString("series", ""), shared.getString("model", "")};
        cheid = new String[]{shared.getString("brandId", ""), shared.getString("seriesId", ""), shared.getString("modelId", "")};
        carBrandNum = shared.getString("license", "");
        carId=shared.getString("carId","");
        if (!"".equals(chename[0]) && !"".equals(chename[1])) {
            isVal=true;
        }else{
            isVal=false;
        }
    }
    /**
     * Replaces the car state without touching isVal or mCarInfo; the new names reach the screen
     * only when the maintenance row is bound again.
     */
    public void setInfo(String[] cname,String[] cid,String cId,String carLriscense){

        chename = cname;
        cheid=cid;
        carBrandNum=carLriscense;
        carId=cId;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_dis_listview, container, false);
         // Preferences are read before the adapter exists so the first bind of the maintenance row
         // already has chename.
         if(!fromCarePage){
             initDatabase();
         }

        ListView listView = (ListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
        ObjectAdapterList adapter = new ObjectAdapterList(this, listView);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        TextView txtView = (TextView) mRootView.findViewById(R.id.ID_TXT_TITLE);
        txtView.setText(R.string.xingban_4);


        // The reply arrives through onSucess; the views it fills exist only after the maintenance
        // row is bound.
        sendRequest("get_comment_list", KernelManager._GetObject().getNoLoginedToken(),
                2, 1);

        // Image options must exist before any promo row is bound; rows are only added to the
        // adapter below, after this line.
        mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head).showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        mCarInfo = new CarInfo();

        //设置ListView数据源
        adapter.addItem(new RequestResult.ListItem(0, ITEM_VIEW_IMAGE1, 0));
        adapter.addItem(new RequestResult.ListItem(0, ITEM_VIEW_BTN_BAOYANG, 0));    //保养
        // Row order fixes positions: header at 0, maintenance at 1, promos at 2 to 6, which the
        // promo text keys and image indexes depend on.
        adapter.addItem(new RequestResult.ListItem(0, ITEM_VIEW_IMAGE2, ITEM_SUB_TYPE_IMAGE1));
        adapter.addItem(new RequestResult.ListItem(0, ITEM_VIEW_IMAGE2, ITEM_SUB_TYPE_IMAGE2));
        adapter.addItem(new RequestResult.ListItem(0, ITEM_VIEW_IMAGE2, ITEM_SUB_TYPE_IMAGE3));
        adapter.addItem(new RequestResult.ListItem(0, ITEM_VIEW_IMAGE2, ITEM_SUB_TYPE_IMAGE4));
        adapter.addItem(new RequestResult.ListItem(0, ITEM_VIEW_IMAGE2, ITEM_SUB_TYPE_IMAGE5));

        return mRootView;
    }

    @Override
    public void onSucess(Object obj) {
        super.onSucess(obj);
        // Expects a Hashtable with "scores", "total" and "array"; a missing "scores" or "total"
        // key throws NullPointerException at toString.
        if (obj != null && obj instanceof Hashtable) {
            Hashtable hash = (Hashtable) obj;
            scores = hash.get("scores").toString();
            total = hash.get("total").toString();
            data = (ArrayList<CommentInfo>) hash.get("array");
            // Fields are written before the message is sent, so the handler reads this reply's
            // values.
            handler.sendEmptyMessage(100);
        }
    }

    private ArrayList<CommentInfo> data;
    private String scores, total;
    public RatingBar ratingBar, ratingBar2;
    public TextView cmtNumInt, commentText, commtentNumber, carNumber, carType, serviceTime;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ID_TXT_CAR_MODEL:
                // Car selection needs the network; without it the click does nothing.
                if (checkNetState(getActivity())) {
                    if (isVal) {
                        FragmentNewCarList fncal = new FragmentNewCarList(this, "选择我的车辆", 1);
                        fncal.markSelectPage = true;
                        getFragmentManager().beginTransaction().add(R.id.container, fncal)
                                .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
                    } else {
                        // The add-car page gets five empty names, no ids and size 0, starting it
                        // blank.
                        String[] ss = {"", "", "", "", ""};
                        String[] id = {};
                        FragmentAiChe fragment = FragmentAiChe.create(null, null, ss, "", "添加车辆", "", id, null, 1);
                        fragment.size = 0;
                        fragment.type2 = 1;
                        getFragmentManager().beginTransaction().add(R.id.container, fragment)
                                .addToBackStack("com.evritra.bi_ma_wen_android.main_thread_fragment").commit();
                    }
                }
                break;
            case R.id.ID_TXT_SERVICE: {
                getFragmentManager().beginTransaction().add(R.id.container, FragmentWebView.create("http://www.autocare.example/wap/OnSite/FuWuLiuCheng.aspx"))
                        .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
            }
            break;
            case R.id.ID_TXT_QUESTION: {
                getFragmentManager().beginTransaction().add(R.id.container, FragmentWebView.create("http://www.autocare.example/wap/OnSite/ChangJianWenTi.aspx"))
                        .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
            }
            break;
            case R.id.ID_BTN_BAOYANG:
                // Without a direct selection, mCarInfo is rebuilt from indexes 0 to 2 of the
                // stored arrays on each press, so it reflects the latest setInfo or preference
                // values.
                if (!glaf) {
                    if (cheid.length > 0) {
                        RequestResult.BrandItem bb = new RequestResult.BrandItem();
                        bb.brandId = cheid[0];
                        bb.brandName = chename[0];
                        mCarInfo.setBrandInfo(bb);
                        RequestResult.SeriesItem ss = new RequestResult.SeriesItem();
                        ss.seriesId = cheid[1];
                        ss.seriesName = chename[1];
                        mCarInfo.setSeriesInfo(ss);
                        RequestResult.ModelItem mm = new RequestResult.ModelItem();
                        mm.modelId = cheid[2];
                        mm.modelName = chename[2];
                        mCarInfo.setModelInfo(mm);
                        System.out.println("点击保养后，进入方法内部，打印信息________-" + mCarInfo.getModelInfo().modelId);
                    }

                }

                // Order of checks: no brand shows a toast; a brand in the fixed list goes to the
                // wish-publishing page even without a model; otherwise a model id is required
                // before the order form opens. Values read from empty preferences give brand ""
                // and model id "", so they reach the model-id toast.
                if (mCarInfo.getBrandInfo() == null || mCarInfo.getBrandInfo().brandName == null) {
                    Toast.makeText(getActivity(), "请先选择车型", Toast.LENGTH_LONG).show();

                } else if ("凯迪拉克".equals(mCarInfo.getBrandInfo().brandName)
                        || "捷豹".equals(mCarInfo.getBrandInfo().brandName)
                        || "雷克萨斯".equals(mCarInfo.getBrandInfo().brandName)
                        || "其它品牌".equals(mCarInfo.getBrandInfo().brandName)
                        || "路虎".equals(mCarInfo.getBrandInfo().brandName)
                        || "英菲尼迪".equals(mCarInfo.getBrandInfo().brandName)
                        || "保时捷".equals(mCarInfo.getBrandInfo().brandName)
                        || "讴歌".equals(mCarInfo.getBrandInfo().brandName)
                        || "Smart".equals(mCarInfo.getBrandInfo().brandName)
                        || "其他品牌".equals(mCarInfo.getBrandInfo().brandName)) {
                    getFragmentManager().beginTransaction().add(R.id.container, FragmentPublishDesire.create(mCarInfo, carBrandNum,carId,null)).addToBackStack("com.evritra.bi_ma_wen_android.car_brand_model_fragment").commit();
                } else if (mCarInfo.getModelInfo() == null || mCarInfo.getModelInfo().modelId == null || mCarInfo.getModelInfo().modelId.length() == 0) {
                    Toast.makeText(getActivity(), R.string.model_null, Toast.LENGTH_SHORT).show();
                } else {
                    getFragmentManager().beginTransaction()
                            .add(R.id.container,
                                    FragmentXingbanOrderSubmit.create(mCarInfo, mCallback, null, carBrandNum, carId))
                            .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                            .commit();
                }
                break;
            case R.id.showmore_btn: {
                if (checkNetState(getActivity())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActivityComment.class);
                    // Passes the score and total from the last reply; both are still null if the
                    // comment request has not returned.
                    intent.putExtra("rate", scores);
                    intent.putExtra("cmtNum", total);
                    startActivity(intent);
                }
            }
            break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onStop() {
        super.onStop();
        // On stop, every FragmentWashHome in this fragment manager is told to refresh.
        List<Fragment> fragments = getFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof FragmentWashHome) {
                ((FragmentWashHome) fragment).updateData();
            }
        }
    }

    private void setTopImageInfo(View convertView) {
        View txtView = convertView.findViewById(R.id.ID_TXT_SERVICE);
        txtView.setOnClickListener(this);

        txtView = convertView.findViewById(R.id.ID_TXT_QUESTION);
        txtView.setOnClickListener(this);
    }

    @Override
    public int onAdapterItemViewType(int position, ObjectAdapterList pQuickAdapter) {
        RequestResult.ListItem item = (RequestResult.ListItem) pQuickAdapter.getItem(position);

        return item.getViewType();
    }

    @Override
    public int onAdapterViewTypeCount(ObjectAdapterList pQuickAdapter) {
        // Must match the three view-type constants, since the adapter uses each row's type
        // directly.
        return LIST_VIEW_TYPE_COUNT;
    }

    @Override
    public long onAdapterItemId(int position, ObjectAdapterList pQuickAdapter) {
        // Every row reports id 0, so rows have no stable ids.
        return 0;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onSetCarBrandModel(RequestResult.BrandItem brandItem, RequestResult.SeriesItem series, RequestResult.ModelItem model) {
        mCarInfo.setBrandInfo(brandItem);
        mCarInfo.setSeriesInfo(series);
        mCarInfo.setModelInfo(model);

        glaf = true;

        ListView listView = (ListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
        ObjectAdapterList adapter = (ObjectAdapterList) listView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyUi(String[] cname, String[] cid,String carID) {
        if (cid != null&&cid.length>0) {
            RequestResult.BrandItem bb = new RequestResult.BrandItem();
            bb.brandId = cid[0];
            bb.brandName = cname[1];
            chename[0] = cname[1];
            cheid[0] = cid[0];
            mCarInfo.setBrandInfo(bb);
            RequestResult.SeriesItem ss = new RequestResult.SeriesItem();
            ss.seriesId = cid[1];
            ss.seriesName = cname[2];
            chename[1] = cname[2];
            cheid[1] = cid[1];
            mCarInfo.setSeriesInfo(ss);
            RequestResult.ModelItem mm = new RequestResult.ModelItem();
            mm.modelId = cid[2];
            mm.modelName = cname[3];
            chename[2] = cname[3];
            cheid[2] = cid[2];
            mCarInfo.setModelInfo(mm);
            carBrandNum=cname[0];
            // The text view is found through the root view, so this only updates the maintenance
            // row while it is on screen; otherwise the new names show on the next bind.
            TextView txtView = (TextView) mRootView.findViewById(R.id.ID_TXT_CAR_MODEL);
            String car = new StringBuilder(String.valueOf(cname[1])).append(cname[2]).append(cname[3]).toString();
            txtView.setText(car);
            carId=carID;
        }
        // A null name array clears the car text, shows a prompt hint and sets isVal false, so the
        // next click opens the add-car page.
        if(cname==null){
            TextView txtView = (TextView) mRootView.findViewById(R.id.ID_TXT_CAR_MODEL);
            txtView.setText("");
            txtView.setHint("请选择车型");
            isVal=false;
        }

    }
}
