/*
 * Renders one row of the order list and handles its cancel and pay buttons. bindView looks up the
 * views and wires the buttons, which read the row's current mDetail at click time. bindData fills
 * the texts and shows the buttons only for status 4. Cancelling asks for confirmation;
 * CancelOrderTask then asks the server to set status 3 and, on success, writes the new status into
 * mDetail and updates the row in place. Paying opens CoursePayActivity with the order's id, title
 * and total price.
 */
package com.zalvoria.app_student.pages.mine.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.api.ApiOrder;

public class OrderListCell extends DataCell {

    private TextView mOrderTitle;

    private TextView mOrderStatus;

    private TextView mOrderPrice;

    private TextView mOrderNum;

    private TextView mOrderNumTips;

    private TextView mOrderTotalPrice;

    private LinearLayout mButtonLayout;

    private TextView mOrderCancel;

    private TextView mOrderPay;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.mine_order_list_item;
    }

    @Override
    public void bindView() {
        mOrderTitle = (TextView) findViewById(R.id.item_order_title);
        mOrderStatus = (TextView) findViewById(R.id.item_order_status);
        mOrderPrice = (TextView) findViewById(R.id.item_order_price);
        mOrderNum = (TextView) findViewById(R.id.item_order_num);
        mOrderNumTips = (TextView) findViewById(R.id.item_order_num_tips);
        mOrderTotalPrice = (TextView) findViewById(R.id.item_order_total_price);
        mButtonLayout = (LinearLayout) findViewById(R.id.item_order_list_button_layout);
        mOrderCancel = (TextView) findViewById(R.id.item_order_list_cancel_button);
        mOrderCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tips.showConfirm("确定要取消订单吗？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Only the confirm button starts the task; the order id is read
                                // from mDetail at this moment and fixed in the task.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    new CancelOrderTask(mDetail
                                            .getString("id")).execute();
                                }
                            }
                        });
            }
        });
        mOrderPay = (TextView) findViewById(R.id.item_order_list_pay_button);
        mOrderPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter's context must be an Activity here, or the cast fails.
                CoursePayActivity.showCoursePayActivity((Activity) mAdapter.getContext(), mDetail.getString("id"), mDetail.getString("title"), mDetail.getString("totalPriceStr"));
            }
        });
    }

    @Override
    public void bindData() {
        mOrderTitle.setText(mDetail.getString("title"));
        mOrderStatus.setText(mDetail.getString("orderStatusStr"));
        int status = mDetail.getInt("orderStatus");
        // Buttons appear only when orderStatus is 4; any other value, including the 3 set after
        // cancelling, hides them.
        if (4 == status) {
            mButtonLayout.setVisibility(View.VISIBLE);
        } else {
            mButtonLayout.setVisibility(View.GONE);
        }
        mOrderPrice.setText("价格: " + mDetail.getString("priceStr"));
        mOrderNum.setText("数量: " + mDetail.getString("quantity"));
        // For quantity "2" this reads "共2件商品,合计: ", and the total price text follows in its own
        // view.
        mOrderNumTips.setText("共" + mDetail.getString("quantity") + "件商品,合计: ");
        mOrderTotalPrice.setText(mDetail.getString("totalPriceStr"));
    }

    private class CancelOrderTask extends ProgressTipsTask {

        private String mOrderId;

        public CancelOrderTask(String orderId) {
            this.mOrderId = orderId;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            DataResult result = ApiOrder.updateOrderStatus(mOrderId, 3,
                    null);
            return result;
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (!result.hasError) {

                // The response's orderStatus is used only when its string form is non-empty;
                // otherwise 3 is assumed. mDetail therefore always gets a status, and a later
                // bindData hides the buttons unless the server returned 4.
                if (!TextUtils
                        .isEmpty(result.detailinfo.getString("orderStatus"))) {
                    mDetail.setInt("orderStatus", result.detailinfo
                            .getInt("orderStatus"));
                } else {
                    mDetail.setInt("orderStatus", 3);
                }

                // The label falls back to "已取消" when the server sends none.
                if (!TextUtils.isEmpty(result.detailinfo
                        .getString("orderStatusStr"))) {
                    mDetail.setString("orderStatusStr",
                            result.detailinfo.getString("orderStatusStr"));
                } else {
                    mDetail.setString("orderStatusStr", "已取消");
                }

                // Both the view and mDetail are updated, so the row changes now and looks the same
                // when bound again. On error this method leaves both as they were.
                mOrderStatus.setText(mDetail.getString("orderStatusStr"));
                mButtonLayout.setVisibility(View.GONE);
            }

        }
    }

}
