/*
 * Lists every achievement from AchievementsModel with its image, title and description, and fades
 * each row not yet reached. The home button goes back to the collections screen.
 */
package com.elteno.artmaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elteno.artmaster.model.achievs.Achievement;
import com.elteno.artmaster.model.achievs.AchievementsModel;

/**
 * Every achievement; those not reached yet are faded.
 */
public class AchievementsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achievements);

		getActionBar().setHomeButtonEnabled(true);

		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new ArrayAdapter<Achievement>(this, R.layout.list_item_achievement, AchievementsModel.getInstance().getAchievements()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so every view of the row, alpha included, is set again below.
				// Otherwise a reached row could keep the fade of the entry it showed before.
				View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.list_item_achievement, parent, false);
				Achievement achievement = getItem(position);
				((ImageView) row.findViewById(R.id.imageView1)).setImageResource(achievement.getImageResource());
				((TextView) row.findViewById(R.id.textView1)).setText(achievement.title);
				((TextView) row.findViewById(R.id.textView2)).setText(achievement.description);
				row.setAlpha(achievement.isReached ? 1f : 0.4f);
				return row;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// With FLAG_ACTIVITY_CLEAR_TOP, the activities above an existing collections screen in
			// the task, this one included, are finished rather than a second collections screen
			// being stacked on top.
			Intent intent = new Intent(this, CollectionsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
