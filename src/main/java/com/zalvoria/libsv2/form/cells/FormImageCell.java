/*
 * Shows one form item's image in an ImageView. bindView finds the view, and bindData picks the
 * source: it prefers raw bytes held in the item, then a URL held in the item's value, then a
 * fallback drawable. The fallback is the square error placeholder unless intFlag supplies another
 * resource. It is used when no source is given and also when decoding or downloading fails.
 */
package com.zalvoria.libsv2.form.cells;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv2.R;
import com.squareup.picasso.Picasso;

public class FormImageCell extends FormBasicCell
{
    protected ImageView mImageView;

    public FormImageCell(){
        super();
    }

    @Override
    public int getCellViewLayoutID(){
        return R.layout.form_head_img_item;
    }

    @Override
    public void bindView(){
        super.bindView();
        mImageView = (ImageView)findViewById(R.id.item_image);
    }

    @Override
    public void bindData(){
        super.bindData();
        if( mImageView != null ){
        	int placeHolderId = R.drawable.common_image_square_placeholder_error;
        	if ( mFormItem.intFlag() != 0 ){//intFlag 非0时作为出错图片的资源ID
        		placeHolderId = mFormItem.intFlag() ;
        	}
        	
            // Any pending Picasso load for this view is cancelled first, so a request started by
            // an earlier bind cannot finish later and replace the image set here.
            Picasso.with(getContext()).cancelRequest(mImageView);
        	if( mFormItem.imageBytes() != null ){
                Bitmap bitmap = BitmapUtil.getBitmapForBytes(mFormItem.imageBytes(), -1, -1);
                if( bitmap != null ){
                    mImageView.setImageBitmap(bitmap);
                }else{
                    mImageView.setImageResource(placeHolderId);
                }
            }else{
                if( !TextUtils.isEmpty(mFormItem.value()) ) {
                	// The square placeholder shows while the image loads, and placeHolderId
                	// replaces it if the load fails.
                	Picasso.with(getContext())
                    	.load(mFormItem.value())
                    	.error(placeHolderId)
                    	.placeholder(R.drawable.common_image_square_placeholder)
                    	.into(mImageView);
                }else{
                	 mImageView.setImageResource(placeHolderId);
                }
            }
        }

    }
}
