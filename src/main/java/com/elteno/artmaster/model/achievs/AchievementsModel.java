/*
 * Singleton holding the achievement list. init parses res/xml/achievements.xml and sets each flag
 * from CollectionsModel's counters as they stand at that moment, and checkAchievements later sets
 * flags as progress grows. getAchievements hands out the same list object, so flags set here show
 * in any adapter built on it.
 */
package com.elteno.artmaster.model.achievs;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.elteno.artmaster.QuizActivity;
import com.elteno.artmaster.R;
import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;
import com.elteno.artmaster.model.collections.CollectionsModel;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class AchievementsModel {

    private static final String TAG = "AchievementsModel";
    private static AchievementsModel instance;
    private List<Achievement> achievements = new ArrayList<Achievement>();

    private AchievementsModel() {
    }

    public static AchievementsModel getInstance() {
        if (instance == null) {
            instance = new AchievementsModel();
        }
        return instance;
    }

    /**
     * Reads the achievements and marks those the restored progress already reaches.
     */
    public void init(Activity activity, CompleteFailDelegate delegate) {
        // Entries go into a fresh list that is published only after the whole file has parsed, so
        // a failed read leaves the previous list untouched.
        List<Achievement> output = new ArrayList<Achievement>();
        try {
            XmlResourceParser parser = activity.getResources().getXml(R.xml.achievements);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only achievement start tags count; other elements and end tags are skipped.
                if (event == XmlPullParser.START_TAG && parser.getName().equals("achievement")) {
                    Achievement achievement = new Achievement();
                    // A missing or non-numeric id or value, or a missing condition, throws. The
                    // catch below turns that into a failure for the whole file.
                    achievement.id = Integer.parseInt(parser.getAttributeValue(null, "id"));
                    achievement.title = parser.getAttributeValue(null, "title");
                    achievement.description = parser.getAttributeValue(null, "description");
                    achievement.condition = parser.getAttributeValue(null, "condition");
                    achievement.value = Integer.parseInt(parser.getAttributeValue(null, "value"));
                    // The counters are read now, so progress restored after this call is only
                    // noticed by checkAchievements.
                    achievement.isReached = achievement.isReachedBy(CollectionsModel.getInstance());
                    output.add(achievement);
                }
            }
            parser.close();
        } catch (Exception e) {
            Log.e(TAG, "achievements not read", e);
            delegate.onFail("Failed to read achievements");
            return;
        }
        achievements = output;
        delegate.onComplete();
    }

    /**
     * Marks the achievements newly reached and shows them.
     */
    public void checkAchievements(QuizActivity activity) {
        List<Achievement> reached = new ArrayList<Achievement>();
        for (Achievement achievement : achievements) {
            // An achievement already reached is skipped, so each one is reported at most once.
            if (!achievement.isReached && achievement.isReachedBy(CollectionsModel.getInstance())) {
                achievement.isReached = true;
                reached.add(achievement);
            }
        }
        // The toast appears only when at least one achievement was newly reached, and all of them
        // go in one call.
        if (reached.size() > 0) {
            activity.showAchievementsToast(reached);
        }
    }

    public List<Achievement> getAchievements() {
        return achievements;
    }
}
