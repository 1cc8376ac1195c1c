package com.zalvoria.app_student.pages.index.cell;

import com.zalvoria.libsv2.page.course.CourseFilterView;

/**
 * Left list cell of the category pick page: CourseFilterView's big type cell.
 */
public class IndexCategoryPickListCell extends CourseFilterView.FilterViewBigTypeCell {
}
