/*
 * Lets the user pick a service day and time slot, then hands the choice back as one "date time"
 * string. onCreateView shows a non-cancelable progress dialog and posts a request built by
 * DataPackage.getDate from the city id, the order info and baoyangType. The response gives a list
 * of days, each with its free times, plus the full list of slot labels. handler then fills a
 * horizontal strip with one item per day and a grid with every slot, greying slots missing from
 * the chosen day's free list. Day taps, slot taps and the confirm button share the fields date,
 * ssdate, time, xiaodate, gridviewFlag and selGridItem, and the confirm button passes the result
 * to ITimeChangedListener before popping the back stack.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.listener.AbOnScrollListener;
import com.evritra.bi_ma_wen_android.views.AbHorizontalScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.common.message.Log;

import java.lang.reflect.Field;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class Info: 选择服务时间Fragment
 */
@SuppressLint({"ResourceAsColor", "SimpleDateFormat"})
public class FragmentXbServiceTime extends BaseFragment implements View.OnClickListener, TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

    private View rootView;
    private LinearLayout ll_addparent;
    private AsyncHttpClient mHttpClient;
    private ProgressDialog mProgressDag;
    private List<ServiceTimeBean> datelist;
    private TextView flagxingqi;
    private TextView flagtoday;
    private String date;
    private String ssdate;
    private AbHorizontalScrollView hs_sview;
    // Scroll step counter for the day strip; the arrow buttons scroll to l * 268 and onScroll
    // recomputes it from the scroll position.
    private int l = 4;
    private GridView gv_stime;
    private List<String> xiaodate;
    private String time;
    // Background of the free slot currently shown as selected, so the next tap can reset it.
    private LinearLayout dianbg = null;
    // While true, the confirm button builds the time from date and ssdate instead of using time.
    private Boolean gridviewFlag = true;
    private int j;
    private Boolean bjbj;
    // Background of the grid's first cell, captured by getView at position 0.
    private LinearLayout bgg;
    // Slot labels from the response; the grid is built only when this is non-null.
    private List<String> showtime = null;
    private MyAdapter adapter;
    private String Tag = "";
    // v1 and v2 hold the first day's labels, which are greyed out on every day tap.
    private TextView v1;
    private TextView v2;
    // Position of the last tapped free slot.
    private int ppooss;
    private int baoyangType;
    // Message 6 rebuilds the grid with a new adapter; 3 and 4 scroll the day strip left or right.
    private Handler hand = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            if (msg.what == 6&&showtime!=null) {
                initGridView();
            }
            if (msg.what == 3) {//left点击监听
                Runnable updateThread = new Runnable() {
                    public void run() {
                        // The clamp runs after the scroll, so with l = 4 the target is -4 * 268 =
                        // -1072 and only then l becomes 0.
                        l = l - 8;
                        hs_sview.smoothScrollTo(l * 268, 210);
                        if (l <= 0) {
                            l = 0;
                        }
                    }
                };
                new Handler().post(updateThread);
            }
            if (msg.what == 4) {//right点击监听
                Runnable updateThread = new Runnable() {
                    public void run() {
                        // Starting from 0, l is set to 4, the strip scrolls to 4 * 268 = 1072, and
                        // l moves to 8; l never goes past 36.
                        if (l == 0) {
                            l = 4;
                        }
                        hs_sview.smoothScrollTo(l * 268, 210);
                        l = l + 4;
                        if (l >= 36) {
                            l = 36;
                        }
                    }
                };
                new Handler().post(updateThread);
            }
            super.dispatchMessage(msg);
        }

    };
    // Message 0 arrives once the response is parsed and builds the day strip; message 6 only
    // refreshes the existing grid adapter.
    private Handler handler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            if (msg.what == 0) {
                for (int i = 0; i < datelist.size(); i++) {
                    View item = LayoutInflater.from(FragmentXbServiceTime.this.getActivity()).inflate(R.layout.sview_child, null);
                    final TextView tv_today = (TextView) item.findViewById(R.id.tv_today);
                    final TextView tv_week = (TextView) item.findViewById(R.id.tv_week);
                    // The first day is the default: its labels are highlighted, it becomes date,
                    // and its first free time, if any, becomes ssdate.
                    if (i == 0) {

                        tv_week.setTextColor(getActivity().getResources().getColor(R.color.font_yellow_200));
                        tv_today.setTextColor(getActivity().getResources().getColor(R.color.font_yellow_200));
                        date = datelist.get(i).getDate();
                        if (datelist.get(i).getUsabletime().size() > 0)
                            ssdate = datelist.get(i).getUsabletime().get(0);
                        v1 = tv_week;
                        v2 = tv_today;
                    }
                    // Dates arrive as yyyy-MM-dd and are turned into a weekday label; if parsing
                    // fails the label keeps its inflated text.
                    String week = datelist.get(i).getDate();
                    Format f = new SimpleDateFormat("yyyy-MM-dd");
                    Date d = null;
                    try {
                        d = (Date) f.parseObject(week);
                        tv_week.setText(getWeekOfDate(d));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    tv_today.setText(datelist.get(i).getDate());
                    // The day index stored as the tag is how the click listener finds its
                    // ServiceTimeBean.
                    item.setTag(i);
                    // A day tap greys the default and previously tapped labels, highlights this
                    // one, and remembers it in flagxingqi/flagtoday for the next tap.
                    item.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            v1.setTextColor(getActivity().getResources().getColor(R.color.font_black_6));
                            v2.setTextColor(getActivity().getResources().getColor(R.color.font_black_6));
                            date = datelist.get(Integer.parseInt(v.getTag().toString())).getDate();
                            TextView tv_today = (TextView) v.findViewById(R.id.tv_today);
                            tv_today.setTextColor(getActivity().getResources().getColor(R.color.font_yellow_200));
                            TextView tv_week = (TextView) v.findViewById(R.id.tv_week);
                            tv_week.setTextColor(getActivity().getResources().getColor(R.color.font_yellow_200));
                            if (flagxingqi != null) {
                                flagxingqi.setTextColor(getActivity().getResources().getColor(R.color.font_black_6));
                                flagtoday.setTextColor(getActivity().getResources().getColor(R.color.font_black_6));
                            }
                            if (v.getTag().toString().equals(Tag)) {
                                flagxingqi.setTextColor(getActivity().getResources().getColor(R.color.font_yellow_200));
                                flagtoday.setTextColor(getActivity().getResources().getColor(R.color.font_yellow_200));

                            }
                            flagxingqi = tv_week;
                            flagtoday = tv_today;


                            // xiaodate becomes this day's free times, which getView checks to grey
                            // or enable each slot.
                            xiaodate = new ArrayList<String>();
                            xiaodate = datelist.get(Integer.parseInt(v.getTag().toString())).getUsabletime();
                            for (int i = 0; i < xiaodate.size(); i++) {
                                System.out.println("循环打印  xiaodate  时间" + xiaodate.get(i));
                            }
                            // A day with no free times leaves no time to confirm.
                            if (datelist.get(Integer.parseInt(v.getTag().toString())).getUsabletime().size() > 0)
                                ssdate = datelist.get(Integer.parseInt(v.getTag().toString())).getUsabletime().get(0);
                            else
                                ssdate = null;
                            // Any earlier slot choice is dropped: the confirm button falls back to
                            // ssdate, and the grid is rebuilt with the first cell as the selected
                            // position.
                            gridviewFlag = true;
                            selGridItem = 0;
                            hand.sendEmptyMessage(6);
                        }
                    });
                    ll_addparent.addView(item);
                }
                // With no days, xiaodate stays empty, so every slot in the grid is drawn as full.
                xiaodate = new ArrayList<String>();
                if (datelist.size() == 0) {
                    Toast.makeText(FragmentXbServiceTime.this.getActivity(), "时间列表加载失败，请返回重新进入", Toast.LENGTH_LONG).show();
                } else {
                    xiaodate = datelist.get(0).getUsabletime();
                }
                if (showtime != null) {
                    initGridView();
                }
            }
            // Sent by onItemClick so getView redraws the highlight at selGridItem.
            if (msg.what == 6) {
                adapter.notifyDataSetChanged();
            }
            super.dispatchMessage(msg);
        }
    };
    private RequestResult.XingbanOrderSubmit submitInfo;
    private ITimeChangedListener mListener;
    private String cityid;
    private int selGridItem = 0;

    // Used when the system recreates the fragment; onCreateView then restores state from the
    // arguments.
    public FragmentXbServiceTime() {
    }

    // Values also go into the arguments bundle so a recreated instance can read them back; the
    // listener survives only through the target fragment, and only when it is a Fragment.
    public FragmentXbServiceTime(RequestResult.XingbanOrderSubmit mBook, ITimeChangedListener listener, String mCityid) {
        this.submitInfo = mBook;
        this.mListener = listener;
        this.cityid = mCityid;
        Bundle args = new Bundle();
        args.putSerializable("submitInfo", mBook);
        args.putString("cityid", mCityid);
        setArguments(args);
        if (listener instanceof Fragment)
            setTargetFragment((Fragment) listener, 0);
    }
    /**
     * 返回星期几
     */
    public String getWeekOfDate(Date date) {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // this array, e.g. Monday gives 2 - 1 = 1. A null date uses the current day.
        String[] weekOfDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekOfDays[w];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a recreated instance has a null submitInfo; the constructor path already set the
        // fields.
        if (submitInfo == null && getArguments() != null) {
            submitInfo = (RequestResult.XingbanOrderSubmit) getArguments().getSerializable("submitInfo");
            mListener = (ITimeChangedListener) getTargetFragment();
            cityid = getArguments().getString("cityid");
        }
        rootView = inflater.inflate(R.layout.serive_time, container, false);
        mHttpClient = new AsyncHttpClient();
        // The dialog is dismissed in both request callbacks and in onDestroyView.
        mProgressDag = new ProgressDialog(getActivity());
        mProgressDag.setMessage(getActivity().getString(R.string.loading));
        mProgressDag.setOnDismissListener(this);
        mProgressDag.setCancelable(false);
        mProgressDag.show();
        rootView.findViewById(R.id.bt_queding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gridviewFlag is true until a free slot is tapped, and again after a full slot or
                // another day is tapped. In that case the time is the chosen day plus its first free time.
                if (gridviewFlag) {

                    // For a chosen day D whose first free time is T, this gives "D T".
                    time = date + " " + ssdate;
                }

                // ssdate is null when the chosen day has no free times; the literal text "null" is
                // rejected too.
                if (ssdate == null || "null".equals(ssdate)) {
                    Toast.makeText(getActivity(), "请选择时间", Toast.LENGTH_SHORT).show();
                } else {
                     // The listener gets the combined string, then the fragment removes itself
                     // from the back stack.
                     mListener.onTimeChanged(time);
                     getFragmentManager().popBackStack();
                }
            }
        });
        rootView.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //滚动星期事件
                hand.sendEmptyMessage(3);
            }
        });
        rootView.findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hand.sendEmptyMessage(4);
            }
        });
        hs_sview = (AbHorizontalScrollView) rootView.findViewById(R.id.hs_sview);
        hs_sview.setOnScrollListener(new AbOnScrollListener() {

            @Override
            public void onScrollToRight() {

            }

            @Override
            public void onScrollToLeft() {

            }

            @Override
            public void onScrollStoped() {

            }

            @Override
            public void onScroll(int x) {
                Log.e("errorTag", "x-----------" + x);
                System.out.println("x--------------" +x);
                // Integer division, e.g. x = 1072 gives 1072 / 268 + 3 = 7, so the next arrow tap
                // starts from the current position.
                l =  (x / 268)+3;
            }


        });

        ll_addparent = (LinearLayout) rootView.findViewById(R.id.ll_addparent);
        gv_stime = (GridView) rootView.findViewById(R.id.gv_stime);

        // submitInfo must be set by now, from the constructor or the arguments.
        baoyangType = submitInfo.baoyangType;
        initDate(cityid, baoyangType);
        return rootView;
    }
    //  gridview 初始化 显示；
    private void initGridView() {
        adapter = new MyAdapter(FragmentXbServiceTime.this.getActivity(), showtime);
        gv_stime.setAdapter(adapter);
        setGridViewHeightBasedOnChildren(gv_stime);
        gv_stime.setOnItemClickListener(this);
    }

    //时间数据    发送网络请求
    private void initDate(String mCityid, int baoyangType) {
        String url = "http://api.example/mobileV3/appjson.ashx";
        mHttpClient.post(getActivity(), url, DataPackage.getDate(FragmentXbServiceTime.this.getActivity(), mCityid, submitInfo, baoyangType), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                mProgressDag.dismiss();

                // Each response replaces the day list.
                datelist = new ArrayList<ServiceTimeBean>();

                JSONArray jsonArray = response.optJSONArray("data");
                // A missing "data" array gives zero days, which handler later reports with a
                // toast.
                int ITEM_COUNT = jsonArray == null ? 0 : jsonArray.length();

                JSONArray jsonArrayshowtime = response.optJSONArray("showtime");

                // Without "showtime" the field stays as it was, so the grid is not built.
                if (jsonArrayshowtime != null) {
                    int TIME_COUNT = jsonArrayshowtime.length();
                    showtime = new ArrayList<String>();
                    for (int showtimeindex = 0; showtimeindex < TIME_COUNT; showtimeindex++) {
                        JSONObject timeItem = jsonArrayshowtime.optJSONObject(showtimeindex);
                        if (timeItem != null) {
                            String ss = timeItem.optString("Time");
                            showtime.add(ss);
                        }


                    }
                }

                for (int index = 0; index < ITEM_COUNT; index++) {
                    JSONObject jsonItem = jsonArray.optJSONObject(index);

                    // Null entries are skipped; each other entry becomes one ServiceTimeBean
                    // holding its date and its "usabletime" strings.
                    if (jsonItem != null) {
                        JSONArray dateArray = jsonItem.optJSONArray("times");


                        int DATE_COUNT = dateArray.length();
                        ServiceTimeBean stb = new ServiceTimeBean();
                        stb.setDate(jsonItem.optString("date"));

                        List<String> list = new ArrayList<String>();

                        for (int dateindex = 0; dateindex < DATE_COUNT; dateindex++) {
                            JSONObject dateItem = dateArray.optJSONObject(dateindex);
                            if (dateItem != null) {
                                list.add(dateItem.optString("usabletime"));
                            }
                        }
                        stb.setUsabletime(list);
                        datelist.add(stb);
                    }
                }

                // View building is handed to handler message 0.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                mProgressDag.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "时间列表加载失败，请返回重新进入", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mProgressDag.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "时间列表加载失败，请返回重新进入", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    // 按子项高度和横向间距设置GridView的总高度
    public static void setGridViewHeightBasedOnChildren(GridView gridView) {

        ListAdapter listAdapter = gridView.getAdapter();

        if (listAdapter == null) {

            // pre-condition

            return;
        }
        int horizontalBorderHeight = 0;
        int totalHeight = 0;

        int rows = 0;

        int coulms = 0;

        Class<?> clazz = gridView.getClass();

        try {

            // 利用反射，取得每行显示的个数

            Field column = clazz.getDeclaredField("mRequestedNumColumns");

            column.setAccessible(true);

            coulms = (Integer) column.get(gridView);

            // 利用反射，取得横向分割线高度

            Field horizontalSpacing = clazz

                    .getDeclaredField("mRequestedHorizontalSpacing");

            horizontalSpacing.setAccessible(true);

            horizontalBorderHeight = (Integer) horizontalSpacing

                    .get(gridView);

        } catch (Exception e) {

            e.printStackTrace();

        }
        // 判读总数是否能够整除每行个数

        if (coulms <= 0) {
            return;
        }

        if (listAdapter.getCount() % coulms > 0) {

            rows = listAdapter.getCount() / coulms + 1;

        } else {

            rows = listAdapter.getCount() / coulms;

        }

        // Item views at positions 0 to rows - 1 are measured as the row heights, e.g. 3 rows of 40
        // px with spacing 10 give 3 * 40 + 10 * 3 = 150.
        for (int i = 0; i < rows; i++) { // 计算总的高度

            View listItem = listAdapter.getView(i, null, gridView);

            listItem.measure(0, 0);

            totalHeight += listItem.getMeasuredHeight();

        }

        totalHeight += horizontalBorderHeight * rows;

        ViewGroup.LayoutParams params = gridView.getLayoutParams();

        params.height = totalHeight;

        gridView.setLayoutParams(params);

    }

    @Override
    public void onDestroyView() {

        // Requests still running for this activity are cancelled and the dialog closed before the
        // views go away.
        mHttpClient.cancelRequests(getActivity(), true);
        mProgressDag.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

    }

    @Override
    public void onClick(View v) {

    }

    // The tag set by getView tells free slots ("true") from full ones ("false").
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        gridviewFlag = false;
        String flag = view.getTag().toString();
        if (flag.equals("true")) {
            // The tapped cell is highlighted, the previous selection reset, and the default
            // first-cell highlight cleared when that slot is free.
            LinearLayout bg = (LinearLayout) view.findViewById(R.id.gvt_gb);
            bg.setBackgroundResource(R.drawable.time_huang);
            if (dianbg != null) {
                dianbg.setBackgroundResource(R.drawable.time_putong);

            }
            // Clears the first cell's highlight when the first slot is free.
            if (xiaodate.contains(showtime.get(0))) {
                bgg.setBackgroundResource(R.drawable.time_putong);

            }
            // Tapping the same position again restores the highlight the reset just removed.
            if (ppooss == position) {
                dianbg.setBackgroundResource(R.drawable.time_huang);
            }
            ppooss = position;
            dianbg = bg;
            // The choice is recorded as the day plus this slot label, and a refresh is sent
            // through handler message 6.
            time = date + " " + showtime.get(position).toString();
            selGridItem = position;
            handler.sendEmptyMessage(6);
            Toast toast = Toast.makeText(FragmentXbServiceTime.this.getActivity(), "已选择时间:" + time, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 400);
            toast.show();
        }
        if (flag.equals("false")) {
            // After a full slot, the confirm button falls back to the day's first free time.
            gridviewFlag = true;
            Toast toast = Toast.makeText(FragmentXbServiceTime.this.getActivity(), "请选择未约满的时间", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 400);
            toast.show();
        }

    }

    // Inflates a new cell on every call without reusing convertView; getItem returns the position
    // itself.
    class MyAdapter extends BaseAdapter {
        List<String> time;
        private Context context;

        MyAdapter(Context context, List<String> tim) {
            this.context = context;
            this.time = tim;
        }

        @Override
        public int getCount() {
            return time.size();
        }

        @Override
        public Object getItem(int item) {
            return item;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.gridview_text, null);
            TextView date = (TextView) view.findViewById(R.id.tv_date);
            LinearLayout bg = (LinearLayout) view.findViewById(R.id.gvt_gb);
            date.setText(time.get(position));
            // Both branches below replace this background, so a highlight only stays through the
            // block at 592; bgg is still captured.
            if (position == 0) {
                bg.setBackgroundResource(R.drawable.time_huang);
                bjbj = true;
                bgg = bg;
            }
            // Slots not in the chosen day's free list are grey and tagged "false"; the others are
            // plain and tagged "true".
            if (!xiaodate.contains(time.get(position))) {
                bg.setBackgroundResource(R.drawable.time_hui);
                bjbj = false;
                view.setTag("false");
            } else {
                bg.setBackgroundResource(R.drawable.time_putong);
                bjbj = true;
                view.setTag("true");
            }
            // The selected position is highlighted only if free, so after a day tap the first cell
            // stays highlighted only when its slot is free.
            if (selGridItem == position && xiaodate.contains(time.get(position))) {
                bg.setBackgroundResource(R.drawable.time_huang);
                dianbg = bg;
            }
            return view;
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    //更改回调接口
    public interface ITimeChangedListener
	{
		public void onTimeChanged(String time);
	}
}
