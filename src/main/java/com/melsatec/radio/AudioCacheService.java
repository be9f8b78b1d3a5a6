/*
 * Runs an Android service that owns an audio cache map and serves as a CacheStore by passing each
 * call on to that map. Downloads, cache saves and cache loads run in the separate FileDownloader,
 * AudioCacheSaver and AudioCacheLoader services, which are started with intents. Three nested
 * receivers turn those services' broadcasts back into map updates and the service's own AudioCache
 * broadcasts. The fields loadingFile, savingFile, loadedFile and pendingFile link the save and
 * load steps. Switching to a different cache saves the loaded one first, and the saver reply then
 * loads the pending file. Receivers are registered in onCreate; onDestroy unregisters them, saves
 * the loaded cache and drops the map.
 */
package com.melsatec.radio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Each CacheStore method passes the call to cache and returns an empty value (empty item, empty
 * string, false or NONE) when cache is null, which is the case after onDestroy.
 */
public class AudioCacheService extends Service implements CacheStore {
	private final Handler handler = new Handler();
	/**
	 * savingFile and loadingFile name the save or load in progress and are matched against the
	 * FILENAME extra of incoming replies, so replies for other files are ignored. loadedFile is
	 * set only when a load completes, and pendingFile names a cache waiting for the current save
	 * to end; an empty string means none.
	 */
	String loadingFile, savingFile, loadedFile="", pendingFile="";
	boolean loading, saving;
	/**Cache map service is currently working with.*/
	CacheStore cache = new AudioCacheMap();
	
	CacheListener listener;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	/**Starts AudioCacheSaver to save the current cache to the given file*/
	private void saveCache(String filename){
		if( filename != null && filename.length() > 0 && cache != null ){
			// A request for the file already being saved starts nothing. A different name starts a
			// second saver while the first still runs, and savingFile then tracks only the newest
			// save.
			if( !filename.equals( savingFile ) ){
				Intent intent = new Intent( this, AudioCacheSaver.class );
				// The cast requires the current map to be an AudioCacheMap, since it is sent whole
				// as an intent extra.
				intent.putExtra( "com.melsatec.radio.extra.AUDIO_CACHE", (AudioCacheMap)cache );
				intent.putExtra( "com.melsatec.radio.extra.FILENAME", filename);
				saving = true;
				savingFile = filename;
				startService( intent );
			} else {
				//already saving this particular cache file
				//do nothing
			}			
		}
	}
	@Override
	final public CacheItem getItem(String uri) {
		return cache != null? cache.getItem(uri): CacheItem.empty();
	}
	@Override
	final public String cacheFolder() {
		return cache != null? cache.cacheFolder(): "";
	}
	@Override
	final public void setListener(CacheListener listener) {
		this.listener = listener;
	}
	@Override
	final public void setProgress(String uri, int progress) {
		if( cache != null )
			cache.setProgress(uri, progress);
	}
	@Override
	final public void setItemStatus(String uri, int progress, CacheState status) {
		if( cache != null )
			cache.setItemStatus(uri, progress, status);
	}
	@Override
	final public void setStatus(String uri, CacheState status) {
		if( cache != null )
			cache.setStatus(uri, status);
	}
	@Override
	final public void setFilePath(String uri, String filepath) {
		if( cache != null )
			cache.setFilePath(uri, filepath);
	}
	/**
	 * Called by FileDownloaderReceiver once a download completes, passing on the path and the
	 * autoplay flag that download attached to the request.
	 */
	final void broadcastDownloaded(String uri, String filepath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.melsatec.radio.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melsatec.radio.extra.FROM_URI", uri);
		intent.putExtra("com.melsatec.radio.extra.TO_PATH", filepath);
		intent.putExtra("com.melsatec.radio.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}
	@Override
	final public void setAvailable(String uri, boolean status) {
		if( cache != null )
			cache.setAvailable(uri, status);
	}
	/**Adds uri to queue for downloading.  Returns true if download queued or set to ready.*/
	final public boolean download(String uri, boolean cancel, boolean autoplay) {
		if( cache != null ) {
			if( uri != null && uri.length() > 0 ) {
				// Downloads again when cancel is set, when the uri is not cached, or when the
				// recorded file is missing on disk. Example: with cancel false, the uri cached and
				// its file present, control goes to the READY branch, broadcasts ALREADY_IN_CACHE
				// and returns true.
				if( cancel || !cache.isCached(uri) || !new File( cache.getFilePath(uri) ).exists() ){
					// Without a network it returns false before any state changes, so the item
					// keeps its previous status.
					if( !NetworkUtils.isAvailable() ){
						return false;
					}
					cache.setStatus(uri, CacheState.QUEUED);
					// Creates the cache folder before the downloader writes into it; mkdirs makes
					// no change when the folder already exists.
					new File(cache.cacheFolder()).mkdirs();
					// A fresh path is generated and stored on every new download, then read back
					// from the map for TO_PATH.
					String path = cache.generateFilePath( uri );
					cache.setFilePath(uri, path);
		 			Intent intent = new Intent(this, FileDownloader.class);
					intent.putExtra("com.melsatec.radio.extra.FROM_URI", uri);
					intent.putExtra("com.melsatec.radio.extra.TO_PATH", cache.getFilePath(uri));
					intent.putExtra("com.melsatec.radio.extra.ACCEPT_HEADER", "audio/*");
					intent.putExtra("com.melsatec.radio.extra.AUTOPLAY", autoplay);
					// The downloader always gets OVERWRITE false; the cancel argument only decides
					// whether a new download is requested.
					intent.putExtra("com.melsatec.radio.extra.OVERWRITE", false);
					ArrayList<String> types = new ArrayList<String>();
					types.add( "text/html" );
					intent.putStringArrayListExtra("com.melsatec.radio.extra.UNACCEPTABLE_MIME_TYPES", types);
					startService(intent);
					// True means queued, not finished; the result arrives later through
					// FileDownloaderReceiver.
					return true;
				} else {
					cache.setStatus(uri, CacheState.READY);
					Intent intent = new Intent();
					intent.setAction("com.melsatec.radio.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.melsatec.radio.extra.FROM_URI", uri);
					intent.putExtra("com.melsatec.radio.extra.TO_PATH", cache.getFilePath(uri));
					intent.putExtra("com.melsatec.radio.extra.AUTOPLAY", autoplay);
					sendBroadcast(intent);
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Unlike broadcastFileError, the FILE extra here is empty, so receivers cannot tell which file
	 * failed.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.melsatec.radio.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melsatec.radio.extra.FILE", "");
		sendBroadcast(intent);
	}

	final void broadcastStatusChange(String uri, CacheState status) {
		Intent intent = new Intent();
		intent.setAction("com.melsatec.radio.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as its enum constant name string.
		intent.putExtra("com.melsatec.radio.extra.STATUS", status.name() );
		intent.putExtra("com.melsatec.radio.extra.FILE", uri);
        sendBroadcast(intent);
	}
	final void broadcastDownloading(String uri, String filepath) {
		Intent intent = new Intent();
		intent.setAction("com.melsatec.radio.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melsatec.radio.extra.FROM_URI", uri);
		intent.putExtra("com.melsatec.radio.extra.TO_PATH", filepath);
		sendBroadcast(intent);
	}

	@Override
	final public boolean isTracked(String uri) {
		return cache != null? cache.isTracked(uri): false;
	}

	final void broadcastDeleted(String uri, String filename) {
		Intent intent = new Intent();
		intent.setAction("com.melsatec.radio.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melsatec.radio.extra.FROM_URI", uri);
		intent.putExtra("com.melsatec.radio.extra.TO_PATH", filename);
		sendBroadcast(intent);
	}
	@Override
	final public boolean isCached(String uri) {
		return cache != null? cache.isCached(uri): false;
	}
	@Override
	final public CacheState getStatus(String uri) {
		return cache != null? cache.getStatus(uri): CacheState.NONE;
	}

	final void broadcastErrorMessage(String filename, String message) {
		Intent intent = new Intent();
		intent.setAction("com.melsatec.radio.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melsatec.radio.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.melsatec.radio.extra.FILE", filename);
		sendBroadcast(intent);
	}

	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.melsatec.radio.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melsatec.radio.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	@Override
	final public String getFilePath(String uri) {
		return cache != null? cache.getFilePath(uri): "";
	}
	@Override
	final public String getTempPath(String uri) {
		return cache != null? cache.getTempPath(uri): "";
	}

	@Override
	final public String generateFilePath(String uri) {
		return cache != null? cache.generateFilePath(uri): "";
	}

	final void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.melsatec.radio.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melsatec.radio.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	/**Starts AudioCacheLoader to load the cache from the given file*/
	final void loadCache(String filename){
		if( filename != null && filename.length() > 0 && cache != null ){
			// Same guard as saveCache, keyed on loadingFile: asking again for the file being
			// loaded starts nothing.
			if( !filename.equals( loadingFile ) ){
				Intent intent = new Intent( this, AudioCacheLoader.class );
				intent.putExtra("com.melsatec.radio.extra.FILENAME", filename);
				loading = true;
				loadingFile = filename;
				startService( intent );
				// Clears pendingFile when this load is the pending one, so the saver receiver will
				// not request it a second time.
				if( filename.equals( pendingFile ) ) pendingFile = "";
			} else {
				//already loading this particular cache file
				//do nothing
			}			
		}
	}
	
	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.melsatec.radio.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melsatec.radio.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	final void broadcastFileError(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.melsatec.radio.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melsatec.radio.extra.FILE", filename);
		sendBroadcast(intent);
	}
	final public void selectCache(String filename){
		if( filename != null && filename.length()>0 ){
			//if cache not loaded, load it
			if( loadedFile == null || loadedFile.length() == 0 ){
				loadCache( filename );
			} else if( !filename.equals( loadedFile ) ) {
				//save the current cache first; the pending one is loaded once saving ends
				pendingFile = filename;
				saveCache( loadedFile );
			} else {
				//already loaded, nothing pending
				pendingFile = "";
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Return the interface
		return new WeakLocalBinder<AudioCacheService>(this);
	}
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks Android to call onRebind when clients bind again after all have
		// unbound.
		return true;
	}
	@Override
	public void onCreate() {
		// A null map or the static defaultCache is replaced with a new instance, so the listener
		// set next is attached to this service's own map.
		if( cache == null || cache == AudioCacheMap.defaultCache ) cache = new AudioCacheMap();
		cache.setListener(new ServiceCacheListener(this));
		// Each receiver is registered only when its field is null, and its filter lists exactly
		// the actions its onReceive handles.
		if( downloaderReceiver == null ){
			IntentFilter filter = new IntentFilter( "com.melsatec.radio.FileDownloader.broadcast.DOWNLOADED" );
			filter.addAction( "com.melsatec.radio.FileDownloader.broadcast.DOWNLOADING" );
			filter.addAction( "com.melsatec.radio.FileDownloader.broadcast.CANCELLED" );
			filter.addAction( "com.melsatec.radio.FileDownloader.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			downloaderReceiver = new FileDownloaderReceiver(this);
			if( downloaderReceiver != null ) registerReceiver( downloaderReceiver, filter );
		}
		if( saverReceiver == null ){
			IntentFilter filter = new IntentFilter( "com.melsatec.radio.AudioCacheSaver.broadcast.SAVED" );
			filter.addAction( "com.melsatec.radio.AudioCacheSaver.broadcast.CANCELLED" );
			filter.addAction( "com.melsatec.radio.AudioCacheSaver.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			saverReceiver = new AudioCacheSaverReceiver(this);
			if( saverReceiver != null ){
				registerReceiver( saverReceiver, filter );
				// Starts with no save in progress, so the first saveCache call for any file name
				// goes ahead.
				saving = false;
				savingFile = "";
			}
		}
		if( loaderReceiver == null ){
			IntentFilter filter = new IntentFilter( "com.melsatec.radio.AudioCacheLoader.broadcast.LOADED" );
			filter.addAction( "com.melsatec.radio.AudioCacheLoader.broadcast.CANCELLED" );
			filter.addAction( "com.melsatec.radio.AudioCacheLoader.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if( loaderReceiver != null ){
				registerReceiver( loaderReceiver, filter );
				loading = false;
				loadingFile = "";
			}
		}
	}
	@Override
	public void onDestroy() {
		if( downloaderReceiver != null ){
			unregisterReceiver( downloaderReceiver );
			downloaderReceiver = null;
		}
		if( saverReceiver != null ){
			unregisterReceiver( saverReceiver );
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if( loaderReceiver != null ){
			unregisterReceiver( loaderReceiver );
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// Runs after the receivers are unregistered, so this save's reply is not handled here.
		// With no cache loaded, loadedFile is empty and saveCache does nothing. savingFile was
		// just reset, so a file name still being saved is not skipped.
		saveCache( loadedFile );
		if( cache != null ) cache.setListener(null);
		// From here on every delegating method returns its fallback value.
		cache = null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if( action.equals( "com.melsatec.radio.AudioCache.action.START" ) ){
			//starting the service is all that is needed
		} else if( action.equals( "com.melsatec.radio.AudioCache.action.SAVE_CACHE" ) ){
			String filename = intent.getStringExtra("com.melsatec.radio.extra.FILENAME");
			// A missing or empty FILENAME extra falls back to the default cache file, as in
			// LOAD_CACHE below.
			if( filename == null || filename.length() == 0 ) filename = "com.melsatec.radio_cache.dat";
			saveCache( filename );
		} else if( action.equals( "com.melsatec.radio.AudioCache.action.LOAD_CACHE" ) ){
			String filename = intent.getStringExtra("com.melsatec.radio.extra.FILENAME");
			if( filename == null || filename.length() == 0 ) filename = "com.melsatec.radio_cache.dat";
			loadCache( filename );
		} else if( action.equals( "com.melsatec.radio.AudioCache.action.SET_ITEM" ) ){
			//not handled
		} else if( action.equals("com.melsatec.radio.AudioCache.action.DOWNLOAD") ){
			String uri = intent.getStringExtra("com.melsatec.radio.extra.FROM_URI");
			// The OVERWRITE extra feeds download's cancel argument, forcing a new download even
			// when the file is cached.
			boolean cancel = intent.getBooleanExtra("com.melsatec.radio.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.melsatec.radio.extra.AUTOPLAY", false);
			download(uri, cancel, autoplay);
		} else if( action.equals("com.melsatec.radio.AudioCache.action.DELETE") ){
			String uri = intent.getStringExtra("com.melsatec.radio.extra.FROM_URI");
			deleteCache(uri);
		}
		// START_NOT_STICKY means Android does not recreate the service after killing it unless
		// start intents are still pending.
		return START_NOT_STICKY;
	}

	/**Asks FileDownloader to cancel the download of uri if it is downloading.*/
	final public void cancelDownload(String uri) {
		if( cache != null && uri != null && uri.length()>0 ){
			CacheState status = cache.getStatus( uri );
			// Only an item whose status is DOWNLOADING gets a cancel request; FileDownloader's
			// CANCELLED broadcast later sets the status through FileDownloaderReceiver.
			if( status != CacheState.QUEUED && status == CacheState.DOWNLOADING ){
				Intent intent = new Intent( "com.melsatec.radio.FileDownloader.action.CANCEL", null, getApplicationContext(),
						FileDownloader.class );
				intent.putExtra("com.melsatec.radio.extra.FROM_URI", uri);
				startService( intent );
			}
		}
	}

	final public boolean deleteCache(String uri) {
		String filename;
		boolean deleting = false;
		// Requires a network connection and a cached uri. Once these hold it returns true, even
		// when the recorded path is empty and nothing is removed.
		if( cache != null && uri != null && uri.length()>0 && NetworkUtils.isAvailable() && cache.isCached(uri) ){
			deleting = true;
			filename = cache.getFilePath( uri );
			if( filename != null && filename.length() > 0 ){
				File file = new File( filename );
				if( file.exists() ){
					// An existing file is deleted by a background task, and FileDeleteListener
					// receives the uri and path for handling the result.
					new FileDeleteTask(
						new FileDeleteListener( this, uri, filename )
					).execute( filename );
				} else {
					// Example: the path is recorded but the file is gone, so the item is marked
					// unavailable and READY at once, without starting a task.
					cache.setAvailable(uri, false);
					cache.setStatus(uri, CacheState.READY);
				}
			}
		}
		return deleting;
	}

	/**
	 * Turns FileDownloader broadcasts into status changes on the service's map and into AudioCache
	 * broadcasts, ignoring uris the map does not track.
	 */
	static class FileDownloaderReceiver extends BroadcastReceiver {
		
		final AudioCacheService service;
		
		public FileDownloaderReceiver(AudioCacheService service){
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.melsatec.radio.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent.getStringExtra("com.melsatec.radio.extra.FROM_URI");
				if( uri != null && uri.length()>0 && service.cache.isTracked(uri) ){
					String path = intent.getStringExtra("com.melsatec.radio.extra.TO_PATH");
					service.cache.setStatus(uri, CacheState.DOWNLOADING );
					service.broadcastDownloading(uri, path);
				}
			}
			// Starts a fresh if rather than an else-if, but an action matches at most one of these
			// strings, so at most one branch runs.
			if ("com.melsatec.radio.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String uri = intent.getStringExtra("com.melsatec.radio.extra.FROM_URI");
				if( uri != null && uri.length()>0 && service.cache.isTracked(uri) ){
					String path = intent.getStringExtra("com.melsatec.radio.extra.TO_PATH");
					// Marks the file available and DOWNLOADED before relaying the path and
					// autoplay flag.
					service.cache.setAvailable(uri, true);
					service.cache.setStatus(uri, CacheState.DOWNLOADED );
					boolean autoplay = intent.getBooleanExtra("com.melsatec.radio.extra.AUTOPLAY", false);
					service.broadcastDownloaded(uri, path, autoplay);
				}
			}
			else if ("com.melsatec.radio.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.melsatec.radio.extra.FROM_URI");
				if( uri != null && uri.length()>0  && service.cache.isTracked(uri) ) {
					service.cache.setStatus(uri, CacheState.CANCELLED);
				}
			}else if ("com.melsatec.radio.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.melsatec.radio.extra.FROM_URI");
				if( uri != null && uri.length()>0 && service.cache.isTracked(uri) ){
					service.cache.setStatus(uri, CacheState.ERROR);
					String error = intent.getStringExtra("com.melsatec.radio.extra.ERROR_MESSAGE");
					// A non-empty error message is passed on with the uri; otherwise the generic
					// ERROR broadcast goes out with an empty FILE extra.
					if( error != null && error.length()>0 ){
						service.broadcastErrorMessage(uri, error);
					} else {
						service.broadcastError();
					}
				}
			}
		}			
	}

	/**
	 * Each saver outcome (saved, cancelled or failed) clears the saving state and then loads any
	 * pending cache, so a switch started by selectCache always continues. Replies whose FILENAME
	 * differs from savingFile are ignored.
	 */
	static class AudioCacheSaverReceiver extends BroadcastReceiver {
		
		final AudioCacheService service;
		
		public AudioCacheSaverReceiver(AudioCacheService service){
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( "com.melsatec.radio.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String filename = intent.getStringExtra("com.melsatec.radio.extra.FILENAME");
				if( filename != null && filename.equals( service.savingFile ) ){
					service.broadcastSaved(filename);
					service.saving = false;
					service.savingFile = "";
					if( service.pendingFile != null && service.pendingFile.length() > 0 ){
						service.loadCache( service.pendingFile );
						// loadCache already clears a matching pendingFile; clearing here also
						// covers the case where loadCache skipped because that file was already
						// loading.
						service.pendingFile = "";
					}
				}
			}
			else if ( "com.melsatec.radio.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.melsatec.radio.extra.FILENAME");
				if( filename != null && filename.equals( service.savingFile ) ){
					service.broadcastCancelled(filename);
					service.saving = false;
					service.savingFile = "";
					if( service.pendingFile != null && service.pendingFile.length() > 0 ){
						service.loadCache( service.pendingFile );
						service.pendingFile = "";
					}
				}
			}
			else if ( "com.melsatec.radio.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.melsatec.radio.extra.FILENAME");
				if( filename != null && filename.equals( service.savingFile ) ){
					service.broadcastError();
					service.saving = false;
					service.savingFile = "";
					if( service.pendingFile != null && service.pendingFile.length()>0 ){
						service.loadCache( service.pendingFile );
						service.pendingFile = "";
					}
				}
			}
		}
	}

	/**
	 * Accepts only replies for the file in loadingFile. On success it installs the loaded map; on
	 * cancel or error it keeps the previous map and loadedFile.
	 */
	static class AudioCacheLoaderReceiver extends BroadcastReceiver {
		
		final AudioCacheService service;
		
		public AudioCacheLoaderReceiver(AudioCacheService service){
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( "com.melsatec.radio.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.melsatec.radio.extra.FILENAME");
				if( filename != null && filename.equals( service.loadingFile ) ){
					service.loadedFile = filename;
					// The map from the LOADED extra replaces the current one outright, so a change
					// made to the old map since the load began is not carried over.
					service.cache = (AudioCacheMap)intent.getParcelableExtra("com.melsatec.radio.extra.AUDIO_CACHE");
					if( filename.equals( service.pendingFile )) service.pendingFile = "";
					service.cache.setListener(new LoaderCacheListener(this));
					service.broadcastLoaded(filename);
					// Loading state is cleared after LOADED is broadcast, so a second load of the
					// same file is possible only from then on.
					service.loading = false;
					service.loadingFile = "";
				}
			}
			else if ( "com.melsatec.radio.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.melsatec.radio.extra.FILENAME");
				if( filename != null && filename.equals( service.loadingFile ) ){
					service.broadcastCancelled(filename);
					service.loading = false;
					service.loadingFile = "";
				}
			}
			else if ( "com.melsatec.radio.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.melsatec.radio.extra.FILENAME");
				if( filename != null && filename.equals( service.loadingFile ) ){
					service.broadcastError();
					service.loading = false;
					service.loadingFile = "";
				}
			}

		}
		
	}
}
