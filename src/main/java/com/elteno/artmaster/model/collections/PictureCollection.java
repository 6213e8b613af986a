/*
 * Keeps one collection's pictures and progress, saves and restores that progress through Kinvey,
 * and downloads picture images to local files. getEntity fetches the stored record once, falling
 * back to a new record readable and writable by the current user, and keeps it in _entity for both
 * restore and store. restore rebuilds picturesDone and the answer counters from the record; store
 * writes them back when isChanged is set. loadPictures counts files already on disk at once and
 * downloads the rest with PictureLoader tasks, which report to the listener through
 * onPictureLoaded or onPictureLoadingFail.
 */
package com.elteno.artmaster.model.collections;

import android.util.Log;

import com.kinvey.android.AsyncAppData;
import com.kinvey.android.callback.KinveyListCallback;
import com.kinvey.java.Query;
import com.kinvey.java.cache.CachePolicy;
import com.kinvey.java.core.KinveyClientCallback;
import com.kinvey.java.offline.OfflinePolicy;
import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;
import com.elteno.artmaster.model.AppModel;
import com.elteno.artmaster.model.BackendModel;
import com.elteno.artmaster.utils.URLLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PictureCollection {

	private static final String TAG = "PictureCollection";
	private final String URL_BASE = AppModel.URL_COLLECTIONS_BASE;
	/**
	 * Running downloads for the current loadPictures call; null after stopLoadingPictures.
	 */
	private List<PictureLoader> loaders;
	private OnLoadPicturesListener onLoadPicturesListener;
	/**
	 * Counts pictures already on disk plus finished downloads; reaching pictures.size() means
	 * loading is complete.
	 */
	private int picturesLoaded;
	/**
	 * Cached backend record; once set, getEntity returns it without a query.
	 */
	private CollectionEntity _entity;
	public int id = 0;
	public String title = null;
	public List<Picture> pictures = null;
	public int requireToUnlock = 0;
	public Boolean isLoaded = false;
	public String productId = null;
	public Boolean isPurchased = false;
	public Boolean isLocked = false;
	public int picturesDone = 0;
	public int totalShows = 0;
	public int totalCorrectAnswers = 0;
	/**
	 * Set by progress changes and reset; cleared by store before saving.
	 */
	public Boolean isChanged = false;

	public PictureCollection() {
		pictures = new ArrayList<Picture>();
	}

	/**
	 * The query has no filter, so it fetches all stored collection records and picks the one whose
	 * id matches this collection; the cache-first and local-first policies let the answer come
	 * from memory or the SQLite store.
	 */
	private void getEntity(final KinveyClientCallback<CollectionEntity> callback) {
		if (_entity != null) {
			callback.onSuccess(_entity);
			return;
		}
		Query query = BackendModel.getInstance().kinvey().query();
		AsyncAppData<CollectionEntity> appData = BackendModel.getInstance().kinvey().appData(CollectionEntity.COLLECTION, CollectionEntity.class);
		appData.setCache(CollectionsModel.getInstance().getMemoryCache(), CachePolicy.CACHEFIRST);
		appData.setOffline(OfflinePolicy.LOCAL_FIRST, CollectionsModel.getInstance().getOfflineStorage());


		appData.get(query, new KinveyListCallback<CollectionEntity>() {
			@Override
			public void onSuccess(CollectionEntity[] res) {
				Log.d(TAG, "Retrieved collections");
				_entity = findEntityById(res, id);

				if (_entity == null) {
					_entity = createDefaultEntity();
				}
				callback.onSuccess(_entity);

			}

			@Override
			public void onFailure(Throwable t) {
				Log.d(TAG, "Error fetching data: " + t.getMessage());
				// On error a fresh default record is passed to onSuccess, so callers of getEntity
				// never receive onFailure.
				_entity = createDefaultEntity();
				callback.onSuccess(_entity);
			}
		});
	}

	/**
	 * Returns the first record with a matching id, or null for a null array or no match.
	 */
	private CollectionEntity findEntityById(CollectionEntity[] input, int findId) {
		if (input != null) {
			for (CollectionEntity en : input) {
				if (en.id == findId) {
					return en;
				}
			}
		}
		return null;
	}

	/**
	 * Read and write access are both limited to the current user's id.
	 */
	private CollectionEntity createDefaultEntity() {
		CollectionEntity entity = new CollectionEntity();
		entity.id = this.id;
		ArrayList<String> readers = new ArrayList<String>();
		readers.add(BackendModel.getInstance().kinvey().user().getId());
		entity.acl.setRead(readers);
		ArrayList<String> writers = new ArrayList<String>();
		writers.add(BackendModel.getInstance().kinvey().user().getId());
		entity.acl.setWrite(writers);
		return entity;
	}

	public List<Picture> getUndone() {
		ArrayList<Picture> output = new ArrayList<Picture>();
		for (int i = 0; i < pictures.size(); i++) {
			if (!pictures.get(i).isDone) {
				output.add(pictures.get(i));
			}
		}
		return output;
	}

	public List<Picture> getDone() {
		ArrayList<Picture> output = new ArrayList<Picture>();
		for (int i = 0; i < pictures.size(); i++) {
			if (pictures.get(i).isDone) {
				output.add(pictures.get(i));
			}
		}
		return output;
	}

	public Set<String> getAuthors() {
		Set<String> output = new HashSet<String>();
		for (int i = 0; i < pictures.size(); i++) {
			output.add(pictures.get(i).author);
		}
		return output;
	}

	public Boolean isDone() {
		// e.g. 5 pictures with picturesDone at 5 gives true.
		return picturesDone == pictures.size();
	}

	public Boolean isPremium() {
		// A null or empty productId marks the collection as free.
		return productId != null && !productId.isEmpty();

	}

	/**
	 * A zero-length file counts as missing; isLoaded is only ever set to true here, never cleared.
	 */
	public boolean checkAllImagesLoaded() {
		boolean allLoaded = true;
		for (Picture picture : pictures) {
			Log.v(TAG, "check image: " + picture);
			if (!picture.getImageFile().exists() || picture.getImageFile().length() == 0) {
				allLoaded = false;
				break;
			}
		}
		if (allLoaded) {
			isLoaded = true;
		}
		return allLoaded;
	}

	public void store() {

		// Cleared before the asynchronous save, so changes made meanwhile set it again and get
		// stored on the next call.
		if (isChanged) {
			Log.v(TAG, "store: " + id);
			isChanged = false;

			getEntity(new KinveyClientCallback<CollectionEntity>() {
				@Override
				public void onFailure(Throwable t) {

				}

				@Override
				public void onSuccess(CollectionEntity entity) {

					entity.totalShows = totalShows;
					entity.totalCorrectAnswers = totalCorrectAnswers;
					// A fresh list replaces the old one each time, holding the ids of done
					// pictures only.
					entity.pictures = new ArrayList<Integer>();
					for (int i = 0; i < pictures.size(); i++) {
						if (pictures.get(i).isDone) {
							entity.pictures.add(pictures.get(i).id);
						}
					}

					AsyncAppData<CollectionEntity> appData = BackendModel.getInstance().kinvey().appData(CollectionEntity.COLLECTION, CollectionEntity.class);
					appData.setCache(CollectionsModel.getInstance().getMemoryCache(), CachePolicy.CACHEFIRST);
					appData.setOffline(OfflinePolicy.LOCAL_FIRST, CollectionsModel.getInstance().getOfflineStorage());
					appData.save(entity, new KinveyClientCallback<CollectionEntity>() {
						@Override
						public void onFailure(Throwable error) {
							Log.e(TAG, "failed to save event data", error);
						}

						@Override
						public void onSuccess(CollectionEntity result) {
							// Copies the _id from the save result into the cached entity, so the
							// record kept for later store calls carries it.
							_entity.put("_id", result.get("_id"));
							Log.d(TAG, "saved data for entity " + result.id);
						}
					});
				}
			});
		}


	}

	/**
	 * The delegate completes only after the record arrives; CollectionsModel counts these
	 * completions across collections.
	 */
	public void restore(final CompleteFailDelegate delegate) {
		getEntity(new KinveyClientCallback<CollectionEntity>() {
			@Override
			public void onFailure(Throwable t) {
			}

			@Override
			public void onSuccess(CollectionEntity entity) {
				totalCorrectAnswers = entity.totalCorrectAnswers;
				totalShows = entity.totalShows;
				// The counter restarts at zero and is rebuilt from the stored ids.
				picturesDone = 0;

				for (Integer pictureId : entity.pictures) {
					restorePicture(pictureId);
				}
				delegate.onComplete();
			}
		});
	}

	/**
	 * Stored ids with no matching picture are skipped.
	 */
	private void restorePicture(int pictureId) {
		for (int i = 0; i < pictures.size(); i++) {
			if (pictures.get(i).id == pictureId) {
				pictures.get(i).isDone = true;
				picturesDone++;
			}
		}
	}

	public void reset() {
		picturesDone = 0;
		totalShows = 0;
		totalCorrectAnswers = 0;
		for (Picture picture : pictures) {
			picture.isDone = false;
		}
		isChanged = true;
	}

	public void loadPictures(OnLoadPicturesListener listener) {
		// The listener is stored first because onPictureLoaded may run at once inside the loop
		// below for files already on disk.
		onLoadPicturesListener = listener;
		picturesLoaded = 0;
		loaders = new ArrayList<PictureLoader>();

		for (int i = 0; i < pictures.size(); i++) {

			// Any existing file counts here, even a zero-length one, unlike checkAllImagesLoaded.
			if (pictures.get(i).getImageFile().exists()) {
				onPictureLoaded();
			} else {
				PictureLoader loader = new PictureLoader(pictures.get(i));
				loaders.add(loader);
				loader.execute(getPictureUrl(pictures.get(i)));
			}
		}
	}

	public void stopLoadingPictures() {
		if (loaders != null) {
			for (int i = 0; i < loaders.size(); i++) {
				loaders.get(i).cancel(true);
			}
			loaders = null;
		}
	}

	private void onPictureLoaded() {
		picturesLoaded++;

		Log.d(TAG, "onPictureLoaded: " + picturesLoaded + " of " + pictures.size());
		// Progress is a fraction; e.g. 3 of 4 loaded gives 0.75.
		onLoadPicturesListener.onProgress((double) picturesLoaded / pictures.size());
		if (picturesLoaded == pictures.size()) {
			this.isLoaded = true;
			onLoadPicturesListener.onComplete();
		}
	}

	private void onPictureLoadingFail() {
		// Cancels every other running download so that one failure ends the whole load, then tells
		// the listener.
		stopLoadingPictures();
		onLoadPicturesListener.onFail();
	}

	private String getPictureUrl(Picture picture) {
		// e.g. collection 3, picture 17 gives URL_BASE followed by "3/17.jpg".
		return URL_BASE + picture.collection.id + "/" + picture.id + ".jpg";
	}

	public File getPictureFile(Picture picture) {

		return getPictureFile(picture, "jpg");
	}

	public File getPictureFile(Picture picture, String ext) {

		// Builds filesDir/collectionId/pictureId.ext, e.g. .../3/17.jpg, creating the collection
		// folder when it is absent.
		File file = new File(AppModel.getFilesDir() + "/" + picture.collection.id + "/" + picture.id + "." + ext);
		file.getParentFile().mkdirs();

		return file;
	}

	public String getPreviewImageUrl() {
		// The first picture stands in as the collection's preview; null when the collection has no
		// pictures.
		return pictures.size() > 0 ? getPictureUrl(pictures.get(0)) : null;
	}


	public interface OnLoadPicturesListener {
		public void onComplete();

		public void onFail();

		public void onProgress(double progress);
	}

	/**
	 * Downloads one picture and writes its bytes to the file that getPictureFile returns.
	 */
	class PictureLoader extends URLLoader {
		private Picture picture;

		public PictureLoader(Picture _picture) {
			picture = _picture;
		}

		@Override
		protected void onPostExecute(byte[] result) {

			super.onPostExecute(result);

			// A null result means the download produced nothing and is treated as a failure.
			if (result != null) {
				try (FileOutputStream file = new FileOutputStream(getPictureFile(picture))) {
					file.write(result);
					file.flush();
					file.close();

					onPictureLoaded();
				} catch (FileNotFoundException e) {
					// The file could not be opened, so no data was written and nothing needs
					// deleting.
					onPictureLoadingFail();
					e.printStackTrace();
				} catch (IOException e) {
					// a partial file would count as loaded by the next loadPictures
					getPictureFile(picture).delete();
					onPictureLoadingFail();
					e.printStackTrace();
				}
			} else {
				onPictureLoadingFail();
			}

		}

	}
}
