/*
 * Shows a provider's page: the static starter puts an id and name into the intent extras,
 * onInitParams reads them back, and setupViews builds the views and starts a fetch of the
 * provider's info. On success, the result fills an intro text and an image pager with dot
 * indicators. On error, the content stays hidden and the loading view shows the message; tapping
 * it retries the same fetch. Each page selection restarts a daemon Timer whose task posts to a
 * Handler, which advances the pager every 3.5 seconds. onDestroy cancels the timer and drops any
 * pending messages.
 */
package com.zalvoria.libsv2.page.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv1.viewpager.DataViewPager;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiCourse;
import com.zalvoria.libsv2.page.cells.CommonViewpagerDetail;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.widget.LoadingTextView;
import com.zalvoria.libsv2.widget.ScrollPoints;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 机构主页逻辑
 */

public class ProviderHomePageActivity extends KwbBaseActivity {
    private LinearLayout mPageContent;
    private LoadingTextView mLoadingTextView;
    private String mProviderId;
    private String mProviderName;
    private RelativeLayout mPagerContainerLayout;
    private DataViewPager mPagerContainer;
    private ScrollPoints mDotContainer;

    private Handler myHandler = new MyHandler();
    private Timer mTimer;
    private MyTimerTask mTimerTask;

    private LinearLayout mProviderIntroLayout;
    private TextView mProviderIntro;

    /**
     * The bundle keys must match the ones read in onInitParams, and either value may be null.
     */
    public static void showProviderHomePageActivity(Activity activity, String provider_id, String provider_name) {
        Intent intent = new Intent();
        Bundle translateBundle = new Bundle();
        translateBundle.putString("providerId", provider_id);
        translateBundle.putString("providerName", provider_name);
        intent.putExtras(translateBundle);
        intent.setClass(activity, ProviderHomePageActivity.class);
        activity.startActivity(intent);

    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {
        mProviderId = params.getString("providerId");
        mProviderName = params.getString("providerName");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.provider_home_activity);
        TopTitleView mTTV = (TopTitleView) findViewById(R.id.top_title_view);
        // A null or empty name falls back to the fixed title.
        if (TextUtils.isEmpty(mProviderName))
            mTTV.setTitle("机构主页");
        else
            mTTV.setTitle(mProviderName);
        mTTV.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToParentActivity();
            }
        });
        mProviderIntroLayout = (LinearLayout) findViewById(R.id.provider_homepage_intro_layout);
        mProviderIntro = (TextView) findViewById(R.id.provider_homepage_intro);
        mPageContent = (LinearLayout) findViewById(R.id.detail_page_content);
        // The content stays hidden until a fetch succeeds, so an unfilled page is not shown while
        // loading or after an error.
        mPageContent.setVisibility(View.GONE);
        mLoadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
        mLoadingTextView.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry starts a new task with the same id instead of reusing the earlier task
                // object.
                new GetProviderInfo(mProviderId).execute();
            }
        });
        // The pager is wired before the fetch starts, so onTaskFinished can hand it data and the
        // dot container.
        initViewpager();
        new GetProviderInfo(mProviderId).execute();
    }

    private void initViewpager() {
        mPagerContainerLayout = (RelativeLayout) findViewById(R.id.provider_homepage_flip_widget);
        mPagerContainer = (DataViewPager) findViewById(R.id.provider_homepage_flip);
        mDotContainer = (ScrollPoints) findViewById(R.id.provider_homepage_dot);

        mPagerContainer.setDataCellClass(CommonViewpagerDetail.class);
        mPagerContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float v, int i2) {
            }

            @Override
            public void onPageSelected(int pos) {
                mDotContainer.changeSelectedPoint(pos);
                // Each selection restarts the countdown, so after a swipe the next automatic move
                // comes a full 3.5 seconds later rather than early.
                autoMoveToNextPage();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void autoMoveToNextPage() {
        // The old task and timer are cancelled before new ones are made, so only one schedule
        // drives the pager; a cancelled Timer cannot be scheduled again, hence the new instances.
        if (null != mTimer && null != mTimerTask) {
            mTimerTask.cancel();
            mTimer.cancel();
        }
        // Passing true makes the timer thread a daemon, so it does not keep the process alive.
        mTimer = new Timer(true);
        mTimerTask = new MyTimerTask();
        // The first tick comes after 3500 ms and then repeats every 3500 ms until cancelled.
        mTimer.schedule(mTimerTask, 3500, 3500);
    }

    @Override
    protected void onDestroy() {
        if (null != mTimer) {
            mTimer.cancel();
        }
        // Clears messages already queued by a last timer tick, so the handler does not move the
        // pager after the page is destroyed.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread, so it only posts a message; the page move happens on the
            // thread whose looper the Handler was created with.
            myHandler.sendEmptyMessage(1);
        }
    }

    /**
     * An inner class, so it moves the pager of this page.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message code is not checked, so any message advances the pager by one page.
            mPagerContainer.moveToNextPage();
        }
    }

    private class GetProviderInfo extends SilentTask {
        private String mId;

        public GetProviderInfo(String id) {
            mId = id;
        }

        @Override
        protected DataResult doInBackground(String... strings) {
            return ApiCourse.getProviderInfo(mId);
        }

        @Override
        protected void onTaskFinished(DataResult dataResult) {
            if (!dataResult.hasError) {
                // A missing or empty "desc" hides the whole intro block instead of showing an
                // empty text.
                if (TextUtils.isEmpty(dataResult.detailinfo.getString("desc"))) {
                    mProviderIntroLayout.setVisibility(View.GONE);
                } else {
                    mProviderIntro.setText(dataResult.detailinfo.getString("desc"));
                    mProviderIntroLayout.setVisibility(View.VISIBLE);
                }

                // The "pic" array is wrapped in its own DataResult because setupData takes a
                // DataResult, not a bare array.
                final DataResult courseImgUrlResult = new DataResult();
                final DataItemArray courseImgUrlArray = dataResult.detailinfo.getDataItemArray("pic");
                // A null or empty picture list hides the whole pager area, and the dots are never
                // initialised.
                if (null == courseImgUrlArray || courseImgUrlArray.size() <= 0) {
                    mPagerContainerLayout.setVisibility(View.GONE);
                } else {// viewpager
                    mPagerContainerLayout.setVisibility(View.VISIBLE);
                    courseImgUrlResult.append(courseImgUrlArray);
                    // One dot per image with the first one selected; for example, 3 images give 3
                    // dots with index 0 highlighted.
                    mDotContainer.initPoints(ProviderHomePageActivity.this, courseImgUrlArray.size(), 0);
                    mPagerContainer.setupData(courseImgUrlResult);

                    mPagerContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // courseImgUrlResult is captured as final, so each tap builds the
                            // photo list from the fetch that set this listener.
                            PhotoBrowseActivity.showPhoto(ProviderHomePageActivity.this, courseImgUrlResult.makeCopy().syncItemsDataFromKey("imgUrl", "url"));
                        }
                    });
                }
                mPageContent.setVisibility(View.VISIBLE);
                mLoadingTextView.hide();
            } else {
                // On failure the content is hidden again, which also covers a retry that fails
                // after an earlier success.
                mPageContent.setVisibility(View.GONE);
                mLoadingTextView.showErrorText(dataResult.message);
            }

        }
    }
}
