package com.melsatec.radio;

public final class CacheItemBuilder
{
    int id;
    CacheState status;
    boolean enabled;
    String path;

    public CacheItemBuilder()
    {
        path = "";
    }

    /**
     * Copies all fields of cacheitem, which must not be null, so one can be changed before build.
     */
    public CacheItemBuilder(CacheItem cacheitem)
    {
        path = "";
        id = cacheitem.id;
        status = cacheitem.status;
        enabled = cacheitem.enabled;
        path = cacheitem.path;
    }

    public final CacheItem build()
    {
        return new CacheItem(this, (byte)0);
    }

}
