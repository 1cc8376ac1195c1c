/*
 * Shows one student's details from a single DataItem: name, class, a round head picture, health
 * tag labels and at most two linked teacher rows. Every constructor runs init, which inflates the
 * layout into this view and caches its children, so setupData can be called only after
 * construction and with a non-null item. Calling setupData again overwrites the texts, the picture
 * and the tags. It also feeds the teacher list a newly built result.
 */
package com.zalvoria.libsv2.page.morncheck.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.morncheck.cell.StudentTeacherLinkedCell;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.widget.MarkManagerViewGroup;
import com.squareup.picasso.Picasso;

public class StudentDetailView extends RelativeLayout{
	private Context mContext;
	private TextView mStudentName = null;
	private TextView mStudentClassName = null;
	private ImageView mStudentPic = null;
	private DataListView mLinkedList = null;
	private MarkManagerViewGroup mMarkGroupView;
	private RelativeLayout mLyMarked = null;
	
	public StudentDetailView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}
	
	public StudentDetailView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        this.mContext = context;
        init();
    }
	
	public StudentDetailView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.mContext = context;
        init();
	}
	
	/**
	 * The layout is inflated with this view as its parent, so the findViewById calls below find
	 * its children. The teacher list uses StudentTeacherLinkedCell for each row, has a transparent
	 * selector and has scrolling turned off.
	 */
	private void init(){ 
		inflate(mContext, R.layout.morn_check_student_detail_view, this);   
        
        mStudentName = (TextView) findViewById(R.id.student_name);
        mStudentClassName = (TextView) findViewById(R.id.student_class);
        mStudentPic = (ImageView) findViewById(R.id.student_pic);
        mMarkGroupView=(MarkManagerViewGroup)findViewById(R.id.marked_viewgroup);
        mLyMarked = (RelativeLayout) findViewById(R.id.student_detail_marked);
        mLinkedList = (DataListView) findViewById(R.id.linked_listview);
        mLinkedList.setDataCellClass(StudentTeacherLinkedCell.class);
        mLinkedList.setSelector( R.color.transparent);
        mLinkedList.setScrollEnable(false);
	}
	
	/**
	 * TextUtils.isEmpty is true for both null and "", so a missing key and an empty value both
	 * hide the matching TextView with GONE, which frees its space in the layout.
	 */
	public void setupData(DataItem detail) {
		if(!TextUtils.isEmpty( detail.getString("studentName") ) ){
			mStudentName.setText( detail.getString("studentName") );
			mStudentName.setVisibility(VISIBLE);
		} else {
			mStudentName.setVisibility(GONE);
		}
		if(!TextUtils.isEmpty( detail.getString("className") ) ){
			mStudentClassName.setText( detail.getString("className") );
			mStudentClassName.setVisibility(VISIBLE);
		} else {
			mStudentClassName.setVisibility(GONE);
		}
		// With a URL, Picasso sizes the image to a 75 by 75 dip2px square, centre-crops it and
		// then applies MaxInnerCircleTransformation. It shows the placeholder while loading and
		// the fallback head picture on error. With no URL, the fallback is loaded directly.
		if(!TextUtils.isEmpty(  detail.getString("headImgUrl")) ){
			Picasso.with( mStudentPic.getContext() )
			.load( detail.getString("headImgUrl") )
			.resize( DeviceUtil.dip2px(75), DeviceUtil.dip2px(75) )
			.centerCrop()
			.placeholder(R.drawable.common_image_rectangle_placeholder)
			.transform(new MaxInnerCircleTransformation())
			.error(R.drawable.morn_check_result_detail_headpic)
			.into(mStudentPic);
		} else {
			Picasso.with( mStudentPic.getContext() )
			.load(R.drawable.morn_check_result_detail_headpic)
			.into(mStudentPic);
		}
		if(!TextUtils.isEmpty( detail.getString("className") ) ){
			mStudentClassName.setText( detail.getString("className") );
			mStudentClassName.setVisibility(VISIBLE);
		} else {
			mStudentClassName.setVisibility(GONE);
		}
		//标签
		DataItemArray itemArray=detail.getDataItemArray("healthTags");
		initMarkedView(itemArray);
		//联系方式
		DataItemArray teacherItemArray = detail.getDataItemArray("teachers");
		// When "teachers" is null or empty, the list is not updated here. Otherwise count is
		// capped at 2: five teachers give 2 rows and one teacher gives 1. Null entries are
		// skipped, so the result can hold fewer rows than count.
		if(teacherItemArray != null && teacherItemArray.size() > 0){
			int count = teacherItemArray.size() > 2 ? 2 : teacherItemArray.size();
			DataResult linkedTeacherList = new DataResult();
			for (int i = 0; i < count; i++) {
				DataItem itemTmp = teacherItemArray.getItem(i);
				if(itemTmp != null){
					linkedTeacherList.addItem(itemTmp);
				}
				mLinkedList.setupData(linkedTeacherList);
			}
		}
	}
	/**
	 * Old tag views are removed first, so repeated calls replace the tags instead of adding to
	 * them. Each non-empty string becomes a red 14sp TextView with 12 dip2px of right padding. The
	 * tag container is shown whenever the array has entries, even if every entry is empty and no
	 * label was added.
	 */
	private void initMarkedView(DataItemArray itemArray) {
		mMarkGroupView.removeAllViews();
		if(itemArray !=null && itemArray.size()>0){
			for(int i=0;i<itemArray.size();i++){
				String markItem=itemArray.getString(i);
				if(!TextUtils.isEmpty(markItem)){
					TextView tvTemp=new TextView(getContext());
					tvTemp.setTextColor(getContext().getResources().getColor(R.color.morn_check_tag_red));
					tvTemp.setTextSize(14);
					tvTemp.setPadding(0, 0, DeviceUtil.dip2px(12), 0);
					tvTemp.setText(markItem);
					tvTemp.setGravity(Gravity.CENTER);
					mMarkGroupView.addView(tvTemp);
				}
			}
			mLyMarked.setVisibility(View.VISIBLE);
		}else{
			mLyMarked.setVisibility(View.GONE);
		}
	}
}
