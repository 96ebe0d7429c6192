/*
 * A plain mutable holder with no locking; callers own the order of setLoading, setAd, setLoadTime
 * and setUsed. Nothing sets loadTime on its own, so a cache whose load time was never set reads as
 * expired.
 */
package com.business.scene.scenes.lock.ad;

/**
 * One preloaded lock ad with its load time, a used flag and a loading flag. LockAdManager keeps
 * one for the charge lock and one for the screen lock; an ad counts as expired one hour after it
 * loaded.
 */
public class AdCache {

    private static final long EXPIRE_TIME = 60 * 60 * 1000L;

    private Object ad;
    private long loadTime;
    private boolean used;
    private boolean loading;

    public Object getAd() {
        return ad;
    }

    public void setAd(Object ad) {
        this.ad = ad;
    }

    public boolean isExpired() {
        // Loaded at time t, the ad is not yet expired at exactly t plus 60 minutes and is expired
        // one millisecond later.
        return System.currentTimeMillis() - loadTime > EXPIRE_TIME;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    /**
     * Drops the cached ad and its state; a request in flight keeps its loading flag.
     */
    public void clear() {
        // loadTime 0 makes isExpired true again, so a cleared cache reads as expired.
        ad = null;
        loadTime = 0;
        used = false;
    }
}
