/*
 * Extends DataListView with a fixed, non-selectable header inflated from video_detail_head_layout
 * above the list rows. Getters expose the header's title, visit count, share and praise views so
 * other code can fill them. These fields are only assigned inside init.
 */
package com.zalvoria.libsv2.page.video.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;

public class VideoHeadListView extends DataListView {
    public TextView getmVisitCount() {
        return mVisitCount;
    }

    private TextView mVisitCount;

    public ImageView getmShare() {
        return mShare;
    }

    private ImageView mShare, mPraise;

    public ImageView getmPraise() {
        return mPraise;
    }

    public TextView getmTitle() {
        return mTitle;
    }

    private TextView mTitle;
    private RelativeLayout mHeadView;
    protected LayoutInflater mInflater;

    public VideoHeadListView(Context context) {
        super(context);

    }

    public VideoHeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoHeadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The header is inflated and added before super.init runs, so it sits above any rows that the
     * base setup adds.
     */
    @Override
    protected void init(Context context) {
        mInflater = LayoutInflater.from(context);
        mHeadView = (RelativeLayout) mInflater
                .inflate(R.layout.video_detail_head_layout, null);

        mTitle = (TextView) mHeadView.findViewById(R.id.info_title);
        mVisitCount = (TextView) mHeadView.findViewById(R.id.visitCount);
        mShare = (ImageView) mHeadView.findViewById(R.id.item_btn_share);
        mPraise = (ImageView) mHeadView.findViewById(R.id.item_btn_praise);
        // Passing false makes the header non-selectable, so taps on it are not handled as a
        // list-item click.
        addHeaderView(mHeadView, null, false);

        super.init(context);
    }
}
