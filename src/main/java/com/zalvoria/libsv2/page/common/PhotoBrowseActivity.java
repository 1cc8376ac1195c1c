/*
 * Launches and runs a full-screen pager over a DataResult of photos. The showPhoto overloads pack
 * the photos and a start position into Intent extras, and onInitParams reads them back. setupViews
 * then binds the pager, clamps the position and keeps the "n/total" label in step with the
 * selected page. onInitParams must run before setupViews, which reads mPhotos and mPosition.
 */
package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.viewpager.DataViewPager;
import com.zalvoria.libsv2.R;

/**
 * Full-screen photo browser: swipes through the items' "url" photos, each zoomable, starting at
 * the given position.
 */
public class PhotoBrowseActivity extends KwbBaseActivity {

	private DataResult		mPhotos;
	private int				mPosition;
	private TextView		mIndexText;

	public static void showPhoto(Activity activity, DataResult photos) {
		showPhoto(activity, photos, 0);
	}

	/**
	 * Wraps a bare item array in a new DataResult so it can travel as the Parcelable extra, and
	 * opens at the first photo.
	 */
	public static void showPhoto(Activity activity, DataItemArray photos) {
		DataResult result = new DataResult();
		result.append(photos);
		showPhoto(activity, result, 0);
	}

	public static void showPhoto(Activity activity, DataResult photos, int position) {
		Intent intent = new Intent();
		intent.putExtra("photos", photos);
		intent.putExtra("position", position);
		intent.setClass(activity, PhotoBrowseActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		// A missing extra leaves an empty result, so later getItemsCount calls count zero photos
		// instead of hitting a null.
		mPhotos = bundle.getParcelable("photos");
		if (mPhotos == null) {
			mPhotos = new DataResult();
		}
		mPosition = bundle.getInt("position");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.photo_browse_activity);
		mIndexText = (TextView) findViewById(R.id.photo_index);
		DataViewPager pager = (DataViewPager) findViewById(R.id.photo_pager);
		pager.setupData(mPhotos);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// Out-of-range positions fall back to the first page: position 5 with 3 photos, or -1,
		// both open page 0.
		if (mPosition < 0 || mPosition >= mPhotos.getItemsCount()) {
			mPosition = 0;
		}
		pager.setCurrentItem(mPosition, false);
		showIndex(mPosition);
	}

	private void showIndex(int position) {
		// Shows the page one-based, so position 2 of 5 photos reads "3/5".
		mIndexText.setText((position + 1) + "/" + mPhotos.getItemsCount());
	}
}
