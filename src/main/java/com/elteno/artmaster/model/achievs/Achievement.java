/*
 * Plain record filled by AchievementsModel. isReached is the stored flag, and isReachedBy is the
 * live test against CollectionsModel's counters.
 */
package com.elteno.artmaster.model.achievs;

import com.elteno.artmaster.R;
import com.elteno.artmaster.model.collections.CollectionsModel;

/**
 * One achievement of res/xml/achievements.xml: reached when the counter its condition names
 * ("pictures": paintings guessed, "collections": collections passed) comes to its value.
 */
public class Achievement {

    private static final int FIRST_ID = 100;
    private static final int[] IMAGES = {R.drawable.achievement_100, R.drawable.achievement_101,
            R.drawable.achievement_102, R.drawable.achievement_103, R.drawable.achievement_104};

    public int id;
    public String title;
    public String description;
    public String condition;
    public int value;
    public boolean isReached = false;

    public int getImageResource() {
        // Ids count up from FIRST_ID, so id 102 gives IMAGES[2]. An id outside 100 to 104 throws
        // ArrayIndexOutOfBoundsException.
        return IMAGES[id - FIRST_ID];
    }

    boolean isReachedBy(CollectionsModel model) {
        // Any condition other than "collections" counts pictures. The value is a threshold, so
        // value 5 with 5 done counts as reached.
        int count = condition.equals("collections") ? model.getCollectionsPassed() : model.getTotalPicturesDone();
        return count >= value;
    }
}
