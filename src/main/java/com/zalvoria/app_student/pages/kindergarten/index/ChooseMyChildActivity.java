/*
 * Lists the user's children and lets the user switch to one. The list loader fetches the children
 * list from ApiHome and copies each studentName into the title key that the single-text cells
 * display. Tapping a row saves that child's school, class and student fields to UserInfo. It then
 * marks the garden index page for a full refresh and closes the screen.
 */
package com.zalvoria.app_student.pages.kindergarten.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.api.ApiHome;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.cell.CommonSingleTextCell;
import com.zalvoria.libsv2.user.UserInfo;

public class ChooseMyChildActivity extends KwbBaseActivity {
    private DataListView mListView;

    /**
     * 显示Activity
     */
    public static void showChooseMyChildActivity (Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, ChooseMyChildActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onInitParams (@NonNull Bundle savedInstanceState) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.choose_my_child_activity);

        final TopTitleView topTitle = (TopTitleView) findViewById(R.id.top_title_view);
        topTitle.setTitle("切换孩子");
        topTitle.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (DataListView) findViewById(R.id.my_child_listview);
        mListView.setDataCellClass(CommonSingleTextCell.class);
        // pageAt and pageSize are ignored, so every fetch returns the whole children list.
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter dataAdapter, int pageAt, int pageSize) {
				DataResult res = ApiHome.getChildrenList();
				// The student name is copied under title on each item before the result reaches
				// the list, so each row shows the child's name.
				return res.makeCopy().syncItemsDataFromKey("studentName", "title");

            }
        }, true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is looked up by clicked position in the list's own data, so it holds
                // the fields returned by getChildrenList.
                final DataItem item = mListView.getDataItem(position);
                UserInfo.saveChildSchoolStudent(
                        item.getBool("relativeFlag"),
                        item.getString("schoolId"),
                        item.getString("classId"),
                        item.getString("schoolName"),
                        item.getString("studentId"),
                        item.getString("studentName")
                );
                // This marks the garden index page stale so it reloads for the newly chosen child.
                // The GardenHomeActivity timer calls the same method.
                GartenIndexHomeFragment.setDataNeedRefreshAllPage();
                finish();
            }
        });
    }
}
