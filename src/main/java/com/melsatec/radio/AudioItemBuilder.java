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
     * Copies every field of audioitem, which must not be null, so a caller can change one field
     * such as uri and build a new item.
     */
    public AudioItemBuilder(AudioItem audioitem) {
        name = "";
        uri = "";
        artist = "";
        sourceType = SourceType.URI;
        album = "";
        artwork = "";
        genre = "";
        duration = 0;
        name = audioitem.name;
        uri = audioitem.uri;
        artist = audioitem.artist;
        sourceType = audioitem.sourceType;
        album = audioitem.album;
        artwork = audioitem.artwork;
        genre = audioitem.genre;
        duration = audioitem.duration;
        description = audioitem.description;
        year = audioitem.year;
    }

    public final AudioItem build() {
        return new AudioItem(this, (byte) 0);
    }
}
