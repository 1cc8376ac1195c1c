/*
 * Drives the second step of the student record form, which shows the student's detail fields as
 * form rows in a DataListView. The list's loader fetches the step-2 record, seeds mFormData and
 * builds the rows from it. Tapping a selectable row opens a single-level or multi-level dictionary
 * picker. onActivityResult writes the chosen ids and labels into mFormData's post item and
 * rebuilds the rows. The Save button and the next-step button both submit through
 * UpdateStudentInfo, and mIsFinish, set just before execute(), decides where a successful save
 * leads.
 */
package com.zalvoria.libsv2.page.studentfile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiStudentInfo;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.CheckDictActivity;
import com.zalvoria.libsv2.page.common.CheckDictMultiActivity;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

/**
 * 宝贝详细资料页面
 */
public class StudentDetailStepTwoActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	//档案补充步骤
	private static final int STEP_TYPE = 2;
	//学生id
	private String mStudentId;
	//listview
	private DataListView mListView;
	//form数据结构实例
	private final FormData mFormData = new FormData();
	//是否点击保存按钮
	private boolean mIsFinish = false;
	//进入下一个step按钮
	private TextView mNextButton;
	//籍贯与出生地共用同一字典类型, 记录当前选择的是否为出生地
	private boolean mCheckingHomeplace = false;
	
	
	/**
	 * 
	 * @param activity
	 * @param studentId 学生id
	 */
	public static void showStudentDetailStepTwoActivity(Activity activity, String studentId){
		
		// The id travels under the "studentId" extra, which onInitParams reads back, so both keys
		// must stay identical.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("studentId", studentId);
		intent.putExtras(bundle);
		
		intent.setClass(activity, StudentDetailStepTwoActivity.class);
		activity.startActivity(intent);
	}
	

	@Override
	protected void onInitParams(@NonNull Bundle params) {
		// mStudentId feeds the fetch in the loader, the "id" field of the update payload and the
		// launch of step three.
		mStudentId = params.getString("studentId");
	}


	@Override
    protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.student_file_student_detail_activity);
		
		//--------TopTitleView-------------------------------------------------------
        TopTitleView topTitleView = (TopTitleView)findViewById(R.id.top_title_view);
        topTitleView.setTitle("宝贝档案");
        topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        //保存按钮 (宝贝详细资料为步骤2 由于点击保存则直接完成档案)
        topTitleView.setRightButtonText("保存");
        topTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
            	// A form holding an error value stops here, so no request is sent and mIsFinish
            	// keeps its previous value.
            	if (mFormData.hasErrorValue()) return;
            	// The flag must be set before execute() because onTaskFinished reads it to choose
            	// the completion entry over step three; unlike the next-step button, Save does not
            	// run verification().
            	mIsFinish = true;
            	new UpdateStudentInfo().execute();
        	}
        });
        
		//----------------------------------------------------------------------------
      //表单相关设置
        initFormSettings();
        
        //下一步按钮
        mNextButton = (TextView) findViewById(R.id.student_file_next_step_button);
        mNextButton.setOnClickListener(this);
        // The button stays hidden until the loader has fetched the record and seeded mFormData, so
        // the user cannot move on with an unloaded form.
        mNextButton.setVisibility(View.GONE);
        
		//--------DataListView --------------------------------
        mListView = (DataListView) findViewById(R.id.student_detail_listview);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setScrollEnable(false);
        // FormCellSelector picks each row's cell view from the cellStyle set in buildFormViewData
        // (text with arrow, editor or yes/no).
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setOnItemClickListener(this); // 设置选中事件
		// 配置数据加载器
		mListView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int nextPageAt, int pageSize) {
				//----------网络请求-----------------------------------------
				//获取学生详情
				DataResult dataResult = ApiStudentInfo.getStudentInfo(mStudentId, STEP_TYPE);
				// 初始化表单数据源
		        mFormData.initSourceData(dataResult.detailinfo);
		        //显示下一步按钮
		        mListView.post(new Runnable() {
		        	@Override
		        	public void run() {
		        		// The visibility change is posted through mListView so it runs on the
		        		// view's UI thread rather than inside the loader.
		        		mNextButton.setVisibility(View.VISIBLE);
		        	}
				});
		        
				//----------数据处理---------------------------------------
		        return buildFormViewData();
			}
		}, true);
    }
	
	
	/**
     * 初始化表单设置
     */
	private void initFormSettings() {
        // Each post key is bound with either a string resource or 0; these keys include the id and
        // label keys that onActivityResult writes.
        mFormData.bindSaveKey("accountNature", R.string.student_file_form_not_null_stepTwo_accountNature);
        mFormData.bindSaveKey("nonFarmType", 0);
        mFormData.bindSaveKey("nation", R.string.student_file_form_not_null_stepTwo_nation);
        mFormData.bindSaveKey("nationality", R.string.student_file_form_not_null_stepTwo_nationality);
        mFormData.bindSaveKey("nativePlace", R.string.student_file_form_not_null_stepTwo_nativePlace);
        mFormData.bindSaveKey("homeplace", R.string.student_file_form_not_null_stepTwo_homeplace);
        mFormData.bindSaveKey("overseas", R.string.student_file_form_not_null_stepTwo_overseas);
        
        // censusRegister is bound with 0 even though it has a visible row; its picked value is
        // written in the CheckDictActivity result branch.
        mFormData.bindSaveKey("censusRegister", 0);
        // The five registered-residence levels (Id/Str pairs) match the level 0 to 4 handling in
        // onActivityResult; several of them share the regProvince resource.
        mFormData.bindSaveKey("regProvinceId", R.string.student_file_form_not_null_stepTwo_regProvince);
        mFormData.bindSaveKey("regProvinceStr", 0);
        mFormData.bindSaveKey("regCityId", R.string.student_file_form_not_null_stepTwo_regProvince);
        mFormData.bindSaveKey("regCityStr", R.string.student_file_form_not_null_stepTwo_regProvince);
        mFormData.bindSaveKey("regDistrictId", R.string.student_file_form_not_null_stepTwo_regProvince);
        mFormData.bindSaveKey("regDistrictStr", 0);
        mFormData.bindSaveKey("regStreetId", 0);
        mFormData.bindSaveKey("regStreetStr", 0);
        mFormData.bindSaveKey("regCommitteeId", 0);
        mFormData.bindSaveKey("regCommitteeStr", 0);
        mFormData.bindSaveKey("regAddress", R.string.student_file_form_not_null_stepTwo_regAddress);
        
        
        // The current-address levels mirror the registered-residence block, keyed with the "now"
        // prefix and sharing the nowProvince resource.
        mFormData.bindSaveKey("nowProvinceId", R.string.student_file_form_not_null_stepTwo_nowProvince);
        mFormData.bindSaveKey("nowProvinceStr", 0);
        mFormData.bindSaveKey("nowCityId", R.string.student_file_form_not_null_stepTwo_nowProvince);
        mFormData.bindSaveKey("nowCityStr", R.string.student_file_form_not_null_stepTwo_nowProvince);
        mFormData.bindSaveKey("nowDistrictId", R.string.student_file_form_not_null_stepTwo_nowProvince);
        mFormData.bindSaveKey("nowDistrictStr", 0);
        mFormData.bindSaveKey("nowStreetId", 0);
        mFormData.bindSaveKey("nowStreetStr", 0);
        mFormData.bindSaveKey("nowCommitteeId", 0);
        mFormData.bindSaveKey("nowCommitteeStr", 0);
        mFormData.bindSaveKey("nowAddress", R.string.student_file_form_not_null_stepTwo_nowAddress);
        
        
        mFormData.bindSaveKey("zipcode", R.string.student_file_form_not_null_stepTwo_zipcode);
        mFormData.bindSaveKey("personHouseholds", R.string.student_file_form_not_null_stepTwo_personHouseholds);
        mFormData.bindSaveKey("specialSkill", 0);
	}
	
	/**
	 * 
	 *<pre>
	 * 功能描述：构造表单项数据
	 *</pre>
	 */
	private DataResult buildFormViewData() {
		// Rows are appended in statement order, so that order is the on-screen order. The two
		// region rows use regCityStr and nowCityStr as their formKey, so they display the city
		// label while a tap is routed by the title resource.
		DataResult dataResult = new DataResult();
		
		//--------------------------------
		//账户性质
		FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose).formKey("accountNature").title(R.string.student_file_form_stepTwo_accountNature)
				.value(mFormData.getFormValue("accountNature")).hasArrow(true).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(dataResult);

		//民族
		FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose).formKey("nation").title(R.string.student_file_form_stepTwo_nation)
				.value(mFormData.getFormValue("nation")).hasArrow(true).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(dataResult);
		
		//国籍
		FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose).formKey("nationality").title(R.string.student_file_form_stepTwo_nationality)
				.value(mFormData.getFormValue("nationality")).hasArrow(true).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(dataResult);
		
		//籍贯
		FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose).formKey("nativePlace").title(R.string.student_file_form_stepTwo_nativePlace)
				.value(mFormData.getFormValue("nativePlace")).hasArrow(true).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(dataResult);

		//出生地
		FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose).formKey("homeplace").title(R.string.student_file_form_stepTwo_homeplace)
				.value(mFormData.getFormValue("homeplace")).hasArrow(true).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(dataResult);
		
		//港澳台侨胞
		FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose).formKey("overseas").title(R.string.student_file_form_stepTwo_overseas)
				.value(mFormData.getFormValue("overseas")).hasArrow(true).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(dataResult);
		
		//戸口性质
		FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose).formKey("censusRegister").title(R.string.student_file_form_stepTwo_censusReg)
				.value(mFormData.getFormValue("censusRegister")).hasArrow(true).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(dataResult);

		//户口所在地
		FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose).formKey("regCityStr").title(R.string.student_file_form_stepTwo_regProvince)
				.value(mFormData.getFormValue("regCityStr")).hasArrow(true).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(dataResult);
		
		//户口详细地址
		FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_input).formKey("regAddress").title(R.string.student_file_form_stepTwo_regAddress)
				.value(mFormData.getFormValue("regAddress")).cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(dataResult);

		//现居住地
		FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose).formKey("nowCityStr").title(R.string.student_file_form_stepTwo_nowProvince)
				.value(mFormData.getFormValue("nowCityStr")).hasArrow(true).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(dataResult);

		//现居住地详细地址
		FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_input).formKey("nowAddress").title(R.string.student_file_form_stepTwo_nowAddress)
				.value(mFormData.getFormValue("nowAddress")).cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(dataResult);

		//邮编
		FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_input).inputTypeNumber().formKey("zipcode").title(R.string.student_file_form_stepTwo_zipcode)
				.value(mFormData.getFormValue("zipcode")).cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(dataResult);

		//与监护人入户一致
		FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose).formKey("personHouseholds").title(R.string.student_file_form_stepTwo_personHouseholds)
				.value(mFormData.getFormValue("personHouseholds")).cellStyle(FormCellSelector.CELLSTYLE_YESORNO).into(dataResult);

		//特长/特点
		FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_input).formKey("specialSkill").title(R.string.student_file_form_stepTwo_specialSkill)
				.value(mFormData.getFormValue("specialSkill")).cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(dataResult);

		//--------------------------------
		return dataResult;
	}
	
	/**
     * 表单项点击事件
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the items most recently passed to the list by the loader or by
		// setupData(buildFormViewData()).
		DataItem item = mListView.getDataItem(position);
		// Each branch below compares ID() with a title resource given in buildFormViewData. Rows
		// with no branch, such as the address, zipcode, yes/no and skill rows, do nothing here.
		com.zalvoria.libsv2.form.FormItem formItemUtil = FormItemUtil.with(item);

		//------------------------------------------------------------------------------------------------
		//账户性质
		if (formItemUtil.ID() == R.string.student_file_form_stepTwo_accountNature) {
			// Dictionary 300 opens in the multi-level picker; its result is read as level 0 for
			// accountNature and level 1 for nonFarmType.
			CheckDictMultiActivity.showDict(this, 300, null, null);
		}
		//民族
		else if (formItemUtil.ID() == R.string.student_file_form_stepTwo_nation) {
			CheckDictActivity.showDict(this, 19, null, null);
		}
		//国籍
		else if (formItemUtil.ID() == R.string.student_file_form_stepTwo_nationality) {
			CheckDictActivity.showDict(this, 10, null, null);
		}
		//籍贯
		else if (formItemUtil.ID() == R.string.student_file_form_stepTwo_nativePlace) {
			// Native place and birthplace both use dictionary 100, so this flag records which row
			// asked. onActivityResult reads it to pick the target keys.
			mCheckingHomeplace = false;
			CheckDictActivity.showDict(this, 100, null, null);
		}
		//出生地
		else if (formItemUtil.ID() == R.string.student_file_form_stepTwo_homeplace) {
			// Setting true sends the next single-level result with checkType 100 into the
			// homeplace keys instead of nativePlace.
			mCheckingHomeplace = true;
			CheckDictActivity.showDict(this, 100, null, null);
		}
		//港澳台侨胞
		else if (formItemUtil.ID() == R.string.student_file_form_stepTwo_overseas) {
			CheckDictActivity.showDict(this, 18, null, null);
		}
		//户口性质
		else if (formItemUtil.ID() == R.string.student_file_form_stepTwo_censusReg) {
			CheckDictActivity.showDict(this, 17, null, null);
		}
		//户口所在地
		else if (formItemUtil.ID() == R.string.student_file_form_stepTwo_regProvince) {
			// This reuses 100 but through CheckDictMultiActivity, whose result is handled in the
			// multi-level branch, chosen by resultCode before checkType is looked at.
			CheckDictMultiActivity.showDict(this, 100, null, null);
		}
		//现住址
		else if (formItemUtil.ID() == R.string.student_file_form_stepTwo_nowProvince) {
			CheckDictMultiActivity.showDict(this, 200, null, null);
		}
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // The picker's result is recognised by resultCode, and the requestCode argument is not
        // consulted.
        super.onActivityResult(requestCode, resultCode, data); 
        
        //目录选择结果 
        if (resultCode == CheckDictActivity.CHECK_DICT_RESULT) { 
            if(data != null && data.getExtras() != null){ 
                Bundle bundle = data.getExtras(); 
                int checkType = bundle.getInt("checkType");
                // The branches below call selectedDetail.getString directly, so every handled
                // checkType relies on the picker returning a detail item.
                DataItem selectedDetail = bundle .getParcelable("selectedDetail");
				//民族
	        	if (checkType == 19){
	        		mFormData.getPostItem().setString("nationId", selectedDetail.getString("id"));
	        		mFormData.getPostItem().setString("nation", selectedDetail.getString("value"));
	        	}
	        	//国籍
	        	else if (checkType == 10){
	        		mFormData.getPostItem().setString("nationalityId", selectedDetail.getString("id"));
	        		mFormData.getPostItem().setString("nationality", selectedDetail.getString("value"));
	        	}
	        	//港澳台侨胞
	        	else if (checkType == 18){
	        		mFormData.getPostItem().setString("overseasId", selectedDetail.getString("id"));
	        		mFormData.getPostItem().setString("overseas", selectedDetail.getString("value"));
	        	}
	        	//籍贯
	        	else if (checkType == 100 && !mCheckingHomeplace){
	        		mFormData.getPostItem().setString("nativePlaceId", selectedDetail.getString("id"));
	        		mFormData.getPostItem().setString("nativePlace", selectedDetail.getString("value"));
	        	}
	        	//出生地
	        	else if (checkType == 100){
	        		mFormData.getPostItem().setString("homeplaceId", selectedDetail.getString("id"));
	        		mFormData.getPostItem().setString("homeplace", selectedDetail.getString("value"));
	        	}
	        	//户口性质
	        	else if (checkType == 17){
	        		mFormData.getPostItem().setString("censusRegisterId", selectedDetail.getString("id"));
	        		mFormData.getPostItem().setString("censusRegister", selectedDetail.getString("value"));
	        	}
	        	
	        	
	          //刷新列表显示
				if (mListView != null) mListView.setupData(buildFormViewData());
            } 
            
        //多级目录选择结果 
        } else if (resultCode == CheckDictMultiActivity.CHECK_DICT_RESULT) { 
            if(data != null && data.getExtras() != null){ 
                Bundle bundle = data.getExtras(); 
                int checkType = bundle.getInt("checkType"); 
                DataResult selectedResult = bundle .getParcelable("selectedResult"); 
                
                	//户口所在地
                	if (checkType == 100){
                		// Each selected item is routed by its "level" value from 0 to 4, and other
                		// levels are ignored. Levels absent from the selection keep their earlier
                		// values: picking only province and city leaves an older district, street
                		// or committee in place.
                		for(int i = 0; i < selectedResult.getItemsCount(); i++){
                			DataItem dataItem = selectedResult.getItem(i);
                			//省
                			if(dataItem.getInt("level") == 0) {
                				mFormData.getPostItem().setString("regProvinceId", dataItem.getString("id"));
                				mFormData.getPostItem().setString("regProvinceStr", dataItem.getString("value"));
                			//市
                			}else if(dataItem.getInt("level") == 1) {
                				mFormData.getPostItem().setString("regCityId", dataItem.getString("id"));
                				mFormData.getPostItem().setString("regCityStr", dataItem.getString("value"));
                			//区
                			}else if(dataItem.getInt("level") == 2) {
                				mFormData.getPostItem().setString("regDistrictId", dataItem.getString("id"));
                				mFormData.getPostItem().setString("regDistrictStr", dataItem.getString("value"));
                			// 街道
                			}else if(dataItem.getInt("level") == 3) {
                				mFormData.getPostItem().setString("regStreetId", dataItem.getString("id"));
                				mFormData.getPostItem().setString("regStreetStr", dataItem.getString("value"));
                			// 居委
                			}else if(dataItem.getInt("level") == 4) {
                				mFormData.getPostItem().setString("regCommitteeId", dataItem.getString("id"));
                				mFormData.getPostItem().setString("regCommitteeStr", dataItem.getString("value"));
                			}
                		}
                		
                    }
                	//现住址
                	else if (checkType == 200){
                		// The same level mapping as above, written into the "now" keys for the
                		// current address.
                		for(int i = 0; i < selectedResult.getItemsCount(); i++){
                			DataItem dataItem = selectedResult.getItem(i);
                			//省
                			if(dataItem.getInt("level") == 0) {
                				mFormData.getPostItem().setString("nowProvinceId", dataItem.getString("id"));
                				mFormData.getPostItem().setString("nowProvinceStr", dataItem.getString("value"));
                				//市
                			}else if(dataItem.getInt("level") == 1) {
                				mFormData.getPostItem().setString("nowCityId", dataItem.getString("id"));
                				mFormData.getPostItem().setString("nowCityStr", dataItem.getString("value"));
                				//区
                			}else if(dataItem.getInt("level") == 2) {
                				mFormData.getPostItem().setString("nowDistrictId", dataItem.getString("id"));
                				mFormData.getPostItem().setString("nowDistrictStr", dataItem.getString("value"));
                				// 街道
                			}else if(dataItem.getInt("level") == 3) {
                				mFormData.getPostItem().setString("nowStreetId", dataItem.getString("id"));
                				mFormData.getPostItem().setString("nowStreetStr", dataItem.getString("value"));
                				// 居委
                			}else if(dataItem.getInt("level") == 4) {
                				mFormData.getPostItem().setString("nowCommitteeId", dataItem.getString("id"));
                				mFormData.getPostItem().setString("nowCommitteeStr", dataItem.getString("value"));
                			}
                		}
                    }
                	//账户性质
                	else if (checkType == 300){
                		// Account nature uses only two levels, 0 for accountNature and 1 for
                		// nonFarmType.
                		for(int i = 0; i < selectedResult.getItemsCount(); i++){
                			DataItem dataItem = selectedResult.getItem(i);
                			//账户性质
                			if(dataItem.getInt("level") == 0) {
                				mFormData.getPostItem().setString("accountNatureId", dataItem.getString("id"));
                				mFormData.getPostItem().setString("accountNature", dataItem.getString("value"));
                				//非农业类型
                			}else if(dataItem.getInt("level") == 1) {
                				mFormData.getPostItem().setString("nonFarmTypeId", dataItem.getString("id"));
                				mFormData.getPostItem().setString("nonFarmType", dataItem.getString("value"));
                			}
                		}
                    }
                
                //刷新列表显示
    			if (mListView != null) mListView.setupData(buildFormViewData());
            } 
        } 
    } 
	
	
	/**
	 * 下一步点击事件
	 */
	@Override
	public void onClick(View v) {
		// ButtonBlockUtil.block300ms is called before any handling.
		ButtonBlockUtil.block300ms(v);
		
		int vId = v.getId();
		
		// 下一步
		if (vId == R.id.student_file_next_step_button) {
			if (mFormData.hasErrorValue()) return;
			mIsFinish = false;
			// The next step clears mIsFinish so that success opens step three, and it submits only
			// when verification() passes.
			if(verification())new UpdateStudentInfo().execute();
		}
	}
	
	
	private boolean verification(){
		// Checks run on a copy of the post item, so reading values here cannot change what is
		// submitted.
		DataItem dataItem = mFormData.getPostItem().makeCopy();
		Boolean isSame = dataItem.getBool("personHouseholds");
		
		// Each address is compared as city label plus detail, concatenated and trimmed only at the
		// ends. For example, "A" + "B " and "A" + "B" both give "AB" and count as the same.
		String registeredResidence = (dataItem.getString("regCityStr") + dataItem.getString("regAddress")).trim();
		String presentAddress = (dataItem.getString("nowCityStr") + dataItem.getString("nowAddress")).trim();
		
		// The yes/no answer must agree with the comparison: "yes" needs equal addresses and "no"
		// needs different ones. A mismatch shows a tip and the method returns false.
		if(isSame && !registeredResidence.equals(presentAddress)){
			Tips.showTips("'入户一致'一项填写错误");
		} else if(!isSame && registeredResidence.equals(presentAddress)){
			Tips.showTips("'入户一致'一项填写错误");
		} else {
			return true;
		}
		
		// Reached only after one of the two tips has been shown.
		return false;
	}
	

	/**
	 * 
	 * <pre>
	 * 功能描述：更新学生档案信息
	 * </pre>
	 */
	private class UpdateStudentInfo extends ProgressTipsTask {

		@Override
		protected DataResult doInBackground(String... prams) {
			// The request body is a copy of the post item with stepType set to 2 and "id" set to
			// the student id, so the form's own data is left unchanged.
			DataItem dataItem = mFormData.getPostItem().makeCopy();
			dataItem.setInt("stepType", STEP_TYPE);
			dataItem.setString("id", mStudentId);
			return ApiStudentInfo.updateStudentInfo(dataItem);
		}

		@Override
		protected void onTaskFinished(DataResult ret) {
			// The server message is shown whether or not the save failed; navigation below happens
			// only on success.
			Tips.showTips(ret.message);
			
			//保存信息成功
			if (!ret.hasError) {
				// mIsFinish true (from Save) goes to the completion entry. False (from the
				// next-step button) opens step three with the same student id.
				if (mIsFinish) {
					StudentFileCompletedEvents.showAfterCompletedStudentFileActivityClass(StudentDetailStepTwoActivity.this);
				} else {
					StudentDetailStepThreeActivity.showStudentDetailStepThreeActivity(StudentDetailStepTwoActivity.this, mStudentId);
				}
			}
		}
	}

}
