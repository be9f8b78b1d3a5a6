/*
 * Runs the shared screen tests on Radio115573, whose list is expanded from a playlist file into
 * four server stations followed by a remote file at row 4 and an asset at row 5. The added tests
 * cover those two extra rows. Tag data comes from host.registerTags and registerAssetTags. An
 * asset that cannot be opened shows only its title and description. The pending track info
 * survives recreation. Playback continues from the file to the asset, and Refresh expands the list
 * again.
 */
package com.melsatec.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Radio115573Test extends RadioScreenTest<Radio115573> {

	@Override
	protected Class<Radio115573> screenClass() {
		return Radio115573.class;
	}

	@Override
	protected String title() {
		return "Radio 115573";
	}

	/** Its playlist file expands into every station of the server, then a remote file and an asset. */
	@Override
	protected String[] stations() {
		// These are the first four rows. Rows 4 and 5 are the file and the asset, so awaitRows
		// waits for at least four.
		return new String[] { "jazz", "rock", "news", "classical" };
	}

	@Override
	protected boolean expandable() {
		// Makes the shared about test expect a Refresh option in the menu.
		return true;
	}

	@Test
	public void listsTheExpandedStationsThenTheFileAndTheAsset() {
		assertEquals(6, list().getAdapter().getCount());
		assertTrue(((AudioItem) list().getAdapter().getItem(4)).isCacheable());
		assertTrue(((AudioItem) list().getAdapter().getItem(5)).isAsset());
	}

	@Test
	public void trackInfoOfTheAssetShowsItsTags() throws Exception {
		// The path joins the playlist's asset folder and the asset's file name.
		host.registerAssetTags("Radio115573/radio_playlist_493574_503402_115573/station-jingle.mp3", "Station Jingle", "House Band", "Jingles", "2016");

		AlertDialog dialog = trackInfo(5);

		assertEquals("Station Jingle", dialogText(dialog, R.id.title_text));
		assertEquals("House Band", dialogText(dialog, R.id.artist_text));
		assertEquals("2016", dialogText(dialog, R.id.year_text));
		// The description does not come from the registered tags. It is the playlist's own
		// description for that row.
		assertEquals("The station jingle, packaged with the app", dialogText(dialog, R.id.description_text));
	}

	@Test
	public void anAssetThatCannotBeOpenedShowsOnlyTitleAndDescription() {
		AudioItemBuilder missing = new AudioItemBuilder();
		missing.uri = "missing.mp3";
		missing.name = "Missing Jingle";
		missing.description = "Not packaged";
		missing.sourceType = SourceType.ASSET;
		// Adds row 6 straight to the screen's own playlist, reached by reflection. Its asset path
		// is not registered with the host.
		playlist().items.add(missing.build());

		AlertDialog dialog = trackInfo(6);

		assertEquals("Missing Jingle", dialogText(dialog, R.id.title_text));
		assertEquals("Not packaged", dialogText(dialog, R.id.description_text));
		// When no tags can be read, the artist section stays hidden.
		assertEquals(android.view.View.GONE, dialog.findViewById(R.id.artist_heading).getVisibility());
	}

	@Test
	public void recreatingWhileTheAssetsTrackInfoIsPendingShowsItsTitleAndDescription() {
		// A paused executor holds the track info task, so it is still pending when the activity is
		// recreated.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		contextItem(6, 5);

		controller.recreate();
		screen = controller.get();

		// The dialog must appear on the recreated screen even though its task was started by the
		// old one.
		await("track info", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Station Jingle", dialogText(ShadowDialog.getLatestDialog(), R.id.title_text));
		assertEquals("The station jingle, packaged with the app", dialogText(ShadowDialog.getLatestDialog(), R.id.description_text));
	}

	@Test
	public void trackInfoOfTheRemoteFileShowsItsTags() {
		host.registerTags("http://127.0.0.1:8765/files/evening-walk.mp3", "Evening Walk", "The Walkers", "City Nights", "2014");

		AlertDialog dialog = trackInfo(4);

		assertEquals("The Walkers", dialogText(dialog, R.id.artist_text));
		assertEquals("City Nights", dialogText(dialog, R.id.album_text));
	}

	@Test
	public void aTappedFileGoesOnToTheNextRowAtItsEnd() {
		playRow(4);
		// Repeat all is set so that playback goes on past the end of row 4 to the next row.
		option(R.id.repeat_mode_all);
		// Advances six seconds of main-looper time so that row 4's playback can run on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		await("next row", () -> service().getPlaylist().getCurrentIndex() == 5 && service().isPlaying());
	}

	@Test
	public void refreshExpandsThePlaylistAgain() {
		Playlist before = playlist();

		assertTrue(option(R.id.refresh));

		// Refresh installs a new Playlist object, which is why the identity check differs, with
		// the same six rows that still match the old one.
		await("expanded again", () -> playlist() != before && list().getAdapter().getCount() == 6);
		assertTrue(playlist().matches(before));
	}
}
