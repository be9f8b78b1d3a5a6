/*
 * Contract pairing showing a view for an activity with hiding it.
 */
package com.melsatec.radio;

import android.app.Activity;
import android.view.View;

public interface ActivityViewCallback {
	public void show(Activity activity, View view);
	public void hide();
}
