/*
 * Holds the app's single list of picture collections and totals progress across it. init loads the
 * collection definitions, then restores each collection's saved progress. Only after every
 * collection reports back are lock states and the author list computed and the caller's delegate
 * told. pictureDone updates counters as quiz answers arrive, shows completion and unlock notices,
 * and marks the collection changed so that storeCollections saves it. PictureCollection reads the
 * storage and cache objects created in init through getInstance, so init must run before any
 * restore or store.
 */
package com.elteno.artmaster.model.collections;

import android.app.Activity;
import android.util.Log;

import com.kinvey.android.offline.SqlLiteOfflineStore;
import com.kinvey.java.cache.InMemoryLRUCache;
import com.elteno.artmaster.QuizActivity;
import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;
import com.elteno.artmaster.model.achievs.AchievementsModel;
import com.elteno.artmaster.model.localization.LocalizationsModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionsModel {

    /**
     * Created on first getInstance call and shared by every caller.
     */
    private static CollectionsModel instance;
    private final String TAG = "CollectionsModel";
    private SqlLiteOfflineStore<CollectionEntity> offlineStorage;
    private InMemoryLRUCache memoryCache;
    private CompleteFailDelegate delegate;
    /**
     * Null until the loader completes; every aggregate method below walks it, so they all need
     * init to have finished.
     */
    private List<PictureCollection> collections;
    /**
     * Rebuilt when restoring finishes and by updateAuthors.
     */
    private List<String> authors;
    public PictureCollection currentCollection;

    public List<String> getAuthors() {
        return authors;
    }

    public List<PictureCollection> getCollections() {
        return collections;
    }

    public static CollectionsModel getInstance() {
        if (instance == null) {
            instance = new CollectionsModel();
        }
        return instance;
    }

    /**
     * offlineStorage and memoryCache are assigned before loading starts, because
     * restoreCollections leads to PictureCollection.getEntity, which fetches them through
     * getInstance.
     */
    public void init(Activity activity, CompleteFailDelegate _delegate) {
        Log.v(TAG, "init");
        delegate = _delegate;
        offlineStorage = new SqlLiteOfflineStore<CollectionEntity>(activity);
        memoryCache = new InMemoryLRUCache<CollectionEntity>();
        PictureCollectionLoader loader = new PictureCollectionLoader();
        loader.loadCollections(new PictureCollectionLoader.OnLoadListener() {
            @Override
            public void onComplete(List<PictureCollection> output, List<String> localizations) {

                Log.d(TAG, "on collections load complete");
                // Localizations arrive with the same load and are handed to LocalizationsModel.
                LocalizationsModel.getInstance().localizationsList = localizations;
                collections = output;
                restoreCollections();
            }

            @Override
            public void onFail() {
                Log.d(TAG, "on collections load fail");
                delegate.onFail("Get collections fail");
            }
        });
    }

    /**
     * Recomputes every isLocked from the summed picturesDone; e.g. with 12 done, a collection
     * needing 10 is unlocked and one needing 15 stays locked.
     */
    private void calculateLocked() {
        int totalDone = getTotalPicturesDone();
        for (int i = 0; i < collections.size(); i++) {
            collections.get(i).isLocked = !(totalDone >= collections.get(i).requireToUnlock);
        }
    }

    /**
     * The set merges authors shared between collections; the list order follows HashSet iteration,
     * not collection order.
     */
    private List<String> getAllAuthors() {
        Set<String> output = new HashSet<String>();
        for (int i = 0; i < collections.size(); i++) {
            output.addAll(collections.get(i).getAuthors());
        }

        return new ArrayList<String>(output);
    }

    /**
     * Sum of picturesDone across all collections; unlock thresholds are compared against this
     * total.
     */
    public int getTotalPicturesDone() {
        int output = 0;
        for (int i = 0; i < collections.size(); i++) {
            output += collections.get(i).picturesDone;
        }
        return output;
    }

    private void restoreCollections() {

        // One delegate shared by all restore calls; its counter reaches collections.size() only
        // after every collection has restored, so lock states and authors use full progress and
        // the outer delegate completes once.
        CompleteFailDelegate _delegate = new CompleteFailDelegate() {

            private int completed = 0;

            @Override
            public void onFail(String msg) {
                // Any single failure is reported to the outer delegate.
                delegate.onFail("Failed to restore collections");
            }

            @Override
            public void onComplete() {
                completed++;
                if (completed == collections.size()) {
                    calculateLocked();
                    authors = getAllAuthors();
                    delegate.onComplete();
                }
            }
        };
        for (int i = 0; i < collections.size(); i++) {
            collections.get(i).restore(_delegate);
        }

    }

    /**
     * Each collection decides for itself whether to save, based on its isChanged flag.
     */
    public void storeCollections() {
        Log.v(TAG, "storeCollections");
        for (int i = 0; i < collections.size(); i++) {
            collections.get(i).store();
        }
    }

    /**
     * Clears progress in memory and marks each collection changed, so the zeros are saved on the
     * next storeCollections; locks are then recomputed against a total of zero.
     */
    public void resetCollections() {
        for (int i = 0; i < collections.size(); i++) {
            collections.get(i).reset();
        }
        calculateLocked();
    }

    /**
     * Every answer counts as a show; a right answer also counts as correct and marks the picture
     * done the first time.
     */
    public void pictureDone(QuizActivity activity, Picture picture, Boolean isRight) {
        picture.collection.totalShows++;
        if (isRight) {
            // Captured before the counters change so the completion dialog appears only on the
            // answer that brings picturesDone up to the picture count, not on later right answers
            // in a finished collection.
            boolean isDoneBefore = picture.collection.isDone();
            picture.collection.totalCorrectAnswers++;
            if (!picture.isDone) {
                picture.collection.picturesDone++;
                picture.isDone = true;
            }
            if (!isDoneBefore && picture.collection.isDone()) {
                activity.showCollectionCompleteDialog();
            }
            AchievementsModel.getInstance().checkAchievements(activity);
            // Must run before calculateLocked below, which would already clear isLocked on newly
            // reached collections and leave nothing here to announce.
            checkUnlockedCollections(activity);

        }
        // Set for wrong answers too, since totalShows changed.
        picture.collection.isChanged = true;
        calculateLocked();
    }

    private void checkUnlockedCollections(QuizActivity activity) {
        int totalDone = getTotalPicturesDone();
        List<PictureCollection> unlocked = new ArrayList<PictureCollection>();
        for (PictureCollection collection : collections) {

            // Only collections that were locked and now meet the threshold are announced.
            if (collection.isLocked && collection.requireToUnlock <= totalDone) {
                collection.isLocked = false;
                unlocked.add(collection);
            }
        }

        if (unlocked.size() > 0) {
            activity.showUnlockedCollectionsToast(unlocked);
        }
    }

    /**
     * Float division over all collections, then rounded; e.g. 7 correct of 9 shows gives 77.8,
     * returned as 78. With no shows, 0f/0f is NaN and Math.round returns 0.
     */
    public int getGuessRatePercents() {
        float totalShown = 0;
        float totalGuessed = 0;
        for (int i = 0; i < collections.size(); i++) {
            totalShown += collections.get(i).totalShows;
            totalGuessed += collections.get(i).totalCorrectAnswers;
        }
        return Math.round((totalGuessed / totalShown) * 100);

    }

    public int getTotalPicturesCount() {
        int output = 0;
        for (int i = 0; i < collections.size(); i++) {
            output += collections.get(i).pictures.size();
        }
        return output;
    }

    /**
     * Negative once the threshold is passed; e.g. needing 10 with 12 done gives -2.
     */
    public int getRemainToUnlock(PictureCollection collection) {
        return collection.requireToUnlock - getTotalPicturesDone();
    }

    /**
     * Same test as PictureCollection.isDone, counted over all collections.
     */
    public int getCollectionsPassed() {
        int output = 0;
        for (int i = 0; i < collections.size(); i++) {
            if (collections.get(i).picturesDone == collections.get(i).pictures.size()) {
                output++;
            }
        }
        return output;
    }

    /**
     * Marks only the first collection whose product id matches the purchased SKU.
     */
    public void purchaseComplete(String sku) {
        for (PictureCollection collection : collections) {
            // free collections have no product id
            if (collection.productId != null && collection.productId.equals(sku)) {
                collection.isPurchased = true;
                return;
            }
        }
    }

    public SqlLiteOfflineStore<CollectionEntity> getOfflineStorage() {
        return offlineStorage;
    }

    public InMemoryLRUCache getMemoryCache() {
        return memoryCache;
    }

    /**
     * Refreshes the author list without a full restore.
     */
    public void updateAuthors() {
        authors = getAllAuthors();
    }
}
