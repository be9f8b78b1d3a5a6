/*
 * Fetches the current track title and station name of an internet radio stream in the background
 * and hands them to a MetadataListener. doInBackground passes the URL to fetchMetadata, which
 * connects asking for ICY metadata and takes the station name from the icy-name header. It finds
 * the metadata interval from the icy-metaint header or by scanning the response body for it, then
 * skips that many audio bytes, reads one metadata block and parses its StreamTitle. onPostExecute
 * delivers the result on the main thread unless the task was cancelled or the listener was dropped
 * by onCancelled or detachListener.
 */
package com.melsatec.radio;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamMetadataTask extends AsyncTask {
    /**
     * Capacity of the ring buffer that keeps the latest response characters while the body is
     * scanned for the metadata interval.
     */
    private static final int PARTIAL_METADATA_BUFFER_SIZE = 4096;
    /**
     * Number of bytes scanned between elapsed-time checks during that scan.
     */
    private static final int MAX_BYTES_BEFORE_META = 32768;
    private String url;
    private MetadataListener listener;
    private long timeoutMillis;
    private long connectStartTime;
    private long dataStartTime;
    private boolean failed = false;

    public StreamMetadataTask(MetadataListener listener, long timeoutMillis) {
        this.listener = listener;
        this.timeoutMillis = timeoutMillis;
    }

    private StreamInfo fetchMetadata(String... params) {
        StreamInfo streamInfo = new StreamInfo();

        BufferedInputStream bufferedInputStream = null;
        try {
            // Kept in the field so getUrl can report it; the local URL variable below shadows the
            // field name, hence this.url.
            url = params[0];
            connectStartTime = System.currentTimeMillis();
            URL url = new URL(this.url);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout((int) timeoutMillis);
            conn.setReadTimeout((int) timeoutMillis);
            // Icy-MetaData: 1 asks the server to interleave metadata blocks with the audio and to
            // announce their spacing as icy-metaint.
            conn.setRequestProperty("Icy-MetaData", "1");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Accept", "*/*");
            conn.connect();
            Map<String, List<String>> headers = conn.getHeaderFields();
            bufferedInputStream = new BufferedInputStream(conn.getInputStream());
            if (headers.containsKey("icy-name")){
                streamInfo.stationName = headers.get("icy-name").get(0);
            }
            int metaDataOffset = -1;
            if (headers.containsKey("icy-metaint")) {
                metaDataOffset = Integer.parseInt(headers.get("icy-metaint").get(0));
            } else {
                // Without icy-metaint, a playlist content type means the URL names a playlist
                // rather than a stream, so there is no block to read and the task marks failure.
                int typeCount = (M3uPlaylist.CONTENT_TYPES.size() + PlsPlaylist.CONTENT_TYPES.size() +
                        AsxPlaylist.CONTENT_TYPES.size() + XspfPlaylist.CONTENT_TYPES.size());
                List<String> playlistTypes = new ArrayList<>(typeCount);
                playlistTypes.addAll(M3uPlaylist.CONTENT_TYPES);
                playlistTypes.addAll(PlsPlaylist.CONTENT_TYPES);
                playlistTypes.addAll(AsxPlaylist.CONTENT_TYPES);
                playlistTypes.addAll(XspfPlaylist.CONTENT_TYPES);
                if (HttpHelper.hasContentType(conn, playlistTypes)) {
                    failed = true;
                    return streamInfo;
                }
                CharRingBuffer partialResBuffer = new CharRingBuffer(PARTIAL_METADATA_BUFFER_SIZE);
                long partialStartTime = System.currentTimeMillis();
                // Reads the body one character at a time into the ring buffer until the buffer
                // reports the blank-line sequence \r\n\r\n, so that an icy-metaint line in that
                // text can be matched below.
                for (int count = 0, read; (read = bufferedInputStream.read()) != -1; /**/) {
                    partialResBuffer.addLast((char) read);
                    if (partialResBuffer.startsWith("\r\n\r\n")) {
                        break;
                    }
                    if (isCancelled()) {
                        return streamInfo;
                    }
                    // Periodically give up when the response headers take too long
                    if (count++ > MAX_BYTES_BEFORE_META) {
                        long waitTime = System.currentTimeMillis() - partialStartTime;
                        if (waitTime < 0 || waitTime >= this.timeoutMillis) {
                            failed = true;
                            return streamInfo;
                        }
                        count = 0;
                    }
                }
                Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                Matcher m = p.matcher(partialResBuffer.toString());
                if (m.find()) {
                    metaDataOffset = Integer.parseInt(m.group(2));
                }
            }
            // -1 means that neither the headers nor the scanned text gave an interval, so the
            // metadata block cannot be located.
            if (metaDataOffset == -1) {
                failed = true;
                return streamInfo;
            }

            dataStartTime = System.currentTimeMillis();
            // A block holds at most 255 × 16 = 4080 bytes, because its length byte counts 16-byte
            // units; len starts at that maximum until the length byte has been read.
            StringBuilder metaDataBuffer = new StringBuilder(16 * 255);
            int len = 16 * 255;
            int bytesRead = 0;
            // Bytes are counted from 1. With a metaint of 16000, bytes 1–16000 are audio and byte
            // 16001 is the length byte; a value of 3 gives len 48, bytes 16002–16049 are collected
            // and the loop stops at 16049. A length byte of 0 stops the loop at 16001 with an
            // empty buffer.
            for (int b; (b = bufferedInputStream.read()) != -1; /**/) {
                bytesRead += 1;
                if (bytesRead == metaDataOffset + 1) {
                    len = b * 16;
                }
                if (bytesRead > metaDataOffset + 1
                        && bytesRead <= (metaDataOffset + 1 + len)) {
                    // Zero bytes pad the block out to a multiple of 16 and are dropped.
                    if (b != 0) {
                        metaDataBuffer.append((char) b);
                    }
                }
                if (bytesRead >= (metaDataOffset + 1 + len) || isCancelled()) {
                    break;
                }
            }
            Map metaData = parseStreamTags(metaDataBuffer.toString());
            if (metaData.containsKey("StreamTitle")) {
                streamInfo.title = (String) metaData.get("StreamTitle");
                streamInfo.title = streamInfo.title.trim();
            }
        } catch (MalformedURLException e) {
            /* The URL format is incorrect or unsupported */
        } catch (IOException e) {
            /* Connection problems */
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // On a connection error this returns whatever was already filled in, for example a station
        // name without a title.
        return streamInfo;
    }

    /**
     * Splits on ';' and keeps each part of the form key='value' whose key is letters only. For
     * example, "StreamTitle='Artist - Song';StreamUrl='';" yields StreamTitle → Artist - Song and
     * StreamUrl → an empty string. Parts that do not match are ignored.
     */
    private static Map parseStreamTags(String metadataString) {
        Map metadataMap = new HashMap();
        String[] metadata = metadataString.split(";");
        Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        for (int i = 0; i < metadata.length; i++) {
            Matcher m = p.matcher(metadata[i]);
            if (m.find()) {
                metadataMap.put(m.group(1), m.group(2));
            }
        }
        return metadataMap;
    }

    /**
     * Only stops delivery in onPostExecute; the background fetch keeps running.
     */
    public final void detachListener() {
        listener = null;
    }

    public final String getUrl() {
        return url != null ? url : "";
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchMetadata((String[]) params);
    }

    @Override
    protected final void onCancelled() {
        // Clearing url makes getUrl return an empty string after cancellation.
        listener = null;
        url = "";
        dataStartTime = 0;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A null result is reported to the listener as two empty strings.
        if (!isCancelled() && listener != null) {
            final StreamInfo streamInfo = (StreamInfo) result;
            if (streamInfo != null) {
                listener.onMetadata(streamInfo.title, streamInfo.stationName);
            } else {
                listener.onMetadata("", "");
            }
        }
    }
}
