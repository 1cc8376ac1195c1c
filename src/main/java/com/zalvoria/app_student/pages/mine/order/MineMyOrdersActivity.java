/*
 * Lists the user's orders and opens an order's detail page when a row is tapped. The list view
 * loads through a DataLoader that fetches the whole order list with one API call and renders each
 * item with OrderListCell. The list reloads in two ways. The static flag set by setRefreshPage is
 * consumed on the next onResume, and a result code of 52011 from an activity started for result
 * also triggers a reload.
 */
package com.zalvoria.app_student.pages.mine.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiOrder;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class MineMyOrdersActivity extends KwbBaseActivity {

    private DataListView mListview;

    /**
     * Static, so other code can request a reload while this screen is not in front; every instance
     * of the activity shares it.
     */
    private static boolean mIsRefresh = false;
    public static void showMyOrdersActivity(Activity mActivity) {
        Intent intent = new Intent();
        intent.setClass(mActivity, MineMyOrdersActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.mine_my_orders_activity);
        final TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
        topView.setTitle("我的订单");
        topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToParentActivity();
            }
        });
        mListview=(DataListView)findViewById(R.id.order_listview);
        mListview.setSelector(new ColorDrawable(0));
        mListview.setDivider(null);
        mListview.setDataCellClass(OrderListCell.class);
        DataLoader mOrderLoader= new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt,
                    int pageSize) {
                // pageAt and pageSize are ignored, so every fetch asks for the full list.
                DataResult result=ApiOrder.getOrderList(null);
                // An empty message is replaced with a fallback text, so the returned result always
                // carries one.
                if(TextUtils.isEmpty(result.message)){
                    result.message="您还没有下过订单，表姐等的好辛苦！";
                }
                // A completed load clears any pending refresh request, since this load has just
                // fetched the list.
                mIsRefresh = false;
                return result;
            }
        };
        mListview.setDataLoader(mOrderLoader, true);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                DataItem item=mListview.getDataItem(position);
                OrderDetailActivity.showDetailActivity(MineMyOrdersActivity.this, item.getString("id"));
            }
        });
    }
    
    public static void setRefreshPage(){
        mIsRefresh = true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (mIsRefresh) {
            // The flag is cleared before reloading, so one request triggers only one refresh.
            mIsRefresh = false;
            if (mListview != null) {
                mListview.refreshData();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 52011 && mListview != null) {
            mListview.refreshData();
        }
    }
}
