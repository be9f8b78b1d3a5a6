package com.melsatec.radio;

public final class AudioItemBuilder {

    String name;
    String artist;
    String uri;
    SourceType sourceType;
    String album;
    String artwork;
    String genre;
    int duration;
    String description = "";
    String year = "";

    /**
     * Defaults are empty strings, the URI source type and zero duration.
     */
    public AudioItemBuilder() {
        name = "";
        uri = "";
        artist = "";
        sourceType = SourceType.URI;
        album = "";
        artwork = "";
        genre = "";
        duration = 0;
    }

    /**
     * Copies every field of item, which must not be null, so a caller can change one field
     * such as uri and build a new item.
     */
    public AudioItemBuilder(AudioItem item) {
        name = "";
        uri = "";
        artist = "";
        sourceType = SourceType.URI;
        album = "";
        artwork = "";
        genre = "";
        duration = 0;
        name = item.name;
        uri = item.uri;
        artist = item.artist;
        sourceType = item.sourceType;
        album = item.album;
        artwork = item.artwork;
        genre = item.genre;
        duration = item.duration;
        description = item.description;
        year = item.year;
    }

    public final AudioItem build() {
        return new AudioItem(this);
    }
}
