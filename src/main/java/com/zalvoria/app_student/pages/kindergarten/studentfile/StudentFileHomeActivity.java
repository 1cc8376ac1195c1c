/*
 * Shows a child's info screen: a list with scrolling turned off, filled from
 * ApiStudentInfo.getChildInfo with one StudentFileHomeListCell per row, and a class-name label
 * taken from the same result. The data loader given to the list calls the API once per fetch. On
 * success it hands the class name to the UI thread, and it returns the result for the list to
 * render. A button starts the student-detail flow in StudentDetailStepOneActivity for the current
 * student, after first storing this activity's class in a shared static field.
 */
package com.zalvoria.app_student.pages.kindergarten.studentfile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.api.ApiStudentInfo;
import com.zalvoria.app_student.pages.kindergarten.studentfile.cell.StudentFileHomeListCell;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.studentfile.StudentDetailStepOneActivity;
import com.zalvoria.libsv2.page.studentfile.StudentFileCompletedEvents;
import com.zalvoria.libsv2.user.UserInfo;

public class StudentFileHomeActivity extends KwbBaseActivity{
    private TopTitleView mTopView;
    private DataListView mListView;
    private Button mCompleteFile;
    private TextView mClassName;

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.student_file_home_activity);
        mTopView = (TopTitleView) this.findViewById(R.id.top_title_view);
        mTopView.setTitle("宝宝资料");
        mTopView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        mClassName = (TextView) this.findViewById(R.id.class_name);
        mListView = (DataListView) this.findViewById(R.id.student_file_home_listview);
        mListView.setDataCellClass(StudentFileHomeListCell.class);
        // A fully transparent ColorDrawable (color 0) replaces the list selector, so a tapped row
        // shows no highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setScrollEnable(false);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int
                    visibleItemCount, int totalItemCount) {

            }
        });
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int
                    pageSize) {
                // The one result serves both the rows and the class label; className is read only
                // when hasError is false, so a failed call leaves the label as it was.
                final DataResult result = ApiStudentInfo.getChildInfo();
                if (!result.hasError) {
                    // The label is set through View.post, which runs the update on the UI thread
                    // whichever thread fetchData is called on.
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            mClassName.setText(result.detailinfo.getString("className"));
                        }
                    });
                }
                return result;
            }
        }, true);
        mCompleteFile = (Button) this.findViewById(R.id.complete_student_file_button);
        mCompleteFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores this class in a static field on StudentFileCompletedEvents before the
                // step-one screen opens; it stays set until other code overwrites it.
                StudentFileCompletedEvents.AfterCompletedStudentFileActivityClass = StudentFileHomeActivity.class;
                StudentDetailStepOneActivity.showStudentDetailStepOneActivity(StudentFileHomeActivity.this, UserInfo.getStudentId());
            }
        });
    }
    /**
     * Opens this screen with an explicit intent and no extras, which is why onInitParams has
     * nothing to read.
     */
    public static void showStudentFileHomeActivity(Activity act){
        Intent intent = new Intent();
        intent.setClass(act, StudentFileHomeActivity.class);
        act.startActivity(intent);
    }
}
