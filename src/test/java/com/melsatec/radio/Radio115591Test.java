/*
 * Runs every RadioScreenTest check on Radio115591, whose first rows are the jazz, rock and news
 * stations, and whose menu lacks Refresh.
 */
package com.melsatec.radio;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio115591Test extends RadioScreenTest<Radio115591> {

	@Override
	protected Class<Radio115591> screenClass() {
		return Radio115591.class;
	}

	@Override
	protected String title() {
		return "Radio 115591";
	}

	@Override
	protected String[] stations() {
		return new String[] { "jazz", "rock", "news" };
	}
}
