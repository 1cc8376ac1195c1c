/*
 * Binds one courseware item: a type label chosen from fileType, the file name and its position
 * text.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

public class CourseWareDetailsCell extends DataCell {

	private TextView mTextViewMessage;
	private TextView mTextViewVideo;
	private TextView mTextViewId;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.courseware_details_activity_listview_cell;
	}

	@Override
	public void bindView() {
		mTextViewMessage = (TextView) findViewById(R.id.textView_message);
		mTextViewVideo = (TextView) findViewById(R.id.textView_video);
		mTextViewId = (TextView) findViewById(R.id.textview_id);
	}

	@Override
	public void bindData() {

		// fileType codes 1 to 5 each pick a fixed label. Any other code leaves the label as it
		// was, so a recycled cell keeps the previous row's label.
		if (mDetail.getInt("fileType")==1) {
			mTextViewMessage.setText("文本");
		} else if (mDetail.getInt("fileType")==2){
			mTextViewMessage.setText("视频");
		}else if (mDetail.getInt("fileType")==3){
			mTextViewMessage.setText("音频");
		} else if (mDetail.getInt("fileType")==4) {
			mTextViewMessage.setText("故事");
		} else if (mDetail.getInt("fileType")==5) {
			mTextViewMessage.setText("讲座");
		} 
		
		// Both values are trimmed directly, and trim on a null value would throw.
		mTextViewVideo.setText(mDetail.getString("fileName").trim());
		mTextViewId.setText(mDetail.getString("pos").trim());
	}

}
