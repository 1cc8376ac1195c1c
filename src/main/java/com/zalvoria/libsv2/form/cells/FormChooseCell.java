/*
 * Two-option chooser row: left and right radio buttons whose backgrounds swap between normal and
 * selected drawables, with the choice stored as "1" for left and "2" for right. bindView sets the
 * first choice from formValue and writes the normalized code back. A click stores the new code in
 * both value and formValue, and bindData checks the radio that matches value. Each item can
 * override the four drawable ids through its itemArray.
 */
package com.zalvoria.libsv2.form.cells;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.form.FormItemUtil;

public class FormChooseCell extends FormBasicCell implements View.OnClickListener{
	
	
	/**
	 * Stored choice codes; bindView also parses them as integers, so they must stay numeric text.
	 */
	public final String SELECTED_LEFT = "1";
	public final String SELECTED_RIGHT = "2";
	
	private RadioGroup mRadioGroup = null;
	private RadioButton mRadioButtonRight = null;
	private RadioButton mRadioButtonLeft = null;
	
	/**
	 * Default drawable ids, replaced by buildGridData when the item supplies all four.
	 */
	public int mLeft_normalId = R.drawable.yes_icon_normal;
	public int mLeft_selectedID = R.drawable.yes_icon_selected;
	
	public int mRight_normalId = R.drawable.no_icon_normal;
	public int mRight_selectedId = R.drawable.no_icon_selected;
	
	/**
	 * Reads overrides from the first entry of the item's itemArray, and only when that entry holds
	 * exactly four keys; with any other count the defaults stay.
	 */
	public void buildGridData(){
		DataItemArray imagesData = mFormItem.itemArray();
		if(imagesData == null){
			imagesData = new DataItemArray();
		}else{
			imagesData = imagesData.makeCopy();
		}
		DataItem dataItem = imagesData.getItem(0);
		if(dataItem != null && dataItem.size() == 4){
			mLeft_normalId = dataItem.getInt("left_normal_id");
			mLeft_selectedID = dataItem.getInt("left_selected_id");
			
			mRight_normalId = dataItem.getInt("right_normal_id");
			mRight_selectedId = dataItem.getInt("right_selected_id");
		}
	}
	
	@Override
	public int getCellViewLayoutID() {
		return R.layout.form_choose_item;
	}
	
	@Override
	public void bindView() {
		super.bindView();
		mRadioGroup = (RadioGroup) findViewById(R.id.itemRadioGroup);
		mRadioButtonLeft = (RadioButton) findViewById(R.id.radioLeft);
		mRadioButtonRight = (RadioButton) findViewById(R.id.radioRight);
		mRadioButtonLeft.setOnClickListener(this);
		mRadioButtonRight.setOnClickListener(this);
		
		// Overrides must be loaded before the first backgrounds are set below.
		buildGridData();
		mRadioButtonLeft.setBackgroundDrawable(getContext().getResources().getDrawable(mLeft_selectedID));
		mRadioButtonRight.setBackgroundDrawable(getContext().getResources().getDrawable(mRight_normalId));
		
		// formValue must be empty or integer text, because Integer.parseInt throws
		// NumberFormatException otherwise; for example "3" parses to 3, is not 2, becomes 1 and
		// selects the left option.
		int selectedSex = Integer.parseInt(SELECTED_LEFT);
		
		if(!TextUtils.isEmpty(mFormItem.formValue())){
			selectedSex = Integer.parseInt(mFormItem.formValue());
		}
		// anything other than the right option falls back to the left one
		if(selectedSex != Integer.parseInt(SELECTED_RIGHT)){
			selectedSex = Integer.parseInt(SELECTED_LEFT);
		}
		
		setCheckStatus(selectedSex+"");
		// Writes the normalized code back, so after this bind formValue holds "1" or "2".
		FormItemUtil.with(mDetail).formValue(""+selectedSex);
	}
	
	
	

	@Override
	public void onClick(View v) {
		// The group's checked id decides the choice, not the clicked view v; an id that matches
		// neither button changes nothing.
		int buttonId = mRadioGroup.getCheckedRadioButtonId();
		if(buttonId == R.id.radioLeft){
			mFormItem.value(SELECTED_LEFT);
			FormItemUtil.with(mDetail).formValue(""+SELECTED_LEFT);
			setCheckStatus(SELECTED_LEFT);
		}else if(buttonId == R.id.radioRight){
			mFormItem.value(SELECTED_RIGHT);
			FormItemUtil.with(mDetail).formValue(""+SELECTED_RIGHT);
			setCheckStatus(SELECTED_RIGHT);
		}
	}
	
	/**
	 * Any code other than "1" or "2" leaves both backgrounds as they are.
	 */
	private void setCheckStatus(String checkStatus){
		if(checkStatus.equals(SELECTED_LEFT)){
			mRadioButtonLeft.setBackgroundDrawable(getContext().getResources().getDrawable(mLeft_selectedID));
			mRadioButtonRight.setBackgroundDrawable(getContext().getResources().getDrawable(mRight_normalId));
		}else if(checkStatus.equals(SELECTED_RIGHT)){
			mRadioButtonLeft.setBackgroundDrawable(getContext().getResources().getDrawable(mLeft_normalId));
			mRadioButtonRight.setBackgroundDrawable(getContext().getResources().getDrawable(mRight_selectedId));
		}
	}
	
	@Override
	public void bindData() {
		super.bindData();

		// The checked state follows value, not formValue; any other value clears the group.
		String sexValue = mFormItem.value();
		if (SELECTED_LEFT.equals(sexValue))
			mRadioButtonLeft.setChecked(true);
		else if (SELECTED_RIGHT.equals(sexValue))
			mRadioButtonRight.setChecked(true);
		else mRadioGroup.clearCheck();
	}

}
