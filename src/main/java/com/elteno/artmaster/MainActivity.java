/*
 * Chains two asynchronous steps, BackendModel.init and then InitModel.init, whose outcomes all
 * funnel into one delegate. Success replaces this screen with the collections. Any failure swaps
 * the spinner for the retry area, whose button starts the whole chain again.
 */
package com.elteno.artmaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;
import com.elteno.artmaster.model.AppModel;
import com.elteno.artmaster.model.BackendModel;
import com.elteno.artmaster.model.init.InitModel;

/**
 * Start screen: signs in to the backend, runs the init tasks, then opens the collections. A
 * failure shows the error with Retry.
 */
public class MainActivity extends Activity {
	private static final String TAG = "MainActivity";

	private View progressBar;
	private View retryContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		progressBar = findViewById(R.id.progressBar1);
		retryContainer = findViewById(R.id.retryContainer);
		findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				init();
			}
		});

		// AppModel must hold the context, and the image loader must be set up, before the chain
		// runs or any list draws images.
		AppModel.init(this);
		init();
	}

	private void init() {
		// Every run, the first or a retry, resets the screen to the loading state.
		progressBar.setVisibility(View.VISIBLE);
		retryContainer.setVisibility(View.GONE);

		final Activity activity = this;
		// The init tasks may report from a worker thread.
		final CompleteFailDelegate initDelegate = new CompleteFailDelegate() {
			@Override
			public void onComplete() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(activity, CollectionsActivity.class));
						// Finishing here keeps Back on the collections screen from returning to
						// the start screen.
						finish();
					}
				});
			}

			@Override
			public void onFail(final String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e(TAG, "init failed: " + msg);
						progressBar.setVisibility(View.GONE);
						retryContainer.setVisibility(View.VISIBLE);
					}
				});
			}
		};

		BackendModel.getInstance().init(this, new CompleteFailDelegate() {
			@Override
			public void onComplete() {
				// The init tasks start only after sign-in succeeds. A sign-in failure skips them
				// and goes straight to the shared failure path.
				InitModel.getInstance().init(activity, initDelegate);
			}

			@Override
			public void onFail(String msg) {
				initDelegate.onFail(msg);
			}
		});
	}
}
