/*
 * Fills one row of a message list from mDetail: a round avatar, nickname, time, either a praise
 * icon or a text body, and an optional thumbnail. bindView looks up the row's views once. bindData
 * must run after it, since it writes into those fields. bindData sets each view's visibility in
 * both branches, so the row reflects only the current record.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class NewMessageListCell extends DataCell {
    private ImageView mHeadImg;
    private TextView mName;
    private TextView mContent;
    private ImageView mPic;
    private TextView mTime;
    private ImageView mPraiseImg;
    private LinearLayout mLinearLayoutNewMessage;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.new_message_list_item;
    }

    @Override
    public void bindView() {
        mHeadImg = (ImageView) findViewById(R.id.item_headimg);
        mName = (TextView) findViewById(R.id.item_name);
        mContent = (TextView) findViewById(R.id.item_content);
        mPic = (ImageView) findViewById(R.id.item_pic);
        mTime = (TextView) findViewById(R.id.item_time);
        mPraiseImg = (ImageView) findViewById(R.id.item_praise);
        mLinearLayoutNewMessage = (LinearLayout) findViewById(R.id.LinearLayout_new_message);
    }

    @Override
    public void bindData() {
        // A non-empty headImgUrl is fetched, sized to STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP
        // converted by DeviceUtil.dip2px, center-cropped and cut to a circle by
        // MaxInnerCircleTransformation. The default avatar doubles as the error image.
        if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
            Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl")).resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP))
                    .centerCrop().transform(new MaxInnerCircleTransformation()).placeholder(R.drawable.common_image_circle_placeholder)
                    .error(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
        } else {
            // Without a URL, the default avatar is loaded into the same view instead.
            Picasso.with(mAdapter.getContext()).load(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
        }

        // An empty nickname or time hides its view rather than showing blank text.
        if (TextUtils.isEmpty(mDetail.getString("nickName"))) {
            mName.setVisibility(View.GONE);
        } else {
            mName.setVisibility(View.VISIBLE);
            mName.setText(mDetail.getString("nickName"));
        }
        if (TextUtils.isEmpty(mDetail.getString("createDateStr"))) {
            mTime.setVisibility(View.GONE);
        } else {
            mTime.setText(mDetail.getString("createDateStr"));
            mTime.setVisibility(View.VISIBLE);
        }

        // Type 1 marks a praise: the icon replaces the text, so content is hidden even when
        // present. Any other type shows content only when it is non-empty.
        if (mDetail.getInt("type") == 1) {
            mPraiseImg.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
        } else {
            mPraiseImg.setVisibility(View.GONE);
            if (TextUtils.isEmpty(mDetail.getString("content"))) {
                mContent.setVisibility(View.GONE);
            } else {
                mContent.setVisibility(View.VISIBLE);
                mContent.setText(mDetail.getString("content"));
            }
        }

        // Only the first entry of the pic array is shown. A missing array, a missing first item or
        // an empty imgUrl all hide the thumbnail.
        DataItemArray itemArray = mDetail.getDataItemArray("pic");
        if (itemArray != null && itemArray.getItem(0) != null) {
            String pic = itemArray.getItem(0).getString("imgUrl");
            if (TextUtils.isEmpty(pic)) {
                mPic.setVisibility(View.GONE);
            } else {
                mPic.setVisibility(View.VISIBLE);
                // The thumbnail is fetched at 64 dp square and center-cropped, with separate
                // placeholder and error images.
                Picasso.with(mAdapter.getContext()).load(pic).resize(DeviceUtil.dip2px(64), DeviceUtil.dip2px(64)).centerCrop()
                        .placeholder(R.drawable.common_image_rectangle_placeholder).error(R.drawable.common_image_rectangle_placeholder_error)
                        .into(mPic);
            }
        } else {
            mPic.setVisibility(View.GONE);
        }
    }
}
