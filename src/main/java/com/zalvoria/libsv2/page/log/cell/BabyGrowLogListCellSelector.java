/*
 * Chooses the row cell for the growth-log list, alternating two layouts of the same date cell by
 * position.
 */
package com.zalvoria.libsv2.page.log.cell;

import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.R;

public class BabyGrowLogListCellSelector extends DataCellSelector {

	@Override
	protected Class<?>[] getCellClasses() {
		return new Class<?>[]{BabyGrowLeftDateCell.class, BabyGrowRightDateCell.class};
	}
	
	@Override
	public Class<?> getCellClass(DataAdapter adapter, int position) {
		// Even positions, starting at 0, get the right-hand layout and odd ones the left; adding 2
		// changes nothing for non-negative positions.
		if (((position + 2) % 2) == 0){
			return BabyGrowRightDateCell.class;
		}else{
			return BabyGrowLeftDateCell.class;
		}
	}
	
	private class BabyGrowLeftDateCell extends BabyGrowDateCell{
		@Override
		public int getCellViewLayoutID() {
			return R.layout.baby_grow_left_date_item;
		}
	}
	
	private class BabyGrowRightDateCell extends BabyGrowDateCell{
		@Override
		public int getCellViewLayoutID() {
			return R.layout.baby_grow_right_date_item;
		}
	}
}
