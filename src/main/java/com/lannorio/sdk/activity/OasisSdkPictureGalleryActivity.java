/*
 * Full-screen, swipeable viewer for the image URLs passed in the launching intent's "data" string
 * list. onCreate stores that list in pictures before init attaches PictureAdapter. The adapter
 * reads the field on every call, so getCount reports zero while it is null. Glide fills each
 * page's image after the page is inflated. onDestroy empties and drops the list.
 */
package com.lannorio.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lannorio.sdk.base.notchfit.NotchFitManager;
import com.lannorio.sdk.base.notchfit.args.NotchScreenType;

import java.util.List;

public class OasisSdkPictureGalleryActivity extends OasisSdkBaseActivity {
	final String TAG = OasisSdkPictureGalleryActivity.class.getName();
	public List<String> pictures;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oasisgames_sdk_picture_gallery);
		pictures = getIntent().getStringArrayListExtra("data");
		init();
	}

	private void init() {
		final ViewPager galleryViewPager = (ViewPager) findViewById(R.id.oasisgames_sdk_pictrue_gallery_viewpager);
		PictureAdapter adapter = new PictureAdapter(this);
		galleryViewPager.setAdapter(adapter);
		initializeToolbar(R.drawable.oasisgames_sdk_pictrue_gallery_back, 0, null);
		setTitle("");
		mToolbar.setBackgroundColor(getResources().getColor(R.color.oasisgames_sdk_saomiao_result_view));
		// The toolbar is made half-transparent so it overlays the images; no content view is
		// passed to the notch fitting.
		mToolbar.setAlpha(0.5f);

		// 全面屏适配
		NotchFitManager.fitNotch(this, (View) null, mToolbar, NotchScreenType.FULL_SCREEN, null);
	}

	public class PictureAdapter extends PagerAdapter {
		Context context;

		PictureAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return pictures == null ? 0 : pictures.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// A fresh page is inflated for each position; Glide scales the image to fit without
			// animation, and the URL is stored as the image's tag.
			View view = View.inflate(context, R.layout.oasisgames_sdk_picture_gallery_item, null);

			final ImageView imageView = (ImageView) view.findViewById(R.id.oasisgames_sdk_pictrue_gallery_item_img);

			String pictureUrl = pictures.get(position);
			Glide.with(context).load(pictureUrl).dontAnimate().fitCenter().into(imageView);
			imageView.setTag(pictureUrl);
			container.setTag(view);
			container.addView(view);
			// The page view itself serves as the key object: isViewFromObject compares it by
			// identity, and destroyItem removes it.
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearPictures();
	}

	/**
	 * Empties the same list the adapter reads, after which getCount returns zero.
	 */
	public void clearPictures() {
		if (pictures != null) {
			pictures.clear();
			pictures = null;
		}
	}
}
