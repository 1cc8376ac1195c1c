/*
 * Chooses the cell class for each form row from the item's cellStyle code, so one list can mix
 * editors, choosers, image grids and text rows.
 */
package com.zalvoria.libsv2.form.cells;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.form.FormItem;
import com.zalvoria.libsv2.form.FormItemUtil;

public class FormCellSelector extends DataCellSelector{
	/**
	 * Codes read from FormItem.cellStyle(); getCellClass maps each code to a cell class, and a
	 * code with no case falls through to the default.
	 */
	public static final int CELLSTYLE_EDITOR = 1;
	public static final int CELLSTYLE_SEX = 2;
	public static final int CELLSTYLE_HEADIMAGE = 3;
	public static final int CELLSTYLE_TEXT = 4;
	public static final int CELLSTYLE_SUBITEMS = 5;
	public static final int CELLSTYLE_GRIDIMAGES = 6;
	public static final int CELLSTYLE_MULTITEXT = 7;
	public static final int CELLSTYLE_MULTIEDIT = 8;
	public static final int CELLSTYLE_CHOOSERADIO = 9;
	public static final int CELLSTYLE_YESORNO = 10;
	
	@Override
	protected Class<?>[] getCellClasses() {
		return new Class<?>[]{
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
		// Default for any code without a case, including CELLSTYLE_TEXT (4) and unknown codes such
		// as 0, so an item with no style is shown as FormTextCell.
		Class<?> cls = FormTextCell.class;
		
		DataItem item = adapter.getDataItem(position);
		FormItem formItem = FormItemUtil.with(item);
		// Each case only overrides cls, so adding a style needs a constant here and a case below.
		switch(formItem.cellStyle()){
		case CELLSTYLE_EDITOR:
			cls = FormEditorCell.class;
			break;
		case CELLSTYLE_HEADIMAGE:
			cls = FormImageCell.class;
			break;
		case CELLSTYLE_SUBITEMS:
			cls = FormSubItemsCell.class;
			break;
		case CELLSTYLE_SEX:
			cls = FormSexChooseCell.class;
			break;
		case CELLSTYLE_GRIDIMAGES:
			cls = FormGridImageCell.class;
			break;
		case CELLSTYLE_MULTITEXT:
			cls = FormMultiTextCell.class;
			break;
		case CELLSTYLE_MULTIEDIT:
			cls = FormMultiEditCell.class;
			break;
		case CELLSTYLE_CHOOSERADIO:
			cls = FormChooseCell.class;
			break;
		case CELLSTYLE_YESORNO:
			cls = FormYesOrNoCell.class;
			break;
		}
		return cls;
	}

}
