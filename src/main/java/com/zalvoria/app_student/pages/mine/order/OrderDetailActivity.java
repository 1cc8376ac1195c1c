/*
 * Shows one order's details by handing the order id from the intent extras to an OrderDetailView,
 * and reacts to that view's callbacks. The view's done callback returns to the parent activity.
 * Its course callback opens the course detail page for the given id and name.
 */
package com.zalvoria.app_student.pages.mine.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.course.CourseDetailActivity;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.order.OrderDetailView;

public class OrderDetailActivity extends KwbBaseActivity {

    private String mOrderId;

    public static void showDetailActivity(Activity mActivity, String orderId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        intent.putExtras(bundle);
        intent.setClass(mActivity, OrderDetailActivity.class);
        // Started for result with request code 0, so the launching activity's onActivityResult
        // receives this page's result.
        mActivity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        // Read from the same key that showDetailActivity writes.
        mOrderId = bundle.getString("orderId");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.order_detail_activity);
        OrderDetailView mOrderDetailView = (OrderDetailView) findViewById(R.id.order_detail_view);

        mOrderDetailView.showOrderDetailView(mOrderId);

        mOrderDetailView.setOnClickDoneListener(new OrderDetailView.OnClickDoneListener() {

            @Override
            public void doneFinish() {
                backToParentActivity();
            }

            @Override
            public void JumpToCourseDetailPage(String courseId, String courseName) {
                CourseDetailActivity.showDetailActivity(OrderDetailActivity.this, courseId, courseName);
            }
        });
    }
}
