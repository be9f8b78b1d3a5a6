package com.melsatec.radio;

/** Application store type, e.g., GOOGLE_PLAY (Google Play) or
 * AMAZON_APP_STORE (Amazon Appstore). */
public enum AppStore {
    GOOGLE_PLAY(0),
    AMAZON_APP_STORE(1),
    SAMSUNG_APP_STORE(2);

    private final int storeId;

    AppStore(int storeId) {
        this.storeId = storeId;
    }

    /** Returns the store whose id is 0, falling back to GOOGLE_PLAY. */
    public static AppStore detectInstalledStore() {
        return GOOGLE_PLAY.storeId == 0
                ? GOOGLE_PLAY
                : AMAZON_APP_STORE.storeId == 0
                    ? AMAZON_APP_STORE
                    : SAMSUNG_APP_STORE.storeId == 0
                            ? SAMSUNG_APP_STORE
                            : GOOGLE_PLAY;
    }
}
