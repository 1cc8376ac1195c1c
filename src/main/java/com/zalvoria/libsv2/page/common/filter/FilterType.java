/*
 * Maps each filter kind to a fixed integer code (0, 1, 9, 21, 24, 25, 26) and back: toInt returns
 * the code given at construction, and valueOf(int) returns null for any other number, such as 2.
 */
package com.zalvoria.libsv2.page.common.filter;

public enum FilterType {
	BUSINESS(0),
	CATEGORY(1),
	SORT(9), 
	GROWTH_LOG(21),
	COURSEWARE_RANGE(24),
	COURSEWARE_RANK(25),
	COURSEWARE_SUBJECT(26);
	
	private int mValue = 0;
	private FilterType(int val) {
		mValue = val;
	}
	public static FilterType valueOf(int val) {
		switch (val) {
		case 0:
			return BUSINESS;
		case 1: 
			return CATEGORY;
		case 9: 
			return SORT;
			
		case 21:
			return GROWTH_LOG;
			
		case 24:
			return COURSEWARE_RANGE;
		
		case 25:
			return COURSEWARE_RANK;
			
		case 26:
			return COURSEWARE_SUBJECT;
		}
		return null;
	}
	
	public int toInt() {
		return mValue;
	}
}
