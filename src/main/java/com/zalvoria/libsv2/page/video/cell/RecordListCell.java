/*
 * Renders one row of the recorded-video list. bindView caches the child views and wires the play
 * button to open the playback detail screen for the row's id, and bindData fills the image, title,
 * visit count and praise state from mDetail. It shares its layout and binding rules with
 * LiveListCell but has no status or time fields.
 */
package com.zalvoria.libsv2.page.video.cell;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.video.VedioPlayDetailActivity;
import com.squareup.picasso.Picasso;

public class RecordListCell extends DataCell {
    private ImageView mDefaultImg = null;
    private TextView mTitle = null;
    private TextView mPraiseCount = null;
    private TextView mUserCount = null;
    private ImageView mButtonPraise = null;
    private ImageView mPlayBtn = null;

    /**
     * This is the same layout LiveListCell uses; its live-only section is left as the XML defines
     * it.
     */
    @Override
    public int getCellViewLayoutID() {
        return R.layout.video_record_cell;
    }

    @Override
    public void bindView() {
        mDefaultImg = (ImageView) findViewById(R.id.default_img);
        mTitle = (TextView) findViewById(R.id.item_title);
        mPraiseCount = (TextView) findViewById(R.id.item_praise_count);
        mUserCount = (TextView) findViewById(R.id.item_comment_viewed);
        mButtonPraise = (ImageView) findViewById(R.id.item_btn_praise);
        mPlayBtn = (ImageView) findViewById(R.id.play_btn);
        // The id is read at click time from whichever item is currently bound; an empty id means
        // no screen is opened.
        mPlayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mDetail.getString("id"))) {
                    VedioPlayDetailActivity.showActivity((Activity) getContext(), mDetail.getString("id"));
                }
            }
        });
    }

    @Override
    public void bindData() {
        // Without an image URL, any pending load is cancelled and the view is cleared to a black
        // background, so a reused row cannot show the previous item's picture.
        if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
            Picasso.with(getContext())
                    .load(mDetail.getString("imgUrl"))
                    .resize(DeviceUtil.getScreenPixelsWidth(),
                            DeviceUtil.dip2px(210.0f))
                    .centerCrop()
                    .placeholder(
                            R.drawable.common_image_rectangle_placeholder)
                    .error(R.drawable.common_image_rectangle_placeholder_error)
                    .into(mDefaultImg);
        } else {
            Picasso.with(getContext()).cancelRequest(mDefaultImg);
            mDefaultImg.setImageDrawable(null);
            mDefaultImg.setBackgroundResource(R.color.black);
        }

        if (!TextUtils.isEmpty(mDetail.getString("title"))) {
            mTitle.setText(mDetail.getString("title"));
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }

        if (mDetail.getInt("visitCount") == 0) {
            mUserCount.setText("0");
        } else {
            mUserCount.setText("" + mDetail.getInt("visitCount"));
        }

        // Zero praises shows the label "赞"; any other count is shown as a number.
        if (mDetail.getInt("praiseCount") == 0) {
            mPraiseCount.setText("赞");
        } else {
            mPraiseCount.setText("" + mDetail.getInt("praiseCount"));
        }

        // Both branches set the selected state and the text colour, so the praised look is always
        // reset when the row is rebound.
        if (mDetail.getBool("praiseStatus")) {
            mButtonPraise.setSelected(true);
            mPraiseCount.setTextColor(AppMain.getApp().getResources()
                    .getColor(R.color.green));
        } else {
            mButtonPraise.setSelected(false);
            mPraiseCount.setTextColor(AppMain.getApp().getResources()
                    .getColor(R.color.thingrey));
        }

    }
}
