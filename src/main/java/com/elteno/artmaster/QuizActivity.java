/*
 * Runs the picture quiz for CollectionsModel's currentCollection, which must be set before this
 * activity starts. QuizGenerator supplies each Quiz: a picture and answers placed on four buttons.
 * A tap is accepted once per quiz; it colors the buttons and reports the result to both
 * CollectionsModel and the generator. After DELAY the root view fades out, the next quiz is set,
 * and the view fades back in. Progress is saved on pause. Public methods show a completion dialog
 * and toasts for unlocked collections and achievements; this activity itself is handed to
 * pictureDone.
 */
package com.elteno.artmaster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.millennialmedia.android.MMAdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elteno.artmaster.model.AppModel;
import com.elteno.artmaster.model.achievs.Achievement;
import com.elteno.artmaster.model.collections.CollectionsModel;
import com.elteno.artmaster.model.collections.Picture;
import com.elteno.artmaster.model.collections.PictureCollection;
import com.elteno.artmaster.model.quiz.Quiz;
import com.elteno.artmaster.model.quiz.QuizGenerator;
import com.elteno.artmaster.utils.AdRefreshHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the warning for inflating dialog and toast layouts with a null parent.
 */
@SuppressLint("InflateParams")
public class QuizActivity extends Activity {
	private static final String TAG = "QuizActivity";

	// delay between quizs
	// (time user can see his answer)
	private static final int DELAY = AppModel.DEBUG ? 500 : 2500;
	
	/**
	 * Tutorial overlay that points at the correct answer's button; any answer tap hides it.
	 */
	private ShowcaseView showcaseView;
	private ImageView imageView;
	private TextView titleLabel;
	/**
	 * Button order matches the indexes of quiz.answers, so a button's position in this list is the
	 * answer index.
	 */
	private List<Button> answerButtons;
	private List<Drawable> answerButtonsBg;
	private Quiz quiz;
	/**
	 * Set true by setQuiz and false by the first tap, so taps during the DELAY pause record
	 * nothing.
	 */
	private boolean acceptAnswer;
	private int animationDuration;
	private QuizGenerator quizGenerator;
	private View rootView;
	private ProgressBar progressBar;

	final Context context = this;
	private QuizActivity activity = this;
	/**
	 * Built on the first picture tap and reused after that; onPause dismisses it and resets it to
	 * null so the next tap builds a new one.
	 */
	private Dialog popupDialog = null;

	private MMAdView adView;
	private AdRefreshHandler adRefresher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Map<String, String> parameters = new HashMap<String, String>();
		// Reads currentCollection directly, so it must not be null when the activity is created.
		parameters.put("Title", CollectionsModel.getInstance().currentCollection.title);
		FlurryAgent.logEvent("Collection_open", parameters);
		setContentView(R.layout.activity_quiz);
		setTitle(CollectionsModel.getInstance().currentCollection.title);
		
		getActionBar().setHomeButtonEnabled(true);

		rootView = findViewById(android.R.id.content);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		// Max is the collection's picture count; progress is its picturesDone count.
		progressBar.setMax(CollectionsModel.getInstance().currentCollection.pictures.size());
		updateProgressBar();
		
		imageView = (ImageView) findViewById(R.id.imageView1);
		imageView.setOnClickListener(new PictureClickListener());
		titleLabel = (TextView) findViewById(R.id.textView1);
		
		answerButtonsBg = new ArrayList<Drawable>();
		answerButtons = new ArrayList<Button>();
		answerButtons.add((Button) findViewById(R.id.button1));
		answerButtons.add((Button) findViewById(R.id.button2));
		answerButtons.add((Button) findViewById(R.id.button3));
		answerButtons.add((Button) findViewById(R.id.button4));

		// A single listener serves all four buttons and finds which one was tapped with indexOf.
		AnswerButtonClickListener answerButtonClickListener = new AnswerButtonClickListener();
		for (int i = 0; i < answerButtons.size(); ++i) {
			answerButtons.get(i).setOnClickListener(answerButtonClickListener);
			answerButtonsBg.add(answerButtons.get(i).getBackground());
		}
		
		// Retrieve and cache the system's default "short" animation time.
		animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
		
		quizGenerator = new QuizGenerator(CollectionsModel.getInstance().currentCollection);
		// Must run before the showcase is built, because the target button is chosen from
		// quiz.getRightPosition().
		setQuiz(quizGenerator.getQuiz());
		
		Target viewTarget = new ViewTarget(answerButtons.get(quiz.getRightPosition()));
	    // singleShot(1002) records that this overlay was shown, so it appears only the first time.
	    showcaseView = new ShowcaseView.Builder(this)
	            .setTarget(viewTarget)
	            .singleShot(1002)
	            .setContentTitle(R.string.quiz_tutorial_title)
	            .setContentText(R.string.quiz_tutorial_text)
	            .hideOnTouchOutside()
	            .build();
	    
	    createAds();
	}
	
	private void createAds() {
    }
	
	private void updateProgressBar() {
		
		progressBar.setProgress(CollectionsModel.getInstance().currentCollection.picturesDone);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// start to refresh ads
		if (adRefresher != null) {
			adRefresher.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// stop to refresh ads
		if (adRefresher != null) {
			adRefresher.onPause();
		}
		
		// Saves collection progress whenever the screen is left, including when the app goes to
		// the background.
		CollectionsModel.getInstance().storeCollections();
		
		// Dismissed here so its window is not left open while the activity is paused.
		if (popupDialog != null) {
			popupDialog.dismiss();
			popupDialog = null;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
	}
	
	@Override 
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	private void nextQuiz() {
		// Listeners on a view's animator persist across animations, so the fade-in clears it;
		// otherwise its end would trigger yet another quiz change.
		rootView.animate().alpha(0f).setDuration(animationDuration).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				setQuiz(quizGenerator.getQuiz());
				rootView.animate().alpha(1f).setDuration(animationDuration).setListener(null);
			}
		});
	}
	
	/**
	 * Buttons are reset to the default skin because the previous answer colored them; in DEBUG
	 * builds the right answer gets a " +" suffix.
	 */
	private void setQuiz(Quiz quiz) {
		this.quiz = quiz;
		acceptAnswer = true;
		
		titleLabel.setText(quiz.picture.title);
		// Indexes answerButtons directly, so a quiz may have at most four answers.
		for (int i = 0; i < quiz.answers.length; ++i) {
			answerButtons.get(i).setBackgroundResource(R.drawable.button_rounded_skin_default);
			answerButtons.get(i).setText(quiz.answers[i] + ((AppModel.DEBUG && quiz.isRight(quiz.answers[i])) ? " +" : ""));
		}
		setImage(quiz.picture);
	}

	private void setImage(Picture picture) {
		// Opens the default image file first; only if that open fails does it try the png file,
		// then the gif file. If all three fail, the previous drawable stays on screen.
		try (FileInputStream in = new FileInputStream(picture.getImageFile())) {
			Drawable d = Drawable.createFromStream(in, null);
			imageView.setImageDrawable(d);
		} catch (IOException e) {
			try (FileInputStream in = new FileInputStream(picture.getImageFile("png"))) {
				Drawable d = Drawable.createFromStream(in, null);
				imageView.setImageDrawable(d);
			} catch (IOException e1) {
				try (FileInputStream in = new FileInputStream(picture.getImageFile("gif"))) {
					Drawable d = Drawable.createFromStream(in, null);
					imageView.setImageDrawable(d);
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, CollectionsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	class AnswerButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (showcaseView != null)
				showcaseView.hide();
			if (acceptAnswer) {
				acceptAnswer = false;
				
				Button button = (Button)v;
				// The tapped view's index in answerButtons is the index of the chosen answer in
				// quiz.answers.
				int position = answerButtons.indexOf(button);
				String answer = quiz.answers[position];
				boolean isRight = quiz.isRight(answer);
				button.setBackgroundResource(isRight ? R.drawable.button_rounded_skin_right : R.drawable.button_rounded_skin_wrong);
				// On a wrong answer the correct button is also colored, so the player sees which
				// one it was.
				if (!isRight) {
					Button rightButton = answerButtons.get(quiz.getRightPosition());
					rightButton.setBackgroundResource(R.drawable.button_rounded_skin_right);
				}

				// The model records the result and the generator is told the same picture and
				// outcome; the model call gets this activity, which exposes the toast and dialog
				// methods below.
				CollectionsModel.getInstance().pictureDone(activity, quiz.picture, isRight);
				quizGenerator.setAnswer(quiz.picture, isRight);

				// Refreshed after the model update so picturesDone already includes this answer.
				updateProgressBar();
				
				Handler handler = new Handler(); 
			    // Posted on the main thread; after DELAY (2500 ms, or 500 ms in DEBUG) nextQuiz
			    // starts the fade to the next picture.
			    handler.postDelayed(new Runnable() { 
			         public void run() { 
			        	 nextQuiz();
			         } 
			    }, DELAY);
			}
		}
	}
	
	class PictureClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "on picture click");
			if (popupDialog == null) {
				popupDialog = new Dialog(context, R.style.FullscreenDialogTheme);
				
				popupDialog.setContentView(R.layout.dialog_picture);
				
				// Tapping the enlarged picture closes the dialog; this listener is attached only
				// when the dialog is built.
				popupDialog.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupDialog.dismiss();
					}
				});
			}
			ImageView image = (ImageView) popupDialog.findViewById(R.id.imageView1);
			// Shows the same drawable that is currently in the quiz image, with no reload from
			// disk.
			image.setImageDrawable(imageView.getDrawable());
			popupDialog.show();
		}
	}
	
	public void showCollectionCompleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(getLayoutInflater().inflate(R.layout.dialog_finish, null));
		
		final Activity owner = this;
		
		builder.setPositiveButton(R.string.button_open_collections, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					// Opened without flags, so this quiz activity stays on the back stack below
					// the new one.
					Intent intent = new Intent(owner, CollectionsActivity.class);
					startActivity(intent);	
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Display toast about new unlocked collections
	 * @param collections the unlocked collections
	 */
	public void showUnlockedCollectionsToast(List<PictureCollection> collections) {
		// Walks the list from the end, so the last collection's toast is queued first.
		for (int i = collections.size() - 1; i >= 0; --i) {
				showUnlockedCollectionToast(collections.get(i));
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showUnlockedCollectionToast(PictureCollection collection) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_collection,
		                               (ViewGroup) findViewById(R.id.toast_layout_root));
		final Activity owner = this;
		layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(owner, CollectionsActivity.class);
					owner.startActivity(intent);
			}
		});
		
		ImageView imageView = (ImageView) layout.findViewById(R.id.imageView1);
		// The preview is loaded asynchronously, so it can appear after the toast is already
		// visible.
		ImageLoader.getInstance().displayImage(collection.getPreviewImageUrl(), imageView, AppModel.getCollectionsIconImageOptions());
		
		TextView textView1 = (TextView) layout.findViewById(R.id.textView1);
		textView1.setText(getResources().getString(R.string.collection_unlocked));
		
		TextView textView2 = (TextView) layout.findViewById(R.id.textView2);
		// The title is filled into the collection_unlocked_msg format string.
		textView2.setText(String.format(getResources().getString(R.string.collection_unlocked_msg), collection.title));
		
		Toast toast = new Toast(getApplicationContext());
		// Places the toast at the top, stretched across the full screen width.
		toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Display toast about new achievements
	 * @param achieved the achievements reached
	 */
	public void showAchievementsToast(List<Achievement> achieved) {
		// Same backward order as the collection toasts: the last achievement is queued first.
		for (int i = achieved.size() - 1; i >= 0; --i) {
			showAchievementToast(achieved.get(i));
		}
	}
	
	@SuppressWarnings("deprecation")
	public void showAchievementToast(Achievement achiev) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_achievement,
		                               (ViewGroup) findViewById(R.id.toast_layout_root));
		final Activity owner = this;
		
		// Tapping this toast's layout opens AchievementsActivity.
		layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(owner, AchievementsActivity.class);
					owner.startActivity(intent);
			}
		});
		
		ImageView imageView = (ImageView) layout.findViewById(R.id.imageView1);
		imageView.setImageResource(achiev.getImageResource());

		TextView textView1 = (TextView) layout.findViewById(R.id.textView1);
		textView1.setText(achiev.title);
		
		TextView textView2 = (TextView) layout.findViewById(R.id.textView2);
		textView2.setText(achiev.description);
		
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
}
