/*
 * Shows the detail view for one course and turns its button callbacks into navigation. The course
 * id and name arrive in the launch bundle under "courseid" and "courseName" and are handed to
 * CourseDetailView. The view's Done callback then picks buying, commenting, closing or opening
 * another course, and resume events are passed on to the view.
 */
package com.zalvoria.app_student.pages.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.course.CourseDetailView;

public class CourseDetailActivity extends KwbBaseActivity {
    private CourseDetailView mCourseDetailView;
    private String mCourseId;
    private String mCourseName;

    public static void showDetailActivity(Activity activity, String id,String name) {
        Intent i = new Intent();
        Bundle data = new Bundle();
        data.putString("courseid", id);
        data.putString("courseName", name);
        i.putExtras(data);
        i.setClass(activity, CourseDetailActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void onInitParams(@NonNull Bundle data) {
        mCourseId = data.getString("courseid");
        mCourseName = data.getString("courseName");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.course_detail_activity);
        mCourseDetailView = (CourseDetailView)findViewById(R.id.course_detail_view);
        mCourseDetailView.showCourseDetailView(mCourseId,mCourseName, false);
        mCourseDetailView.setOnClickPraiseDoneListener(new CourseDetailView.OnClickDoneListener() {
            @Override
            public void Done(boolean isPraise,boolean isBuy, boolean isComment, boolean isFinish,boolean isClickToOtherCourse,String id,String courseName) {
                // Praise events are left to the view itself. Of the remaining flags, only the
                // first true one is acted on, in the order buy, comment, finish, other course.
                if (!isPraise) {
                    if (isBuy) {
                        CourseOrderActivity.showOrderActivity(CourseDetailActivity.this, mCourseId);
                    } else if (isComment) {
                        CourseCommentActivity.showCommentActivity(CourseDetailActivity.this, mCourseId);
                    } else if (isFinish) {
                        CourseDetailActivity.this.finish();
                    }else if (isClickToOtherCourse) {
                        // Another course opens a new instance of this activity on top of this one,
                        // using the id and name from the callback rather than mCourseId.
                        CourseDetailActivity.showDetailActivity(CourseDetailActivity.this, id, courseName);//点击其他课程
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded on every resume, including the return from the order or comment screen this
        // activity opened.
        mCourseDetailView.onResume();
    }
}
