package com.zalvoria.libsv2.page.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zalvoria.libsv1.misc.BasicActivity;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;

/**
 * Base of the app's screens: reads the intent extras, sets the layout, binds the title bar and
 * sends both its back button and the BACK key to backToParentActivity().
 */
public abstract class KwbBaseActivity extends BasicActivity {

	protected TopTitleView mTopTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses read their extras without null checks, so an empty bundle stands in for none.
		Bundle extras = (getIntent() != null) ? getIntent().getExtras() : null;
		// Extras are read before any layout or view setup, so setupViews can rely on them.
		onInitParams(extras != null ? extras : new Bundle());
		setContentLayout();
		// Bound here for layouts set in setContentLayout, and again by the setContentView
		// overrides.
		bindTopTitleView();
		setupViews(savedInstanceState);
	}

	protected abstract void onInitParams(Bundle bundle);

	protected abstract void setupViews(Bundle savedInstanceState);

	/**
	 * Subclasses that need their views before setupViews set the layout here.
	 */
	protected void setContentLayout() {
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Rebinding on every layout change lets setupViews use mTopTitleView right after
		// setContentView.
		bindTopTitleView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		bindTopTitleView();
	}

	private void bindTopTitleView() {
		// Some screens put another kind of title bar under the same id.
		View view = findViewById(R.id.top_title_view);
		// Without a TopTitleView under the id, mTopTitleView keeps its earlier value, null at
		// first.
		if (view instanceof TopTitleView) {
			mTopTitleView = (TopTitleView) view;
			mTopTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backToParentActivity();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed here, so BACK never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParentActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		backToParentActivity();
	}

	protected void backToParentActivity() {
		// Subclasses override this to change both back routes at once.
		finish();
	}
}
