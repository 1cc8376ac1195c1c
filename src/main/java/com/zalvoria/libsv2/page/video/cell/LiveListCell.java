/*
 * Renders one row of the live-session list. bindView looks up the child views once and wires the
 * play button, and bindData fills them from mDetail each time the row is bound to an item. It uses
 * the same layout as RecordListCell, but also shows live_only_layout and fills the status,
 * start-time and end-time fields in it. Play opens the live detail screen for the row's id.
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
import com.zalvoria.libsv2.page.video.VedioLiveDetailActivity;
import com.squareup.picasso.Picasso;

public class LiveListCell extends DataCell {
    private ImageView mDefaultImg = null;
    private TextView mTitle = null;
    private TextView mPraiseCount = null;
    private TextView mUserCount = null;
    private ImageView mButtonPraise = null;
    private ImageView mPalyBtn = null;
    private TextView mLiveStatus = null, mStartTime = null, mEndTime = null;


    /**
     * Shares the recorded-video layout; the live-only section inside it is switched on in
     * bindView.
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
        mPalyBtn = (ImageView) findViewById(R.id.play_btn);
        mLiveStatus = (TextView) findViewById(R.id.item_live_status);
        mStartTime = (TextView) findViewById(R.id.item_start_time);
        mEndTime = (TextView) findViewById(R.id.item_end_time);
        // Only this cell makes this section visible; RecordListCell never touches it.
        findViewById(R.id.live_only_layout).setVisibility(View.VISIBLE);

        mPalyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id is read from mDetail at click time, so after a view is reused it belongs
                // to the item now bound. With an empty id the click does nothing. The context is
                // cast to Activity to start the screen.
                if (!TextUtils.isEmpty(mDetail.getString("id"))) {
                    VedioLiveDetailActivity.showActivity((Activity) getContext(), mDetail.getString("id"));
                }
            }
        });
    }

    @Override
    public void bindData() {
        // With a URL, the image is loaded at screen width by 210dp and centre-cropped. Without
        // one, any pending Picasso load on this reused view is cancelled so an older image cannot
        // arrive later, the drawable is cleared and the background is set to black.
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

        // Both branches give the same text when the count is 0; otherwise the count is converted
        // to a string.
        if (mDetail.getInt("visitCount") == 0) {
            mUserCount.setText("0");
        } else {
            mUserCount.setText("" + mDetail.getInt("visitCount"));
        }

        // A zero praise count shows the label "赞" instead of "0".
        if (mDetail.getInt("praiseCount") == 0) {
            mPraiseCount.setText("赞");
        } else {
            mPraiseCount.setText("" + mDetail.getInt("praiseCount"));
        }

        // Both branches set the selected state and the colour, so a reused row never keeps a
        // previous item's praised look.
        if (mDetail.getBool("praiseStatus")) {
            mButtonPraise.setSelected(true);
            mPraiseCount.setTextColor(AppMain.getApp().getResources()
                    .getColor(R.color.green));
        } else {
            mButtonPraise.setSelected(false);
            mPraiseCount.setTextColor(AppMain.getApp().getResources()
                    .getColor(R.color.thingrey));
        }

        // Status codes 1 to 4 map to labels; any other value, negative ones included, leaves the
        // string empty so only the prefix is shown. For example, sessionStatus 2 gives the prefix
        // followed by "直播中".
        String strStatus = "";
        int liveStatus = mDetail.getInt("sessionStatus");
        if (liveStatus >= 0) {
            switch (liveStatus) {
                case 1:
                    strStatus = "准备好";
                    break;
                case 2:
                    strStatus = "直播中";
                    break;
                case 3:
                    strStatus = "直播暂停";
                    break;
                case 4:
                    strStatus = "直播结束";
                    break;
                default:
                    strStatus = "";
                    break;
            }
        }

        if (!TextUtils.isEmpty(strStatus)) {
            mLiveStatus.setText(getContext().getString(R.string.activity_live_status) + strStatus);
        } else {
            mLiveStatus.setText(getContext().getString(R.string.activity_live_status));
        }

        // Each time is appended to its label prefix; a missing time leaves only the prefix, which
        // replaces any text left from an earlier bound item.
        if (!TextUtils.isEmpty(mDetail.getString("startTime"))) {
            mStartTime.setText(getContext().getString(R.string.activity_live_start_time) + mDetail.getString("startTime"));
        } else {
            mStartTime.setText(getContext().getString(R.string.activity_live_start_time));
        }

        if (!TextUtils.isEmpty(mDetail.getString("endTime"))) {
            mEndTime.setText(getContext().getString(R.string.activity_live_end_time) + mDetail.getString("endTime"));
        } else {
            mEndTime.setText(getContext().getString(R.string.activity_live_end_time));
        }

    }

}
