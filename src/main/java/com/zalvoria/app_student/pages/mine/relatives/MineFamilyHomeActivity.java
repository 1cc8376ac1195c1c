/*
 * Shows the user's family members in a list loaded by ApiFamily.getFamilyList, and tapping a row
 * opens the phone dialer with that member's number. The title bar's add button is set up only when
 * UserInfo.getRelativeFlag() is true, and it opens AddFamilyMemberActivity. A static flag, set
 * through setPageNeedRefresh, lets the add page ask for a reload, and onResume consumes it once.
 */
package com.zalvoria.app_student.pages.mine.relatives;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.api.ApiFamily;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.user.UserInfo;

/**
 * Desc: 我的亲友圈首界面
 **/
public class MineFamilyHomeActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

    private DataListView mListView;
    /**
     * Static, so another activity can set it without holding this instance. It is cleared by the
     * first onResume that sees it true.
     */
    private static boolean mIsRefresh = false;

    public static void showMineRelativesCircleHomeActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MineFamilyHomeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle extras) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        this.setContentView(R.layout.mine_family_home_activity);
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setTitle("亲友圈");
        // Without the relative flag the right button gets no text and no listener, so members
        // cannot be added from here.
        if (UserInfo.getRelativeFlag()) {
            titleView.setRightButtonText("添加");
            titleView.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddFamilyMemberActivity.showAddFamilyMemberActivity(MineFamilyHomeActivity.this);
                }
            });
        }

        mListView = (DataListView) findViewById(R.id.mine_relative_circle_home_listview);
        mListView.setDataCellClass(RelativeCircleListCell.class);
        // A ColorDrawable of color 0 is fully transparent, so tapped rows show no highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnItemClickListener(this);
        // The loader ignores pageAt and pageSize and returns the whole list from one call each
        // time it runs.
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                return ApiFamily.getFamilyList();
            }
        }, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so one successful add causes exactly one reload.
        // The null check covers the case where the list view has not been found yet.
        if(mIsRefresh){
            mIsRefresh=false;
            if(mListView!=null){
                mListView.refreshData();
            }
        }
    }

    public static void setPageNeedRefresh(){
        mIsRefresh=true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reacts only to clicks coming from this list.
        if (parent == mListView) {
            String phone = mListView.getDataItem(position).getString("phone");
            // Rows with an empty or missing phone do nothing. Otherwise the number is prefixed
            // with "tel:" and sent with ACTION_DIAL, which opens the dialer with the number filled
            // in but does not place the call.
            if (!TextUtils.isEmpty(phone)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        }
    }

    /**
     * One cell per row: bindView looks up the two text views, then bindData fills them from
     * mDetail using the "nickName" and "phone" keys.
     */
    private class RelativeCircleListCell extends DataCell {

        private TextView mName;
        private TextView mPhone;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.relative_circle_home_list_item;
        }

        @Override
        public void bindView() {
            mName = (TextView) findViewById(R.id.relative_name);
            mPhone = (TextView) findViewById(R.id.relative_phone);
        }

        @Override
        public void bindData() {
            mName.setText(mDetail.getString("nickName"));
            mPhone.setText(mDetail.getString("phone"));
        }
    }
}
