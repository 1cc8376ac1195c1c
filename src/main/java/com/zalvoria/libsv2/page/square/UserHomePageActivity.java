/*
 * Shows one user's square posts as a paged list headed by that user's avatar, nickname and notice.
 * The list stays hidden while a loading view is shown. The DataLoader fetches each page by user id
 * and then, on the UI thread, either shows the error text or hides the loading view and fills the
 * header through UserHomePageListView.refreshUserInfo, which also makes the list visible. Clicking
 * the error text retries through refreshData, and tapping a post opens its detail screen by the
 * item's "id".
 */
package com.zalvoria.libsv2.page.square;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiSquare;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.square.cell.SquareUserHomepageListCell;
import com.zalvoria.libsv2.setting.cells.ListViewClearEmptyCell;
import com.zalvoria.libsv2.widget.LoadingTextView;

public class UserHomePageActivity extends KwbBaseActivity
{
	private UserHomePageListView mListView;
	private LoadingTextView mLoadingTextView;
	
	/**
	 * Set from the "userId" extra written by showUserHomePageActivity; every page request is
	 * filtered by it.
	 */
	private String mUserId;
	
	public static void showUserHomePageActivity(Activity activity, String userId)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		intent.putExtras(bundle);
		intent.setClass(activity, UserHomePageActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onInitParams(@NonNull Bundle extras)
	{
		mUserId = extras.getString("userId");
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) 
	{
		setContentView(R.layout.square_user_homepage_activity);
		TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		topTitleView.setTitle("个人主页");
		topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				 finish();
			}
		});

		mListView = (UserHomePageListView) findViewById(R.id.homepage_listview);
		// Hidden until refreshUserInfo reports a successful fetch.
		mListView.setVisibility(View.GONE);
		mListView.setSelector(new ColorDrawable(0));
		mListView.setDataCellClass(SquareUserHomepageListCell.class);
		mListView.setEmptyCellClass(ListViewClearEmptyCell.class);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				DataItem dataItem = mListView.getDataItem(position);
				SquareDetailActivity.showSquareDetailActivity(UserHomePageActivity.this, dataItem.getString("id"), false);
			}
		});
		
		mListView.setDataLoader(new DataLoader()
				{
					@Override
					public DataResult fetchData(DataAdapter expectedAdapter,int pageAt, int pageSize)
					{
						final DataResult r = ApiSquare.getSquareByUser(pageAt, pageSize, mUserId);
						
						// Header and loading-view updates are posted to run 200 ms later on the UI
						// thread. The runnable reads mLoadingTextView only when it runs, after
						// setupViews has returned and the field below has been assigned.
						mListView.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								if (r.hasError)
								{
									mLoadingTextView.showErrorText(r.message);
								}
								else
								{
									mLoadingTextView.hide();
									
									mListView.refreshUserInfo(r);
								}
							}
						}, 200);
						
						return r;
					}
				}, true);
		
		mLoadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
		mLoadingTextView.setOnErrorClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Retry runs the same data loader again.
				mListView.refreshData();
			}
		});
	}
}
