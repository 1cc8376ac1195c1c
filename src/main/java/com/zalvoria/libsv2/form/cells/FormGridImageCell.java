/*
 * Form row holding a four-column image grid. The item's itemArray is cut to maxUploadImages and,
 * while below that limit, ends with a marker entry that shows an add button. Each grid cell is an
 * inner sub-cell that either loads its picture with Picasso or shows the add button. Add, replace
 * and delete taps go to a FormGridImageListener found up the view tree or on the context; viewing
 * opens PhotoBrowseActivity directly.
 */
package com.zalvoria.libsv2.form.cells;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.form.FormPopupPicker;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 图片集合*/
public class FormGridImageCell extends FormBasicCell{
	/**
	 * Key of the boolean set on the marker entry; sub-cells test it to show the add button, and it
	 * is stripped before photos are browsed.
	 */
	public static final String GRID_IMAGE_CELL_ADD_KEY = "GRID_IMAGE_CELL_ADD_KEY";
	
	@Override
	public int getCellViewLayoutID() {
		return R.layout.form_grid_img_item;
	}
	
	protected DataGridView mImageGridView;
	/**
	 * Last data given to the grid; lets bindData skip setupData when a rebuilt result compares
	 * equal.
	 */
	protected DataResult mImageGridCacheData;

	@Override
	public void bindView() {
		super.bindView();

		mImageGridView = (DataGridView) findViewById(R.id.item_images);
		if(mImageGridView != null){
			// Four columns to match calculateGridCellWidth(4), which sizes each sub-cell.
			mImageGridView.setNumColumns(4);
			mImageGridView.setSelector(new ColorDrawable(0));
			mImageGridView.setDataCellSelector(new FormGridImageSubSelector());
			mImageGridView.setHorizontalSpacing(fetchGridCellSpacingPixel());
			mImageGridView.setVerticalSpacing(fetchGridCellSpacingPixel());
		}
	}
	
	
	/**
	 * Assumes the adapter's data view is a DataListView; the cast fails otherwise.
	 */
	public DataListView getParentListView(){
		return (DataListView)mAdapter.getDataView();
	}
	public int getParentPosition(){
		return mPosition;
	}
	
	/**
	 * Climbs from the list view through parents that are Views until one implements
	 * FormGridImageListener. If none does, the context is used when it implements the interface;
	 * otherwise the result is null and taps are ignored.
	 */
	public FormGridImageListener getParentGridImageListener(){
		View parentView = (View)mAdapter.getDataView();
		FormGridImageListener gridImageListener = null;
		while(parentView != null && !(parentView instanceof FormGridImageListener)){
			ViewParent parent = parentView.getParent();
			if(parent instanceof View){
				parentView = (View)parent;
			}else{
				parentView = null;
			}
		}
		if(parentView != null){
			gridImageListener = (FormGridImageListener)parentView;
		}else if(getContext() instanceof FormGridImageListener){
			gridImageListener = (FormGridImageListener)getContext();
		}
		return gridImageListener;
	}
	
	public static interface FormGridImageListener{
		public void onGridImageAdd(DataListView listView,int listViewPosition,DataGridView imageGridView);
		public void onGridImageReplace(DataListView listView,int listViewPosition,DataGridView imageGridView,int imageGridListPosition);
		public void onGridImageDelete(DataListView listView,int listViewPosition,DataGridView imageGridView,int imageGridListPosition);
	}
	
	/**
	 * For example, maxUploadImages 9 with 3 images gives the 3 images plus the marker, 4 entries;
	 * 12 images are cut to 9 with no marker; a maximum of 0 leaves the grid empty.
	 */
	public DataResult buildGridData(){
		DataItemArray imagesData = mFormItem.itemArray();
		if(imagesData == null){
			imagesData = new DataItemArray();
		}else{
			imagesData = imagesData.makeCopy();
		}
		int maxCount = mFormItem.maxUploadImages();
		//移除过量个数图片
		while(imagesData.size() > maxCount){
			imagesData.removeLastItem();
		}
		if(imagesData.size() < maxCount){
			//添加一个标记项，表示可以添加图片
			DataItem addMarkData = new DataItem();
			addMarkData.setBool(GRID_IMAGE_CELL_ADD_KEY, true);
			imagesData.add(addMarkData);
		}
		
		DataResult gridImages = new DataResult();
		gridImages.append(imagesData);
		
		return gridImages;
	}

	@Override
	public void bindData() {
		super.bindData();

		if(mImageGridView != null){
			DataResult imagesData = buildGridData();
			// The grid is reset only when its data changed, so rebinding an unchanged row does not
			// rebuild its grid cells.
			if(mImageGridCacheData == null || !mImageGridCacheData.equals(imagesData)){
				//需要刷新
				mImageGridCacheData = imagesData;
				mImageGridView.setupData(mImageGridCacheData);
			}
		}
		String title = mFormItem.title();
		if(mTitle != null){
			mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		}
		if(mReauired != null){
			// The required icon shows only when there is a non-empty title and the item is
			// required.
			mReauired.setVisibility(TextUtils.isEmpty(title) || !mFormItem.required() ? View.GONE : View.VISIBLE);
		}
	}
	
	public class FormGridImageSubSelector extends DataCellSelector{
		@Override
		protected Class<?>[] getCellClasses() {
			return new Class<?>[]{FormGridImageSubGridCell.class};
		}

		@Override
		public Class<?> getCellClass(DataAdapter adapter, int position) {
			return FormGridImageSubGridCell.class;
		}
		
		/**
		 * Inside this class mPosition is the sub-cell's own index in the grid, while
		 * getParentPosition() gives the outer row's index in the list.
		 */
		public class FormGridImageSubGridCell extends DataCell{
			protected ImageView mImageView;
			protected ImageView mAddImageView;
			
			protected DataItem mImageCacheData;

			@Override
			public int getCellViewLayoutID() {
				return R.layout.form_grid_img_item_grid_item;
			}

			@Override
			public void bindView() {
				mImageView = (ImageView)findViewById(R.id.grid_item_image);
				mAddImageView = (ImageView)findViewById(R.id.grid_item_image_add);

				ViewUtil viewUtil = ViewUtil.width(mImageView);
				ViewUtil addViewUtil = ViewUtil.width(mAddImageView);
				
				// Both views are made square at the width worked out for four columns.
				int viewWidth = calculateGridCellWidth(4);
				viewUtil.setWidth(viewWidth).setHeight(viewWidth);
				
				addViewUtil.setWidth(viewWidth).setHeight(viewWidth);
				
				mAddImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FormGridImageListener gridImageListener = getParentGridImageListener();
						if(gridImageListener != null){
							gridImageListener.onGridImageAdd(getParentListView(), getParentPosition(), mImageGridView);
						}
					}
				});
				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final FormGridImageListener gridImageListener = getParentGridImageListener();
						if(gridImageListener != null){
							// Indexes 0, 1 and 2 in onItemClick follow this addAction order:
							// delete, replace, view.
							DataPopupWindow popup = FormPopupPicker.build();
							
							popup.addAction("删除图片");
							popup.addAction("替换图片");
							popup.addAction("查看图片");
							
							popup.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
								@Override
								public void onItemClick(DataPopupWindow popupWindow, DataPopupWindow.DataPopupItem item, int position) {
									if(position == 0){
										gridImageListener.onGridImageDelete(getParentListView(), getParentPosition(), mImageGridView, mPosition);
									}else if(position == 1){
										gridImageListener.onGridImageReplace(getParentListView(), getParentPosition(), mImageGridView, mPosition);
									}else if(position == 2){
										// The marker is removed from a copy of the grid data;
										// because buildGridData appends it last, mPosition still
										// points at the same photo.
										DataResult photoItems = mAdapter.getDataList().makeCopy();
										photoItems.removeItemsWithTrueValue(GRID_IMAGE_CELL_ADD_KEY);
										PhotoBrowseActivity.showPhoto((Activity)getContext(), photoItems, mPosition);
									}
								}
							});
							// The context must be an Activity, both here and for showPhoto.
							popup.showInView(((Activity)getContext()).getWindow().getDecorView());
						}
					}
				});
			}

			@Override
			public void bindData() {
				// Reloads only when the entry changed; any earlier Picasso request on the view is
				// cancelled first, so a late load cannot land in a reused cell.
				if(mImageCacheData == null || !mImageCacheData.equals(mDetail)){
					mImageCacheData = mDetail;
					Picasso.with(getContext()).cancelRequest(mImageView);
					
					if(mDetail.getBool(GRID_IMAGE_CELL_ADD_KEY)){
						mImageView.setVisibility(View.GONE);
						mAddImageView.setVisibility(View.VISIBLE);
					}else{
						mImageView.setVisibility(View.VISIBLE);
						mAddImageView.setVisibility(View.GONE);
						
						String localurl = mDetail.getString("localurl");
						String thumbnail = mDetail.getString("thumbnail");
						String url = mDetail.getString("url");
						
						// Image source order is local file, then thumbnail, then url; remote
						// images are resized to 100dp square and center-cropped, and with no
						// source the error placeholder is shown.
						if(!TextUtils.isEmpty(localurl)) {
							Picasso.with(getContext()).load(new File(localurl))
							.placeholder(R.drawable.common_image_square_placeholder)
							.error(R.drawable.common_image_square_placeholder_error)
							.into(mImageView);
						}else if(!TextUtils.isEmpty(thumbnail)) {
							Picasso.with(getContext()).load(thumbnail).resize(DeviceUtil.dip2px(100), DeviceUtil.dip2px(100)).centerCrop()
							.placeholder(R.drawable.common_image_square_placeholder)
							.error(R.drawable.common_image_square_placeholder_error)
							.into(mImageView);
						}else if(!TextUtils.isEmpty(url)){
							Picasso.with(getContext()).load(url)
							.placeholder(R.drawable.common_image_square_placeholder)
							.resize(DeviceUtil.dip2px(100), DeviceUtil.dip2px(100))
							.centerCrop()
							.error(R.drawable.common_image_square_placeholder_error)
							.into(mImageView);
						}else{
							Picasso.with(getContext()).load(R.drawable.common_image_square_placeholder_error).into(mImageView);
						}
					}
				}
			}
			
		}
	}
	
	/**获取间距*/
	public static final int fetchGridCellSpacingPixel(){
		return DeviceUtil.dip2px(10);
	}
	
	/**
	 * Subtracts 20dp of margin and rowCellsNum+1 gaps, then divides, using integer division; at 3
	 * px per dp on a 1080px screen this gives (1020 - 5 × 30) / 4 = 217.
	 */
	public static final int calculateGridCellWidth(int rowCellsNum){
		int screenWidth = DeviceUtil.getScreenPixelsWidth() - DeviceUtil.dip2px(20);
		int cellWidth = (screenWidth - (rowCellsNum + 1) * fetchGridCellSpacingPixel()) / rowCellsNum;
		return cellWidth;
	}
}
