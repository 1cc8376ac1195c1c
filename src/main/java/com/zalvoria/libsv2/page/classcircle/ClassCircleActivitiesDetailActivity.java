/*
 * Screen listing class activities: it sets a fixed title, a back button that finishes the screen,
 * and a DataListView whose rows are picked by ClassCircleActivityDetailSelector. Rows come from a
 * DataLoader that returns six empty DataItem objects whatever page is asked for, and item clicks
 * do nothing.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.classcircle.cell.ClassCircleActivityDetailSelector;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class ClassCircleActivitiesDetailActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

    private DataListView mListView;

    public ClassCircleActivitiesDetailActivity() {
    }

    /**
     * Starts this screen from the given activity with an explicit intent that carries no extras,
     * which matches onInitParams reading nothing.
     */
    public static void showDetailActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ClassCircleActivitiesDetailActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // The layout must be set before findViewById, or the title view and list lookups would
        // find nothing.
        setContentView(R.layout.classcircle_activities_detail_activity);
        TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
        topView.setTitle("班级活动");
        topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellSelector(new ClassCircleActivityDetailSelector());
        // A fully transparent ColorDrawable (color 0) replaces the list's default pressed
        // highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnItemClickListener(this);
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                DataResult result = new DataResult();
                for (int i = 0; i < 6; i++) {
                    DataItem item = new DataItem();
                    result.addItem(item);
                }
                return result;
            }
        }, true);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


}
