/*
 * Base for screens that pick a named place on a Baidu map. Subclasses supply the title, hint,
 * initial name and add handler. setupViews ties the name box to the add button's enabled state,
 * geocoding results to mAddress and the address line, and the map's lifecycle to the activity's.
 * Tapping add hands over the trimmed name, the current map centre and the last address received.
 */
package com.zalvoria.libsv2.page.common;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zalvoria.libsv1.misc.location.BDApiGeoCoderCallBack;
import com.zalvoria.libsv1.misc.location.BDApiPoiResult;
import com.zalvoria.libsv1.misc.location.BDMapViewUtil;
import com.zalvoria.libsv2.R;

/**
 * Map with a pin at its centre and a name box: the user moves the map to the place, the centre is
 * turned into an address, and the add button hands name, centre and address to the subclass.
 */
public abstract class MapCoordPickActivity extends KwbBaseActivity {

	private BDMapViewUtil	mMapUtil;
	private EditText		mInput;
	private TextView		mAddressText;
	private Button			mAddButton;
	/**
	 * Stays "" until the first successful lookup.
	 */
	private String			mAddress	= "";

	/**
	 * Called only with a non-empty trimmed name, since the button is disabled otherwise, and a
	 * non-null centre. The address may still be "".
	 */
	public abstract void onAddButtonClick(String inputText, LatLng location, String address);

	public abstract String getInputBoxInitText();

	public abstract String getInputBoxHintText();

	public abstract String getActivityTitle();

	@Override
	protected void setupViews(Bundle bundle) {
		// This setContentView goes through the base class override, which binds mTopTitleView so
		// the title can be set on the next line.
		setContentView(R.layout.map_coord_pick_activity);
		mTopTitleView.setTitle(getActivityTitle());

		mInput = (EditText) findViewById(R.id.map_input);
		mInput.setHint(getInputBoxHintText());
		mAddressText = (TextView) findViewById(R.id.map_address);
		// The button is found before the watcher is added, because setText below already runs the
		// watcher, which reads it.
		mAddButton = (Button) findViewById(R.id.map_add_button);
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateAddButton();
			}
		});
		String initText = getInputBoxInitText();
		// A null initial name becomes an empty box.
		mInput.setText(initText == null ? "" : initText);
		// The cursor goes to the end of the initial name.
		mInput.setSelection(mInput.getText().length());
		// Sets the button's starting state from the initial name.
		updateAddButton();

		mAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap made before the map has a centre is ignored.
				LatLng center = mMapUtil.getLatLngCenter();
				if (center == null) {
					return;
				}
				onAddButtonClick(mInput.getText().toString().trim(), center, mAddress);
			}
		});

		mMapUtil = new BDMapViewUtil((MapView) findViewById(R.id.map_view));
		mMapUtil.setMapTypeNormal();
		mMapUtil.hideDefaultControls();
		mMapUtil.setPositionChangedListener(new BDApiGeoCoderCallBack() {
			@Override
			public void onReceivePoiResult(BDApiPoiResult result) {
				// Only a result with status 0 replaces the address; any other result leaves the
				// previous one.
				if (result != null && result.status == 0) {
					mAddress = result.formatted_address;
					mAddressText.setText(mAddress);
				}
			}
		});
		// The map starts at the device's current position.
		mMapUtil.locateToCurrentPosition();
	}

	/**
	 * Nothing is added without a name.
	 */
	private void updateAddButton() {
		mAddButton.setEnabled(!TextUtils.isEmpty(mInput.getText().toString().trim()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check covers lifecycle calls made before setupViews has created the map helper.
		if (mMapUtil != null) {
			mMapUtil.onResume();
		}
	}

	@Override
	protected void onPause() {
		// The map is paused, and later destroyed, before the activity's own handling runs, the
		// reverse of onResume.
		if (mMapUtil != null) {
			mMapUtil.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mMapUtil != null) {
			mMapUtil.onDestroy();
		}
		super.onDestroy();
	}
}
