package com.melsatec.radio;

public final class CacheItemBuilder
{
    int progress;
    CacheState status;
    boolean available;
    String path;

    public CacheItemBuilder()
    {
        path = "";
    }

    /**
     * Copies all fields of item, which must not be null, so one can be changed before build.
     */
    public CacheItemBuilder(CacheItem item)
    {
        path = "";
        progress = item.progress;
        status = item.status;
        available = item.available;
        path = item.path;
    }

    public final CacheItem build()
    {
        return new CacheItem(this);
    }

}
