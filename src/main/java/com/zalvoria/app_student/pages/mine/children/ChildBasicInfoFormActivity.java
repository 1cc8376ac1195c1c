/*
 * Shows a form of a child's basic details, either as the first step of adding a child or to edit
 * an existing one, and posts the changes to the server. The launch helpers put the child id, the
 * add-mode flag and, when editing, the known details into the intent. setupViews then loads the
 * current details through ApiChildren, or restores saved form state, and builds the list rows from
 * FormData. Row taps open a date picker or picker activities whose results come back in
 * onActivityResult, write into FormData and rebuild the whole list. The save button runs
 * UpdateChildrenInfo; in add mode a skip button leads on to the school form without saving.
 */
package com.zalvoria.app_student.pages.mine.children;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.api.ApiChildren;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.CheckAssociateDictActivity;
import com.zalvoria.libsv2.page.common.CheckDictActivity;
import com.zalvoria.libsv2.page.common.DatePickerDialog;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/**
 * 宝宝基本信息
 */
public class ChildBasicInfoFormActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private DataListView mListview;
    /**
     * Holds both the loaded source values and the edited form values; every row, the saved
     * instance state and the posted item are read from it.
     */
    private final FormData mFormData = new FormData();

    private String mChildId;
    /**
     * Collects the details passed by showEditForm and those fetched in setupViews, and then seeds
     * FormData's source data.
     */
    @NonNull
    private final DataItem mChildInfo = new DataItem();

    /**
     * Set only when opened through showAddForm; it hides the sex row and the back button, and
     * after a successful save it leads on to the school form.
     */
    private boolean mIsAddChild = false;

    private TopTitleView mTitleView;
    private Button mNext, mJump;


    /**
     * Opens the form in add mode for a child that already has an id; no details are passed, so the
     * form shows only what the server returns.
     */
    public static void showAddForm(Activity from, String childId) {
        Intent addIntent = new Intent();
        addIntent.putExtra("childId", childId);
        addIntent.putExtra("isAddChild", true);
        addIntent.setClass(from, ChildBasicInfoFormActivity.class);
        from.startActivity(addIntent);
    }

    /**
     * Opens the form in edit mode, passing the details already known for the child along with its
     * id.
     */
    public static void showEditForm(Activity from, String childId, DataItem childInfo) {
        Intent intent = new Intent();
        intent.putExtra("childId", childId);
        intent.putExtra("childInfo", childInfo);
        intent.setClass(from, ChildBasicInfoFormActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mIsAddChild = bundle.getBoolean("isAddChild", false);
        mChildId = bundle.getString("childId", "");
        mChildInfo.append((DataItem) bundle.getParcelable("childInfo"));
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        initFormSettings();
        initView();
        if (mIsAddChild) {
            mTitleView.setTitle("宝宝基本信息");
            mTitleView.hideGoBackButton();
            mNext.setText("下一步");
        } else {
            mTitleView.setTitle("编辑宝宝基本信息");
            mNext.setText("保存");
        }
        // Both buttons stay hidden until the form holds data, so nothing can be posted from an
        // empty form.
        mNext.setVisibility(View.GONE);
        mJump.setVisibility(View.GONE);
        // A fresh start fetches from the server; a recreated page rebuilds from the FormData state
        // saved in onSaveInstanceState, with no request.
        if (savedInstanceState == null) {
            mListview.setDataLoader(new DataLoader() {
                @Override
                public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                    // Gets the child's current details by id. Only on success are they merged into
                    // mChildInfo, used as FormData's source and turned into form rows; on error
                    // the raw reply is returned instead.
                    DataResult result = ApiChildren.getChildrenInfo(mChildId);
                    if (!result.hasError) {
                        mChildInfo.append(result.detailinfo);
                        mFormData.initSourceData(mChildInfo);
                        // interestId is a registered key that no row writes, so it must be
                        // computed from the fetched interest array before the rows are built.
                        setupFormInterestId();
                        // Posting through the button puts the visibility change on the UI thread's
                        // queue, 100 ms later.
                        mNext.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsAddChild)
                                    mJump.setVisibility(View.VISIBLE);
                                mNext.setVisibility(View.VISIBLE);
                            }
                        }, 100);
                        result = buildFormViewData();
                    }
                    return result;
                }
            }, true);
        } else {
            mFormData.onRestoreInstanceState(savedInstanceState);
            setupFormInterestId();
            mListview.setupData(buildFormViewData());
            if (mIsAddChild)
                mJump.setVisibility(View.VISIBLE);
            mNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the keys FormData tracks for saving; realName and sex carry a string resource as
     * their second argument and the rest pass 0. sex is registered only when editing, matching the
     * row that buildFormViewData shows only then.
     */
    private void initFormSettings() {
        mFormData.bindSaveKey("realName", R.string.baby_realname_hint);
        if (!mIsAddChild)
            mFormData.bindSaveKey("sex", R.string.baby_sex_tips);
        mFormData.bindSaveKey("birthdayStr", 0);
        mFormData.bindSaveKey("community", 0);
        mFormData.bindSaveKey("address", 0);
        mFormData.bindSaveKey("interestId", 0);
        mFormData.bindSaveKey("relationshipId", 0);
    }

    private void initView() {
        setContentView(R.layout.mine_add_child_activity);

        mTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        mTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChildBasicInfoFormActivity.this.finish();
            }
        });

        mNext = (Button) findViewById(R.id.next_button);
        mNext.setOnClickListener(this);
        mJump = (Button) findViewById(R.id.jump_button);
        mJump.setVisibility(View.GONE);
        mJump.setOnClickListener(this);

        mListview = (DataListView) findViewById(R.id.modify_children_listview);
        mListview.setDataCellSelector(new FormCellSelector());
        mListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListview.setOnItemClickListener(this);
    }

    /**
     * Builds the full row list from FormData's source values on each call, so every change path
     * rebuilds the list rather than one row. onItemClick tells rows apart by comparing their ID
     * with the title string resources used here.
     */
    private DataResult buildFormViewData() {
        DataResult result = new DataResult();

        FormItemUtil.with(mFormData)
                .formKey("realName").hint(R.string.baby_realname_hint)
                .title(R.string.baby_realname).value(mFormData.getSourceString("realName"))
                .hasArrow(true).cellStyle(FormCellSelector.CELLSTYLE_EDITOR)
                .into(result);

        if (!mIsAddChild) {
            FormItemUtil.with(mFormData)
                    .formKey("sex")
                    .title(R.string.baby_sex).value(mFormData.getSourceString("sex"))
                    .cellStyle(FormCellSelector.CELLSTYLE_SEX)
                    .hasArrow(true).into(result);
        }
        FormItemUtil.with(mFormData)
                .formKey("birthdayStr").hint("请选择")
                .title(R.string.baby_birthday).value(mFormData.getSourceString("birthdayStr"))
                .hasArrow(true).into(result);

        // The row shows relationshipValue, while onActivityResult also stores the matching
        // relationshipId, which is the key registered for saving.
        FormItemUtil.with(mFormData)
                .formKey("relationshipValue").hint("请选择")
                .title(R.string.baby_relation).value(mFormData.getSourceString("relationshipValue"))
                .hasArrow(true).into(result);

        FormItemUtil.with(mFormData)
                .formKey("community").hint("请输入").title(R.string.baby_community)
                .value(mFormData.getSourceString("community"))
                .top10Dp(true).hasArrow(true).into(result);

        FormItemUtil.with(mFormData)
                .formKey("address").hint("请输入").title(R.string.baby_family_address)
                .value(mFormData.getSourceString("address"))
                .hasArrow(true).into(result);

        // This row has no form key; it lists the source interest array, which setupFormInterestId
        // creates when absent.
        FormItemUtil.with(mFormData)
                .hint("请选择").title(R.string.baby_choose_interest)
                .itemArray(mFormData.getSourceData().getDataItemArray("interest"))
                .top10Dp(true).cellStyle(FormCellSelector.CELLSTYLE_SUBITEMS)
                .hasArrow(true).into(result);

        return result;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps edited values across recreation; setupViews reads them back when
        // savedInstanceState is present.
        mFormData.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int itemID = FormItemUtil.with(mListview.getDataItem(position)).ID();
        if (itemID == R.string.baby_birthday) {
            DatePickerDialog dialog = DatePickerDialog.buildDatePicker(this, "选择日期", new DatePickerDialog.OnCustomDialogListener() {
                @Override
                public void back(String date) {
                    mFormData.setString("birthdayStr", date);
                    mListview.setupData(buildFormViewData());
                }
            });
            // With no birthday yet, the picker opens on a range eight years back; otherwise it
            // opens on the stored date string. In both cases no date after today can be picked.
            if (TextUtils.isEmpty(mFormData.getFormValue("birthdayStr"))) {
                dialog.showPastYears(8);
            } else {
                dialog.showStrDate(mFormData.getFormValue("birthdayStr"));
            }
            dialog.setMaxDateIsToday();
        } else if (itemID == R.string.baby_relation) {
            // Type 3 is the checkType that onActivityResult matches to store both the relationship
            // id and its shown value.
            CheckDictActivity.showDict(this, 3, null, "我与宝宝的关系");
        } else if (itemID == R.string.baby_community) {
            // The current value is passed along; types 1 and 4 are the checkType values
            // onActivityResult maps back to community and address.
            CheckAssociateDictActivity.showDict(this, 1, null, mFormData.getFormValue("community"));
        } else if (itemID == R.string.baby_family_address) {
            CheckAssociateDictActivity.showDict(this, 4, null, mFormData.getFormValue("address"));
        } else if (itemID == R.string.baby_choose_interest) {
            ChildInterestPickerActivity.showInterest(this, mFormData.getSourceData().getDataItemArray("interest"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by resultCode, which each picker sets to its own constant, not by
        // requestCode.
        if (data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            if (resultCode == CheckAssociateDictActivity.CHECK_ASSOCIATE_DICT_RESULT) {
                int checkType = bundle.getInt("checkType");
                DataItem selectedItem = bundle.getParcelable("selectedDetail");
                String value = selectedItem.getString("value");
                if (1 == checkType) {
                    mFormData.setString("community", value);
                } else if (4 == checkType) {
                    mFormData.setString("address", value);
                }
                if (null != mListview)
                    mListview.setupData(buildFormViewData());
            } else if (resultCode == CheckDictActivity.CHECK_DICT_RESULT) {
                int checkType = bundle.getInt("checkType");
                DataItem selectedItem = bundle.getParcelable("selectedDetail");
                String value = selectedItem.getString("value");
                String code = selectedItem.getString("id");
                if (3 == checkType) {
                    mFormData.setString("relationshipId", code);
                    mFormData.setString("relationshipValue", value);
                }
                if (null != mListview)
                    mListview.setupData(buildFormViewData());
            } else if (resultCode == ChildInterestPickerActivity.CHILD_INTEREST_DICT_RESULT) {
                DataItem selectedItem = bundle.getParcelable("selectedDetail");
                DataItemArray selectedInterest = selectedItem.getDataItemArray("interest");
                DataItem formItem = mFormData.getSourceData();
                DataItemArray interest = formItem.getDataItemArray("interest");
                if (interest == null) {
                    interest = new DataItemArray();
                    formItem.setDataItemArray("interest", interest);
                }
                // The source array is emptied and refilled in place rather than replaced, then
                // interestId is recomputed from it so the saved key and the shown row agree.
                interest.clear().append(selectedInterest);
                setupFormInterestId();
                if (null != mListview)
                    mListview.setupData(buildFormViewData());
            }
        }
    }

    /**
     * Joins the ids of the source interest items into a comma list for the interestId key,
     * skipping null items and empty ids. For ids "3", "" and "7" the result is "3,7"; an empty
     * array gives an empty string. It also creates the array when absent.
     */
    private void setupFormInterestId() {
        DataItem formItem = mFormData.getSourceData();
        DataItemArray interest = formItem.getDataItemArray("interest");
        if (interest == null) {
            interest = new DataItemArray();
            formItem.setDataItemArray("interest", interest);
        }
        StringBuilder interestId = new StringBuilder();
        for (int i = 0; i < interest.size(); i++) {
            DataItem item = interest.getItem(i);
            String id = "";
            if (item != null)
                id = item.getString("id");
            if (id.length() < 1)
                continue;
            if (interestId.length() > 0)
                interestId.append(",");//拼接已选择兴趣
            interestId.append(id);
        }
        mFormData.setString("interestId", interestId.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                nextButtonTodo();
                break;
            case R.id.jump_button:
                jumpButtonTodo();
                break;
        }
    }

    private void nextButtonTodo() {
        // Nothing is posted while FormData reports an error value.
        if (!mFormData.hasErrorValue())
            new UpdateChildrenInfo().execute();
    }

    /**
     * Skip leaves this form without saving and opens the school form for the same child id.
     */
    private void jumpButtonTodo() {
        ChildSchoolFormActivity.showNewAddForm(this, mChildId);
        finish();
    }


    /**
     * Posts the form; on success it moves on to the school form in add mode, flags the child list
     * for refresh and closes. On failure the message is shown and the form stays open.
     */
    private class UpdateChildrenInfo extends ProgressTipsTask {
        @Override
        protected DataResult doInBackground(String... args) {
            DataItem dataItem = mFormData.getPostItem().makeCopy();
            // The form's keys do not include the child id, so it is added to the item before
            // posting.
            dataItem.setString("id", mChildId);
            return ApiChildren.updateChildrenInfo(dataItem, null);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if (!result.hasError) {
                if (mIsAddChild)
                    ChildSchoolFormActivity.showNewAddForm(ChildBasicInfoFormActivity.this, mChildId);
                ChildListActivity.setListDataNeedRefresh();
                finish();
            }
        }
    }
}
