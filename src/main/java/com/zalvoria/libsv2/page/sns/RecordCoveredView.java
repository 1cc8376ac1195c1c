/*
 * Overlay for voice recording that shows either a recording image or a release-to-return image,
 * never both, and starts in the recording state; setRecording switches between the two.
 */
package com.zalvoria.libsv2.page.sns;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvoria.libsv2.R;

public class RecordCoveredView extends LinearLayout {
    private View mLayout;
    private Context mContext;
    private ImageView mRecording;
    private ImageView mRecordRetrun;

    public RecordCoveredView(Context context) {
        super(context);
        initView(context);
    }

    public RecordCoveredView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordCoveredView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mLayout = LayoutInflater.from(context).inflate(R.layout.chat_page_record_covered_view_layout, this, true);
        mRecording = (ImageView) findViewById(R.id.record_ing);
        mRecordRetrun = (ImageView) findViewById(R.id.record_retrun_send);
        // Starts with the recording image shown and the return image hidden.
        setRecording(true);
    }

    /**
     * 如果是录音，传true，反之传 false
     */
    public void setRecording(boolean isRecord) {
        // The two images are mutually exclusive, so exactly one is visible after any call.
        if (isRecord) {
            mRecording.setVisibility(VISIBLE);
            mRecordRetrun.setVisibility(GONE);
        } else {
            mRecording.setVisibility(GONE);
            mRecordRetrun.setVisibility(VISIBLE);
        }
    }
}
