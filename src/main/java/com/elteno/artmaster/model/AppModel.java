/*
 * Static holder of the application context and the image loader setup, filled by init from the
 * start screen. The getters read the stored context, so init must run before them. The content
 * base URL is a plain static field, which the tests overwrite before starting the app.
 */
package com.elteno.artmaster.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.elteno.artmaster.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * App-wide settings and the application context, set by init at start-up.
 */
public class AppModel {

    public static final boolean DEBUG = false;

    /**
     * Base of the content server: collections, localizations and pictures lie under it.
     */
    public static String URL_COLLECTIONS_BASE = "https://s3-eu-west-1.amazonaws.com/artmaster/collections/";

    /**
     * Rows show the placeholder while loading, on failure and for a missing URL. The icons are
     * cached in memory and on disk.
     */
    private static final DisplayImageOptions COLLECTIONS_ICON_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.placeholder)
            .showImageOnFail(R.drawable.placeholder)
            .showImageForEmptyUri(R.drawable.placeholder)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private static Context context;

    public static void init(Context appContext) {
        // Only the application context is kept, so the static field never holds on to the calling
        // activity.
        context = appContext.getApplicationContext();
        // init runs on every start of the main activity, and the guard keeps the first loader
        // configuration in place.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    public static File getFilesDir() {
        return context.getFilesDir();
    }

    public static SharedPreferences getPreferences() {
        return context.getSharedPreferences("artmaster", Context.MODE_PRIVATE);
    }

    public static DisplayImageOptions getCollectionsIconImageOptions() {
        return COLLECTIONS_ICON_IMAGE_OPTIONS;
    }
}
