/*
 * Shows the user's point total and a short menu that leads to the point detail page or the point
 * mall. setupViews builds the title bar, whose right button opens the rules page in a web view,
 * sets the GIF, fills the list with two fixed rows, and starts a background task. That task
 * fetches the total and writes it into the header text, or shows the server message on error.
 */
package com.zalvoria.libsv2.page.integral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.GifMovieView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiHtml;
import com.zalvoria.libsv2.api.ApiPoint;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.page.common.cell.CommonSingleTextCell;
import com.zalvoria.libsv2.user.UserInfo;

public class IntegralHomeActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
    private TextView mTotalCount;
    private DataListView mListView;

    /**
     * This page needs no extras, so onInitParams below has nothing to read.
     */
    public static void showIntegralHomeActivity(Activity activity) {
        Intent intent = new Intent();

        intent.setClass(activity, IntegralHomeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.integral_home_activity);

        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.setTitle("我的积分");
        topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topTitleView.setRightButtonText("积分规则");
        topTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The rules page title and its URL both come from here, and ShowWebPageActivity
                // shows them.
                ShowWebPageActivity.showWebPage(IntegralHomeActivity.this, "积分规则", ApiHtml.getHtmlIntegralRulesUrl());
            }
        });

        GifMovieView gifMovieView = (GifMovieView) findViewById(R.id.gif_view);
        gifMovieView.setMovieResource(R.raw.integralpage_integral_sj);

        mTotalCount = (TextView) findViewById(R.id.integral_count);
        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setSelector(R.color.transparent);
        mListView.setDataCellClass(CommonSingleTextCell.class);
        // The rows come from memory, not from a DataLoader, so this list never pages or refreshes.
        mListView.setupData(buildDataResult());
        mListView.setOnItemClickListener(this);
        new GetTotalPoint().execute();
    }

    /**
     * Each row stores its own string resource id under "ID", and onItemClick matches on that id,
     * so rows can be reordered without touching the click code.
     */
    private DataResult buildDataResult() {
        DataResult result = new DataResult();
        DataItem item = new DataItem();
        item.setInt("ID", R.string.integral_page_detail);
        item.setString("title", getResources().getString(R.string.integral_page_detail));
        item.setBool("isArrow", true);
        result.addItem(item);

        item = new DataItem();
        item.setInt("ID", R.string.integral_page_mall);
        item.setString("title", getResources().getString(R.string.integral_page_mall));
        item.setBool("isArrow", true);
        result.addItem(item);

        return result;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checking the parent keeps clicks from any other AdapterView that shares this listener
        // from being treated as menu rows.
        if (parent == mListView) {
            DataItem item = mListView.getDataItem(position);
            if (item.getInt("ID") == R.string.integral_page_detail) {
                // The detail page is opened with the current user's id as its objectId.
                IntegralDetailActivity.showIntegralDetailActivity(this, UserInfo.getUserId());
            } else if (item.getInt("ID") == R.string.integral_page_mall) {
                IntegralMallActivity.showIntegralMallActivity(this);
            }
        }
    }

    /**
     * doInBackground runs off the main thread; onTaskFinished is where the views get updated.
     */
    private class GetTotalPoint extends SilentTask {
        @Override
        protected DataResult doInBackground(String... params) {
            return ApiPoint.getTotalPoint();
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // On success the total is read from detailinfo under "totalPoint"; on error the header
            // keeps its layout text and the message is shown as a tip.
            if(!result.hasError){
                mTotalCount.setText("积分：" + result.detailinfo.getString("totalPoint"));
            }else{
                Tips.showTips(result.message);
            }
        }
    }
}
