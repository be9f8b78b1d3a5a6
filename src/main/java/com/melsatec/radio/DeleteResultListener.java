package com.melsatec.radio;

/** Told whether FileDeleteTask deleted its file. */
interface DeleteResultListener {
	/**
	 * False when the file could not be deleted.
	 */
	void onDeleteResult(boolean deleted);
}
