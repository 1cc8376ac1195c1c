/*
 * Shows one user's posts inside a class circle as a paged list, under a header with that user's
 * avatar and name. The static launcher packs the user id, name, image URL and class id into intent
 * extras, and onInitParams reads them back under the same keys for setupViews and the loader to
 * use. For each page, the loader calls the class message list API and flattens every entry's
 * "clist" children into one list of rows. The first row of each entry is stamped with the entry's
 * createDateStr as "time". Tapping a row opens its detail page by "id", and tapping the avatar
 * opens the user's friend info page.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.classcircle.cell.ClassCircleIndoorSpeakActivityCell;
import com.zalvoria.libsv2.page.classcircle.util.ClassCircleIndoorListView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.mine.contact.MineFriendInfoActivity;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class ClassCircleIndoorSpeakActivity extends KwbBaseActivity {

	/**
	 * Together with mClassId, sent with every list request; also passed on when the avatar is
	 * tapped.
	 */
	private String mUId;
	private String mUserName;
	private String mUserImagePic;
	private ClassCircleIndoorListView mDataList;
	private ImageView mImageViewHeadPic;
	private TextView mTextVeiwName;
	private String mClassId;

	/**
	 * The four extra keys here must match the ones read in onInitParams, or the page gets null
	 * values.
	 */
	public static void showClassCircleIndoorSpeakActivity(Activity pActivity,
			String pUId, String pUserName, String pUserImage, String pClassId) {
		Intent mIntent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("uId", pUId);
		mBundle.putString("userName", pUserName);
		mBundle.putString("uImage", pUserImage);
		mBundle.putString("classId", pClassId);
		mIntent.putExtras(mBundle);
		mIntent.setClass(pActivity, ClassCircleIndoorSpeakActivity.class);
		pActivity.startActivity(mIntent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		// A missing extra comes back as null; the header code guards the name and image with
		// isEmpty checks.
		mUId = bundle.getString("uId");
		mUserName = bundle.getString("userName");
		mUserImagePic = bundle.getString("uImage");
		mClassId = bundle.getString("classId");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.class_circle_indoor_speak);
		TopTitleView mTopTitle = (TopTitleView) findViewById(R.id.top_title_view);
		mTopTitle.setTitle("圈内发言");
		mTopTitle.getGoBackButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClassCircleIndoorSpeakActivity.this.finish();
					}
				});

		mDataList = (ClassCircleIndoorListView) findViewById(R.id.datalistview_indoor);
		// A fully transparent selector, so pressed rows show no highlight colour.
		mDataList.setSelector(new ColorDrawable(0));
		mDataList.setKeepDataWhenOnRefresh(true);
		mDataList
				.setDataCellSelector(new ClassCircleIndoorSpeakActivityCell());
		mDataList.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt,
					int pageSize) {
				// Page size is passed before the page number, the same order as the task's call
				// with 10 and 1.
				final DataResult dataResult = ApiClassGroup.getMyClassMsgList(mUId,
						pageSize, pageAt, mClassId);
				// Flatten each entry's "clist" into one list; the first child carries the entry's date
				DataResult list = new DataResult();
				// Copying into a fresh result makes entries non-null, so the null branch below never
				// runs; an empty page takes the inner else and returns null after an alert.
				DataResult entries = new DataResult();
				entries.append(dataResult.items);
				if (entries != null) {
					if (entries.getItemsCount() > 0) {
						for (int i = 0; i < entries.getItemsCount(); i++) {
							DataItemArray classChild = entries.getItem(i)
									.getDataItemArray("clist");
							if (classChild != null) {
								// Both branches put the first child first and give it the entry's
								// date. Example: entries whose clist sizes are 1 and 3 give four
								// rows, and only rows 0 and 1 carry a "time".
								if (classChild.size() == 1) {

									DataItem dataItem0 = classChild.getItem(0);
									DataItem dataItem = entries.getItem(i);
									if (dataItem != null) {
										// "time" is set only when createDateStr is non-empty, so a
										// child keeps any "time" it already had.
										if (!TextUtils.isEmpty(dataItem
												.getString("createDateStr"))) {
											dataItem0.setString(
													"time",
													dataItem.getString("createDateStr"));
										}
										list.addItem(dataItem0);
									}
								} else {
									// Children after the first are added as they are, without a
									// "time".
									for (int j = 0; j < classChild.size(); j++) {
										if (j == 0) {

											DataItem dataItem0 = classChild
													.getItem(0);
											if (!TextUtils.isEmpty(entries.getItem(
													i).getString(
													"createDateStr"))) {
												dataItem0.setString(
														"time",
														entries.getItem(i)
																.getString("createDateStr"));
											}
											list.addItem(dataItem0);

										} else {
											DataItem dataItem = classChild
													.getItem(j);
											list.addItem(dataItem);
										}
									}
								}
							}
						}
					} else {
						Tips.showAlert(dataResult.message);
						list = null;
					}
				} else {
					Tips.showAlert(dataResult.message);
					list = null;
				}
				return list;
			}
		}, true);

		mDataList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The click position is mapped back to the loaded data item; rows without
						// an "id" do nothing when tapped.
						DataItem item = mDataList.getDataItem(position);
						if (!TextUtils.isEmpty(item.getString("id"))) {
							ClassCircleDetailActivity.show(
									ClassCircleIndoorSpeakActivity.this,
									item.getString("id"));
						}
					}
				});
		// The avatar and name views live in the list's top view, so they are looked up there and
		// not in the activity layout.
		View mHeadLayout = mDataList.getTopView();
		mImageViewHeadPic = (ImageView) mHeadLayout
				.findViewById(R.id.parents_image);
		mImageViewHeadPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MineFriendInfoActivity.showMineFriendInfoActivity(ClassCircleIndoorSpeakActivity.this, mUId);
			}
		});

		// The avatar is cropped to a 66dp square and drawn as a circle. The placeholder shows
		// while it loads and the default head image shows on error. With no URL, the default image
		// is loaded straight away.
		if (!TextUtils.isEmpty(mUserImagePic)) {
			Picasso.with(this)
					.load(mUserImagePic)
					.resize(DeviceUtil.dip2px(66), DeviceUtil.dip2px(66))
					.centerCrop()
					.transform(new MaxInnerCircleTransformation())
					.placeholder(R.drawable.common_image_circle_placeholder)
					.error(R.drawable.mine_mom_circle_headpic_default)
					.into(mImageViewHeadPic);
		} else {
			Picasso.with(this)
					.load(R.drawable.mine_mom_circle_headpic_default)
					.into(mImageViewHeadPic);
		}
		mTextVeiwName = (TextView) mHeadLayout.findViewById(R.id.indoor_name);
		// With an empty name, the text view keeps whatever the layout gives it.
		if (!TextUtils.isEmpty(mUserName)) {
			mTextVeiwName.setText(mUserName);
		}
	}

	/**
	 * Fetches the first page of ten posts in the background and fills the list with the same
	 * flattening as the loader.
	 */
	private class SubmitGivePowerParentsList extends SilentTask {
		@Override
		protected DataResult doInBackground(String... params) {
			final DataResult dataResult = ApiClassGroup.getMyClassMsgList(mUId,
					10, 1, mClassId);
			return dataResult;
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// On error only a tip is shown, and the list is left as it was.
			if (result.hasError) {
				Tips.showTips(result.message);
			} else {
				DataResult list = new DataResult();
				DataResult entries = new DataResult();
				entries.append(result.items);
				for (int i = 0; i < entries.getItemsCount(); i++) {
					DataItemArray classChild = entries.getItem(i).getDataItemArray(
							"clist");
					if (classChild.size() == 1) {

						DataItem dataItem0 = classChild.getItem(0);
						// Unlike the loader, "time" is set here even when createDateStr is empty
						// or null.
						dataItem0.setString("time", entries.getItem(i)
								.getString("createDateStr"));
						list.addItem(dataItem0);
					} else {
						for (int j = 0; j < classChild.size(); j++) {
							if (j == 0) {

								DataItem dataItem0 = classChild.getItem(0);
								dataItem0.setString("time", entries.getItem(i)
										.getString("createDateStr"));
								list.addItem(dataItem0);

							} else {
								DataItem dataItem = classChild.getItem(j);
								list.addItem(dataItem);
							}
						}
					}
				}
				// The flattened rows go straight to the list view instead of through the paging
				// loader.
				mDataList.setupData(list);
			}
		}
	}
}
