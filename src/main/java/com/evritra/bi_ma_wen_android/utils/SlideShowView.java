/*
 * Builds an auto-scrolling, endlessly looping image carousel with two indicator dots. The
 * constructor starts GetListTask, which fills imageUrls in the background; its onPostExecute then
 * calls initUI on the main thread. initUI inflates the layout, creates one ImageView per entry of
 * images, and attaches an adapter that maps huge page positions back onto those views by modulo.
 * It then creates the Handler through getSelect and queues the first advance. From then on, the
 * isStop flag and the handler's pending "0" messages are the shared state. Touch handlers and the
 * attach/detach callbacks pause, cancel or restart the advance loop.
 */
package com.evritra.bi_ma_wen_android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.DiscoverWeb;
import com.evritra.bi_ma_wen_android.activitys.xingban.FragmentXingbanHome;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 图片轮播器
 * 
 */
public class SlideShowView extends FrameLayout {

	// 轮播图图片数量
	private final static int IMAGE_COUNT = 5;
	// 自动轮播的时间间隔
	private final static int TIME_INTERVAL = 5;
	// 自动轮播启用开关
	private final static boolean isAutoPlay = true;

	// 自定义轮播图的资源
	private String[] imageUrls;
	// 放轮播图片的ImageView 的list
	private List<ImageView> imageViewsList;
	// 放轮播图片的ImageView 的list
	private List<ImageView> imagesList;
	// 放圆点的View的list
	private List<View> dotViewsList;
	private ViewPager viewPager;
	// 当前轮播页
	private int currentItem = 0;
	// 前一个圆点
	private int prePointPosition = 0;
	// 轮播图的资源
	private int[] images = new int[] { R.drawable.kv_xingban,
			R.drawable.kv_two, R.drawable.kv_xingban, R.drawable.kv_two };
	// 异步加载网络图片
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// 定时任务线程池
	private ScheduledExecutorService scheduledExecutorService;
	// 原图片
	private ImageView iv;
	// 自动轮播的消息处理
	private Handler handler;
	// 是否暂停轮播
	private boolean isStop = false;
	private Context context;

	private LinearLayout dotLayout;

	/**
	 * Both shorter constructors delegate here, so initData runs exactly once per instance. The
	 * context is kept for the task callback, which builds the UI later.
	 */
	public SlideShowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initData();
	}

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initData() {
		imageViewsList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<View>();
		// The view stays empty until the task finishes, because all layout inflation happens in
		// initUI from onPostExecute.
		new GetListTask().execute("");

	}

	/**
	 * doInBackground runs off the main thread and only assigns imageUrls, returning false only if
	 * that throws. onPostExecute runs on the main thread, so initUI can touch views from there.
	 */
	class GetListTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean b = true;
			try {
				String ss = "drawable://2130837707";
				imageUrls = new String[] { ss,
						"http://www.autosite.example/wap/UI/images/onsite/kv02.jpg" };
			} catch (Exception e) {
				b = false;
				e.printStackTrace();
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				initUI(context);
			}
		}
	}

	private void initUI(Context context) {
		// initUI only goes on if the task produced a non-empty imageUrls. The pages themselves are
		// built from images, not from these URLs.
		if (imageUrls == null || imageUrls.length == 0) {
			return;
		}

		// attachToRoot true adds the inflated children directly under this FrameLayout, which is
		// why the findViewById calls below can find dotLayout and viewPager.
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this,
				true);
		// 触摸后停止轮播，离开后继续轮播
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isStop = true;
					System.out.println("stop........................"
							+ isStop);
					// Cancelling pending messages stops the advance loop. ACTION_UP here only
					// clears isStop and queues nothing, so scrolling resumes only when the pager's
					// own listener or onAttachedToWindow sends a new message.
					handler.removeMessages(0);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isStop = false;
					System.out.println("start........................"
							+ isStop);
				}
				return false;
			}
		});

		 // This local variable shadows the field of the same name. The page-change listener below
		 // captures and updates this local.
		 LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		 dotLayout.removeAllViews();

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		imagesList = new ArrayList<ImageView>();
		for (int i = 0; i < images.length; i++) {
			iv = new ImageView(getContext());
			final int position = i;
			// Only pages showing kv_two get a click action; with the current images array that is
			// indexes 1 and 3. The click adds a DiscoverWeb fragment into R.id.container through
			// FragmentXingbanHome.fxbh's fragment manager, on the back stack so Back removes it.
			if (images[position] == R.drawable.kv_two) {
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						DiscoverWeb db = new DiscoverWeb(
								"http://www.autosite.example/wap/OnSite/chezhushuo.aspx",
								"体验过的车主", "");
						FragmentXingbanHome.fxbh
								.getFragmentManager()
								.beginTransaction()
								.add(R.id.container, db)
								.addToBackStack(
										"com.evritra.bi_ma_wen_android.order_fragmen")
								.commit();
					}
				});
			}
			// Picasso shows image_default while the drawable loads and if loading fails. FIT_XY
			// then stretches the image to fill the page.
			Picasso.with(getContext()).load(images[position])
					.placeholder(R.drawable.image_default)
					.error(R.drawable.image_default).into(iv);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			imagesList.add(iv);
			// Only two dots are made for four pages, each 20×20 pixels with 10-pixel side margins.
			// Dot 0 starts focused to match the starting page.
			if (i < 2) {
				View view = new View(getContext());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
				layoutParams.setMargins(10, 0, 10, 0);
				view.setLayoutParams(layoutParams);
				view.setBackgroundResource(R.drawable.dot_blur);
				if (i == 0) {
					view.setBackgroundResource(R.drawable.dot_focus);
				}
				dotLayout.addView(view);
			}
		}

		// Down and move pause the loop and drop queued advances. Up resumes it with a first
		// advance after 2000 ms, then every 3000 ms from the handler.
		// requestDisallowInterceptTouchEvent keeps parent views from taking over the drag.
		viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isStop = true;
					System.out.println("stop........................"
							+ isStop);
					handler.removeMessages(0);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					isStop = true;
					System.out.println("stop........................"
							+ isStop);
					handler.removeMessages(0);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isStop = false;
					handler.sendEmptyMessageDelayed(0, 2000);
					System.out.println("start........................"
							+ isStop);
				}

				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		viewPager.setFocusable(true);

		viewPager.setAdapter(new MyAdpater());
		// 从中间位置开始，便于左右无限滑动
		int currentItem = Integer.MAX_VALUE / 2;
		currentItem = currentItem - (currentItem % imagesList.size());
		viewPager.setCurrentItem(currentItem);
		// 设置一个监听器，当ViewPager中的页面改变时调用
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Even indexes focus dot 0 and odd ones focus dot 1, matching the alternating
				// pictures. For example, position 1073741821 gives index 1, so dot 1 is focused.
				int pageIndex = position % imagesList.size();
				if (pageIndex == 0 || pageIndex == 2) {

					dotLayout.getChildAt(0).setBackgroundResource(
							R.drawable.dot_focus);
					dotLayout.getChildAt(1).setBackgroundResource(
							R.drawable.dot_blur);
				}

				if (pageIndex == 1 || pageIndex == 3) {
					dotLayout.getChildAt(1).setBackgroundResource(
							R.drawable.dot_focus);
					dotLayout.getChildAt(0).setBackgroundResource(
							R.drawable.dot_blur);
				}

				System.out.println("切换打印切换的页数 position____________"
						+ pageIndex);
				System.out
						.println("切换打印切换的页数prePointPosition____________"
								+ prePointPosition);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// getSelect must run before the next line, since it creates the handler that line posts
		// to.
		getSelect();
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	/**
	 * getCount returns Integer.MAX_VALUE so the pager behaves as endless. Each position reuses the
	 * same four ImageViews via position % size, and the returned view is its own key, so
	 * isViewFromObject compares identity.
	 */
	class MyAdpater extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int i = position % imagesList.size();
			viewPager.addView(imagesList.get(i));
			return imagesList.get(i);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			int i = position % imagesList.size();
			// Removing the shared view lets the same ImageView be added again when a later
			// position maps to the same index.
			viewPager.removeView(imagesList.get(i));
		}
	}

	private void getSelect() {
		// Each "0" message that arrives while not paused advances one page and queues the next one
		// 3000 ms later, so the loop keeps itself going. A message arriving while paused is
		// dropped, which ends the loop until something sends a new one.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0 && !isStop) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					handler.sendEmptyMessageDelayed(0, 3000);
					System.out.println("handler........................");
				}
				super.handleMessage(msg);
			};
		};
	}

	/**
	 * This override only toggles isStop. It neither cancels nor queues messages.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isStop = true;
			System.out.println("stop........................");
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			isStop = false;
			System.out.println("start........................");
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Removing before sending keeps a re-attach from starting a second parallel advance chain. The
	 * null check covers attachment before the task has built the UI.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (handler != null) {
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (handler != null) {
			handler.removeMessages(0);
		}
		super.onDetachedFromWindow();
	}
}
