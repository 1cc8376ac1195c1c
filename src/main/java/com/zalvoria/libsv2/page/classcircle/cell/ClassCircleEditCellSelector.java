/*
 * Maps each form row to a form cell class by the numeric cell style its FormItem reports.
 * getCellClass wraps the row with FormItemUtil.with and switches on cellStyle() against the
 * CELLSTYLE_ codes. It starts from FormTextCell, so any style outside 1 to 10 also renders as a
 * plain text cell.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.form.FormItem;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormChooseCell;
import com.zalvoria.libsv2.form.cells.FormEditorCell;
import com.zalvoria.libsv2.form.cells.FormGridImageCell;
import com.zalvoria.libsv2.form.cells.FormImageCell;
import com.zalvoria.libsv2.form.cells.FormMultiEditCell;
import com.zalvoria.libsv2.form.cells.FormMultiTextCell;
import com.zalvoria.libsv2.form.cells.FormSexChooseCell;
import com.zalvoria.libsv2.form.cells.FormSubItemsCell;
import com.zalvoria.libsv2.form.cells.FormTextCell;
import com.zalvoria.libsv2.form.cells.FormYesOrNoCell;

public class ClassCircleEditCellSelector extends DataCellSelector{
	
	/**
	 * Cell style codes read from each row through FormItem.cellStyle().
	 */
	public final static int CELLSTYLE_EDITOR	= 1;   //编辑框
	public final static int CELLSTYLE_SEX = 2;		   //选择性别
	public final static int CELLSTYLE_HEADIMAGE = 3;    //头像选择
	public final static int CELLSTYLE_TEXT = 4;      //文本entry
	public final static int CELLSTYLE_SUBITEMS = 5;   //二级列表  有按钮、弹出菜单等
	public final static int CELLSTYLE_GRIDIMAGES= 6;   //grid多图
	public final static int CELLSTYLE_MULTITEXT= 7;  //自动调节的文本
	public final static int CELLSTYLE_MULTIEDIT= 8;  //自动调节的编辑框
	public final static int CELLSTYLE_CHOOSERADIO = 9;  //选择题
	public final static int CELLSTYLE_YESORNO = 10;  //是或者否
	
	@Override
	protected Class<?>[] getCellClasses() {
		return new Class<?>[] {
				FormSexChooseCell.class,
				FormEditorCell.class,
				FormImageCell.class,
				FormSubItemsCell.class,
				FormGridImageCell.class, 
				FormMultiTextCell.class,
				FormTextCell.class,
				FormMultiEditCell.class
				};
	}

	@Override
	public Class<?> getCellClass(DataAdapter adapter, int position) {
		// This is the fallback for unmatched styles: a cellStyle of 0 or 11 hits no case and
		// leaves classz as FormTextCell.
		Class<?> classz = FormTextCell.class;
		FormItem item = FormItemUtil.with(adapter.getDataItem(position));
		// Style 4 maps explicitly to FormTextCell, the same class as the fallback, so text rows
		// and unknown styles look alike.
		switch (item.cellStyle()) {
			case CELLSTYLE_EDITOR:
				classz = FormEditorCell.class;
				break;
			case CELLSTYLE_SEX:
				classz = FormSexChooseCell.class;
				break;
			case CELLSTYLE_HEADIMAGE:
				classz = FormImageCell.class;
				break;
			case CELLSTYLE_TEXT:
				classz = FormTextCell.class;
				break;
			case CELLSTYLE_SUBITEMS:
				classz = FormSubItemsCell.class;
				break;
			case CELLSTYLE_GRIDIMAGES:
				classz = FormGridImageCell.class;
				break;
			case CELLSTYLE_MULTITEXT:
				classz = FormMultiTextCell.class;
				break;
			case CELLSTYLE_MULTIEDIT:
				classz = FormMultiEditCell.class;
				break;
			case CELLSTYLE_CHOOSERADIO:
				classz = FormChooseCell.class;
				break;
			case CELLSTYLE_YESORNO:
				classz = FormYesOrNoCell.class;
				break;
		}
		return classz;
	}
}
