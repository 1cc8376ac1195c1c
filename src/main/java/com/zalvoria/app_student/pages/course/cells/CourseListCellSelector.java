/*
 * Chooses and fills the row views of a course list. Each data item's isRecommend flag decides
 * whether it is drawn as a message row or as a full course row. getCellClass picks the cell type
 * per index. Each cell's bindData writes into the views that its bindView cached, so bindView must
 * have run first.
 */
package com.zalvoria.app_student.pages.course.cells;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.course.CourseListActivity;
import com.zalvoria.app_student.pages.course.util.CalculateDistanceByLatLng;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.constant.STORE;
import com.squareup.picasso.Picasso;

public class CourseListCellSelector extends DataCellSelector {

	@Override
	protected Class<?>[] getCellClasses() {
		// Lists the two cell types that getCellClass can return.
		return new Class[] { 
				CourseListCommonCell.class, 
				CourseListRecommendCell.class 
		};
	}

	@Override
	public Class<?> getCellClass(DataAdapter adapter, int index) {
		// Only a true flag selects the recommend layout; every other item uses the common course
		// row.
		boolean isRecommend = adapter.getDataItem(index).getBool("isRecommend");
		if (isRecommend) {
			return CourseListRecommendCell.class;

		}
		return CourseListCommonCell.class;
	}

	public class CourseListRecommendCell extends DataCell {

		@Override
		public int getCellViewLayoutID() {
			return R.layout.course_list_recommend_item;
		}

		@Override
		public void bindView() {
			mText = (TextView) findViewById(R.id.err_message_text);

		}

		@Override
		public void bindData() {
			// Shows the item's message text in the recommend layout's single text view.
			String message = mDetail.getString("message");
			mText.setText(message);
		}

		private TextView mText;

	}

	public class CourseListCommonCell extends DataCell {

		@Override
		public int getCellViewLayoutID() {

			return R.layout.course_list_item_style;
		}

		@Override
		public void bindView() {
			// The provider name goes into the view with ID course_item_course_name, and the title
			// into course_item_address.
			mCoverPicture = (ImageView) findViewById(R.id.course_item_cover_picture);
			mProviderName = (TextView) findViewById(R.id.course_item_course_name);
			mCourseTitle = (TextView) findViewById(R.id.course_item_address);
			mDistance = (TextView) findViewById(R.id.course_item_distance);
			mCoursePrice = (TextView) findViewById(R.id.course_item_price);
		}

		@Override
		public void bindData() {
			// cover picture
			if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
				Picasso.with(AppMain.getApp())
						.load(mDetail.getString("imgUrl"))
						.resize(DeviceUtil.dip2px(STORE.COURSE_LIST_PIC_HEIGHT_OR_WIDTH_DP), DeviceUtil.dip2px(STORE.COURSE_LIST_PIC_HEIGHT_OR_WIDTH_DP))
						.centerCrop()
						.placeholder(
								R.drawable.common_image_rectangle_placeholder)
						.error(R.drawable.common_image_rectangle_placeholder_error)
						.into(mCoverPicture);
			} else {
				Picasso.with(AppMain.getApp())
						.load(R.drawable.common_image_rectangle_placeholder_error)
						.into(mCoverPicture);
			}

			// provider name
			if (!TextUtils.isEmpty(mDetail.getString("providerName"))) {
				mProviderName.setText(mDetail.getString("providerName"));
				mProviderName.setVisibility(View.VISIBLE);
			} else {
				mProviderName.setVisibility(View.GONE);
			}

			// title
			if (!TextUtils.isEmpty(mDetail.getString("title"))) {
				mCourseTitle.setText(mDetail.getString("title"));
				mCourseTitle.setVisibility(View.VISIBLE);
			} else {
				mCourseTitle.setVisibility(View.GONE);
			}

			// distance
			if (!TextUtils.isEmpty(mDetail.getString("lat"))
					&& !TextUtils.isEmpty(mDetail.getString("lng"))) {
				Context context = mAdapter.getContext();
				if (context instanceof CourseListActivity) {
					CourseListActivity activity = (CourseListActivity) context;
					mDistance.setVisibility(View.VISIBLE);
					String dsText = CalculateDistanceByLatLng.getDistanceStr(
							Double.parseDouble(mDetail.getString("lng")),
							Double.parseDouble(mDetail.getString("lat")),
							activity.getmParamLng(), activity.getmParamLat());
					mDistance.setText(dsText);
				} else {
					mDistance.setVisibility(View.GONE);
				}
			} else {
				mDistance.setVisibility(View.GONE);
			}

			// price
			if (!TextUtils.isEmpty(mDetail.getString("priceStr"))) {
				mCoursePrice.setText(mDetail.getString("priceStr"));
				mCoursePrice.setVisibility(View.VISIBLE);
			} else {
				mCoursePrice.setVisibility(View.GONE);
			}
		}

		protected ImageView mCoverPicture;

		protected TextView mProviderName;
		protected TextView mCourseTitle;
		protected TextView mDistance;
		protected TextView mCoursePrice;

	}

}
