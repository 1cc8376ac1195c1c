/*
 * Lists the user's message no-disturb periods and lets them be added, edited, deleted or switched
 * on and off. The list loads every period in one call to ApiUtil.getNoDisturbTime. Tapping a row
 * opens an edit/delete popup, while the title bar's add icon and the popup's edit entry both open
 * MessageNoDisturbSettingActivity. That screen calls setDataNeedRefresh after a successful save,
 * and onResume consumes the static flag to reload the list. Each row cell flips its own switch and
 * posts the new state in the background.
 */
package com.zalvoria.libsv2.page.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiUtil;
import com.zalvoria.libsv2.form.FormPopupPicker;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class MessageNoDisturbHomeListActivity extends KwbBaseActivity {

    /**
     * Static so the setting screen can raise it without a reference to this instance; it stays set
     * until an onResume of this activity sees it.
     */
    private static boolean mDataNeedRefresh = false;

    public static void showActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MessageNoDisturbHomeListActivity.class);
        activity.startActivity(intent);
    }

    // 成员
    private DataListView mListView = null;

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so each save causes a single reload rather than
        // one on every later resume.
        if (mDataNeedRefresh) {
            mDataNeedRefresh = false;
            mListView.refreshData();
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.no_disturb_home_activity);

        TopTitleView titleView = (TopTitleView) this.findViewById(R.id.top_title_view);
        titleView.setTitle("消息免打扰");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightImageDrawable(getResources().getDrawable(R.drawable.add_icon));
        titleView.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 opens the setting screen in add mode with no row data.
                MessageNoDisturbSettingActivity.showMessageNoDisturbSettingActivity(MessageNoDisturbHomeListActivity.this, 0);
            }
        });

        initListView();
    }

    private void initListView() {
        mListView = (DataListView) this.findViewById(R.id.common_list_view);
        mListView.setDataCellClass(DisturbListCell.class);
        // pageAt and pageSize are ignored, so the whole list comes back from one request whichever
        // page is asked for.
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                return ApiUtil.getNoDisturbTime();
            }
        }, true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's data item is handed to the popup so the edit and delete actions
                // act on that row.
                DataItem item = mListView.getDataItem(position);
                initPublishPicker(parent, item);
            }
        });
    }

    private void initPublishPicker(View view, final DataItem itemResult) {
        final DataPopupWindow mPopupWindow = FormPopupPicker.build();
        // Popup positions follow the order of addAction calls: edit is 0 and delete is 1, matching
        // the checks in onItemClick below.
        mPopupWindow.addAction(getString(R.string.picker_edit));
        mPopupWindow.addAction(getString(R.string.picker_delete));
        mPopupWindow.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(final DataPopupWindow popupWindow, final DataPopupWindow.DataPopupItem item, int position) {
                if (position == 0) {
                    // Mode 1 passes the row as the "data" parcelable, which the setting screen
                    // needs for the id and effect it sends back when updating.
                    MessageNoDisturbSettingActivity.showMessageNoDisturbSettingActivity(MessageNoDisturbHomeListActivity.this, 1, itemResult);
                } else if (1 == position) {
                    // Deletion is identified by the row's "id" string alone.
                    new DeleteTask().execute(itemResult.getString("id"));
                }
            }
        });
        mPopupWindow.showInView(view);
    }

    /**
     * Called by the setting screen after a successful add or update, just before it finishes.
     */
    public static void setDataNeedRefresh() {
        mDataNeedRefresh = true;
    }

    private class DeleteTask extends ProgressTipsTask {
        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUtil.delNoDisturbTime(params[0]);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            // Here the list is refreshed directly, since this screen is already in front and no
            // flag is involved.
            if (!result.hasError) {
                mListView.refreshData();
            }
        }
    }

    // Cell
    private class DisturbListCell extends DataCell {
        private TextView mValue = null;
        private ImageView mOpenBg = null;
        /**
         * Mirrors the row's "effect" flag; bindData sets it from each bound row's data and
         * setOpenStatus flips it.
         */
        private Boolean mIsOpen = true;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.no_disturb_list_item;
        }

        @Override
        public void bindView() {
            this.mValue = (TextView) this.findViewById(R.id.item_value);
            this.mOpenBg = (ImageView) this.findViewById(R.id.item_open);
            this.mOpenBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current state is passed in and setOpenStatus inverts it, so each tap
                    // toggles the switch.
                    setOpenStatus(mIsOpen);
                }
            });
        }

        @Override
        public void bindData() {
            // Both times must be non-empty; for example "22:00" and "07:00" are shown as
            // "22:00-07:00", otherwise the text is left as it was.
            if (!TextUtils.isEmpty(mDetail.getString("startTime")) && !TextUtils.isEmpty(mDetail.getString("endTime"))) {
                String strTime = mDetail.getString("startTime") + "-" + mDetail.getString("endTime");
                mValue.setText(strTime);
            }
            if (mDetail.getBool("effect")) {
                mIsOpen = true;
                mOpenBg.setImageResource(R.drawable.open_icon);
            } else {
                mIsOpen = false;
                mOpenBg.setImageResource(R.drawable.close_icon);
            }
        }

        private void setOpenStatus(Boolean isopen) {
            // The row data and the icon change before the request is sent, and "effect" is stored
            // as the string "1" or "0", the same string that is then posted.
            mIsOpen = !isopen;
            if (mIsOpen) {
                mDetail.setString("effect", "1");
                mOpenBg.setImageResource(R.drawable.open_icon);
            } else {
                mDetail.setString("effect", "0");
                mOpenBg.setImageResource(R.drawable.close_icon);
            }
            new UpdateDisturbTimeTask().execute(mDetail.getString("effect"));
        }

        /**
         * Sends only the row id and the new effect value; any reply, success or error, just shows
         * its message and leaves the switch as already set.
         */
        private class UpdateDisturbTimeTask extends SilentTask {
            @Override
            protected DataResult doInBackground(String... params) {
                DataItem postItem = new DataItem();
                postItem.setString("effect", params[0]);
                postItem.setString("id", mDetail.getString("id"));
                return ApiUtil.setNoDisturbTime(postItem);
            }

            @Override
            protected void onTaskFinished(DataResult result) {
                Tips.showTips(result.message);
            }
        }
    }
}
