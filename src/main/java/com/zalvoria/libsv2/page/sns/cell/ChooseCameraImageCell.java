/*
 * Tile for a picked photo. An item flagged "isdelete" shows the remove icon and one flagged
 * "isadd" shows the add icon. Any other item shows the bitmap decoded from "photopath", with the
 * error placeholder when decoding gives null.
 */
package com.zalvoria.libsv2.page.sns.cell;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

public class ChooseCameraImageCell extends DataCell{
	private ImageView mChoosePhoto;
	@Override
	public int getCellViewLayoutID() {
		return R.layout.chat_new_chat_single_image_item;
	}
	@Override
	public void bindView() {
		mChoosePhoto = (ImageView)findViewById(R.id.new_chat_choose_photo);
	}
	
	@Override
	public void bindData() {
		// "isdelete" is checked first, so an item carrying both flags shows the remove icon.
		if(mDetail.getBool("isdelete")){
			mChoosePhoto.setImageResource(R.drawable.order_decrease_gray);
		}else if (mDetail.getBool("isadd")) {
			mChoosePhoto.setImageResource(R.drawable.order_add_end);
		}else{
			Bitmap bmp = BitmapUtil.getBitmapForPath(mDetail.getString("photopath"));
			if(bmp!=null){
				mChoosePhoto.setImageBitmap(bmp);
			}else{
				mChoosePhoto.setImageResource(R.drawable.common_image_square_placeholder_error);
			}
		}
	}
}
