/*
 * Shows the class news list for one class id, with a swipe-to-refresh list whose header holds a
 * rotating banner. The id comes in through the launching intent's bundle, is read in onInitParams,
 * and is passed to every page fetch. For page 1 only, the data loader also schedules UI-thread
 * work that builds the banner from "activityList" and, when "newsFlag" is 1, shows a right button
 * opening ClassCircleNewsListActivity for the same class. Banner rotation is started in onResume
 * and paused in onPause once the banner exists, and tapping a banner item opens its details by id.
 */
package com.zalvoria.libsv2.page.classcircle.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.classcircle.cell.ClassCircleNewsParentsCell;
import com.zalvoria.libsv2.page.classcircle.view.BannerHeaderListView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.widget.ImageCycleView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级新闻
 */
public class ClassCircleNewsListParentsActivity extends KwbBaseActivity {

    private TopTitleView mTopTitleView;

    private BannerHeaderListView mDataListView;

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Stays null until initBannerLayout runs after the first page loads, so the lifecycle methods
     * must check it.
     */
    private ImageCycleView mImageCycleView = null;

    /**
     * Read from the "classId" extra and passed unchanged to the API and to the screens opened from
     * here; it can be null if the extra was never set.
     */
    private String mClassId;

    /**
     * The key "classId" must match the one read back in onInitParams.
     */
    public static void showClassCircleNewsListParentsActivity(Activity activity, String classId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);

        intent.putExtras(bundle);
        intent.setClass(activity, ClassCircleNewsListParentsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first page has loaded there is no banner yet, so nothing is started.
        if(mImageCycleView != null) {
            mImageCycleView.startImageCycle();
        }
    }

    @Override
    public void onPause() {
        // Rotation is paused before the base class handles the pause, and onResume starts it
        // again.
        if(mImageCycleView != null) {
            mImageCycleView.pushImageCycle();
        }
        super.onPause();
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mClassId = bundle.getString("classId");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.class_circle_news_parents_activity);

        mTopTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopTitleView.setTitle("班级新闻");
        mTopTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mDataListView = (BannerHeaderListView) findViewById(R.id.news_parents_datalistview);
        mDataListView.setDataCellClass(ClassCircleNewsParentsCell.class);
        // A transparent selector removes the default press highlight on rows.
        mDataListView.setSelector(new ColorDrawable(0));
        // 设置数据加载器
        mDataListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                // The result is returned whether or not it has an error, so the list itself deals
                // with failures. View changes below are wrapped in runOnUiThread so they run on
                // the UI thread whichever thread calls fetchData.
                DataResult result = ApiClassGroup.getActivityListForParents(mClassId, 1, pageAt, pageSize);
                if (!result.hasError) {
                    final DataItem detailInfo = result.detailinfo;
                    // Limiting this to pageAt == 1 means the banner and right button are rebuilt
                    // on each full or pull-to-refresh load, but not on load-more pages.
                    if (detailInfo != null && pageAt == 1) {
                        // When "activityList" is absent, initBannerLayout is not called, so no
                        // default banner is shown and mImageCycleView stays null.
                        if (detailInfo.getDataItemArray("activityList") != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initBannerLayout(detailInfo.getDataItemArray("activityList"));
                                }
                            });
                        }

                        // Setting the listener again on a later refresh replaces the previous one,
                        // so repeated page-1 loads do not stack handlers.
                        if (detailInfo.getInt("newsFlag") == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTopTitleView.setRightButtonText("管理");
                                    mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ClassCircleNewsListActivity.showActivity(ClassCircleNewsListParentsActivity.this, mClassId);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }

                return result;
            }
        }, true);

        // The swipe container is hidden until its colours, refresh callback and scroll gating are
        // set up.
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.live_swipe_container);
        initSwipeRefreshLayout();
        mSwipeLayout.setVisibility(View.VISIBLE);
    }

    private void initBannerLayout(DataItemArray result) {
        // The banner layout is looked up inside the list view (its header), so it can be missing.
        RelativeLayout mBannerLayout = (RelativeLayout) mDataListView.findViewById(R.id.bannerLayout);
        if (mBannerLayout != null) {
            ViewGroup.LayoutParams layoutParams = mBannerLayout.getLayoutParams();
            // Uses the golden ratio for the banner's height; for a 1080 px wide screen, 1080 /
            // 1.618 ≈ 667.5, truncated to 667. The params object is changed in place.
            int layoutHeight = (int) (DeviceUtil.getScreenPixelsWidth() / 1.618f);
            layoutParams.height = layoutHeight;

        }

        List<DataItem> mBanner = new ArrayList<>();
        // Non-null entries are marked isDefault=false and null entries are skipped. An empty or
        // null array yields one placeholder item marked isDefault=true, which displayImage draws
        // as the bundled default image.
        if (result != null && result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                DataItem item = result.getItem(i);
                if (item != null) {
                    item.setBool("isDefault",false);
                    mBanner.add(item);
                }
            }
        } else {
            DataItem item = new DataItem();
            item.setBool("isDefault",true);
            mBanner.add(item);
        }

        // Looked up from the activity's content rather than the list view, unlike the banner
        // layout.
        mImageCycleView = (ImageCycleView) findViewById(R.id.imageCycleView);
        if (mImageCycleView != null) {
            mImageCycleView.setmBottomBgVisibility(true);

            mImageCycleView.setImageResources(mBanner, mAdCycleViewListener,
                    new ImageCycleView.PointViewSytleSetListener() {
                        // Centres the indicator dots both ways. The cast needs each point view to
                        // be a LinearLayout laid out with RelativeLayout params.
                        @Override public void initPointStyle(View pointView) {
                            RelativeLayout.LayoutParams layoutParams =
                                    (RelativeLayout.LayoutParams) pointView.getLayoutParams();
                            LinearLayout tView = (LinearLayout) pointView;
                            tView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            pointView.setLayoutParams(layoutParams);
                        }
                    });
        }
    }

    private void initSwipeRefreshLayout() {
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                mDataListView.refreshData();
            }
        });

        // Swipe-to-refresh is enabled only when the list is at its very top, so pulling down
        // mid-list scrolls instead of refreshing.
        AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                           int totalItemCount) {
                // getChildAt takes an index among visible children, which matches firstVisibleItem
                // only when it is 0, the one case the check relies on. No child (an empty list)
                // also counts as at the top.
                View firstview = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0 && (firstview == null || firstview.getTop() == 0)) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }
            }
        };

        // Stops the swipe spinner once the list reports that its refresh has finished.
        OnDataRefreshedListener onDataRefreshedListener = new OnDataRefreshedListener() {
            @Override public void onRefreshed(DataAdapter adapter) {
                mSwipeLayout.setRefreshing(false);
            }
        };

        mDataListView.setDataListViewOnScrollListener(mOnScrollListener);
        mDataListView.setOnRefreshedListener(onDataRefreshedListener);
    }

    /**
     * Draws and handles taps for each banner item. imageAndText must be a RelativeLayout holding
     * the views with ids imageview and text.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener =
            new ImageCycleView.ImageCycleViewListener() {
                @Override
                public void displayImage(DataItem imageData, Object imageAndText) {
                    ImageView imageView = (ImageView)((RelativeLayout)imageAndText).findViewById(R.id.imageview);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    TextView textView = (TextView)((RelativeLayout)imageAndText).findViewById(R.id.text);

                    // The default placeholder gets only the bundled image, and its text view is
                    // left as it is.
                    if(imageData.getBool("isDefault")){
                        // 没有设置活动时，显示默认背景 banner
                        imageView.setImageBitmap(BitmapUtil.getBitmapForResourceID(R.drawable.homepage_default_image));
                    } else {
                        // An empty or missing URL loads the error drawable directly instead of
                        // making a network request.
                        if (!TextUtils.isEmpty(imageData.getString("imgUrl"))) {
                            Picasso.with(ClassCircleNewsListParentsActivity.this)
                                    .load(imageData.getString("imgUrl"))
                                    .placeholder(R.drawable.common_image_rectangle_placeholder)
                                    .error(R.drawable.common_image_rectangle_placeholder_error)
                                    .into(imageView);
                        } else {
                            Picasso.with(ClassCircleNewsListParentsActivity.this)
                                    .load(R.drawable.common_image_rectangle_placeholder_error)
                                    .into(imageView);
                        }

                        // The caption is hidden when the item has no title, so empty captions take
                        // no space.
                        if (!TextUtils.isEmpty(imageData.getString("title"))) {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(imageData.getString("title"));
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onImageClick(int position, View imageView, DataItem itemData) {
                    // Runs before the id check, so the view is passed to block300ms even when no
                    // details page opens.
                    ButtonBlockUtil.block300ms(imageView);
                    String id = itemData.getString("id");
                    // Items without an id, including the default placeholder, do nothing when
                    // tapped.
                    if (!TextUtils.isEmpty(id)) {
                        ClassCircleNewsDetailsActivity.showClassCircleNewsDetailsActivity(ClassCircleNewsListParentsActivity.this, id);
                    }
                }
            };

}
