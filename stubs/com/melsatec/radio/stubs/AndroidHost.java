/*
 * Stand-in for the parts of an Android device that Robolectric leaves to its caller. It is not
 * part of the app: the tests and the start command use it to run the app as a device would.
 * - Services: Robolectric binds the app's services for real (robolectric.bindRealServices) but
 *   only records startService; the host hands each started intent to the service's running
 *   instance (the bound one, or one it creates), and destroys an unbound service once it has
 *   stopped itself, as Android does; a started service that is bound stays bound to the host,
 *   so that it outlives its clients' unbinding. Robolectric records a bind as a start too, so an
 *   app's bind intent reaches onStartCommand as well.
 * - Media: Robolectric's MediaPlayer and MediaMetadataRetriever only play and read what the host
 *   registers; the host registers every data source as playable (a live stream, whose URL ends
 *   with "/", never ends; any other source lasts fileMillis) and the tags of the files it is told.
 * - Storage: the device's external storage is mounted.
 */
package com.melsatec.radio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

public final class AndroidHost {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, Service> started = new HashMap<>();
	private final Map<String, Integer> lastStartIds = new HashMap<>();
	private final Set<String> kept = new HashSet<>();
	private int startId;

	public AndroidHost(int fileMillis) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Assets are opened as file descriptors; a descriptor is known by its offset in the
		// package, so the host can register an asset before the app opens it.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// Every source here prepares at once, and a live stream lasts Integer.MAX_VALUE ms, about
		// 24.8 days, rather than forever; a device's player takes time to prepare a network
		// source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				source.toString().endsWith("/") ? Integer.MAX_VALUE : fileMillis, 0));
	}

	/** The app's broadcasts of the actions from now on, in the order the device delivers them. */
	public List<Intent> record(String... actions) {
		List<Intent> intents = new ArrayList<>();
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				intents.add(intent);
			}
		}, filter);
		return intents;
	}

	/** Registers the tags that the tag reader gives for a URL. */
	public void registerTags(String url, String title, String artist, String album, String year) {
		registerTags(DataSource.toDataSource(url), title, artist, album, year);
	}

	/** Registers the tags that the tag reader gives for a packaged asset. */
	public void registerAssetTags(String path, String title, String artist, String album, String year) throws IOException {
		try (AssetFileDescriptor afd = app.getAssets().openFd(path)) {
			registerTags(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()), title, artist, album, year);
		}
	}

	private static void registerTags(DataSource source, String title, String artist, String album, String year) {
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
	}

	/**
	 * Runs the device until the condition holds or the time is up: the main looper's tasks, its
	 * clock kept in step with real time, the started services' intents and their stops. Returns
	 * the condition's last value.
	 */
	public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		long tick = System.currentTimeMillis();
		while (true) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - tick));
			tick = now;
			deliverStartedServices();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** The running instance of an app service, or null. */
	public <T extends Service> T service(Class<T> type) {
		Service bound = boundService(new ComponentName(app, type));
		return type.cast(bound != null ? bound : started.get(type.getName()));
	}

	private void deliverStartedServices() {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			if (intent.filterEquals(keepAlive(intent.getComponent()))) {
				continue;
			}
			Service service = boundService(intent.getComponent());
			if (service == null) {
				service = started.get(name);
			}
			if (service == null) {
				try {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				started.put(name, service);
			}
			lastStartIds.put(name, ++startId);
			// The return value is ignored here, unlike Android, which uses it to decide whether to
			// restart a killed service.
			service.onStartCommand(intent, 0, startId);
		}
		// Only stopSelf ends a started service here; the app's stopService is not acted on, while
		// Android destroys a stopped service that no client binds.
		for (Iterator<Map.Entry<String, Service>> i = started.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, Service> entry = i.next();
			ShadowService shadow = Shadow.extract(entry.getValue());
			int id = shadow.getStopSelfId();
			if (shadow.isStoppedBySelf() && (id == 0 || id == -1 || id == lastStartIds.get(entry.getKey()))
					&& boundService(new ComponentName(app, entry.getValue().getClass())) == null) {
				entry.getValue().onDestroy();
				i.remove();
			}
		}
	}

	/**
	 * The host's own bind intent for a service; a started service that is bound stays bound to
	 * the host too, so that it lives on when its clients unbind, as a started service does.
	 */
	private Intent keepAlive(ComponentName component) {
		Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(component);
		if (boundService(component) != null && kept.add(component.getClassName())) {
			app.bindService(intent, new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder binder) {
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			}, Context.BIND_AUTO_CREATE);
		}
		return intent;
	}

	/** The instance Robolectric created for a real bind, if the service is bound. */
	private static Service boundService(ComponentName component) {
		try {
			Object instrumentation = Shadow.extract(InstrumentationRegistry.getInstrumentation());
			Object realBoundServices = field(instrumentation, "realBoundServices");
			Map<?, ?> records = (Map<?, ?>) field(realBoundServices, "records");
			Object record = records.get(component);
			return record == null ? null : (Service) field(record, "service");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// Look in the superclass.
			}
		}
		throw new NoSuchFieldException(name);
	}
}
