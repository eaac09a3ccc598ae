/*
 * Shows a form for adding, editing, deleting or defaulting one of the user's cars, and reports the
 * outcome to the screen that opened it. A static factory fills the fragment with a car copy plus
 * two parallel arrays, one of display strings and one of brand/series/model ids; onCreateView then
 * inflates the layout, and initkongjian binds those arrays to the views and decides which buttons
 * appear. Clicks check the license and model text, then post add, modify or delete requests
 * through one shared AsyncHttpClient. The response handlers refresh the caller, may rewrite the
 * saved car preferences, and pop the back stack, partly through the handler field. A factory must
 * run before the view is created, because initkongjian reads huixian and tianjia and also needs an
 * arguments bundle to be set.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.DiscoverWeb;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentHome;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentBrand;
import com.evritra.bi_ma_wen_android.activitys.wash.MyCarInfo;
import com.evritra.bi_ma_wen_android.activitys.xingban.FragmentXingbanHome;
import com.evritra.bi_ma_wen_android.activitys.xingban.SelectAreaFragment;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.AreaCityInfo;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.CityInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.DiscoverAicheBack;
import com.evritra.bi_ma_wen_android.listener.INotifyUI;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.evritra.bi_ma_wen_android.utils.PreferencesUtil;
import com.evritra.bi_ma_wen_android.utils.Utils;
import com.evritra.bi_ma_wen_android.views.LicenceKeyboard;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ICarBrandModelSet so FragmentBrand can hand back the picked brand, series and model.
 * Implements OnDismissListener so that closing the progress dialog cancels the client's pending
 * requests.
 */
public class FragmentAiChe extends BaseFragment implements View.OnClickListener,
        DialogInterface.OnDismissListener,FragmentBrand.ICarBrandModelSet{
    private static String TAG="FragmentAiChe";
    /**
     * True while the explanation area ll_wzkz is visible. The image click flips it, and weizhanj
     * is always set to the same value.
     */
    private Boolean flag=true;
    private Boolean weizhanj=true;
    private Boolean glaf=false;
    private AsyncHttpClient mHttpClient;
    private ProgressDialog mProgressDag;
    private IRefreshCallback mCallback;
    private DiscoverAicheBack dab;
    /**
     * Set only by the create overload that takes an int. A value of 1 hides the set-as-default
     * row, and when size is also 0 a newly added car is sent as the default.
     */
    private int type=0;
    private INotifyUI uiListener;
    private TextView tv_acbaocun;
    private RelativeLayout rl_del;
    private TextView tv_yhxy;
    private TextView txtLicense;
    private TextView txtModel;
    //车辆信息对象
    private CarInfo mTempCar;
    private Button bt;
    private EditText fadongji;//发动机号输入框
    private EditText tv_cxfdjh;
    /**
     * Index 0 is the license text, 1 to 3 are the brand, series and model names, and 4 is the text
     * for the engine field. initkongjian and onSucess both read index 4, so the array needs at
     * least five entries.
     */
    private String[]huixian;//接收跳转活动返回的添加车辆返回的车辆信息值
    private String chepai;//车牌号
    /**
     * Index 0 is the brand id, 1 the series id and 2 the model id, matching the keys onSucess
     * writes to preferences.
     */
    private String[]id;//接收id的
    private String guanli;
    private String tianjia;
    private LinearLayout rl_smoren;
    /**
     * Public count set from outside. A save sends isDefault true only when it is 0 and type is 1.
     */
    public int size=0;
    /**
     * Parsed as an integer by the tv_acbaocun branch. It is also sent as-is with set_default_car
     * and stored under "carId" in onSucess.
     */
    private String carid;
    /**
     * When a car is given, its copy is edited instead of the original. Without one, a blank
     * CarInfo is used, and brand, series and model items are built only if id has at least three
     * entries, from id[0..2] and canshu[1..3]. For example, an id of length 2 leaves the car with
     * no brand info. This overload wires uiListener, leaves dab null and keeps type at 0.
     */
    public static FragmentAiChe create(IRefreshCallback fragment, CarInfo car,
                                       String[]canshu, String guanli, String tianjia,
                                       String carid , String[]id, INotifyUI sd){
        FragmentAiChe mf = new FragmentAiChe();
        mf.mCallback = fragment;
        mf.huixian=canshu;
        mf.guanli=guanli;
        mf.tianjia=tianjia;
        mf.carid=carid;
        mf.id=id;
        mf.uiListener=sd;
        if(null != car)
            mf.mTempCar = car.copy();
        else{
            mf.mTempCar = new CarInfo();
            if(id.length>2){
                RequestResult.BrandItem item = new RequestResult.BrandItem();
                item.brandId = id[0];
                item.brandName = canshu[1];
                RequestResult.SeriesItem i=new RequestResult.SeriesItem();
                i.seriesId = id[1];
                i.seriesName = canshu[2];
                RequestResult.ModelItem iv=new RequestResult.ModelItem();
                iv.modelId = id[2];
                iv.modelName = canshu[3];
                mf.mTempCar = new CarInfo();
                mf.mTempCar.setBrandInfo(item);
                mf.mTempCar.setSeriesInfo(i);
                mf.mTempCar.setModelInfo(iv);
            }
        }
        return mf;
    }

    /**
     * Same as the first create, but also stores i in type. With i equal to 1, initkongjian hides
     * the default row and a first car (size 0) is added as the default.
     */
    public static FragmentAiChe create(IRefreshCallback fragment, CarInfo car, String[]canshu,String guanli,String tianjia,String carid ,String[]id, INotifyUI sd,int i){
        FragmentAiChe mf = new FragmentAiChe();
        mf.mCallback = fragment;
        mf.huixian=canshu;
        mf.guanli=guanli;
        mf.tianjia=tianjia;
        mf.carid=carid;
        mf.id=id;
        mf.uiListener=sd;
        if(null != car)
            mf.mTempCar = car.copy();
        else{
            mf.mTempCar = new CarInfo();
            if(id.length>2){
                RequestResult.BrandItem item = new RequestResult.BrandItem();
                item.brandId = id[0];
                item.brandName = canshu[1];
                RequestResult.SeriesItem i2=new RequestResult.SeriesItem();
                i2.seriesId = id[1];
                i2.seriesName = canshu[2];
                RequestResult.ModelItem iv=new RequestResult.ModelItem();
                iv.modelId = id[2];
                iv.modelName = canshu[3];
                mf.mTempCar = new CarInfo();
                mf.mTempCar.setBrandInfo(item);
                mf.mTempCar.setSeriesInfo(i2);
                mf.mTempCar.setModelInfo(iv);
            }
        }
        mf.type=i;
        return mf;
    }

    /**
     * Same build as create, but stores a DiscoverAicheBack instead of an INotifyUI. onSucess calls
     * its daback after a car is made the default.
     */
    public static FragmentAiChe createtwo(IRefreshCallback fragment, CarInfo car, String[]canshu,String guanli,String tianjia,String carid,
                                          String[]id,DiscoverAicheBack sd) {//跳转到添加车辆的
        FragmentAiChe mf = new FragmentAiChe();
        mf.mCallback = fragment;
        mf.huixian=canshu;
        mf.guanli=guanli;
        mf.tianjia=tianjia;
        mf.carid=carid;
        mf.id=id;
        mf.dab=sd;
        if(null != car)
            mf.mTempCar = car.copy();
        else{
            mf.mTempCar = new CarInfo();
            if(id.length>2){
                RequestResult.BrandItem item = new RequestResult.BrandItem();
                item.brandId = id[0];
                item.brandName = canshu[1];
                RequestResult.SeriesItem i=new RequestResult.SeriesItem();
                i.seriesId = id[1];
                i.seriesName = canshu[2];
                RequestResult.ModelItem iv=new RequestResult.ModelItem();
                iv.modelId = id[2];
                iv.modelName = canshu[3];
                mf.mTempCar = new CarInfo();
                mf.mTempCar.setBrandInfo(item);
                mf.mTempCar.setSeriesInfo(i);
                mf.mTempCar.setModelInfo(iv);
            }
        }
        return mf;
    }

    /**
     * Without a car, this builds the items with no length check, so id needs at least three
     * entries and canshu at least four, or an ArrayIndexOutOfBoundsException is thrown. No
     * listener is stored.
     */
    public static FragmentAiChe createthree(IRefreshCallback fragment, CarInfo car, String[]canshu,String guanli,String tianjia,
                                            String carid,String[]id) {
        FragmentAiChe mf = new FragmentAiChe();
        mf.mCallback = fragment;
        mf.huixian=canshu;
        mf.guanli=guanli;
        mf.tianjia=tianjia;
        mf.carid=carid;
        mf.id=id;
        if(null != car)
            mf.mTempCar = car.copy();
        else{
            mf.mTempCar = new CarInfo();
            {
                RequestResult.BrandItem item = new RequestResult.BrandItem();
                item.brandId = id[0];
                item.brandName = canshu[1];
                RequestResult.SeriesItem i=new RequestResult.SeriesItem();
                i.seriesId = id[1];
                i.seriesName = canshu[2];
                RequestResult.ModelItem iv=new RequestResult.ModelItem();
                iv.modelId = id[2];
                iv.modelName = canshu[3];
                mf.mTempCar = new CarInfo();
                mf.mTempCar.setBrandInfo(item);
                mf.mTempCar.setSeriesInfo(i);
                mf.mTempCar.setModelInfo(iv);
            }
        }
        return mf;
    }

    /**
     * Carries the city name and district code. It is passed to every add and modify request, and
     * it is set either through setMyCarInfo before the view exists or by the default in
     * onCreateView.
     */
    private MyCarInfo myCarInfo;
    public void setMyCarInfo(MyCarInfo car){
        myCarInfo = car;
    }
    private AreaCityInfo cityInfo;

    private View rootView;
    private TextView tv_cxdqwb;
    private ImageView iv_wz;
    private ImageView v_wenhao;
    private LinearLayout ll_wzkz;
    public FragmentAiChe() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_aiche_car, container, false);
        // Supplies a default city name with code "SH", so that initkongjian and later requests
        // always have a MyCarInfo to use.
        if(null == myCarInfo)
        {
            myCarInfo=new MyCarInfo();
            myCarInfo.setCity_name("上海");
            myCarInfo.setDisCode("SH");
        }

        // Any exception in this setup is logged through KernelManager.showTrace, and the partly
        // bound view is still returned.
        try {
            // 键盘
            txtLicense = (TextView) rootView.findViewById(R.id.ID_EDIT_LICENSE);//增加车辆板号码
            LicenceKeyboard keyboard = (LicenceKeyboard) rootView.findViewById(R.id.ID_LAYOUT_LICENCE_KEYBORAD);
            keyboard.setLicenceTextView(txtLicense);
            // Reads the license text at this moment, which is before initkongjian fills it from
            // huixian[0].
            chepai = txtLicense.getText().toString();//获得车牌号码



            mHttpClient = new AsyncHttpClient();
            mProgressDag = new ProgressDialog(getActivity());
            mProgressDag.setMessage(getString(R.string.loading));
            // Closing this dialog, whether by the user or by code, calls onDismiss, which cancels
            // all requests on mHttpClient.
            mProgressDag.setOnDismissListener(this);
            initkongjian();
        } catch (Exception ex) {
            KernelManager.showTrace(ex);
        }

        // Falls back to the default city name if the label is still empty after setup, for
        // instance when setup threw early.
        String str=((TextView)rootView.findViewById(R.id.tv_cxdqwb)).getText().toString();
        if("".equals(str)){
            ((TextView)rootView.findViewById(R.id.tv_cxdqwb)).setText("上海");
        }

        return rootView;
    }
    //控件的初始化
    @SuppressLint("CutPasteId")
    private void initkongjian(){
        txtModel = (TextView)rootView.findViewById(R.id.ID_TXT_CAR_MODEL);//品牌以及型号
        // fadongji and tv_cxfdjh refer to the same EditText id, which is what the CutPasteId
        // suppression covers. At save time the text is read through fadongji.
        fadongji=(EditText)rootView.findViewById(R.id.tv_cxfdjh);//设置发动机号的输入框
        tv_cxfdjh=(EditText)rootView.findViewById(R.id.tv_cxfdjh);

        rl_smoren=(LinearLayout)rootView.findViewById(R.id.rl_smoren);
        rl_smoren.setOnClickListener(this);
        if(type==1){
            rl_smoren.setVisibility(View.GONE);
        }


        // Pre-fills the engine field from huixian[4].
        tv_cxfdjh.setText(huixian[4]);


        tv_cxdqwb=(TextView)rootView.findViewById(R.id.tv_cxdqwb);
        UserInfo ui=KernelManager._GetObject().getUserInfo();
        // onCreateView assigns myCarInfo before calling this method, so on that path the label
        // shows its city name. The other branch looks the name up from the user's city id.
        if(null != myCarInfo)
            tv_cxdqwb.setText(myCarInfo.getCity_name());
        else
            tv_cxdqwb.setText(CityInfo.getCityById(ui.getCityId()).getCityName());
        tv_cxdqwb.setOnClickListener(this);
        tv_yhxy=(TextView)rootView.findViewById(R.id.tv_yhxy);//用户协议
        tv_yhxy.setOnClickListener(this);


        // 点击图片切换说明区域的显示与隐藏
        ll_wzkz=(LinearLayout)rootView.findViewById(R.id.ll_wzkz);
        iv_wz=(ImageView)rootView.findViewById(R.id.iv_wzimag);
        iv_wz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hides the explanation area and swaps the icon. The next click restores both, so
                // visibility alternates on each tap.
                if(flag){//点了一下就关闭
                    iv_wz.setBackgroundResource(R.drawable.iv_wzkzb);
                    ll_wzkz.setVisibility(View.GONE);
                    flag=false;
                    weizhanj=false;
                }else{
                    iv_wz.setBackgroundResource(R.drawable.iv_wzkzlv);
                    ll_wzkz.setVisibility(View.VISIBLE);
                    flag=true;
                    weizhanj=true;
                }
            }
        });

        v_wenhao=(ImageView)rootView.findViewById(R.id.iv_wenhao);
        v_wenhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stacks FragmentWeiZImage over the container and adds it to the back stack, so
                // Back returns to this form.
                getFragmentManager().beginTransaction()
                        .add(R.id.container, new FragmentWeiZImage())
                        .addToBackStack("com.evritra.bi_ma_wen_android.car_brand_model_fragment")
                        .commit();
            }
        });

        TextView title=(TextView)rootView.findViewById(R.id.tv_actitle);

        tv_acbaocun=(TextView)rootView.findViewById(R.id.tv_acbaocun);
        tv_acbaocun.setOnClickListener(this);

        rl_del=(RelativeLayout)rootView.findViewById(R.id.rl_del);
        rl_del.setOnClickListener(this);


        rootView.findViewById(R.id.ID_BTN_SAVE).setOnClickListener(this);//保存车辆的按钮

        System.out.println("!!!~~~~~i"+tianjia);
        // The value "a" leaves the title and buttons as the layout defines them. "添加车辆" becomes
        // the title, and any other value shows "我的车辆". "管理车辆" switches to manage mode: delete is
        // shown and save is hidden. Every other non-"a" value hides tv_acbaocun instead.
        if(!tianjia.equals("a")){
            if("添加车辆".equals(tianjia)){
                title.setText(tianjia);
            }else{
                title.setText("我的车辆");
            }
            if(tianjia.equals("管理车辆")){
                rl_del.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ID_BTN_SAVE).setVisibility(View.GONE);
            }else{
                tv_acbaocun.setVisibility(View.GONE);
            }
        }

        //车辆品牌型号
        TextView txtVeww=(TextView)rootView.findViewById(R.id.ID_TXT_CAR_MODEL);
        txtVeww.setOnClickListener(this);
        txtLicense.setText(huixian[0]);// 车牌号
        txtLicense.setOnClickListener(this);



        // The tags come from the user's local car while the text comes from huixian. Both are
        // replaced when onSetCarBrandModel delivers a new pick.
        CarInfo car = ui.getLocalCar();
        TextView cehxing=(TextView)rootView.findViewById(R.id.ID_TXT_CAR_MODEL);
        // Joins the three names with no separator. For example, "A", "B" and "C" give "ABC", and
        // String.valueOf turns a null brand name into "null".
        cehxing.setText(new StringBuilder(String.valueOf(huixian[1]))
                .append(huixian[2]).append(huixian[3]).toString());

        cehxing.setTag(R.string.brand, car.getBrandInfo());
        cehxing.setTag(R.string.series, car.getSeriesInfo());
        cehxing.setTag(R.string.model, car.getModelInfo());

        v_wenhao=(ImageView)rootView.findViewById(R.id.iv_wenhao);
        v_wenhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getFragmentManager().beginTransaction()
                        .add(R.id.container, new FragmentWeiZImage())
                        .addToBackStack("com.evritra.bi_ma_wen_android.car_brand_model_fragment")
                        .commit();
            }
        });
        // Requires an arguments bundle. A non-null "guanli" entry forces manage mode whatever
        // tianjia holds. This local shadows the guanli field set by the factories.
        String guanli = this.getArguments().getString("guanli");
        System.out.println("这是bundle传输的  字符串__________"+guanli);
        if(guanli!=null){
            rootView.findViewById(R.id.ID_BTN_SAVE).setVisibility(View.GONE);
            rl_del.setVisibility(View.VISIBLE);
        }
        System.out.println("___跳转本地化存储已经就绪  __________"+guanli);
        // A non-null stored tiaozhuan value forces manage mode in the same way.
        String s1 = PreferencesUtil.getTiaoZhuan(getActivity());
        if(s1!=null){
            rootView.findViewById(R.id.ID_BTN_SAVE).setVisibility(View.GONE);
            rl_del.setVisibility(View.VISIBLE);

        }

    }

    //删除车辆的操作
    private void deleteCar(){
        // Builds a confirmation dialog. Only the OK button sends the delete request; the negative
        // button has a null listener and just closes the dialog.
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
        alertBuild.setMessage(R.string.delete_car_info);//设置对话款的内容
        alertBuild.setTitle(R.string.app_name);//标题
        alertBuild.setIcon(R.drawable.ic_launcher);//标题旁边的图标
        alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The car id comes from PreferencesUtil.getCarId rather than the carid field.
                // Integer.parseInt throws NumberFormatException if that value is null or not
                // numeric.
                mHttpClient.post(getActivity(), "http://api.carapp.example/mobileV3/appjson.ashx",
                        DataPackage.getDeleteCarParam(Integer.parseInt(
                                PreferencesUtil.getCarId(getActivity()))),
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int arg0, Header[] arg1, JSONObject json) {
                                // A parsed code of 0 means the delete succeeded. Any other code is
                                // shown through KernelManager's message for it.
                                int err = parseDeleteCar(json);
                                if (err != 0) {
                                    Toast.makeText(getActivity(),
                                            KernelManager.getErrorMsg(getActivity(), err),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (mCallback != null)
                                    mCallback.needRefresh();
                                // After a successful delete, the caller refreshes and this form is
                                // removed from the back stack.
                                getFragmentManager().popBackStack();
                            }
                            @Override
                            public void onFailure(int arg0, Header[] arg1, Throwable err, JSONObject error) {
                                // Transport or parse failures show the message for code 100.
                                Toast.makeText(getActivity(),
                                        KernelManager.getErrorMsg(getActivity(), 100),
                                        Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Toast.makeText(getActivity(),
                                        KernelManager.getErrorMsg(getActivity(), 100),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        alertBuild.setNegativeButton(R.string.cancel, null);
        AlertDialog alertDilog2 = alertBuild.create();  //创建对话框
        alertDilog2.show();


    }
    private int parseDeleteCar(JSONObject json){
        return DataParse.parseDeleteCar(json);
    }

    //修改车辆的封装方法
    public void xiugaicar(CarInfo carInfo,String fadongji2,int caridd){
        // Sends the edited car with caridd as its id and isDefault false. This path does not show
        // the progress dialog itself.
        mHttpClient.post(getActivity(),"http://api.carapp.example/mobileV3/appjson.ashx",DataPackage.getXiuGaiCar(carInfo,fadongji2,caridd,getActivity(),myCarInfo,false),
                new JsonHttpResponseHandler() {
              @Override
              public void onSuccess(int i, Header[] headers, JSONObject response) {
                  try {
                      // The server reports failure through a non-zero "error" field. If that field
                      // is missing, a JSONException is thrown and the message for code 101 is
                      // shown.
                      if (response.getInt("error") != 0) {
                          Toast.makeText(getActivity(),
                                  KernelManager.getErrorMsg(getActivity(), response.getInt("error")),
                                  Toast.LENGTH_SHORT).show();
                          return;
                      }
                      if (mCallback != null)
                          mCallback.needRefresh();
                      // Message 6 makes the handler pop this form off the back stack after the
                      // caller has been told to refresh.
                      handler.sendEmptyMessage(6);
                  } catch (JSONException e) {
                      e.printStackTrace();
                      Toast.makeText(getActivity(),
                              KernelManager.getErrorMsg(getActivity(), 101),
                              Toast.LENGTH_SHORT).show();
                  }
              }
              @Override
              public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                    // On failure the only action is closing the progress dialog; no message is
                    // shown.
                    mProgressDag.dismiss();
              }
              @Override
              public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                  mProgressDag.dismiss();
              }
        });
    }
    //添加车辆
    public void addCar(CarInfo carInfo,String fadongji2,boolean isDefault) {
        // Shows the dialog only if it isn't already showing, so repeated taps don't stack dialogs.
        // The request uses the same parameter builder as a modify, with car id 0.
        if(!mProgressDag.isShowing())
            mProgressDag.show();
        mHttpClient.post(getActivity(),"http://api.carapp.example/mobileV3/appjson.ashx",DataPackage.getXiuGaiCar(carInfo,fadongji2,0,getActivity(),myCarInfo,isDefault),

                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject json) {
                        // Closing the dialog triggers onDismiss, which cancels all requests; this
                        // response has already arrived by then.
                        mProgressDag.dismiss();
                        parseAddNewCar(json);
                        // parseAddNewCar has just set addOk. A false value means a toast was
                        // already shown, so nothing else happens.
                        if (!addOk)
                            return;
                        // Message 0 is queued, so the refresh and back-stack pop in the handler
                        // run on a later loop pass, after the type2 block below.
                        handler.sendEmptyMessage(0);



                        // With type2 equal to 1, every FragmentXingbanHome in the manager is told
                        // about the new car. With 2, every FragmentHome is told. Any other value
                        // only leaves the handler's refresh and pop.
                        if(type2==1){
                            List<Fragment> fragmentList = getFragmentManager().getFragments();
                            for (int i = 0; i < fragmentList.size(); i++) {
                                Fragment fragment = fragmentList.get(i);
                                if (fragment instanceof FragmentXingbanHome) {
                                    // carNames uses the same five-slot layout as huixian, and
                                    // carIds the three-slot layout of id. At the shown call sites
                                    // carInfo is mTempCar, the same object passed to the parser,
                                    // so getId is read after parsing.
                                    String []carNames={carInfo.getLicense(),carInfo.getBrandInfo().brandName,carInfo.getSeriesInfo().seriesName,
                                            carInfo.getModelInfo().modelName,fadongji2};
                                    String []carIds={carInfo.getBrandInfo().brandId,carInfo.getSeriesInfo().seriesId,carInfo.getModelInfo().modelId};

                                    ((FragmentXingbanHome) fragment).isVal=true;
                                    ((FragmentXingbanHome) fragment).notifyUi(carNames,carIds,String.valueOf(carInfo.getId()));
                                }
                            }
                            // clear followed by commit wipes the previous car's keys. The puts and
                            // second commit then save this car as the current one.
                            SharedPreferences mySharedPreferences=getActivity().getSharedPreferences(Utils.SHARED_XML_CAR, Activity.MODE_PRIVATE);
                            SharedPreferences.Editor myEditor=mySharedPreferences.edit();//存储车辆信息的
                            myEditor.clear();
                            myEditor.commit();
                            myEditor.putString("license",carInfo.getLicense());
                            myEditor.putString("brand",carInfo.getBrandInfo().brandName);
                            myEditor.putString("series",carInfo.getSeriesInfo().seriesName);
                            myEditor.putString("model",carInfo.getModelInfo().modelName);
                            myEditor.putString("engine",fadongji2);
                            myEditor.putString("brandId",carInfo.getBrandInfo().brandId);
                            myEditor.putString("seriesId",carInfo.getSeriesInfo().seriesId);
                            myEditor.putString("modelId",carInfo.getModelInfo().modelId);
                            myEditor.putString("carId", String.valueOf(carInfo.getId()));
                            myEditor.commit();
                        }else if(type2==2){
                            List<Fragment> fragmentList = getFragmentManager().getFragments();
                            for (int i = 0; i < fragmentList.size(); i++) {
                                Fragment fragment = fragmentList.get(i);
                                if (fragment instanceof FragmentHome) {
                                    String[] carNames={carInfo.getLicense(),carInfo.getBrandInfo().brandName,carInfo.getSeriesInfo().seriesName,
                                            carInfo.getModelInfo().modelName,fadongji2};
                                    String []carIds={carInfo.getBrandInfo().brandId,carInfo.getSeriesInfo().seriesId,carInfo.getModelInfo().modelId};
                                    ((FragmentHome) fragment).isVal=true;
                                    ((FragmentHome) fragment).notifyUi(carNames,carIds,String.valueOf(carInfo.getId()));
                                }
                            }
                            // Same replacement of the stored car as in the type2 1 branch.
                            SharedPreferences mySharedPreferences=getActivity().getSharedPreferences(Utils.SHARED_XML_CAR, Activity.MODE_PRIVATE);
                            SharedPreferences.Editor myEditor=mySharedPreferences.edit();//存储车辆信息的
                            myEditor.clear();
                            myEditor.commit();
                            myEditor.putString("license",carInfo.getLicense());
                            myEditor.putString("brand",carInfo.getBrandInfo().brandName);
                            myEditor.putString("series",carInfo.getSeriesInfo().seriesName);
                            myEditor.putString("model",carInfo.getModelInfo().modelName);
                            myEditor.putString("engine",fadongji2);
                            myEditor.putString("brandId",carInfo.getBrandInfo().brandId);
                            myEditor.putString("seriesId",carInfo.getSeriesInfo().seriesId);
                            myEditor.putString("modelId",carInfo.getModelInfo().modelId);
                            myEditor.putString("carId", String.valueOf(carInfo.getId()));
                            myEditor.commit();
                        }



                    }
                    @Override
                    public void onFailure(int arg0, Header[] arg1, Throwable err, JSONObject error) {
                        mProgressDag.dismiss();
                        handler.sendEmptyMessage(1);
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        mProgressDag.dismiss();
                        handler.sendEmptyMessage(1);
                    }
                });
    }
    //车辆修改，添加车辆------------------------------------------------------------------------//
    private boolean addOk;
    private void parseAddNewCar(JSONObject json) {
        // The code from DataParse decides the result: 0 sets addOk to true, and anything else
        // shows a generic failure toast.
        int error = DataParse.parseModifyCar(json, mTempCar);
        addOk = error == 0;
        if (error != 0) {
            Toast.makeText(getActivity(), "车辆添加失败，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any posts still in flight on this client when the view is torn down.
        mHttpClient.cancelAllRequests(true);
    }
    @Override
    public void onDismiss(DialogInterface arg0) {
        mHttpClient.cancelAllRequests(true);
    }
    @Override
    public void onClick(View arg0) {
        // This local shadows the rootView field and is taken from getView.
        View rootView = getView();
        if(R.id.ID_TXT_CAR_MODEL == arg0.getId()) {
            glaf=true;
            // FragmentBrand gets this fragment as its ICarBrandModelSet, so a pick returns through
            // onSetCarBrandModel.
            getFragmentManager().beginTransaction()
                    .add(R.id.container, FragmentBrand.create(this, ""))
                    .addToBackStack("com.evritra.bi_ma_wen_android.car_brand_model_fragment")
                    .commit();
        }else if(R.id.tv_yhxy == arg0.getId()){//用户协议
            // Opens the agreement page from the app's local assets in a DiscoverWeb fragment.
            DiscoverWeb db=new DiscoverWeb("file:///android_asset/Index.html","用户协议","");
            getFragmentManager().beginTransaction()
                    .add(R.id.container, db)
                    .addToBackStack("com.evritra.bi_ma_wen_android.main_thread_fragment")
                    .commit();
        }else if(R.id.tv_acbaocun==arg0.getId()){
            // The modify path checks only that the model and license texts are non-empty; unlike
            // save, it has no length check. Integer.valueOf(carid) throws NumberFormatException if
            // carid is null or not numeric.
            TextView txtModel = (TextView) rootView.findViewById(R.id.ID_TXT_CAR_MODEL);
            if(txtModel.getText().length()==0){
                Toast.makeText(getActivity(), R.string.model_null, Toast.LENGTH_SHORT).show();
            }else if(txtLicense.getText().length()==0){
                Toast.makeText(getActivity(), R.string.null_lisence, Toast.LENGTH_SHORT).show();
            }else {
                mTempCar.setLicense(txtLicense.getText().toString());
                String fadongji2=fadongji.getText().toString();
                int caridd=Integer.valueOf(carid);
                // checkNetState comes from the base class, and the modify request is sent only
                // when it returns true.
                if(checkNetState(getActivity())) {            //检测网络状态
                    xiugaicar(mTempCar,fadongji2,caridd);
                }
            }
        } else if(R.id.ID_EDIT_LICENSE == arg0.getId()) {   //键盘
                // Only INVISIBLE switches the keyboard to VISIBLE. Any other state, including
                // GONE, becomes INVISIBLE, so a keyboard that starts GONE needs two taps to
                // appear.
                int visible = rootView.findViewById(R.id.ID_LAYOUT_LICENCE_KEYBORAD).getVisibility();
                if (View.INVISIBLE == visible)
                    rootView.findViewById(R.id.ID_LAYOUT_LICENCE_KEYBORAD).setVisibility(View.VISIBLE);
                else
                    rootView.findViewById(R.id.ID_LAYOUT_LICENCE_KEYBORAD).setVisibility(View.INVISIBLE);
        } else if(R.id.ID_BTN_SAVE == arg0.getId()){
            TextView txtModel = (TextView) rootView.findViewById(R.id.ID_TXT_CAR_MODEL);
            if(txtModel.getText().length()==0){
                Toast.makeText(getActivity(), R.string.model_null, Toast.LENGTH_SHORT).show();
            }else if(txtLicense.getText().length()==0){
                Toast.makeText(getActivity(), R.string.null_lisence, Toast.LENGTH_SHORT).show();
            }else if(txtLicense.getText().length()!=7){
                Toast.makeText(getActivity(), "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
            }
            else{
                mTempCar.setLicense(txtLicense.getText().toString());
                String fadongji2=fadongji.getText().toString();

                // The car is sent as the default only when size is 0 and type is 1. For example,
                // size 2 with type 1 adds it as a normal car.
                if(size==0&&type==1){
                    addCar(mTempCar,fadongji2,true);
                }else {
                    addCar(mTempCar,fadongji2,false);
                }
            }
        } else if(R.id.rl_del == arg0.getId()){
            deleteCar();

        }else if(R.id.rl_smoren == arg0.getId()){
            if(checkNetState(getActivity())) {
                // Sends the carid string with set_default_car. onSucess below acts only on a
                // result whose text is "6".
                sendRequest("set_default_car", carid);//发送的是车的id
            }
        }else if(R.id.tv_cxdqwb == arg0.getId()){
            // SelectAreaFragment receives this fragment. updateCity is the public entry that
            // stores a chosen area.
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new SelectAreaFragment(this))
                    .addToBackStack("com.evritra.bi_ma_wen_android.car_brand_model_fragment")
                    .commit();
        }
    }
    /**
     * Stores the area and copies its code and name into myCarInfo, creating one if needed, so
     * later add and modify requests carry the chosen city. tv_cxdqwb must already be bound, which
     * means the view must exist.
     */
    public void updateCity(AreaCityInfo areaInfo){
        cityInfo = areaInfo;
        if(null != myCarInfo)
            myCarInfo.setDisCode(cityInfo.getCode());
        else{
            myCarInfo=new MyCarInfo();
            myCarInfo.setDisCode(cityInfo.getCode());
        }
        myCarInfo.setCity_name(cityInfo.getName());
        tv_cxdqwb.setText(cityInfo.getName());
    }
    /**
     * Public field, set from outside before a save, that chooses which home screen addCar
     * notifies.
     */
    public int type2=0;
    @Override
    public void onSucess(Object r) {
        super.onSucess(r);
        if("6".equals(r.toString())){
            Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
            if(uiListener!=null){
                // Passes the original arrays and carid, not mTempCar, so unsaved edits on this
                // form are not reported.
                uiListener.notifyUi(huixian,id,carid);
            }
            SharedPreferences mySharedPreferences=getActivity().getSharedPreferences(Utils.SHARED_XML_CAR, Activity.MODE_PRIVATE);
            SharedPreferences.Editor myEditor=mySharedPreferences.edit();//存储车辆信息的
            myEditor.clear();
            myEditor.commit();
            // Replaces the stored car with the values from huixian and id. This needs at least
            // five and three entries respectively.
            myEditor.putString("license",huixian[0]);
            myEditor.putString("brand",huixian[1]);
            myEditor.putString("series",huixian[2]);
            myEditor.putString("model",huixian[3]);
            myEditor.putString("engine",huixian[4]);
            myEditor.putString("brandId",id[0]);
            myEditor.putString("seriesId",id[1]);
            myEditor.putString("modelId",id[2]);
            myEditor.putString("carId",carid);
            myEditor.commit();
            if (mCallback != null)
                mCallback.needRefresh();
            if(dab!=null){
                dab.daback(huixian,id);
            }
            getFragmentManager().popBackStack();
        }
    }


    /**
     * Created while the fragment is constructed, so it uses that thread's looper. It handles
     * message 0 (added) and message 6 (modified); other codes do nothing after the default
     * dispatch.
     */
    Handler handler=new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // A successful add refreshes the caller and then removes this form.
            if(msg.what==0){//添加车辆成功
                if (mCallback != null)
                    mCallback.needRefresh();
                getFragmentManager().popBackStack();

            }

            if(msg.what==6){
                // A successful modify removes the form. The caller was already refreshed inside
                // xiugaicar.
                getFragmentManager().popBackStack();
            }


        }
    };
    @Override
    public void onSetCarBrandModel(RequestResult.BrandItem brand, RequestResult.SeriesItem series,
                                   RequestResult.ModelItem model) {
        try{
            View rootView = getView();
            TextView txtVew = (TextView) rootView.findViewById(R.id.ID_TXT_CAR_MODEL);
            // Shows the brand and model separated by a space, leaving out the series. For example,
            // "X" and "Y" give "X Y".
            txtVew.setText(String.format("%s %s", brand.brandName, model.modelName));
            txtVew.setTag(R.string.brand, brand);
            txtVew.setTag(R.string.model, model);
            txtVew.setTag(R.string.series, series);
            // Updating mTempCar means the next save or modify sends the picked items instead of
            // the ones from the factory.
            mTempCar.setBrandInfo(brand);
            mTempCar.setSeriesInfo(series);
            mTempCar.setModelInfo(model);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
