/*
 * Shows the player's quiz statistics and handles linking and unlinking a Facebook account through
 * BackendModel, along with the account's profile picture. The three stats come from
 * CollectionsModel, each as a label plus a progress bar. The picture is first restored from a JPEG
 * in the app cache so it appears at once, then updateProfileInfo decides what replaces it. When
 * logged in it is fetched from the Graph API and re-cached; when logged out the avatar is reset
 * and the cache deleted. onActivityResult hands results to the active Session so a login flow
 * started here can finish.
 */
package com.elteno.artmaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.kinvey.java.User;
import com.kinvey.java.core.KinveyClientCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elteno.artmaster.model.BackendModel;
import com.elteno.artmaster.model.collections.CollectionsModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileActivity extends Activity {
	private static final String TAG = "[StatsActivity]";
	
	/**
	 * Name of the cached picture inside getCacheDir(); cacheProfileImage writes or deletes it and
	 * restoreProfileImageFromCache reads it.
	 */
	private static final String FILE_PROFILE_IMAGE_NAME = "profile.jpg";
	
	private ProgressBar accuracyBar;
	private TextView accuracyLabel;
	private ProgressBar picturesGuessedBar;
	private TextView picturesGuessedLabel;
	private ProgressBar collectionsPassedBar;
	private TextView collectionsPassedLabel;
	private CircleImageView profileImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		getActionBar().setHomeButtonEnabled(true);
		 
		profileImage = (CircleImageView) findViewById(R.id.imageView1);
		
		// The bar's max is fixed at 100 because the value is already a percentage, e.g. 75 fills
		// three quarters of the bar.
		int guessRate = CollectionsModel.getInstance().getGuessRatePercents();
		accuracyLabel = (TextView) findViewById(R.id.textView4);
		accuracyLabel.setText(guessRate + "%");
		accuracyBar = (ProgressBar) findViewById(R.id.progressBar1);
		accuracyBar.setMax(100);
		accuracyBar.setProgress(guessRate);
		
		int picturesPassed = CollectionsModel.getInstance().getTotalPicturesDone();
		int picturesTotalCount = CollectionsModel.getInstance().getTotalPicturesCount();
		picturesGuessedLabel = (TextView) findViewById(R.id.textView5);
		picturesGuessedLabel.setText(picturesPassed + "");
		picturesGuessedBar = (ProgressBar) findViewById(R.id.progressBar2);
		// Max is the number of pictures overall, so 30 done out of 120 fills a quarter of the bar.
		picturesGuessedBar.setMax(picturesTotalCount);
		picturesGuessedBar.setProgress(picturesPassed);
		
		int collectionsPassed = CollectionsModel.getInstance().getCollectionsPassed();
		// The total is the size of the collections list, so every collection counts toward the
		// bar's max.
		int collectionsTotalCount = CollectionsModel.getInstance().getCollections().size();
		collectionsPassedLabel = (TextView) findViewById(R.id.textView6);
		collectionsPassedLabel.setText(collectionsPassed + "");
		collectionsPassedBar = (ProgressBar) findViewById(R.id.progressBar3);
		collectionsPassedBar.setMax(collectionsTotalCount);
		collectionsPassedBar.setProgress(collectionsPassed);
		
		// Kept in a final local because inside the anonymous listeners below `this` refers to the
		// listener, not the activity.
		final Activity activity = this;
		
		final Button loginButton = (Button)findViewById (R.id.button1);
		loginButton.setText(isLoggedIn() ? R.string.button_unlink_fb : R.string.button_link_fb);
		
		// One callback serves both linking and unlinking, and success and failure end the same
		// way, so the button is never left disabled.
		final KinveyClientCallback<User> loginCallback = new KinveyClientCallback<User>() {
			@Override
			public void onSuccess(User u) {
				Log.v(TAG, "onSuccess");
				finishLinkUnlink();
			}
			@Override
			public void onFailure(Throwable e) {
				Log.v(TAG, "onFailure" + e.getMessage());
				finishLinkUnlink();
			}
			// Login state is read again rather than assumed from the outcome, since a failed link
			// or unlink leaves it unchanged; the picture is then refreshed to match.
			private void finishLinkUnlink() {
				loginButton.setText(isLoggedIn() ? R.string.button_unlink_fb : R.string.button_link_fb);
				loginButton.setEnabled(true);
				updateProfileInfo();
			}
		};
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlinking asks for confirmation first; only the negative "Yes" button starts it,
				// and the "No" button has no listener so it only closes the dialog.
				if (isLoggedIn()) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
					dialogBuilder.setTitle("Unlink");
					dialogBuilder.setMessage("Are you sure you want to unlink Facebook account?");
					dialogBuilder.setPositiveButton("No", null);
					dialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Disabled while the request runs so a second tap cannot start another
							// one; finishLinkUnlink re-enables it.
							loginButton.setEnabled(false);
							BackendModel.getInstance().unlinkFacebook(loginCallback);
						}
					});
					AlertDialog alert = dialogBuilder.create();
					alert.show();
				} else {
					loginButton.setEnabled(false);
					// The activity is passed so the link flow can be started from it; its result
					// comes back through onActivityResult.
					BackendModel.getInstance().linkFacebook(activity, loginCallback);
				}
			}
		});
		
		// The cached picture is shown before updateProfileInfo, which may later replace it with a
		// fresh download or clear it.
		restoreProfileImageFromCache();
		updateProfileInfo();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, CollectionsActivity.class);
			// CLEAR_TOP finishes the activities above an existing CollectionsActivity instead of
			// stacking a new copy on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Deleting the cache on logout keeps a later visit from restoring the previous account's
	 * picture.
	 */
	private void updateProfileInfo() {
		if (isLoggedIn()) {
			getProfileInfo();
		} else {
			this.profileImage.setImageResource(R.drawable.avatar);
			cacheProfileImage(null);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is bounded by onStart and onStop, so it covers only the time the
		// screen is visible.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
	}
	
	@Override 
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	private Boolean isLoggedIn() {
		return BackendModel.getInstance().isLoggedIn();
	}
	
	private void getProfileInfo(){
		Session session = Session.getActiveSession();
		Log.v(TAG, "getProfileInfo " + session);
		
		// With false, the session opens only from an existing token and no login UI is shown; the
		// callback acts only when the state is opened and there is no error.
		Session.openActiveSession(this, false, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (exception == null) {
					if (state.isOpened()) {
						Log.v(TAG, "session opened - getting profile");
						Bundle params = new Bundle();
						// With redirect false the Graph API returns JSON containing data.url
						// instead of the image bytes; the size asks for a 400x400 square.
						params.putBoolean("redirect", false);
						params.putInt("width", 400);
						params.putInt("height", 400);
						params.putString("type", "square");
	
						new Request(session,
						        "/me/picture",
						        params,
						        HttpMethod.GET,
						        new Request.Callback() {
						            public void onCompleted(Response response) {
						            	try {
						            		// A null graph object or a missing field throws here;
						            		// the catch below prints it and the current picture
						            		// stays as it is.
						            		String url = response.getGraphObject().getInnerJSONObject().getJSONObject("data").getString("url");
						            		Log.v(TAG, "get picture: " + url);
						            		ImageLoader.getInstance().displayImage(url, profileImage, new ImageLoadingListener() {
												@Override
												public void onLoadingStarted(String imageUri, View view) {}
												
												@Override
												public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
												
												@Override
												public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
													// Only a fully loaded bitmap is cached, so a failed
													// download leaves the previous cache file in place.
													cacheProfileImage(loadedImage);
												}
												
												@Override
												public void onLoadingCancelled(String imageUri, View view) {}
											});
						            	} catch (Exception e) {
						            		e.printStackTrace();
						            	}
						            }
						        }).executeAsync();
					}
				} else {
					Log.e(TAG, exception.getMessage());
				}
			}
		}); 
	}
	
	/**
	 * A null image deletes the cache file; otherwise the bitmap is written as JPEG at quality 80,
	 * overwriting any earlier file.
	 */
	private void cacheProfileImage(Bitmap image) {
		Log.v(TAG, "cacheProfileImage " + image);
		try {
			File cacheFile = new File(getCacheDir(), FILE_PROFILE_IMAGE_NAME);
			if (image == null) {
				cacheFile.delete();
			} else {
				FileOutputStream out = new FileOutputStream(cacheFile);
				image.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void restoreProfileImageFromCache() {
		Log.v(TAG, "restoreProfileImageFromCache");
		try {
			File cacheFile = new File(getCacheDir(), FILE_PROFILE_IMAGE_NAME);
			if (cacheFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// decodeFile returns null for an unreadable file, and passing null to
				// setImageBitmap clears the view.
				Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), options);
				profileImage.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwards every result to the active Session so a Facebook login flow started from this
	    // activity can complete.
	    Session.getActiveSession().onActivityResult(this, requestCode,
	            resultCode, data);
	}
}
