/*
 * Holds the tests shared by every radio screen. Each subclass names the activity class, its title
 * and its leading station paths, and inherits all the tests. setUp starts a RadioServer and an
 * AndroidHost, launches the screen through a launcher intent, and waits until rows are shown and
 * the screen holds an AudioService. Helpers read the screen's Playlist and AudioService fields by
 * reflection and drive it through clicks, context items and options items. They poll with
 * host.runUntil, which returns whether its condition held before the time ran out. The tests cover
 * playback, modes, dialogs, sharing, saved state and lifecycle.
 */
package com.melsatec.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.melsatec.radio.stubs.AndroidHost;
import com.melsatec.radio.stubs.RadioServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The jobs every radio screen offers, run on one screen as its launcher intent starts it, against
 * the stand-in radio server. A screen's test names the screen, its stations and what its code
 * offers beyond these.
 */
public abstract class RadioScreenTest<T extends SherlockListActivity> {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected RadioServer server;
	protected AndroidHost host;
	/**
	 * Tests that recreate or relaunch the screen reassign controller and screen. Helpers therefore
	 * always read these fields rather than keeping references of their own.
	 */
	protected ActivityController<T> controller;
	protected T screen;

	/**
	 * Used both to launch the activity and to look up the screen's own fields by reflection.
	 */
	protected abstract Class<T> screenClass();

	/** The screen's label, shown as its title. */
	protected abstract String title();

	/** The stand-in server's stations that the screen lists, in order. */
	protected abstract String[] stations();

	@Before
	public void setUp() throws Exception {
		server = new RadioServer(RadioServer.defaults());
		host = new AndroidHost(5000);
		controller = launch();
		screen = controller.get();
		// Every test begins with the rows listed and the service held.
		awaitRows();
	}

	/** The rows shown; a row plays only once the screen holds the service, too. */
	protected void awaitRows() {
		// Uses at least, not exactly, because a screen may list more rows than stations;
		// Radio115573 shows six rows. field returns null until the screen has stored its
		// AudioService.
		await("rows", () -> list().getAdapter() != null && list().getAdapter().getCount() >= stations().length
				&& field(AudioService.class) != null);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	protected ActivityController<T> launch() {
		// An explicit launcher intent, so the screen starts as it would from the home screen.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, screenClass().getName());
		// setup() takes the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(screenClass(), launcher).setup();
	}

	protected ListView list() {
		return screen.getListView();
	}

	protected AudioService service() {
		// The host's running AudioService instance. awaitState checks it for null before using it.
		return host.service(AudioService.class);
	}

	/** The screen's own playlist. */
	protected Playlist playlist() {
		return field(Playlist.class);
	}

	/** The screen's own field of the type. */
	private <F> F field(Class<F> type) {
		try {
			// Only fields declared on the screen class itself are searched, matched by exact type,
			// and the first match is returned.
			for (Field field : screenClass().getDeclaredFields()) {
				if (field.getType() == type) {
					field.setAccessible(true);
					return type.cast(field.get(screen));
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
		// Reached only when the screen declares no field of exactly that type.
		throw new AssertionError("no " + type.getSimpleName());
	}

	protected String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected void click(int id) {
		screen.findViewById(id).performClick();
	}

	protected void await(String what, BooleanSupplier condition) {
		// Every wait is bounded by 10000 ms of host time, and the failure message names what was
		// awaited.
		assertTrue(what, host.runUntil(condition, 10000));
	}

	protected void awaitState(PlayerState state) {
		await(state.name(), () -> service() != null && service().getState() == state);
		host.runUntil(() -> true, 0);
	}

	protected void playRow(int row) {
		// The row's number is passed as both position and id, with no view.
		list().performItemClick(null, row, row);
		awaitState(PlayerState.Playing);
	}

	protected String rowState(int row) {
		// Builds a fresh row view from the adapter and reads its state label from it, rather than
		// reading a child of the list.
		View view = list().getAdapter().getView(row, null, list());
		return ((TextView) view.findViewById(R.id.row_state)).getText().toString();
	}

	protected boolean contextItem(int group, int row) {
		// The item's id is the row and its group selects the action. In these tests group 6 opens
		// track info and group 4 shares.
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		return screen.onContextItemSelected(item);
	}

	protected MenuBuilder optionsMenu() {
		// Each call inflates a fresh menu into a new MenuBuilder. findItem on it returns null for
		// an option the screen does not offer.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	protected boolean option(int id) {
		return screen.onOptionsItemSelected(optionsMenu().findItem(id));
	}

	protected AlertDialog trackInfo(int row) {
		// Track info first shows a ProgressDialog. Once the information is fetched, an AlertDialog
		// replaces it and the progress dialog must be closed.
		contextItem(6, row);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		await("track info", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		assertFalse("progress closed", progress.isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithItsStationsBackgroundControlsAndTitle() {
		assertEquals(title(), screen.getSupportActionBar().getTitle().toString());
		for (int row = 0; row < stations().length; row++) {
			// Rows are matched in order against the station paths on port 8765.
			assertEquals("http://127.0.0.1:8765/" + stations()[row] + "/", ((AudioItem) list().getAdapter().getItem(row)).getUri());
		}
		assertTrue(((ImageView) screen.findViewById(R.id.background_image)).getDrawable() instanceof BitmapDrawable);
		assertEquals(0x7f333333, ((ColorDrawable) screen.findViewById(R.id.background_frosting).getBackground()).getColor());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void playPlaysTheFirstStationAndShowsItsSong() {
		click(R.id.play);
		awaitState(PlayerState.Playing);

		assertEquals(0, service().getPlaylist().getCurrentIndex());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals("Playing", rowState(0));
		// The title must match the song the server reports for the first station.
		await("song", () -> text(R.id.track_title).equals(server.currentSong(stations()[0])));
		// Time running means the display has moved away from 0:00.
		await("time runs", () -> !text(R.id.time_current).equals("0:00"));
	}

	@Test
	public void tappingARowPlaysThatStation() {
		playRow(1);

		assertEquals(1, service().getPlaylist().getCurrentIndex());
		await("song", () -> text(R.id.track_title).equals(server.currentSong(stations()[1])));
	}

	@Test
	public void pauseBlinksTheTimeAndStopResetsIt() {
		playRow(0);

		click(R.id.pause);
		awaitState(PlayerState.Paused);
		TextView time = (TextView) screen.findViewById(R.id.time_current);
		// The visibility is recorded at this moment. Any later change proves the time blinks while
		// paused.
		int first = time.getVisibility();
		await("blinks", () -> time.getVisibility() != first);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

		click(R.id.stop);
		awaitState(PlayerState.Stopped);
		// Stop resets the time to 0:00 and leaves it visible, ending the blink.
		assertEquals("0:00", text(R.id.time_current));
		assertEquals(View.VISIBLE, time.getVisibility());

		playRow(0);
		// The options menu's stop must work as well as the button.
		assertTrue(option(R.id.stop));
		awaitState(PlayerState.Stopped);
	}

	@Test
	public void nextAndPreviousChangeTheStationThatPlays() {
		playRow(0);

		click(R.id.next);
		await("next", () -> service().getPlaylist().getCurrentIndex() == 1 && service().isPlaying());
		await("song", () -> text(R.id.track_title).equals(server.currentSong(stations()[1])));
		click(R.id.prev);
		await("previous", () -> service().getPlaylist().getCurrentIndex() == 0 && service().isPlaying());
	}

	@Test
	public void shuffleAndRepeatBoxesCycleOnThePlaylistAndTheServiceAndAreSaved() {
		// The shuffle box toggles between SHUFFLE and SEQUENTIAL on both the screen's playlist and
		// the service, and shows a toast each time.
		click(R.id.indicator_shuffle_box);
		assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SHUFFLE, playlist().getPlaylistMode());
		assertEquals(PlaylistMode.SHUFFLE, service().getPlaylistMode());
		click(R.id.indicator_shuffle_box);
		assertEquals(app.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SEQUENTIAL, playlist().getPlaylistMode());
		assertEquals(PlaylistMode.SEQUENTIAL, service().getPlaylistMode());

		int[] toasts = { R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off };
		RepeatMode[] modes = { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF };
		// Three taps cycle the repeat mode ONE_TRACK, ALL_TRACKS, OFF, and tap n is checked
		// against toasts[n] and modes[n].
		for (int tap = 0; tap < 3; tap++) {
			click(R.id.indicator_repeat_box);
			assertEquals(app.getString(toasts[tap]), ShadowToast.getTextOfLatestToast());
			assertEquals(modes[tap], playlist().getRepeatMode());
		}

		// The options menu sets a mode directly rather than cycling through modes.
		option(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, service().getPlaylist().getRepeatMode());
		option(R.id.shuffle_mode_off);
		assertEquals(PlaylistMode.SEQUENTIAL, playlist().getPlaylistMode());

		// Both modes are stored by enum name under this preferences file.
		android.content.SharedPreferences prefs = app.getSharedPreferences("com.melsatec.radio.AudioActivity", Context.MODE_PRIVATE);
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
	}

	@Test
	public void trackInfoOfAStationShowsItsServersStatusAndSong() {
		AlertDialog dialog = trackInfo(0);

		String song = server.currentSong(stations()[0]);
		// Checked with endsWith because the title text also carries other text before the song.
		assertTrue(dialogText(dialog, R.id.title_text).endsWith(song));
		String status = dialogText(dialog, R.id.shoutcast_text);
		assertTrue(status, status.startsWith(app.getString(R.string.metadata_status_online)));
		// The listener counts are formatted as 0 and 0 before the text is compared.
		assertTrue(status, status.contains(app.getString(R.string.metadata_current_listeners, 0, 0)));
		assertEquals(View.GONE, dialog.findViewById(R.id.artist_heading).getVisibility());

		// Closing the first dialog lets the second call's progress dialog become the latest
		// dialog.
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		AlertDialog second = trackInfo(1);
		assertTrue(dialogText(second, R.id.title_text).endsWith(server.currentSong(stations()[1])));
	}

	@Test
	public void cancellingTheProgressDialogCancelsTheTrackInfo() {
		PausedExecutorService tasks = new PausedExecutorService();
		// Background tasks wait in the paused executor until runAll.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		contextItem(6, 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog is cancelled while the task has not yet run.
		progress.cancel();
		host.runUntil(() -> true, 0);
		// The task completes only after the cancel. The asserts then show that no info dialog
		// replaced the progress dialog.
		tasks.runAll();
		host.runUntil(() -> false, 500);

		assertEquals(progress, ShadowDialog.getLatestDialog());
		assertFalse(progress.isShowing());
	}

	@Test
	public void sharesTheStationItIsAskedFor() {
		assertNull("no share button in the action bar", optionsMenu().findItem(R.id.share));
		// Shares row 1 through context group 4, since no share item exists in the options menu.
		contextItem(4, 1);

		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		String name = ((AudioItem) list().getAdapter().getItem(1)).getTitle();
		// The text starts with listening_to formatted with the row's title.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.listening_to, name)));
	}

	@Test
	public void goToCurrentTrackSelectsTheRowThatPlaysElseSaysThereIsNone() {
		// With nothing playing, the option only shows a toast.
		option(R.id.goto_current_track);
		assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

		playRow(1);
		// The toast is reset so that the null check below only sees toasts raised after this
		// point.
		ShadowToast.reset();
		option(R.id.goto_current_track);
		host.runUntil(() -> true, 0);

		// With row 1 playing, the option selects that row and shows no toast.
		assertEquals(1, list().getSelectedItemPosition());
		assertNull(ShadowToast.getLatestToast());
	}

	/** Whether the screen's list holds a playlist file to expand, which offers Refresh. */
	protected boolean expandable() {
		// False by default. Radio115573Test overrides it to true.
		return false;
	}

	@Test
	public void aboutShowsTheAppsVersionAndRefreshOnlyAnExpandableList() {
		// The Refresh item is present exactly when the screen is expandable.
		assertEquals(expandable(), optionsMenu().findItem(R.id.refresh) != null);
		assertTrue(option(R.id.about));

		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		// The dialog shows the version formatted as "1.0".
		assertEquals(app.getString(R.string.about_dialog_app_version, "1.0"), dialogText(about, R.id.app_version));
	}

	@Test
	public void recreatingKeepsTheTrackInfoDialog() {
		AlertDialog dialog = trackInfo(0);
		String title = dialogText(dialog, R.id.title_text);

		// The old activity is torn down with its dialog, and the recreated screen must show a
		// dialog with the same title.
		controller.recreate();
		screen = controller.get();
		host.runUntil(() -> true, 0);

		assertFalse(dialog.isShowing());
		// Keeps the last shown dialog whose owner is the new screen.
		Dialog again = ShadowDialog.getShownDialogs().stream().filter(shown -> shown.getOwnerActivity() == screen).reduce((a, b) -> b).get();
		assertTrue(again.isShowing());
		assertEquals(title, dialogText(again, R.id.title_text));
	}

	@Test
	public void leavingBeforeTheServiceAnswersLeavesNoBinding() {
		int bound = shadowOf(app).getBoundServiceConnections().size();
		// With the main looper paused, the service connection cannot be answered before the
		// activity stops.
		shadowOf(Looper.getMainLooper()).pause();
		// A second instance is created, started and stopped. The count of bound connections must
		// be the same afterwards as before.
		Robolectric.buildActivity(screenClass()).create().start().stop();

		assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void leavingSavesThePlayerStateAndStopsTheTimeUntilStartedAgain() {
		playRow(1);
		await("time runs", () -> !text(R.id.time_current).equals("0:00"));
		// Pausing and stopping the screen saves the player state as "Playing" and the current
		// track as 1 in the activity's preferences.
		controller.pause().stop();

		android.content.SharedPreferences prefs = screen.getPreferences(Context.MODE_PRIVATE);
		assertEquals("Playing", prefs.getString("playerState", null));
		assertEquals(1, prefs.getInt("currentTrack", -1));
		String time = text(R.id.time_current);
		// Three seconds of looper time leave the time text unchanged, which shows the timer is
		// stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(time, text(R.id.time_current));

		// Starting the screen again resumes the timer.
		controller.start();
		await("time runs again", () -> !text(R.id.time_current).equals(time));
	}

	@Test
	public void anotherScreensPlaybackIsLeftAlone() {
		// This playlist belongs to another owner. It is put on the service and started at index 1
		// through the service's play action.
		Playlist other = new PlaylistBuilder(app).setTrackArrays(app, R.array.Radio115577_track_files, R.array.Radio115577_track_titles,
				R.array.Radio115577_track_descriptions, R.array.Radio115577_track_types).setOwnerClassName("other").build();
		service().setPlaylist(other);
		app.startService(new Intent(service().getPlayAction(), null, app, AudioService.class).putExtra("com.melsatec.radio.extra.TRACK_INDEX", 1));
		awaitState(PlayerState.Playing);
		String title = text(R.id.track_title);

		// The screen is destroyed and launched again while the other playlist plays.
		controller.pause().stop().destroy();
		controller = launch();
		screen = controller.get();
		awaitRows();

		// The relaunched screen leaves the service's playlist in place.
		assertEquals(other, service().getPlaylist());
		// The screen's next button does not move the other playlist: the index stays 1, playback
		// goes on and the title is unchanged.
		click(R.id.next);
		host.runUntil(() -> false, 300);
		assertEquals(1, other.getCurrentIndex());
		assertTrue(service().isPlaying());
		assertEquals(title, text(R.id.track_title));
	}

	@Test
	public void aStationWhoseServerIsDownShowsTheErrorAndStops() throws Exception {
		// The server is closed before any row is played, so opening the station fails.
		server.close();

		playRowExpectingError(0);

		await("error title", () -> text(R.id.track_title).equals(app.getString(R.string.error_accessing_audio_file)));
		assertEquals(PlayerState.Stopped, service().getState());
	}

	protected void playRowExpectingError(int row) {
		// Unlike playRow, this does not wait for Playing, because playback is expected to fail.
		list().performItemClick(null, row, row);
	}

}
