/*
 * Shows a course order's title and price and starts payment for it. showCoursePayActivity packs
 * the order id, title and price into the intent extras under the keys that onInitParams reads
 * back, and setupViews then builds the page from those fields. Tapping the pay button runs
 * PayForOrderTask. It requests payment data for the order in the background and hands a successful
 * result to WxpayUtil to begin paying, or shows the result message as an alert.
 */
package com.zalvoria.app_student.pages.mine.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.wxapi.WxpayUtil;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiOrder;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

public class CoursePayActivity extends KwbBaseActivity implements
        View.OnClickListener {

    private String mOrderId;

    private String mCourseTitleStr;

    private String mCourseTotalPriceStr;

    private TextView mCourseTitle; // 课程名称

    private TextView mCourseBuyTotalPrice; // 总价

    private TextView mCourseBuyOrderPrice; // 订单价格

    /**
     * Callers pass the price as already formatted text; it is shown unchanged.
     */
    public static void showCoursePayActivity(Activity mActivity,
            String orderId, String orderTitle, String price) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putString("courseTitle", orderTitle);
        bundle.putString("totalPrice", price);
        intent.putExtras(bundle);
        intent.setClass(mActivity, CoursePayActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mOrderId = bundle.getString("orderId");
        mCourseTitleStr = bundle.getString("courseTitle");
        mCourseTotalPriceStr = bundle.getString("totalPrice");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        setContentView(R.layout.course_pay_activity);
        final TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
        topView.setTitle("支付课程");
        topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToParentActivity();
            }
        });
        mCourseTitle = (TextView) findViewById(R.id.order_course_title);
        mCourseTitle.setText(mCourseTitleStr);
        mCourseBuyTotalPrice = (TextView) findViewById(R.id.order_total_price);
        mCourseBuyTotalPrice.setText(mCourseTotalPriceStr);
        mCourseBuyOrderPrice = (TextView) findViewById(R.id.order_order_price);
        // The same price string fills both the total and the order price, since no separate order
        // price is passed in.
        mCourseBuyOrderPrice.setText(mCourseTotalPriceStr);
        Button mPayButton = (Button) findViewById(R.id.order_confirm_pay_button);// 支付按钮
        mPayButton.setOnClickListener(CoursePayActivity.this);
    }

    @Override
    public void onClick(View v) {
        ButtonBlockUtil.block300ms(v);
        switch (v.getId()) {
        case R.id.order_confirm_pay_button:
            new PayForOrderTask().execute();
            break;
        }
    }

    private class PayForOrderTask extends ProgressTipsTask {

        @Override
        protected DataResult doInBackground(String... params) {
            // Only mOrderId is sent; the title and price shown on the page play no part in the
            // payment request.
            DataResult result = ApiOrder.payForOrder(mOrderId);
            return result;

        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // On success the whole result goes to WxpayUtil, which starts the payment from this
            // activity. On error the server message is shown and this method leaves the page open.
            if(!result.hasError){
                WxpayUtil wxpayUtil=new WxpayUtil(CoursePayActivity.this,result);
                wxpayUtil.beginToPay();
            }else{
                Tips.showAlert(result.message);
            }
        }
    }

}
