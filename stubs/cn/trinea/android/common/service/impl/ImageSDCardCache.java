package cn.trinea.android.common.service.impl;

/*
 * Stand-in for Trinea's android-common ImageSDCardCache (no registry serves it), written from the
 * app's callers, which only get(url, view) and saveDataToDb: ImageMemoryCache's loading, in its own
 * cache folder (the app's temporary folder unless one is set).
 */
public class ImageSDCardCache extends ImageMemoryCache {
}
