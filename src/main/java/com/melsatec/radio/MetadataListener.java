package com.melsatec.radio;

/** Receives the title and station name read from a stream. */
public interface MetadataListener {
    /**
     * Both arguments are empty strings when nothing could be read.
     */
    public void onMetadata(String title, String stationName);
}
