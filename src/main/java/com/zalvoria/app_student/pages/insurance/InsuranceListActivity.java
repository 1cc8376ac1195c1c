/*
 * Lists the user's insurance policies in a DataListView, with one cell class for rows and another
 * for the empty state. The loader fetches the whole list from ApiInsurance and makes sure the
 * result carries a message text. Tapping a row opens InsuranceDetailActivity with that row's "id",
 * and the title's add button opens NewInsuranceActivity. The static mDataNeedRefresh flag lets
 * other code ask for a reload, which the next onResume performs and then clears.
 */
package com.zalvoria.app_student.pages.insurance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.insurance.cells.InsuranceListCell;
import com.zalvoria.app_student.pages.insurance.cells.InsuranceListEmptyCell;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiInsurance;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class InsuranceListActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
    private DataListView mListview;
    /**
     * Public and static, so any code can set it. All instances share it, and the first one to
     * resume clears it, so one request reloads only one list.
     */
    public static boolean mDataNeedRefresh = false;

    public static void showInsuranceListActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, InsuranceListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDataNeedRefresh) {
            // The flag is cleared before the reload, so a single request triggers a single
            // refresh.
            mDataNeedRefresh = false;
            mListview.refreshData();
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.insurance_list_activity);
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle("我的保险");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setRightImageResource(R.drawable.libsv2_icon_title_add);
        titleView.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewInsuranceActivity.showNewInsuranceActivity(InsuranceListActivity.this);
            }
        });
        mListview = (DataListView) findViewById(R.id.insurance_list);
        mListview.setDataCellClass(InsuranceListCell.class);
        mListview.setEmptyCellClass(InsuranceListEmptyCell.class);
        mListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListview.setOnItemClickListener(this);
        mListview.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                DataResult dataResult = ApiInsurance.getInsuranceList();
                // Only a successful call with zero items and no message takes "content" from
                // detailinfo as its message. A successful call that returns rows keeps its message
                // as it was.
                if (!dataResult.hasError && dataResult.getItemsCount() < 1 && TextUtils.isEmpty(dataResult.message) && !TextUtils.isEmpty(dataResult.detailinfo.getString("content"))) {
                    dataResult.message = dataResult.detailinfo.getString("content");
                }
                // Any result still without a message gets the fixed promotional text. For example,
                // a successful call with three rows and an empty message ends up carrying this
                // text too, and so does an error without a message.
                if (TextUtils.isEmpty(dataResult.message)) {
                    dataResult.message = "课外表携手“泰康”创建“课外时光保障计划”活动，只需完善个人资料即可免费领取课外表提供的宝宝意外险一份哦。孩子无忧成长，就选课外表。";
                }
                return dataResult;
            }
        }, true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only clicks from this list are handled. The position indexes the list's data directly to
        // read the row's "id".
        if (adapterView == mListview) {
            InsuranceDetailActivity.showInsuranceDetailActivity(this, mListview.getDataItem(position).getString("id"));
            return;
        }
    }
}
