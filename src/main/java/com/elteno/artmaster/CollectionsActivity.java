/*
 * A tap on a collection leads to one of three outcomes: a dialog for a locked collection, a store
 * purchase for an unpaid premium one, or a download of its pictures that ends in the quiz. The
 * adapter wraps CollectionsModel's list directly, and the download progress is drawn on the tapped
 * row's own progress bar. The quiz intent carries no extras, so the chosen collection is recorded
 * only in CollectionsModel.currentCollection.
 */
package com.elteno.artmaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;
import com.elteno.artmaster.model.AppModel;
import com.elteno.artmaster.model.BillingModel;
import com.elteno.artmaster.model.collections.CollectionsModel;
import com.elteno.artmaster.model.collections.PictureCollection;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The collections with their progress. A tap opens the collection's quiz once its pictures are
 * downloaded; a locked one tells what unlocks it, a premium one not bought is offered for purchase.
 */
public class CollectionsActivity extends Activity {
	private static final String TAG = "CollectionsActivity";

	private ArrayAdapter<PictureCollection> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collections);

		// ArrayAdapter keeps the model's list itself, so changed collection fields show after
		// notifyDataSetChanged without a new adapter.
		adapter = new ArrayAdapter<PictureCollection>(this, R.layout.list_item_collection, CollectionsModel.getInstance().getCollections()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.list_item_collection, parent, false);
				PictureCollection collection = getItem(position);
				ImageLoader.getInstance().displayImage(collection.getPreviewImageUrl(), (ImageView) row.findViewById(R.id.imageView1), AppModel.getCollectionsIconImageOptions());
				TextView title = (TextView) row.findViewById(R.id.textView1);
				title.setText(collection.title);
				// The lock icon shows when the collection is locked, or premium and not bought,
				// and resource 0 clears it on a recycled row. The subtitle is the unlock message
				// when locked, otherwise pictures done over pictures, such as 0/4 when none of
				// four is done.
				boolean isClosed = collection.isLocked || (collection.isPremium() && !collection.isPurchased);
				title.setCompoundDrawablesWithIntrinsicBounds(isClosed ? R.drawable.lock : 0, 0, 0, 0);
				((TextView) row.findViewById(R.id.textView2)).setText(collection.isLocked
						? lockedMessage(collection)
						: collection.picturesDone + "/" + collection.pictures.size());
				return row;
			}
		};
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's own progress bar is handed on, so the download shows its
				// progress in that row.
				openCollection(adapter.getItem(position), (ProgressBar) view.findViewById(R.id.progressBar1));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Progress and purchase state may change while the quiz or another screen is in front, so
		// the rows are redrawn from the model on every return.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_statistics:
			startActivity(new Intent(this, ProfileActivity.class));
			return true;
		case R.id.action_achievements:
			startActivity(new Intent(this, AchievementsActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private String lockedMessage(PictureCollection collection) {
		// The remaining count comes from CollectionsModel and fills popup_locked_msg. The same
		// text serves as the row subtitle and the dialog message.
		return getString(R.string.popup_locked_msg, CollectionsModel.getInstance().getRemainToUnlock(collection));
	}

	private void openCollection(final PictureCollection collection, final ProgressBar progressBar) {
		// Locked is checked before premium, so a locked premium collection only shows the dialog
		// and never starts a purchase.
		if (collection.isLocked) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.popup_locked_title)
					.setMessage(lockedMessage(collection))
					.setPositiveButton(R.string.button_ok, null)
					.show();
		} else if (collection.isPremium() && !collection.isPurchased) {
			// After a successful purchase the list is redrawn so the lock icon goes, and the
			// pictures load at once. A failed purchase is only logged and leaves the row as it
			// was.
			BillingModel.getInstance().purchase(this, collection.productId, new CompleteFailDelegate() {
				@Override
				public void onComplete() {
					adapter.notifyDataSetChanged();
					loadCollection(collection, progressBar);
				}

				@Override
				public void onFail(String msg) {
					Log.d(TAG, msg);
				}
			});
		} else {
			loadCollection(collection, progressBar);
		}
	}

	private void loadCollection(PictureCollection collection, final ProgressBar progressBar) {
		final Activity activity = this;
		// The quiz intent carries nothing, so this shared field is the only record of which
		// collection was chosen.
		CollectionsModel.getInstance().currentCollection = collection;
		// The bar is reset first, since an earlier attempt in this row may have left another value
		// in it.
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
		collection.loadPictures(new PictureCollection.OnLoadPicturesListener() {
			@Override
			public void onComplete() {
				progressBar.setVisibility(View.GONE);
				startActivity(new Intent(activity, QuizActivity.class));
			}

			@Override
			public void onFail() {
				progressBar.setVisibility(View.GONE);
				new AlertDialog.Builder(activity)
						.setTitle(R.string.popup_unable_open_title)
						.setMessage(R.string.popup_unable_open_msg)
						.setPositiveButton(R.string.button_ok, null)
						.show();
			}

			@Override
			public void onProgress(double progress) {
				// The loader reports a fraction, which is scaled to a percentage: 0.25 becomes 25.
				progressBar.setProgress((int) (progress * 100));
			}
		});
	}
}
