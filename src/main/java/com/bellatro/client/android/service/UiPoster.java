/*
 * A CacheStore that also accepts Runnables through post2.
 */
package com.bellatro.client.android.service;

public interface UiPoster extends CacheStore {
    void post2(Runnable runnable);
}
