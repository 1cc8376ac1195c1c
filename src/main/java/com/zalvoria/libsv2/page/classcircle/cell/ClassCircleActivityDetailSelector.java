/*
 * Cell selector for the activity detail list, with the detail cells declared as inner classes.
 * getCellClasses names four cell types, but getCellClass returns ClassCircleCommonArrowCell for
 * every position, so that is the only type this selector picks. The other cells read fields such
 * as title, status, tagname and introduction straight from mDetail.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.R;
import com.squareup.picasso.Picasso;

public class ClassCircleActivityDetailSelector extends DataCellSelector {

    @Override
    protected Class<?>[] getCellClasses() {
        return new Class<?>[]{
                ActivityDetailTitleCell.class,
                ActivityDetailPeopleCell.class,
                ActivityDetailIntroductionCell.class,
                ClassCircleCommonArrowCell.class,
        };
    }

    @Override
    public Class<?> getCellClass(DataAdapter adapter, int position) {
        return ClassCircleCommonArrowCell.class;
    }

    /**
     * This cell is not listed in getCellClasses; it serves as the row type of the nested list
     * inside ActivityDetailIntroductionCell. A non-empty imgUrl loads with the rectangle
     * placeholder and falls back to the error image, while an empty one loads the error image
     * directly.
     */
    public class ActivityDetailImageCell extends DataCell {

        private ImageView mActivityImg;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.classcircle_activities_detail_image_cell;
        }

        @Override
        public void bindView() {
            mActivityImg=(ImageView) findViewById(R.id.activity_img);
        }

        @Override
        public void bindData() {
            if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
                Picasso.with(getContext()).load(mDetail.getString("imgUrl"))
                .placeholder(R.drawable.common_image_rectangle_placeholder)
                .error(R.drawable.common_image_rectangle_placeholder_error)
                .into(mActivityImg);
            } else {
                Picasso.with(getContext()).load(R.drawable.common_image_rectangle_placeholder_error)
                .into(mActivityImg);
            }
        }
    }
    public class ActivityDetailIntroductionCell extends DataCell {

        private TextView mIntroduction;
        private DataListView mListView;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.classcircle_activities_detail_introduction_cell;
        }

        @Override
        public void bindView() {
            mIntroduction=(TextView) findViewById(R.id.introduction);
            mListView=(DataListView)findViewById(R.id.list_view);
        }

        @Override
        public void bindData() {
            mIntroduction.setText(mDetail.getString("introduction"));
            // A ColorDrawable of color 0 is fully transparent, so pressed rows in the nested list
            // get no highlight.
            mListView.setSelector(new ColorDrawable(0));
            mListView.setDataCellClass(ActivityDetailImageCell.class);
            // The nested list is set up with a newly constructed DataResult rather than with
            // anything taken from this cell's mDetail.
            mListView.setupData(new DataResult());
        }
    }
    public class ActivityDetailPeopleCell extends DataCell {

        private TextView mTitle;
        private TextView mPeople;
        private TextView mTagName;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.classcircle_activities_detail_people_cell;
        }

        @Override
        public void bindView() {
            mTitle=(TextView) findViewById(R.id.title);
            mPeople=(TextView)findViewById(R.id.people_account);
            mTagName=(TextView) findViewById(R.id.tag_name);
        }

        @Override
        public void bindData() {
            // The texts are set without empty checks, so each bind overwrites all three views; the
            // people view shows the status value.
            mTitle.setText(mDetail.getString("title"));
            mPeople.setText(mDetail.getString("status"));
            mTagName.setText(mDetail.getString("tagname"));
        }
    }
    public class ActivityDetailTitleCell extends DataCell {

        private TextView mTitle;
        private TextView mStatus;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.classcircle_activities_detail_title_cell;
        }

        @Override
        public void bindView() {
            mTitle=(TextView) findViewById(R.id.title);
            mStatus=(TextView) findViewById(R.id.status);
        }

        @Override
        public void bindData() {
            // As in the people cell, both texts are overwritten on every bind, even when the
            // values are empty.
            mTitle.setText(mDetail.getString("title"));
            mStatus.setText(mDetail.getString("status"));
        }
    }
}
