/*
 * Shows the new class-circle messages of one class and opens the detail page of a tapped message.
 * The class id goes from the launcher's extras through onInitParams to the list's data loader. The
 * loader ignores pageAt and pageSize, so every fetch asks for the whole new-message list of that
 * class.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.classcircle.cell.NewMessageListCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class ClassCircleNewMessageActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
    private String mClassId;

    private DataListView mListView;

    public static void show(Activity activity, String classId){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId",classId);
        intent.putExtras(bundle);
        intent.setClass(activity, ClassCircleNewMessageActivity.class);
        activity.startActivity(intent);
    }

    /**
     * A missing "classId" extra leaves mClassId null, and that null is passed on to the list
     * request.
     */
    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mClassId = bundle.getString("classId");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.class_circle_new_message_activity);

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        mTopTitleView.setTitle("消息");
        initListView();
    }
    private void initListView() {
        mListView = (DataListView) findViewById(R.id.class_circle_listview);
        mListView.setDataCellClass(NewMessageListCell.class);
        // A ColorDrawable of colour 0 is fully transparent, which removes the pressed highlight on
        // rows.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setScrollEnable(true);
        mListView.setOnItemClickListener(this);
        mListView.setDataLoader(new DataLoader() {
                                    @Override
                                    public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                                        return ApiClassGroup.getNewClassMsgList(mClassId);
                                    }
                                },
                true);
    }

    /**
     * Only taps on this list are handled, and only rows with a non-empty "msgId" open the message
     * detail; other rows do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView == mListView) {
            DataItem item = mListView.getDataItem(i);
            if (item != null) {
                if(!TextUtils.isEmpty(item.getString("msgId"))){
                    ClassCircleDetailActivity.show(this,item.getString("msgId"));
                }
            }
        }
    }
}
