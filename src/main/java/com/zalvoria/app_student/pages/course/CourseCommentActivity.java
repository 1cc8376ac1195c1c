/*
 * Collects a star rating and comment text for one course and posts them to the server. Another
 * screen opens it through showCommentActivity, which stores the course id under the "courseId" key
 * that onInitParams reads back. The post button checks the text and the login state, then runs
 * SaveCourseCommentTask, which calls the API in the background and, on success, closes the screen
 * and marks the course detail data for refresh.
 */
package com.zalvoria.app_student.pages.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.user.UserLoginActivity;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiCourse;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.course.CourseDetailView;
import com.zalvoria.libsv2.user.UserInfo;

public class CourseCommentActivity extends KwbBaseActivity implements View.OnClickListener {
    private CourseStarView mStar;
    private EditText mComment;
    private Button mPostComment;
    private String mCourseId;

    /**
     * The bundle key written here must match the one read in onInitParams, or mCourseId is left
     * null.
     */
    public static void showCommentActivity(Activity activity, String courseId) {
        Intent i = new Intent();
        Bundle data = new Bundle();
        data.putString("courseId", courseId);
        i.putExtras(data);
        i.setClass(activity, CourseCommentActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void onInitParams(@NonNull Bundle data) {
        mCourseId = data.getString("courseId");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.course_comment_activity);
        TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
        topView.setTitle(R.string.course_comment_post_comment);
        // The back button and the post button share this activity as their listener, so onClick
        // tells them apart by view id.
        topView.getGoBackButton().setOnClickListener(this);
        mComment = (EditText) findViewById(R.id.comment_content_input);
        mStar = (CourseStarView) findViewById(R.id.ratingBar);
        mPostComment = (Button) findViewById(R.id.course_comment_post_comment);
        mPostComment.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_top_back_button:
                finish();
                break;
            case R.id.course_comment_post_comment:
                // Trimming means input of only spaces counts as empty and is rejected below
                // instead of being posted.
                String str = mComment.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    Tips.showTips("评论内容不能为空");
                } else {
                    int rate = mStar.getRating();
                    // Login is checked only after the text passes, so an empty comment gets the
                    // tip even when logged out. When logged out nothing is posted and the typed
                    // text stays in the field.
                    if (UserInfo.hasLogined()) {
                        new SaveCourseCommentTask(mCourseId, rate, str).execute();
                    } else {
                        UserLoginActivity.showRequiredLogin(this); // 未登录时显示需要登录的提示
                    }
                }
                break;
        }
    }

    /**
     * The id, rating and text are captured in the constructor, so edits made after the tap do not
     * change what this task sends.
     */
    public class SaveCourseCommentTask extends ProgressTipsTask {
        private String mId;
        private int mRate;
        private String mContent;
        public SaveCourseCommentTask(String id, int rate, String content){
            mId = id;
            mRate = rate;
            mContent = content;
        }

        @Override
        protected DataResult doInBackground(String... strings) {
            return ApiCourse.saveCourseComment(mId, mRate, mContent);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The server message is shown whether or not the save failed. On failure the screen
            // stays open, so the user can try again.
            Tips.showTips(result.message);
            if(!result.hasError){
                CourseCommentActivity.this.finish();
                CourseDetailView.setDataNeedRefresh(); //评论成功后数据需要再次刷新
            }
        }
    }


}
