/*
 * Callback that is handed a DataResult when the work it waits on succeeds.
 */
package com.zalvoria.libsv1.app;

import com.zalvoria.libsv1.data.model.DataResult;

public interface AppOpenTraceListener {
	void onSuccess(DataResult dataResult);
}
