/*
 * Holds one player's profile, per-game best scores, score and attention histories, and the details
 * of the most recent game, and rebuilds all of it from storage. The constructor calls load_local,
 * which reads a saved user id from the package's private SharedPreferences and passes it to
 * change_user; save_local writes that id back. change_user resets the fields to defaults and seeds
 * the first seven slots of each history array with fixed values. Only for an id above zero does it
 * then open Public.db, read the profile, best scores, last game and histories, and close it again.
 * Games are numbered 0 to 4 in one order throughout: matching, sequence array, stack dish, missing
 * object, quick pick.
 */
package com.aldetor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

/**
 * All state lives in public fields, and every value is whatever the last change_user call left;
 * nothing is loaded lazily.
 */
public class User
{
    /**
     * Used to reach the SharedPreferences file named after the app's package name, so it must be
     * set before load_local runs.
     */
    public Context m_context;

    private final String KEY_BEST_SCORE_MATCHING = "KEY_BEST_SCORE_MATCHING";
    private final String KEY_BEST_SCORE_SEQUENCE_ARRAY = "KEY_BEST_SCORE_SEQUENCE_ARRAY";
    private final String KEY_BEST_SCORE_STACK_DISH = "KEY_BEST_SCORE_STACK_DISH";
    private final String KEY_BEST_SCORE_MISSING_OBJECT = "KEY_BEST_SCORE_MISSING_OBJECT";
    private final String KEY_BEST_SCORE_QUICK_PICK = "KEY_BEST_SCORE_QUICK_PICK";
    /**
     * The only key that save_local and load_local touch; its int value is the current user's id,
     * read as 0 when nothing has been saved.
     */
    private final String KEY_USER_ID = "KEY_USER_ID";
    /**
     * An id of 0 or below makes change_user skip the database, leaving only defaults and the
     * seeded history values.
     */
    public int user_id;
    public String user_hash_id;
    public int age;
    public int gender;
    public int best_score_matching;
    public int best_score_sequence_array;
    public int best_score_stack_dish;
    public int best_score_missing_object;
    public int best_score_quick_pick;
    /**
     * Length of every history array below: slots 0–6 get fixed values in change_user and database
     * rows fill from slot 7, and 7 + 93 = 100.
     */
    public final int COUNT = 100;
    public final int MAX_SAVED_SCORE = COUNT;
    /**
     * Per-game score histories laid out as described at COUNT; any slot that no row fills stays 0
     * after change_user clears it.
     */
    public int last_score_matching[] = new int[COUNT];
    public int last_score_sequence_array[] = new int[COUNT];
    public int last_score_stack_dish[] = new int[COUNT];
    public int last_score_missing_object[] = new int[COUNT];
    public int last_score_quick_pick[] = new int[COUNT];
    /**
     * Per-game attention histories with the same layout as the score histories.
     */
    public int last_attention_matching[] = new int[COUNT];
    public int last_attention_sequence_array[] = new int[COUNT];
    public int last_attention_stack_dish[] = new int[COUNT];
    public int last_attention_missing_object[] = new int[COUNT];
    public int last_attention_quick_pick[] = new int[COUNT];


    /**
     * Fully qualified class name of the last game played, or "" when there is no row or its
     * game_id is outside 0–4.
     */
    public String last_game_name;
    public int last_score;
    public int last_won_count;
    public int last_lost_count;
    public int last_playing_time;
    public int last_attention;
    /**
     * Right after change_user sizes it, its length equals last_playing_time: 60 by default, or the
     * stored playing time.
     */
    public int last_mind_data[];
    public boolean last_wrong_data[];

    public User(Context context)
    {
        m_context = context;
        best_score_matching = 0;
        best_score_sequence_array = 0;
        best_score_stack_dish = 0;
        best_score_missing_object = 0;
        best_score_quick_pick = 0;
        // Must follow the assignment of m_context, because load_local reads SharedPreferences
        // through it; change_user zeroes the best scores again in any case.
        load_local();
    }

    /**
     * Persists only user_id; commit writes synchronously, so a load_local called right after sees
     * the new value.
     */
    public void save_local()
    {
        SharedPreferences mySharedPreferences = m_context.getSharedPreferences(m_context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        myEditor.putInt(KEY_USER_ID, user_id);
        myEditor.commit();
    }

    /**
     * Reads the saved id, defaulting to 0, stores it in the field, then rebuilds all state from it
     * through change_user.
     */
    public void load_local()
    {
        SharedPreferences mySharedPreferences = m_context.getSharedPreferences(m_context.getPackageName(), Context.MODE_PRIVATE);
        user_id = mySharedPreferences.getInt(KEY_USER_ID, 0);
        change_user(user_id);
    }

    /**
     * The parameter shadows the field, so this method never assigns the user_id field; load_local
     * sets the field before calling it.
     */
    public void change_user(int user_id)
    {
        // Clears all ten history arrays so that slots the database leaves unfilled hold 0 rather
        // than values from a previous user.
        for(int i=0;i<COUNT;i++)
        {
            last_score_matching[i] = 0;
            last_score_sequence_array[i] = 0;
            last_score_stack_dish[i] = 0;
            last_score_missing_object[i] = 0;
            last_score_quick_pick[i] = 0;
            last_attention_matching[i] = 0;
            last_attention_sequence_array[i] = 0;
            last_attention_stack_dish[i] = 0;
            last_attention_missing_object[i] = 0;
            last_attention_quick_pick[i] = 0;
        }
        best_score_matching = 0;
        best_score_sequence_array = 0;
        best_score_stack_dish = 0;
        best_score_missing_object = 0;
        best_score_quick_pick = 0;
        last_game_name ="";
        last_score =0;
        last_won_count =0;
        last_lost_count =0;
        // Defaults used when no last-game row is found: 60 entries of zero mind data and 60 false
        // wrong flags.
        last_playing_time = 60;
        last_attention=0;
        last_mind_data= new int[last_playing_time];
        last_wrong_data= new boolean[last_playing_time];

        // Slots 0–6 of every score and attention history get the same fixed values for every user,
        // including id 0; database rows start at index 7 and never overwrite them.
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

        Log.e("User", "user_id=="+user_id);
        // Only a positive id reaches the database; the open here is paired with the close at the
        // end of this block.
        if(user_id > 0)
        {
            Public.db.open();
            Cursor cursor = Public.db.get_user(user_id);
            // user_hash_id, age and gender are not reset by change_user, so they keep their
            // previous values when no profile row comes back.
            if(cursor!= null && cursor.getCount()>0)
            {
                cursor.moveToFirst();
                user_hash_id = cursor.getString(cursor.getColumnIndex("hash_id"));
                age = cursor.getInt(cursor.getColumnIndex("age"));
                gender = cursor.getInt(cursor.getColumnIndex("gender"));
                Log.e("User", "user_hash_id==" + user_hash_id);
                Log.e("User", "age==" + age);
                Log.e("User", "gender==" + gender);
            }
            if(cursor!= null) cursor.close();
            // The second argument is the game number, in the same 0–4 order as the game_id mapping
            // below.
            best_score_matching = Public.db.get_best_score(user_id, 0);
            best_score_sequence_array = Public.db.get_best_score(user_id, 1);
            best_score_stack_dish = Public.db.get_best_score(user_id, 2);
            best_score_missing_object = Public.db.get_best_score(user_id, 3);
            best_score_quick_pick = Public.db.get_best_score(user_id, 4);

            cursor = Public.db.get_last_score(user_id);
            if(cursor!= null && cursor.getCount()>0) {
                cursor.moveToFirst();
                int game_id = cursor.getInt(cursor.getColumnIndex("game_id"));
                // Maps the stored game number to a class name, for example game_id 2 gives
                // "com.aldetor.game.GameStackDish"; any other number leaves the "" set earlier.
                if (game_id == 0) {
                    last_game_name = "com.aldetor.game.GameBlockMatching";
                } else if (game_id == 1) {
                    last_game_name = "com.aldetor.game.GameSequenceArray";
                } else if (game_id == 2) {
                    last_game_name = "com.aldetor.game.GameStackDish";
                } else if (game_id == 3) {
                    last_game_name = "com.aldetor.game.GameMissingObject";
                } else if (game_id == 4) {
                    last_game_name = "com.aldetor.game.GameQuickPick";
                }
                last_score = cursor.getInt(cursor.getColumnIndex("score"));
                last_won_count = cursor.getInt(cursor.getColumnIndex("won"));
                last_lost_count = cursor.getInt(cursor.getColumnIndex("lost"));
                // The stored playing time replaces the default 60 and sets the length of both
                // per-step arrays allocated next.
                last_playing_time = cursor.getInt(cursor.getColumnIndex("playing_time"));
                last_attention = cursor.getInt(cursor.getColumnIndex("attention"));
                last_mind_data = new int[last_playing_time];
                last_wrong_data = new boolean[last_playing_time];
                byte attentions[] = cursor.getBlob(cursor.getColumnIndex("attentions"));
                // Reads exactly last_playing_time bytes from the blob; each signed byte widens to
                // an int, so a stored 45 stays 45 while 0x80 becomes -128.
                for (int i = 0; i < last_mind_data.length; i++) {
                    last_mind_data[i] = attentions[i];
                }
                byte wrong_data[] = cursor.getBlob(cursor.getColumnIndex("wrong_data"));
                for (int i = 0; i < last_wrong_data.length; i++) {
                    // Only the byte value 1 marks a step as wrong; 0, 2 or any other value gives
                    // false.
                    if (wrong_data[i] == 1)
                        last_wrong_data[i] = true;
                    else
                        last_wrong_data[i] = false;
                }
            }
            if(cursor!= null) cursor.close();


            // Each row's score goes to the next slot from index 7 onward, so row k lands at 7 + k;
            // with zero rows the loop body never runs and the slots stay 0.
            cursor = Public.db.get_score(user_id, 0,93);
            if(cursor!=null) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 7; i < count + 7; i++) {
                    last_score_matching[i] = cursor.getInt(cursor.getColumnIndex("score"));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            // The same fill from slot 7 for game 1, the sequence array history.
            cursor = Public.db.get_score(user_id, 1,93);
            if(cursor!=null) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 7; i < count + 7; i++) {
                    last_score_sequence_array[i] = cursor.getInt(cursor.getColumnIndex("score"));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            // The same fill for game 2, the stack dish history.
            cursor = Public.db.get_score(user_id, 2,93);
            if(cursor!=null) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 7; i < count + 7; i++) {
                    last_score_stack_dish[i] = cursor.getInt(cursor.getColumnIndex("score"));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            // The same fill for game 3, the missing object history.
            cursor = Public.db.get_score(user_id, 3,93);
            if(cursor!=null) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 7; i < count + 7; i++) {
                    last_score_missing_object[i] = cursor.getInt(cursor.getColumnIndex("score"));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            // The same fill for game 4, the quick pick history.
            cursor = Public.db.get_score(user_id, 4,93);
            if(cursor!=null) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 7; i < count + 7; i++) {
                    last_score_quick_pick[i] = cursor.getInt(cursor.getColumnIndex("score"));
                    cursor.moveToNext();
                }
                cursor.close();
            }

            // Attention histories are filled the same way, reading the attention column instead of
            // score, one game number per block.
            cursor = Public.db.get_attention(user_id, 0,93);
            if(cursor!=null) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 7; i < count + 7; i++) {
                    last_attention_matching[i] = cursor.getInt(cursor.getColumnIndex("attention"));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            cursor = Public.db.get_attention(user_id, 1,93);
            if(cursor!=null) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 7; i < count + 7; i++) {
                    last_attention_sequence_array[i] = cursor.getInt(cursor.getColumnIndex("attention"));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            cursor = Public.db.get_attention(user_id, 2,93);
            if(cursor!=null) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 7; i < count + 7; i++) {
                    last_attention_stack_dish[i] = cursor.getInt(cursor.getColumnIndex("attention"));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            cursor = Public.db.get_attention(user_id, 3,93);
            if(cursor!=null) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 7; i < count + 7; i++) {
                    last_attention_missing_object[i] = cursor.getInt(cursor.getColumnIndex("attention"));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            cursor = Public.db.get_attention(user_id, 4,93);
            if(cursor!=null) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 7; i < count + 7; i++) {
                    last_attention_quick_pick[i] = cursor.getInt(cursor.getColumnIndex("attention"));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            // Closes the connection opened before the profile query; this is reached only on the
            // positive-id path.
            Public.db.close();
        }

    }

}
