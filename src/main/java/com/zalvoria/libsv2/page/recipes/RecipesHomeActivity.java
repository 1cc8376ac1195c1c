/*
 * Lists recipes page by page and opens the detail screen for a tapped row. The list fetches
 * through a DataLoader that calls ApiRecipes.getRecipeList. The static mDataNeedRefresh flag, set
 * through setDataNeedRefresh by the detail screen after a praise or comment, makes the next
 * onResume reload the list. A publish button is added only when the screen was not opened from the
 * student app.
 */
package com.zalvoria.libsv2.page.recipes;

import android.app.Activity;
import android.content.Intent;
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
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiRecipes;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.recipes.cell.RecipeHomeViewCell;

/**
 * 美食攻略
 */
public class RecipesHomeActivity extends KwbBaseActivity{
	/**
	 * Static, so one flag serves every instance; it stays set until an instance reaches onResume,
	 * which clears it and reloads only that instance's list.
	 */
	private static boolean mDataNeedRefresh = false;
	private Boolean mIsFromStudentApp = false;
	private DataListView mListView = null;    
	
    /**
     * isStudent is unboxed by putBoolean, so it must not be null.
     */
    public static void showRecipesHomeActivity(Activity fromAct,Boolean isStudent){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isStudent", isStudent);
        intent.putExtras(bundle);
        
        intent.setClass(fromAct, RecipesHomeActivity.class);
        fromAct.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle savedInstanceState) {
		mIsFromStudentApp = savedInstanceState.getBoolean("isStudent");
	}
	 
	  @Override
	  protected void onResume() {
		  super.onResume();
		  if(mDataNeedRefresh){
			  // Cleared before reloading so one request to refresh causes only one reload.
			  mDataNeedRefresh = false;
			  setRefresh();
		  }
	  }

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.recipe_home_activity);
		
		TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		topTitleView.setTitle(getString(R.string.activity_title_recipes));
		topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(!mIsFromStudentApp){
			topTitleView.setRightButtonText(getString(R.string.common_basicinfo_publish));
			topTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RecipesPublishNewActivity.showPublish(RecipesHomeActivity.this);
				}
			});
		}
		
		mListView = (DataListView)findViewById(R.id.recipes_list_view);
		mListView.setDataCellClass(RecipeHomeViewCell.class);
		mListView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int fromIndex,
					int pageSize) {
				// The page size comes first, then the start index.
				DataResult dataResult = ApiRecipes.getRecipeList(pageSize, fromIndex);
				// The placeholder message is set only when the fetch succeeded, returned no items
				// and carried no message; the check runs for every page fetched, not just the
				// first.
				if(!dataResult.hasError && dataResult.getItemsCount() <= 0 && TextUtils.isEmpty(dataResult.message))
					dataResult.message = "还没有人发布食谱。";
				return dataResult;
			}
		}, true);
				
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Handles clicks only from this list, and passes false so the detail opens without
				// the comment keyboard.
				if( parent == mListView){	
					DataItem dataItem = mListView.getDataItem(position);
					RecipesDetailActivity.showRecipesDetailActivity(RecipesHomeActivity.this,dataItem.getString("id"),false);
				}
			}

		});
	}
	
	public void setRefresh(){
		mListView.refreshData();
	}
	
	public static void setDataNeedRefresh(){
		mDataNeedRefresh = true;
	}
}
