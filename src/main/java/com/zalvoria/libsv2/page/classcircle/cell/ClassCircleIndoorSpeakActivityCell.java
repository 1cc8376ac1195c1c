/*
 * Chooses and fills one of five row layouts for a list of posts, each row holding a time label,
 * text content and a "pic" array of image items. getCellClasses lists the five inner cell types,
 * and getCellClass picks one per row from the row's "type" and picture count. Each inner DataCell
 * gives its layout ID, caches its child views in bindView, and then copies the row's mDetail item
 * into them in bindData. The video and one-image cells show only the first picture; the two-,
 * three- and four-image cells fill that many slots and add a total count label. Pictures load
 * through Picasso, and a default drawable is used wherever a URL or the whole array is absent.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.R;
import com.squareup.picasso.Picasso;

public class ClassCircleIndoorSpeakActivityCell extends DataCellSelector{

	@Override
	protected Class<?>[] getCellClasses() {
		// These five classes are the only ones getCellClass returns, so the list and the branches
		// below must change together.
		Class<?>[] tmpClasses={ClassCircleIndoorSpeakVedio.class,ClassCircleIndoorSpeakImageViewOne.class,ClassCircleIndoorSpeakImageViewTwo.class,ClassCircleIndoorSpeakImageViewThree.class,ClassCircleIndoorSpeakImageViewFour.class};
		return tmpClasses;
	}
	
	@SuppressWarnings("null")
	@Override
	public Class<?> getCellClass(DataAdapter adapter, int position) {
		// Worked choice: type 2 gives the video cell whatever the pictures are. Otherwise a null
		// pic array gives the one-image cell, and sizes 1, 2 and 3 give their matching cells. Any
		// other size, 0 or 4 and above, falls to the four-image cell, so 7 pictures give the
		// four-image cell.
		DataItem item = adapter.getDataItem(position);
		int type=item.getInt("type");
		DataItemArray dataItemArray = adapter.getDataItem(position).getDataItemArray("pic");
		return type==2?ClassCircleIndoorSpeakVedio.class:dataItemArray!=null?dataItemArray.size()==1?ClassCircleIndoorSpeakImageViewOne.class:dataItemArray.size()==2?ClassCircleIndoorSpeakImageViewTwo.class:dataItemArray.size()==3?ClassCircleIndoorSpeakImageViewThree.class:ClassCircleIndoorSpeakImageViewFour.class:ClassCircleIndoorSpeakImageViewOne.class;
	}
	
	/**
	 * Video row: shows the first picture as a preview, along with the same time and content fields
	 * as the image cells.
	 */
	public class ClassCircleIndoorSpeakVedio extends DataCell{

		private TextView mTextViewDay;
		private TextView mTextViewMonth;
		private ImageView mImageView;
		private ImageView mImageViewPlay;
		private TextView mTextViewCommment;
		
		@Override
		public int getCellViewLayoutID() {
			return R.layout.class_circle_indoor_speak_cell_vedio;
		}

		@Override
		public void bindView() {
			// bindData reads every one of these fields, so it depends on bindView having run first
			// on the same inflated layout.
			mTextViewDay=(TextView) findViewById(R.id.textview_day);
			mTextViewMonth=(TextView) findViewById(R.id.textview_month);
			mImageView=(ImageView) findViewById(R.id.indoor_imageview);
			mImageViewPlay=(ImageView) findViewById(R.id.indoor_play);
			mTextViewCommment=(TextView) findViewById(R.id.textview_mood);
		}

		@Override
		public void bindData() {
			// A full date such as 3月15日 is split at 月 into [3, 15日], which puts 15 in the day view
			// and 3月 in the month view. Either of the two fixed labels checked next is shown whole
			// in the day view, and the month view is set GONE. An empty time hides both views with
			// INVISIBLE, so they keep their space.
			if (!TextUtils.isEmpty(mDetail.getString("time"))) {
				if (!mDetail.getString("time").equals("今天")&&!mDetail.getString("time").equals("昨天")) {
					// The time must contain 月 with text after it, because split[1] is read without
					// a length check.
					String[] split = mDetail.getString("time").split("月");
					String day = split[1].replace("日", "");
					mTextViewDay.setText(day);
					mTextViewDay.setVisibility(View.VISIBLE);
					String month = split[0]+"月";
					mTextViewMonth.setText(month);
					mTextViewMonth.setVisibility(View.VISIBLE);
				} else {
					mTextViewDay.setText(mDetail.getString("time"));
					mTextViewDay.setVisibility(View.VISIBLE);
					mTextViewMonth.setVisibility(View.GONE);
				}

			} else {
				mTextViewDay.setVisibility(View.INVISIBLE);
				mTextViewMonth.setVisibility(View.INVISIBLE);
			}

			// With empty content the view is cleared. Cells may be reused, so an earlier row's
			// text must not stay on screen.
			if (!TextUtils.isEmpty(mDetail.getString("content"))) {
				mTextViewCommment.setText(mDetail.getString("content"));
			} else {
				mTextViewCommment.setText("");
			}
			// The pic array is appended to a DataResult so that items can be read by position
			// through getItem.
			DataResult dataResult = new DataResult();
			if (mDetail.getDataItemArray("pic") != null) {
				dataResult.append(mDetail.getDataItemArray("pic"));
				// Only the first item is used. When it is null, no load is started for this view.
				DataItem dataItem = dataResult.getItem(0);
				if (dataItem!=null) {
					if (!TextUtils.isEmpty(dataItem.getString("imgUrl"))) {
						// The square placeholder shows while the URL loads, and the default image
						// replaces it if the load fails.
						Picasso.with(getContext())
						.load(dataItem.getString("imgUrl"))
						.placeholder(R.drawable.common_image_square_placeholder)
						.error(R.drawable.homepage_default_image)
						.into(mImageView);
					} else {
						// An item that has no URL gets the default image directly, with no network
						// load.
						Picasso.with(getContext())
						.load(R.drawable.homepage_default_image)
						.into(mImageView);
					}
				}
			}else{
				// With no pic array at all, the preview falls back to the default image.
				Picasso.with(getContext())
				.load(R.drawable.homepage_default_image)
				.into(mImageView);
			}
		}
		
	}

	/**
	 * One-picture row: its time, content and first-picture handling match the video cell, with its
	 * own layout. getCellClass also picks it when a row has no pic array.
	 */
	public class ClassCircleIndoorSpeakImageViewOne extends DataCell{

		private TextView mTextViewDay;
		private TextView mTextViewMonth;
		private ImageView mImageView;
		private TextView mTextViewCommment;
		
		@Override
		public int getCellViewLayoutID() {
			return R.layout.class_circle_indoor_speak_cell_imageview_one;
		}

		@Override
		public void bindView() {
			mTextViewDay=(TextView) findViewById(R.id.textview_day);
			mTextViewMonth=(TextView) findViewById(R.id.textview_month);
			mImageView=(ImageView) findViewById(R.id.indoor_imageview);
			mTextViewCommment=(TextView) findViewById(R.id.textview_mood);
		}

		@Override
		public void bindData() {
			if (!TextUtils.isEmpty(mDetail.getString("time"))) {
				if (!mDetail.getString("time").equals("今天")&&!mDetail.getString("time").equals("昨天")) {
					String[] split = mDetail.getString("time").split("月");
					String day = split[1].replace("日", "");
					mTextViewDay.setText(day);
					mTextViewDay.setVisibility(View.VISIBLE);
					String month = split[0]+"月";
					mTextViewMonth.setText(month);
					mTextViewMonth.setVisibility(View.VISIBLE);
				} else {
					mTextViewDay.setText(mDetail.getString("time"));
					mTextViewDay.setVisibility(View.VISIBLE);
					mTextViewMonth.setVisibility(View.GONE);
				}

			} else {
				mTextViewDay.setVisibility(View.INVISIBLE);
				mTextViewMonth.setVisibility(View.INVISIBLE);
			}
			// As in the video cell, empty content is written as an empty string rather than
			// skipped.
			if (!TextUtils.isEmpty(mDetail.getString("content"))) {
				mTextViewCommment.setText(mDetail.getString("content"));
			} else {
				mTextViewCommment.setText("");
			}
			DataResult dataResult = new DataResult();
			if (mDetail.getDataItemArray("pic") != null) {
				dataResult.append(mDetail.getDataItemArray("pic"));
				DataItem dataItem = dataResult.getItem(0);
				if (dataItem!=null) {
					// The first picture's URL loads with the square placeholder and falls back to
					// the default image on error.
					if (!TextUtils.isEmpty(dataItem.getString("imgUrl"))) {
						Picasso.with(getContext())
						.load(dataItem.getString("imgUrl"))
						.placeholder(R.drawable.common_image_square_placeholder)
						.error(R.drawable.homepage_default_image)
						.into(mImageView);
					} else {
						Picasso.with(getContext())
						.load(R.drawable.homepage_default_image)
						.into(mImageView);
					}
				}
			}else{
				Picasso.with(getContext())
				.load(R.drawable.homepage_default_image)
				.into(mImageView);
			}

		}
		
	}
	/**
	 * Two-picture row: fills two image slots from items 0 and 1 and shows the total picture count.
	 */
	public class ClassCircleIndoorSpeakImageViewTwo extends DataCell{

		private TextView mTextViewDay;
		private TextView mTextViewMonth;
		private ImageView mImageViewOne;
		private ImageView mImageViewTwo;
		private TextView mTextViewCounts;
		private TextView mTextViewCommment;
		
		@Override
		public int getCellViewLayoutID() {
			return R.layout.class_circle_indoor_speak_cell_imageview_two;
		}

		@Override
		public void bindView() {
			mTextViewDay=(TextView) findViewById(R.id.textview_day);
			mTextViewMonth=(TextView) findViewById(R.id.textview_month);
			mImageViewOne=(ImageView) findViewById(R.id.indoor_imageview_one);
			mImageViewTwo=(ImageView) findViewById(R.id.indoor_imageview_two);
			mTextViewCommment=(TextView) findViewById(R.id.textview_mood);
			// The count view is looked up here but is only written when the row has a pic array.
			mTextViewCounts=(TextView) findViewById(R.id.textview_count);
		}

		@Override
		public void bindData() {
			if (!TextUtils.isEmpty(mDetail.getString("time"))) {
				if (!mDetail.getString("time").equals("今天")&&!mDetail.getString("time").equals("昨天")) {
					String[] split = mDetail.getString("time").split("月");
					String day = split[1].replace("日", "");
					mTextViewDay.setText(day);
					mTextViewDay.setVisibility(View.VISIBLE);
					String month = split[0]+"月";
					mTextViewMonth.setText(month);
					mTextViewMonth.setVisibility(View.VISIBLE);
				} else {
					mTextViewDay.setText(mDetail.getString("time"));
					mTextViewDay.setVisibility(View.VISIBLE);
					mTextViewMonth.setVisibility(View.GONE);
				}

			} else {
				mTextViewDay.setVisibility(View.INVISIBLE);
				mTextViewMonth.setVisibility(View.INVISIBLE);
			}

			// createDateStr, when present, overwrites the month text set above but leaves that
			// view's visibility as it was. After a GONE or INVISIBLE month view, the new text
			// stays unseen.
			if (!TextUtils.isEmpty(mDetail.getString("createDateStr"))) {
				mTextViewMonth.setText(mDetail.getString("createDateStr"));
			}

			if (!TextUtils.isEmpty(mDetail.getString("content"))) {
				mTextViewCommment.setText(mDetail.getString("content"));
			} else {
				mTextViewCommment.setText("");
			}
			DataResult dataResult = new DataResult();
			if (mDetail.getDataItemArray("pic") != null) {
				dataResult.append(mDetail.getDataItemArray("pic"));
				// Each slot is filled from the item at the same index, using the same URL,
				// placeholder and error rules as the single-image cells.
				DataItem dataItemOne = dataResult.getItem(0);
				if (dataItemOne!=null) {
					if (!TextUtils.isEmpty(dataItemOne.getString("imgUrl"))) {
						Picasso.with(getContext())
						.load(dataItemOne.getString("imgUrl"))
						.placeholder(R.drawable.common_image_square_placeholder)
						.error(R.drawable.homepage_default_image)
						.into(mImageViewOne);
					} else {
						Picasso.with(getContext())
						.load(R.drawable.homepage_default_image)
						.into(mImageViewOne);
					}
				}
				
				// The second slot takes item 1, and when that item is null this view gets no load.
				DataItem dataItemTwo = dataResult.getItem(1);
				if (dataItemTwo!=null) {
					if (!TextUtils.isEmpty(dataItemTwo.getString("imgUrl"))) {
						Picasso.with(getContext())
						.load(dataItemTwo.getString("imgUrl"))
						.placeholder(R.drawable.common_image_square_placeholder)
						.error(R.drawable.homepage_default_image)
						.into(mImageViewTwo);
					} else {
						Picasso.with(getContext())
						.load(R.drawable.homepage_default_image)
						.into(mImageViewTwo);
					}
				}
				// The count covers the whole array, so a two-item row shows 共2张.
				mTextViewCounts.setText("共"+dataResult.getItemsCount()+"张");
			}else{
				// Without a pic array, both slots get the default image and the count text is left
				// unchanged.
				Picasso.with(getContext())
				.load(R.drawable.homepage_default_image)
				.into(mImageViewTwo);
				Picasso.with(getContext())
				.load(R.drawable.homepage_default_image)
				.into(mImageViewOne);
			}
		}
		
	}
	/**
	 * Three-picture row: fills slots from items 0, 1 and 2 and shows the total count.
	 */
	public class ClassCircleIndoorSpeakImageViewThree extends DataCell{

		private TextView mTextViewDay;
		private TextView mTextViewMonth;
		private ImageView mImageViewOne;
		private ImageView mImageViewTwo;
		private ImageView mImageViewThree;
		private TextView mTextViewCounts;
		private TextView mTextViewCommment;
		
		@Override
		public int getCellViewLayoutID() {
			return R.layout.class_circle_indoor_speak_cell_imageview_three;
		}

		@Override
		public void bindView() {
			mTextViewDay=(TextView) findViewById(R.id.textview_day);
			mTextViewMonth=(TextView) findViewById(R.id.textview_month);
			mImageViewOne=(ImageView) findViewById(R.id.indoor_imageview_one);
			mImageViewTwo=(ImageView) findViewById(R.id.indoor_imageview_two);
			mImageViewThree=(ImageView) findViewById(R.id.indoor_imageview_three);
			mTextViewCommment=(TextView) findViewById(R.id.textview_mood);
			mTextViewCounts=(TextView) findViewById(R.id.textview_count);
		}

		@Override
		public void bindData() {
			if (!TextUtils.isEmpty(mDetail.getString("time"))) {
				if (!mDetail.getString("time").equals("今天")&&!mDetail.getString("time").equals("昨天")) {
					String[] split = mDetail.getString("time").split("月");
					String day = split[1].replace("日", "");
					mTextViewDay.setText(day);
					mTextViewDay.setVisibility(View.VISIBLE);
					String month = split[0]+"月";
					mTextViewMonth.setText(month);
					mTextViewMonth.setVisibility(View.VISIBLE);
				} else {
					mTextViewDay.setText(mDetail.getString("time"));
					mTextViewDay.setVisibility(View.VISIBLE);
					mTextViewMonth.setVisibility(View.GONE);
				}

			} else {
				mTextViewDay.setVisibility(View.INVISIBLE);
				mTextViewMonth.setVisibility(View.INVISIBLE);
			}

			// As in the two-picture cell, createDateStr replaces the month text without changing
			// its visibility.
			if (!TextUtils.isEmpty(mDetail.getString("createDateStr"))) {
				mTextViewMonth.setText(mDetail.getString("createDateStr"));
			}

			if (!TextUtils.isEmpty(mDetail.getString("content"))) {
				mTextViewCommment.setText(mDetail.getString("content"));
			} else {
				mTextViewCommment.setText("");
			}
			DataResult dataResult = new DataResult();
			if (mDetail.getDataItemArray("pic") != null) {
				dataResult.append(mDetail.getDataItemArray("pic"));
				DataItem dataItemOne = dataResult.getItem(0);
				if (dataItemOne!=null) {
					if (!TextUtils.isEmpty(dataItemOne.getString("imgUrl"))) {
						Picasso.with(getContext())
						.load(dataItemOne.getString("imgUrl"))
						.placeholder(R.drawable.common_image_square_placeholder)
						.error(R.drawable.homepage_default_image)
						.into(mImageViewOne);
					} else {
						Picasso.with(getContext())
						.load(R.drawable.homepage_default_image)
						.into(mImageViewOne);
					}
				}

				DataItem dataItemTwo = dataResult.getItem(1);
				if (dataItemTwo!=null) {
					if (!TextUtils.isEmpty(dataItemTwo.getString("imgUrl"))) {
						Picasso.with(getContext())
						.load(dataItemTwo.getString("imgUrl"))
						.placeholder(R.drawable.common_image_square_placeholder)
						.error(R.drawable.homepage_default_image)
						.into(mImageViewTwo);
					} else {
						Picasso.with(getContext())
						.load(R.drawable.homepage_default_image)
						.into(mImageViewTwo);
					}
				}
				
				// The third slot takes item 2, following the same rules as the first two.
				DataItem dataItemThree = dataResult.getItem(2);
				if (dataItemThree!=null) {
					if (!TextUtils.isEmpty(dataItemThree.getString("imgUrl"))) {
						Picasso.with(getContext())
						.load(dataItemThree.getString("imgUrl"))
						.placeholder(R.drawable.common_image_square_placeholder)
						.error(R.drawable.homepage_default_image)
						.into(mImageViewThree);
					} else {
						Picasso.with(getContext())
						.load(R.drawable.homepage_default_image)
						.into(mImageViewThree);
					}
				}
				// The total comes from the array size, so a three-item row shows 共3张.
				mTextViewCounts.setText("共"+dataResult.getItemsCount()+"张");
			}else{
				// Without a pic array, all three slots get the default image.
				Picasso.with(getContext())
				.load(R.drawable.homepage_default_image)
				.into(mImageViewTwo);
				Picasso.with(getContext())
				.load(R.drawable.homepage_default_image)
				.into(mImageViewOne);
				Picasso.with(getContext())
				.load(R.drawable.homepage_default_image)
				.into(mImageViewThree);

			}

		}
		
	}
	/**
	 * Four-picture row: getCellClass picks it for any picture count other than 1, 2 or 3, and it
	 * draws at most the first four items.
	 */
	public class ClassCircleIndoorSpeakImageViewFour extends DataCell{

		private TextView mTextViewDay;
		private TextView mTextViewMonth;
		private ImageView mImageViewOne;
		private ImageView mImageViewTwo;
		private ImageView mImageViewThree;
		private ImageView mImageViewFour;
		private TextView mTextViewCounts;
		private TextView mTextViewCommment;
		
		@Override
		public int getCellViewLayoutID() {
			return R.layout.class_circle_indoor_speak_cell_imageview_four;
		}

		@Override
		public void bindView() {
			mTextViewDay=(TextView) findViewById(R.id.textview_day);
			mTextViewMonth=(TextView) findViewById(R.id.textview_month);
			mImageViewOne=(ImageView) findViewById(R.id.indoor_imageview_one);
			mImageViewTwo=(ImageView) findViewById(R.id.indoor_imageview_two);
			mImageViewThree=(ImageView) findViewById(R.id.indoor_imageview_three);
			mImageViewFour=(ImageView) findViewById(R.id.indoor_imageview_four);
			mTextViewCommment=(TextView) findViewById(R.id.textview_mood);
			mTextViewCounts=(TextView) findViewById(R.id.textview_count);
		}

		@Override
		public void bindData() {
			if (!TextUtils.isEmpty(mDetail.getString("time"))) {
				if (!mDetail.getString("time").equals("今天")&&!mDetail.getString("time").equals("昨天")) {
					String[] split = mDetail.getString("time").split("月");
					String day = split[1].replace("日", "");
					mTextViewDay.setText(day);
					mTextViewDay.setVisibility(View.VISIBLE);
					String month = split[0]+"月";
					mTextViewMonth.setText(month);
					mTextViewMonth.setVisibility(View.VISIBLE);
				} else {
					mTextViewDay.setText(mDetail.getString("time"));
					mTextViewDay.setVisibility(View.VISIBLE);
					mTextViewMonth.setVisibility(View.GONE);
				}

			} else {
				mTextViewDay.setVisibility(View.INVISIBLE);
				mTextViewMonth.setVisibility(View.INVISIBLE);
			}

			// The month text is overwritten by createDateStr here too, with its visibility kept as
			// set above.
			if (!TextUtils.isEmpty(mDetail.getString("createDateStr"))) {
				mTextViewMonth.setText(mDetail.getString("createDateStr"));
			}

			if (!TextUtils.isEmpty(mDetail.getString("content"))) {
				mTextViewCommment.setText(mDetail.getString("content"));
			} else {
				mTextViewCommment.setText("");
			}
			DataResult dataResult = new DataResult();
			if (mDetail.getDataItemArray("pic") != null) {
				dataResult.append(mDetail.getDataItemArray("pic"));
				DataItem dataItemOne = dataResult.getItem(0);
				if (dataItemOne!=null) {
					if (!TextUtils.isEmpty(dataItemOne.getString("imgUrl"))) {
						Picasso.with(getContext())
						.load(dataItemOne.getString("imgUrl"))
						.placeholder(R.drawable.common_image_square_placeholder)
						.error(R.drawable.homepage_default_image)
						.into(mImageViewOne);
					} else {
						Picasso.with(getContext())
						.load(R.drawable.homepage_default_image)
						.into(mImageViewOne);
					}
				}

				DataItem dataItemTwo = dataResult.getItem(1);
				if (dataItemTwo!=null) {
					if (!TextUtils.isEmpty(dataItemTwo.getString("imgUrl"))) {
						Picasso.with(getContext())
						.load(dataItemTwo.getString("imgUrl"))
						.placeholder(R.drawable.common_image_square_placeholder)
						.error(R.drawable.homepage_default_image)
						.into(mImageViewTwo);
					} else {
						Picasso.with(getContext())
						.load(R.drawable.homepage_default_image)
						.into(mImageViewTwo);
					}
				}
				
				DataItem dataItemThree = dataResult.getItem(2);
				if (dataItemThree!=null) {
					if (!TextUtils.isEmpty(dataItemThree.getString("imgUrl"))) {
						Picasso.with(getContext())
						.load(dataItemThree.getString("imgUrl"))
						.placeholder(R.drawable.common_image_square_placeholder)
						.error(R.drawable.homepage_default_image)
						.into(mImageViewThree);
					} else {
						Picasso.with(getContext())
						.load(R.drawable.homepage_default_image)
						.into(mImageViewThree);
					}
				}
				
				// The fourth slot takes item 3; items at index 4 and beyond are never drawn.
				DataItem dataItemFour = dataResult.getItem(3);
				if (dataItemFour!=null) {
					if (!TextUtils.isEmpty(dataItemFour.getString("imgUrl"))) {
						Picasso.with(getContext())
						.load(dataItemFour.getString("imgUrl"))
						.placeholder(R.drawable.common_image_square_placeholder)
						.error(R.drawable.homepage_default_image)
						.into(mImageViewFour);
					} else {
						Picasso.with(getContext())
						.load(R.drawable.homepage_default_image)
						.into(mImageViewFour);
					}
				}
				// The label counts every item, not only the drawn ones, so nine pictures show four
				// slots and 共9张.
				mTextViewCounts.setText("共"+dataResult.getItemsCount()+"张");
			}else{

				// Without a pic array, all four slots get the default image.
				Picasso.with(getContext())
				.load(R.drawable.homepage_default_image)
				.into(mImageViewTwo);
				Picasso.with(getContext())
				.load(R.drawable.homepage_default_image)
				.into(mImageViewOne);

				Picasso.with(getContext())
				.load(R.drawable.homepage_default_image)
				.into(mImageViewThree);

				Picasso.with(getContext())
				.load(R.drawable.homepage_default_image)
				.into(mImageViewFour);
			}
		}
		
	}

}
