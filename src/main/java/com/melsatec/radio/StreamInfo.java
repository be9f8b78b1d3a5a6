package com.melsatec.radio;

/** Structure of a stream info object, including its title and station name. */
final class StreamInfo {
    /**
     * Defaults to empty so callers never receive null when a field is not found.
     */
    String title = "";
    String stationName = "";
}
