/*
 * Stand-in for the device's part in an Activity's managed dialogs; not part of the app. Robolectric's
 * own ShadowActivity keeps managed dialogs itself: a dialog shown again skips onPrepareDialog,
 * removeDialog does not dismiss it, and nothing is saved and restored when the activity is
 * recreated. This shadow runs Android's own Activity code for them instead, as a device does. It is
 * applied to the tests and the start command through src/test/resources/robolectric.properties.
 */
package com.melsatec.radio.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityReflector.class, activity).showDialog(id, args);
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		reflector(ActivityReflector.class, activity).dismissDialog(id);
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		reflector(ActivityReflector.class, activity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ActivityReflector {

		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
