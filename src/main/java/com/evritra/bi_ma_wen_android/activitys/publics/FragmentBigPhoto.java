/*
 * Full-screen swipeable gallery of shop photos with a position counter. create stores the photo
 * list and the shop name. onCreateView sets the title, an initial "current/total" counter and the
 * image options, and installs StartItemAdapter, which builds one ImageView per page and loads it
 * through ImageLoader. onPageSelected rewrites the counter as the user swipes.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FragmentBigPhoto extends BaseFragment implements
		ViewPager.OnPageChangeListener {
	/**
	 * Every element must be a RequestResult.ShopPhoto, because instantiateItem casts each one.
	 */
	private List<IAdapterItem> mPhotoList;
	private DisplayImageOptions mImageOptions;
	private String mShopName;

	public static FragmentBigPhoto create(List<IAdapterItem> photoList,
			String shopName) {
		FragmentBigPhoto fragment = new FragmentBigPhoto();
		fragment.mPhotoList = photoList;
		fragment.mShopName = shopName;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_big_photo,
				container, false);
		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.ID_VIEWPAGER);
		viewPager.setAdapter(new StartItemAdapter());
		viewPager.setOnPageChangeListener(this);
		TextView txtView = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
		txtView.setText(mShopName);
		TextView txtView1 = (TextView) rootView.findViewById(R.id.ID_TXT_INFO);
		// An empty list shows 0/0; otherwise the first page is current, so a list of 5 photos
		// shows 1/5.
		txtView1.setText(String.format("%d/%d", mPhotoList.isEmpty() ? 0 : 1, mPhotoList.size()));
		// The same placeholder drawable covers loading, an empty URL and failure; images are
		// cached on disk but not in memory.
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true).build();
		return rootView;
	}

	class StartItemAdapter extends PagerAdapter {
		public StartItemAdapter() {
		}

		@Override
		public int getCount() {
			return mPhotoList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object that instantiateItem returned is the view itself, so it can be removed
			// directly.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// An identity check is enough because each page's key object is its own ImageView.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			RequestResult.ShopPhoto photoItem = (RequestResult.ShopPhoto) mPhotoList.get(position);
			ImageView viewItem = (ImageView) LayoutInflater.from(
					getActivity()).inflate(R.layout.item_big_photo, null, false);
			viewItem.setImageResource(R.drawable.head);
			ImageLoader.getInstance().displayImage(photoItem.bmwPhotoUrl,
					viewItem, mImageOptions);
			// The page must be added to the container before it is returned, or the pager would
			// show nothing for that position.
			container.addView(viewItem);
			return viewItem;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		TextView txtView = (TextView) getView().findViewById(R.id.ID_TXT_INFO);
		// Positions are zero-based, so selecting position 2 of 5 photos shows 3/5.
		txtView.setText(String.format("%d/%d", position + 1, mPhotoList.size()));
	}
}
