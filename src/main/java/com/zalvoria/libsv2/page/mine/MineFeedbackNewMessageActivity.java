/*
 * Lists new feedback messages and opens the detail page for the one tapped. Callers start it
 * through show, which puts the class id into the intent extras, and onInitParams reads it back
 * into mClassId. setupViews sets the title, wires the back button and then builds the list, whose
 * loader fetches the feedback push list from ApiUser. Leaving through the title back button also
 * calls MineFeedbackActivity.setPageNeedRefresh.
 */
package com.zalvoria.libsv2.page.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.classcircle.cell.NewMessageListCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class MineFeedbackNewMessageActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
    private static final String EXTRA_CLASS_ID = "classId";
    private String mClassId;
    private DataListView mListView;

    public static void show(Activity activity, String classId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The key must match the one onInitParams reads, or mClassId ends up null.
        bundle.putString(EXTRA_CLASS_ID, classId);
        intent.putExtras(bundle);
        intent.setClass(activity, MineFeedbackNewMessageActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void setContentLayout() { setContentView(R.layout.class_circle_new_message_activity); }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mClassId = bundle.getString(EXTRA_CLASS_ID);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        mTopTitleView.setTitle("消息");
        mTopTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                MineFeedbackActivity.setPageNeedRefresh();
            }
        });
        initListView();
    }

    private void initListView() {
        mListView = (DataListView) findViewById(R.id.class_circle_listview);
        mListView.setDataCellClass(NewMessageListCell.class);//对listview Adapter数据绑定的转换
        // A color value of 0 is fully transparent, so a pressed row shows no selector highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setScrollEnable(true);
        mListView.setOnItemClickListener(this);
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter dataAdapter, int page, int count) {
                return ApiUser.getNewFeedbackPushList();
            }
        }, true);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps from this activity's own list are handled.
        if (parent == mListView) {
            DataItem dataItem = mListView.getDataItem(position);
            // A null item or one with an empty or missing feedBackId is skipped, so no detail page
            // opens for it.
            if (dataItem != null && !TextUtils.isEmpty(dataItem.getString("feedBackId"))) {
                FeedBackDetailActivity.show(this, dataItem.getString("feedBackId"));
            }
        }
    }

}
