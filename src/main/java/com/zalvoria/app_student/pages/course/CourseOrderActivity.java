/*
 * Lets the user order a course. It loads purchase details, shows the title, unit price and buyer
 * details, lets the quantity change between 1 and 99 with a locally computed total, and submits
 * the order. GetBuyCourseInfoTask runs first, hiding the content behind a loading view until data
 * arrives and offering a retry on error. refreshPage then sets the starting quantity and unit
 * price that the plus and minus buttons depend on. SaveOrderTask posts the order and, when the
 * server returns an order id, opens the payment screen and closes this one.
 */
package com.zalvoria.app_student.pages.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.mine.order.CoursePayActivity;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiCourse;
import com.zalvoria.libsv2.api.ApiOrder;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.CommonTextWatcher;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.widget.LoadingTextView;

import java.math.BigDecimal;

public class CourseOrderActivity extends KwbBaseActivity implements View.OnClickListener {
    /**
     * Holds the purchase details; each successful load appends the server's detail into this same
     * item.
     */
    private DataItem mCourseDetail = new DataItem();
    private RelativeLayout mPageContent;
    private LoadingTextView mLoadingTextView;
    private String mCourseId;
    private TextView mCourseTitle;
    private TextView mCourseBuyNumPlus;
    private TextView mCourseBuyNumMinus;
    private TextView mCourseBuyNum;
    private TextView mCourseBuyPerPrice;
    private EditText mCourseBuyerName;
    private EditText mCourseBuyerRemark;
    private TextView mCourseBuyTotalOrderPrice;
    private EditText mCourseBuyerPhone;
    /**
     * Starts at 1 and is replaced by the server's quantity when one is returned. The plus and
     * minus buttons keep it within 1 to 99.
     */
    private int mQuantity = 1;
    /**
     * Unit price, parsed from the "price" string so that totals are computed in exact decimals.
     */
    private BigDecimal mPerPrice;

    public static void showOrderActivity(Activity activity, String id) {
        Intent i = new Intent();
        Bundle data = new Bundle();
        data.putString("courseId", id);
        i.putExtras(data);
        i.setClass(activity, CourseOrderActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void onInitParams(@NonNull Bundle data) {
        mCourseId = data.getString("courseId");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        initView();
        // The views must be set up before the task runs, because its onPreExecute touches the page
        // content and the loading view.
        new GetBuyCourseInfoTask(mCourseId).execute();
    }

    private void initView(){
        setContentView(R.layout.course_order_activity);
        TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
        topView.setTitle("购买课程");
        topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToParentActivity();
            }
        });
        mPageContent = (RelativeLayout) findViewById(R.id.detail_page_content);
        mLoadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
        mCourseTitle = (TextView)findViewById(R.id.buy_course_title);
        mCourseBuyNum = (TextView)findViewById(R.id.buy_course_num);
        mCourseBuyNumPlus = (TextView)findViewById(R.id.buy_course_num_plus);
        mCourseBuyNumPlus.setOnClickListener(this);
        mCourseBuyNumMinus = (TextView)findViewById(R.id.buy_course_num_minus);
        mCourseBuyNumMinus.setOnClickListener(this);
        mCourseBuyPerPrice = (TextView)findViewById(R.id.buy_course_per_price);
        mCourseBuyerName = (EditText)findViewById(R.id.buy_course_buyer_name);
        CommonTextWatcher.bind(mCourseBuyerName, R.id.buy_course_buyer_name_edittext_clean);
        mCourseBuyerPhone = (EditText)findViewById(R.id.buy_course_buyer_phone);
        CommonTextWatcher.bind(mCourseBuyerPhone, R.id.buy_course_buyer_phone_edittext_clean);
        mCourseBuyerRemark = (EditText)findViewById(R.id.buy_course_buyer_remark);
        mCourseBuyTotalOrderPrice = (TextView)findViewById(R.id.buy_course_order_total_price);
        Button mCourseBuyCommitButton = (Button) findViewById(R.id.buy_course_commit_order_button);
        mCourseBuyCommitButton.setOnClickListener(this);
    }

    private void refreshPage(DataItem data){
        mCourseTitle.setText(data.getString("title"));
        // The quantity field is applied only when present, but the text view shows the raw string
        // either way.
        if (!TextUtils.isEmpty(data.getString("quantity")))
            mQuantity = data.getInt("quantity");
        mCourseBuyNum.setText(data.getString("quantity"));
        if (!TextUtils.isEmpty(data.getString("price")))
            mPerPrice = new BigDecimal(data.getString("price"));
        // The displayed unit price and initial total are the server's formatted strings. Only
        // later quantity changes compute the total here.
        mCourseBuyPerPrice.setText(data.getString("priceStr"));
        mCourseBuyerName.setText(data.getString("userNickName"));
        mCourseBuyerPhone.setText(data.getString("userPhone"));
        mCourseBuyTotalOrderPrice.setText(data.getString("totalPriceStr"));
    }

    @Override
    public void onClick(View view) {
        // Blocking applies to every click handled here, including the quantity buttons.
        ButtonBlockUtil.block300ms(view); //限制点击,防止连续点击
        switch (view.getId()){
            case R.id.buy_course_num_minus:
                 if(mQuantity>1) {
                     mQuantity--;
                     mCourseBuyNum.setText(String.valueOf(mQuantity));
                     // The total is unit price times quantity at two decimal places. For example,
                     // 12.50 times 3 gives ￥37.50.
                     mCourseBuyTotalOrderPrice.setText("￥"+mPerPrice.multiply(new BigDecimal(String.valueOf(mQuantity))).setScale(2));
                 }
                 break;
            case R.id.buy_course_num_plus:
                 // The upper bound of 99 pairs with the minus branch's lower bound of 1, so the
                 // quantity stays within 1 to 99.
                 if(mQuantity<99) {
                     mQuantity++;
                     mCourseBuyNum.setText(String.valueOf(mQuantity));
                     mCourseBuyTotalOrderPrice.setText("￥"+mPerPrice.multiply(new BigDecimal(String.valueOf(mQuantity))).setScale(2));
                 }
                 break;
            case R.id.buy_course_commit_order_button:
                 commitOrder();
                 break;
        }
    }

    private void commitOrder(){
        // All three fields are trimmed and required. The first empty one, checked in the order
        // name, phone, remark, gets a tip and nothing is sent.
        String name = mCourseBuyerName.getText().toString().trim();
        String phone = mCourseBuyerPhone.getText().toString().trim();
        String remark = mCourseBuyerRemark.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            Tips.showTips("昵称不能为空");
        }else if(TextUtils.isEmpty(phone)){
            Tips.showTips("手机不能为空");
        }else if(TextUtils.isEmpty(remark)){
            Tips.showTips("备注不能为空");
        }else{
            new SaveOrderTask(mCourseId,name,phone,remark,mQuantity).execute();
        }
    }

    /**
     * The inputs are copied at construction, so the quantity sent is the one at the moment of the
     * tap, even though this field shadows the activity's mQuantity.
     */
    private class SaveOrderTask extends ProgressTipsTask {
        private String mId;
        private String mName;
        private String mPhone;
        private String mRemark;
        private int mQuantity;
        public SaveOrderTask(String id,String name,String userPhone,String userRemark,int quantity){
            mId = id;
            mName = name;
            mPhone = userPhone;
            mRemark = userRemark;
            mQuantity = quantity;
        }

        @Override
        protected DataResult doInBackground(String... strings) {
            return ApiOrder.saveOrder(mId, mName, mPhone,mRemark,mQuantity);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if(!result.hasError){
                // Payment opens only when the result carries an order id. The payment screen gets
                // that id along with the title and formatted total from the same result.
                if(!TextUtils.isEmpty(result.detailinfo.getString("id"))){
                    CoursePayActivity.showCoursePayActivity(CourseOrderActivity.this, result.detailinfo.getString("id"),result.detailinfo.getString("title"), result.detailinfo.getString("totalPriceStr"));
                    CourseOrderActivity.this.finish();
                }
            }else{
                // Failures show an alert rather than a short tip, and the form stays filled for
                // another try.
                Tips.showAlert(result.message);
            }
        }
    }


    /**
     * Fetches the purchase details; page visibility and the loading view are switched in its
     * callbacks.
     */
    private class GetBuyCourseInfoTask extends SilentTask {

        private String mId;

        public GetBuyCourseInfoTask(String id) {
            mId = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPageContent.setVisibility(View.GONE);
            // Each retry starts a new task with the activity's course id, and that task's
            // onPreExecute hides the content and installs this listener again.
            mLoadingTextView.setOnErrorClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new GetBuyCourseInfoTask(mCourseId).execute();
                }
            });
        }

        @Override
        protected DataResult doInBackground(String... strings) {
            return ApiCourse.buyCourse(mId);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (!result.hasError) {
                mCourseDetail.append(result.detailinfo);
                // The content is made visible and the loading view hidden before the fields are
                // filled from the accumulated detail item.
                mPageContent.setVisibility(View.VISIBLE);
                mLoadingTextView.hide();
                refreshPage(mCourseDetail);
            } else {
                // On error the content stays hidden and the loading view shows the server message;
                // clicking the error runs the retry set in onPreExecute.
                mPageContent.setVisibility(View.GONE);
                mLoadingTextView.showErrorText(result.message);
            }
        }
    }



}
