/*
 * Keeps one player's game statistics in public fields and copies them to and from the app's
 * private SharedPreferences file, which is named after the package. Five games each have a best
 * score and two 100-slot histories, one of scores and one of attention values. There is also a
 * single record of the latest session, including two per-step series. The constructor loads right
 * away. Callers then change the public fields and call save_local to persist them. On a first run
 * load_local seeds part of the histories and writes them back before it reads the latest-session
 * record.
 */
package com.aldetor.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class User2 {
    /**
     * Keys for the five best scores, each stored as a single int.
     */
    private final String KEY_BEST_SCORE_MATCHING = "KEY_BEST_SCORE_MATCHING";
    private final String KEY_BEST_SCORE_SEQUENCE_ARRAY = "KEY_BEST_SCORE_SEQUENCE_ARRAY";
    private final String KEY_BEST_SCORE_STACK_DISH = "KEY_BEST_SCORE_STACK_DISH";
    private final String KEY_BEST_SCORE_MISSING_OBJECT = "KEY_BEST_SCORE_MISSING_OBJECT";
    private final String KEY_BEST_SCORE_QUICK_PICK = "KEY_BEST_SCORE_QUICK_PICK";
    /**
     * History key prefixes: slot i is stored under the prefix plus the index, so slot 0 of the
     * matching scores is "last_score_matching_0".
     */
    private final String KEY_LAST_SCORE_MATCHING = "last_score_matching_";
    private final String KEY_LAST_SCORE_SEQUENCE_ARRAY = "last_score_sequence_array_";
    private final String KEY_LAST_SCORE_STACK_DISH = "last_score_stack_dish_";
    private final String KEY_LAST_SCORE_MISSING_OBJECT = "last_score_missing_object_";
    private final String KEY_LAST_SCORE_QUICK_PICK = "last_score_quick_pick_";

    /**
     * Same indexed scheme as the score prefixes, for the attention histories.
     */
    private final String KEY_LAST_ATTENTION_MATCHING = "last_attention_matching_";
    private final String KEY_LAST_ATTENTION_SEQUENCE_ARRAY = "last_attention_sequence_array_";
    private final String KEY_LAST_ATTENTION_STACK_DISH = "last_attention_stack_dish_";
    private final String KEY_LAST_ATTENTION_MISSING_OBJECT = "last_attention_missing_object_";
    private final String KEY_LAST_ATTENTION_QUICK_PICK = "last_attention_quick_pick_";

    /**
     * Keys for the latest session. The mind and wrong data are stored as strings, not as indexed
     * ints.
     */
    private final String KEY_LAST_GAME_NAME = "key_last_game_name";
    private final String KEY_LAST_SCORE = "key_last_score";
    private final String KEY_LAST_ATTENTION = "key_last_attention";
    private final String KEY_LAST_WON = "key_last_won";
    private final String KEY_LAST_LOST = "key_last_lost";
    private final String KEY_LAST_PLAYING_TIME = "key_last_playing_time";
    private final String KEY_LAST_MIND_DATA = "key_last_mind_data";
    private final String KEY_LAST_WRONG_DATA = "key_last_wrong_data";


    /**
     * Used only to open the preferences file, so it must be non-null before load_local or
     * save_local runs.
     */
    public Context m_context;

    public int user_id;
    public int user_hash_id;

    public int best_score_matching;
    public int best_score_sequence_array;
    public int best_score_stack_dish;
    public int best_score_missing_object;
    public int best_score_quick_pick;

    /**
     * Fixed length of every history array. Each save writes ten keys per slot, so 1000 history
     * keys in all.
     */
    public final int COUNT = 100;
    public int[] last_score_matching = new int[COUNT];
    public int[] last_score_sequence_array = new int[COUNT];
    public int[] last_score_stack_dish = new int[COUNT];
    public int[] last_score_missing_object = new int[COUNT];
    public int[] last_score_quick_pick = new int[COUNT];

    public int[] last_attention_matching = new int[COUNT];
    public int[] last_attention_sequence_array = new int[COUNT];
    public int[] last_attention_stack_dish = new int[COUNT];
    public int[] last_attention_missing_object = new int[COUNT];
    public int[] last_attention_quick_pick = new int[COUNT];

    public String last_game_name;
    public int last_score;
    public int last_attention;
    public int last_won_count;
    public int last_lost_count;
    public int last_playing_time;
    /**
     * Holds one value per step and is saved as a comma-terminated list such as "3,5,". After a
     * load its length is either last_playing_time or the number of parsed entries, so the two need
     * not match.
     */
    public int[] last_mind_data;
    /**
     * Saved as 1 or 0 per entry and read back as true only for the value 1.
     */
    public boolean[] last_wrong_data;


    public User2(Context context) {
        m_context = context;

        // load_local, called below, replaces these zeros with the stored values, or with 0 when no
        // value is stored.
        best_score_matching = 0;
        best_score_sequence_array = 0;
        best_score_stack_dish = 0;
        best_score_missing_object = 0;
        best_score_quick_pick = 0;

        // Runs while the latest-session fields still hold Java defaults: last_playing_time is 0
        // and both series arrays are null. The first-run save inside load_local depends on this.
        load_local();
    }

    /**
     * Writes every field in one editor batch. The two series arrays must have at least
     * last_playing_time entries, or the serializing loop throws ArrayIndexOutOfBoundsException.
     */
    public void save_local() {
        SharedPreferences mySharedPreferences = m_context.getSharedPreferences(m_context.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt(KEY_BEST_SCORE_MATCHING, best_score_matching);
        editor.putInt(KEY_BEST_SCORE_SEQUENCE_ARRAY, best_score_sequence_array);
        editor.putInt(KEY_BEST_SCORE_STACK_DISH, best_score_stack_dish);
        editor.putInt(KEY_BEST_SCORE_MISSING_OBJECT, best_score_missing_object);
        editor.putInt(KEY_BEST_SCORE_QUICK_PICK, best_score_quick_pick);
        // All 100 slots of all ten history arrays are rewritten on every save, not only the slots
        // that changed.
        for (int i = 0; i < COUNT; i++) {
            editor.putInt(String.format("%s%d", KEY_LAST_SCORE_MATCHING, i), last_score_matching[i]);
            editor.putInt(String.format("%s%d", KEY_LAST_SCORE_SEQUENCE_ARRAY, i), last_score_sequence_array[i]);
            editor.putInt(String.format("%s%d", KEY_LAST_SCORE_STACK_DISH, i), last_score_stack_dish[i]);
            editor.putInt(String.format("%s%d", KEY_LAST_SCORE_MISSING_OBJECT, i), last_score_missing_object[i]);
            editor.putInt(String.format("%s%d", KEY_LAST_SCORE_QUICK_PICK, i), last_score_quick_pick[i]);

            editor.putInt(String.format("%s%d", KEY_LAST_ATTENTION_MATCHING, i), last_attention_matching[i]);
            editor.putInt(String.format("%s%d", KEY_LAST_ATTENTION_SEQUENCE_ARRAY, i), last_attention_sequence_array[i]);
            editor.putInt(String.format("%s%d", KEY_LAST_ATTENTION_STACK_DISH, i), last_attention_stack_dish[i]);
            editor.putInt(String.format("%s%d", KEY_LAST_ATTENTION_MISSING_OBJECT, i), last_attention_missing_object[i]);
            editor.putInt(String.format("%s%d", KEY_LAST_ATTENTION_QUICK_PICK, i), last_attention_quick_pick[i]);
        }

        // The latest-session record is written as the fields stand, so a save during first-run
        // seeding stores whatever load_local has not yet read.
        editor.putString(KEY_LAST_GAME_NAME, last_game_name);
        editor.putInt(KEY_LAST_SCORE, last_score);
        editor.putInt(KEY_LAST_ATTENTION, last_attention);
        editor.putInt(KEY_LAST_WON, last_won_count);
        editor.putInt(KEY_LAST_LOST, last_lost_count);
        editor.putInt(KEY_LAST_PLAYING_TIME, last_playing_time);
        // Each entry is followed by a comma, so three entries give "7,2,9," and an empty series
        // gives "".
        StringBuilder str_mind_data = new StringBuilder();
        StringBuilder str_wrong_data = new StringBuilder();
        // The bound is last_playing_time, not the array length. With last_playing_time at 0 the
        // loop never touches the arrays, so null arrays are not dereferenced.
        for(int i = 0; i < last_playing_time;i++) {
            str_mind_data.append(String.format("%d,", last_mind_data[i]));
            str_wrong_data.append(String.format("%d,", last_wrong_data[i]?1:0));
        }
        editor.putString(KEY_LAST_MIND_DATA, str_mind_data.toString());
        editor.putString(KEY_LAST_WRONG_DATA, str_wrong_data.toString());
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    /**
     * Reads the best scores and histories, seeds them on a first run, then reads the
     * latest-session record. A missing key falls back to 0, or to "" for the strings.
     */
    public void load_local() {
        SharedPreferences mySharedPreferences = m_context.getSharedPreferences(m_context.getPackageName(), Activity.MODE_PRIVATE);
        best_score_matching = mySharedPreferences.getInt(KEY_BEST_SCORE_MATCHING, 0);
        best_score_sequence_array = mySharedPreferences.getInt(KEY_BEST_SCORE_SEQUENCE_ARRAY, 0);
        best_score_stack_dish = mySharedPreferences.getInt(KEY_BEST_SCORE_STACK_DISH, 0);
        best_score_missing_object = mySharedPreferences.getInt(KEY_BEST_SCORE_MISSING_OBJECT, 0);
        best_score_quick_pick = mySharedPreferences.getInt(KEY_BEST_SCORE_QUICK_PICK, 0);
        // Each slot is read under the same prefix-plus-index key that save_local writes.
        for (int i = 0; i < COUNT; i++) {
            last_score_matching[i] = mySharedPreferences.getInt(String.format("%s%d", KEY_LAST_SCORE_MATCHING, i), 0);
            last_score_sequence_array[i] = mySharedPreferences.getInt(String.format("%s%d", KEY_LAST_SCORE_SEQUENCE_ARRAY, i), 0);
            last_score_stack_dish[i] = mySharedPreferences.getInt(String.format("%s%d", KEY_LAST_SCORE_STACK_DISH, i), 0);
            last_score_missing_object[i] = mySharedPreferences.getInt(String.format("%s%d", KEY_LAST_SCORE_MISSING_OBJECT, i), 0);
            last_score_quick_pick[i] = mySharedPreferences.getInt(String.format("%s%d", KEY_LAST_SCORE_QUICK_PICK, i), 0);

            last_attention_matching[i] = mySharedPreferences.getInt(String.format("%s%d", KEY_LAST_ATTENTION_MATCHING, i), 0);
            last_attention_sequence_array[i] = mySharedPreferences.getInt(String.format("%s%d", KEY_LAST_ATTENTION_SEQUENCE_ARRAY, i), 0);
            last_attention_stack_dish[i] = mySharedPreferences.getInt(String.format("%s%d", KEY_LAST_ATTENTION_STACK_DISH, i), 0);
            last_attention_missing_object[i] = mySharedPreferences.getInt(String.format("%s%d", KEY_LAST_ATTENTION_MISSING_OBJECT, i), 0);
            last_attention_quick_pick[i] = mySharedPreferences.getInt(String.format("%s%d", KEY_LAST_ATTENTION_QUICK_PICK, i), 0);
        }
        // No stored history is taken as a first run. Seeding then fills slots 0 to 6 of every
        // history array and leaves slots 7 to 99 as loaded.
        if (!mySharedPreferences.contains(String.format("%s%d", KEY_LAST_SCORE_MATCHING, 0))) {
            last_score_matching[0] = 620;
            last_score_matching[1] = 470;
            last_score_matching[2] = 400;
            last_score_matching[3] = 500;
            last_score_matching[4] = 290;
            last_score_matching[5] = 300;
            last_score_matching[6] = 210;

            last_score_sequence_array[0] = 200;
            last_score_sequence_array[1] = 330;
            last_score_sequence_array[2] = 150;
            last_score_sequence_array[3] = 230;
            last_score_sequence_array[4] = 130;
            last_score_sequence_array[5] = 230;
            last_score_sequence_array[6] = 140;

            last_score_stack_dish[0] = 440;
            last_score_stack_dish[1] = 230;
            last_score_stack_dish[2] = 270;
            last_score_stack_dish[3] = 390;
            last_score_stack_dish[4] = 220;
            last_score_stack_dish[5] = 300;
            last_score_stack_dish[6] = 200;

            last_score_missing_object[0] = 350;
            last_score_missing_object[1] = 410;
            last_score_missing_object[2] = 350;
            last_score_missing_object[3] = 380;
            last_score_missing_object[4] = 400;
            last_score_missing_object[5] = 280;
            last_score_missing_object[6] = 320;

            last_score_quick_pick[0] = 460;
            last_score_quick_pick[1] = 250;
            last_score_quick_pick[2] = 290;
            last_score_quick_pick[3] = 830;
            last_score_quick_pick[4] = 140;
            last_score_quick_pick[5] = 220;
            last_score_quick_pick[6] = 110;


            last_attention_matching[0] = 28;
            last_attention_matching[1] = 44;
            last_attention_matching[2] = 36;
            last_attention_matching[3] = 48;
            last_attention_matching[4] = 34;
            last_attention_matching[5] = 46;
            last_attention_matching[6] = 52;

            last_attention_sequence_array[0] = 41;
            last_attention_sequence_array[1] = 53;
            last_attention_sequence_array[2] = 50;
            last_attention_sequence_array[3] = 58;
            last_attention_sequence_array[4] = 16;
            last_attention_sequence_array[5] = 43;
            last_attention_sequence_array[6] = 43;

            last_attention_stack_dish[0] = 46;
            last_attention_stack_dish[1] = 49;
            last_attention_stack_dish[2] = 30;
            last_attention_stack_dish[3] = 40;
            last_attention_stack_dish[4] = 23;
            last_attention_stack_dish[5] = 43;
            last_attention_stack_dish[6] = 40;

            last_attention_missing_object[0] = 45;
            last_attention_missing_object[1] = 62;
            last_attention_missing_object[2] = 32;
            last_attention_missing_object[3] = 55;
            last_attention_missing_object[4] = 20;
            last_attention_missing_object[5] = 38;
            last_attention_missing_object[6] = 40;

            last_attention_quick_pick[0] = 48;
            last_attention_quick_pick[1] = 70;
            last_attention_quick_pick[2] = 57;
            last_attention_quick_pick[3] = 50;
            last_attention_quick_pick[4] = 47;
            last_attention_quick_pick[5] = 39;
            last_attention_quick_pick[6] = 53;

            // Saving here persists the seeded slots, so the contains check above succeeds next
            // time and seeding happens once. On the constructor path last_playing_time is still 0,
            // so this stores 0 as the playing time and empty series strings.
            save_local();
        }

        last_game_name = mySharedPreferences.getString(KEY_LAST_GAME_NAME, "");
        last_score = mySharedPreferences.getInt(KEY_LAST_SCORE, 0);
        last_attention = mySharedPreferences.getInt(KEY_LAST_ATTENTION, 0);
        last_won_count = mySharedPreferences.getInt(KEY_LAST_WON, 0);
        last_lost_count = mySharedPreferences.getInt(KEY_LAST_LOST, 0);
        // Falls back to 60 when nothing is stored.
        last_playing_time = mySharedPreferences.getInt(KEY_LAST_PLAYING_TIME, 60);
        // Also turns a stored 0, such as the value written during first-run seeding, into 60. The
        // arrays below therefore get a positive length.
        if(last_playing_time <= 0) last_playing_time = 60;
        String mind_data_str = mySharedPreferences.getString(KEY_LAST_MIND_DATA, "");
        String wrong_data_str = mySharedPreferences.getString(KEY_LAST_WRONG_DATA, "");

        // The default is a zero-filled array of last_playing_time entries, which stays in place
        // when no usable list is stored.
        last_mind_data = new int[last_playing_time];
        if(mind_data_str != null && mind_data_str.length() > 0) {
            // split drops trailing empty strings, so "3,5," gives two elements and no empty last
            // element.
            String[] md = mind_data_str.split(",");
            // A list must have at least two entries to replace the default. "7," splits into one
            // element and leaves the zero-filled array of last_playing_time entries.
            if(md.length > 1) {
                // The array is resized to the parsed count. Parsing "4,8,1," gives length 3 even
                // if last_playing_time is 60.
                last_mind_data = new int[md.length];
                for(int i = 0; i < md.length;i++) {
                    // parseInt throws NumberFormatException on any element that is not a plain
                    // integer, and the exception leaves load_local.
                    last_mind_data[i] = Integer.parseInt(md[i]);
                }
            }
        }

        // Follows the same default and resizing rules as the mind data above.
        last_wrong_data = new boolean[last_playing_time];
        if(wrong_data_str != null && wrong_data_str.length() > 0) {
            String[] wd = wrong_data_str.split(",");
            if(wd.length > 1) {
                last_wrong_data = new boolean[wd.length];
                for(int i = 0; i < wd.length;i++) {
                    // Only the value 1 maps to true. 0 and any other integer map to false.
                    last_wrong_data[i] = (Integer.parseInt(wd[i]) == 1);
                }
            }
        }
    }
}
