/*
 * Shows a paged list of point records for one object id, opened through showIntegralDetailActivity
 * with that id in the extras. onInitParams reads the id, and setupViews builds the title bar and a
 * DataListView whose loader asks ApiPoint for each page with that id. The list draws each row with
 * the inner IntegralDeailCell, which fills three text fields from the row data and draws a
 * separator line above the first row and below every row.
 */
package com.zalvoria.libsv2.page.integral;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiPoint;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class IntegralDetailActivity extends KwbBaseActivity {
    private DataListView mListView;
    String mObjectId;

    /**
     * The id goes in under the key "objectId", the same key onInitParams reads back, so both
     * strings must change together.
     */
    public static void showIntegralDetailActivity(Activity activity, String objectId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("objectId", objectId);
        intent.putExtras(bundle);

        intent.setClass(activity, IntegralDetailActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        // A missing extra leaves mObjectId null, and the loader then passes null to
        // ApiPoint.getPointDetail.
        mObjectId = bundle.getString("objectId");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.integral_detail_activity);

        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.setTitle("积分明细");
        topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (DataListView) findViewById(R.id.list_view);
        // A transparent selector keeps tapped rows from being highlighted, since rows here open
        // nothing.
        mListView.setSelector(R.color.transparent);
        mListView.setDataCellClass(IntegralDeailCell.class);
        // Passing true makes the list load once setupViews has run; mObjectId must be filled
        // by then, which onInitParams does before setupViews.
        mListView.setDataLoader(new DataLoader() {
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                // ApiPoint.getPointDetail takes the page size first and the page number second,
                // the reverse of fetchData's order.
                return ApiPoint.getPointDetail(pageSize, pageAt, mObjectId);
            }
        }, true);
    }

    /**
     * Non-static inner class, so each cell keeps a reference to the activity that built it.
     */
    private class IntegralDeailCell extends DataCell {
        private TextView mDate;
        private TextView mClassify;
        private TextView mScore;
        protected View mTopLine;
        protected View mBottomLine;
        @Override
        public int getCellViewLayoutID() {
            return R.layout.integral_detail_item;
        }

        @Override
        public void bindView() {
            // bindView only looks up the child views, and bindData fills them afterwards, so these
            // fields are null until bindView has run.
            mDate = (TextView) findViewById(R.id.item_date);
            mClassify = (TextView) findViewById(R.id.item_classify);
            mScore = (TextView) findViewById(R.id.item_score);
            mTopLine = findViewById(R.id.item_top_line);
            mBottomLine = findViewById(R.id.item_bottom_line);
        }

        @Override
        public void bindData() {
            // Each value is read as a string from the row's data under the keys "createDateStr",
            // "typeName" and "score".
            mDate.setText(mDetail.getString("createDateStr"));
            mClassify.setText(mDetail.getString("typeName"));
            mScore.setText(mDetail.getString("score"));

            // Only the first row shows the top line, so rows stacked together never draw two lines
            // at one border.
            if (mPosition == 0) {
                mTopLine.setVisibility(View.VISIBLE);
                mTopLine.setBackgroundColor(Color.parseColor("#d7d7d7"));
            } else {
                mTopLine.setVisibility(View.GONE);
            }
            // The bottom line is never hidden: the last row (for example position 9 when
            // getDataCount() is 10) gets the same solid grey as the top line, and every other row
            // gets the shared split-line drawable as an inner separator.
            if (mPosition == mAdapter.getDataCount() - 1) {
                mBottomLine.setBackgroundColor(Color.parseColor("#d7d7d7"));
            } else {
                mBottomLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
            }
        }
    }
}
