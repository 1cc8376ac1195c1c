package com.zalvoria.libsv1.misc.repeater;

import com.zalvoria.libsv1.data.model.DataResult;

/**
 * Receives what a cell hands back through DataAdapter.doBackAction; the result may be null.
 */
public interface OnBackActionListener {
	void onBackActionFinished(DataResult result);
}
