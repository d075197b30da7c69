/*
 * Wraps an SQLite database with two tables, one of users and one of per-game score records, and
 * offers insert, update and query helpers over them. The connection lives in the static db field,
 * which open() fills from getWritableDatabase(), so open() must be called before any other helper,
 * and the handle is shared by every DBHelper instance. SQLiteOpenHelper calls onCreate the first
 * time the database file is opened, and onCreate builds both tables. Query methods return live
 * Cursors that the caller must close. add_user, update_user_login_time and add_score report
 * success as a boolean and log any SQLException.
 */
package com.aldetor.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	public final static String db_name = "mind_cube_database";
	public final static String table_user = "table_user";
	public final static String table_score = "table_score";
	/**
	 * Static, so one handle serves all instances; it stays null until open() runs, and the
	 * Cursor-returning and max helpers use it without a null check.
	 */
	private static SQLiteDatabase db = null;

	// table_user的字段名称
	public final String user_id = "id";
	/**
	 * These keys must stay in step with the column names in the CREATE TABLE text in onCreate,
	 * because the ContentValues built below are matched to columns by name.
	 */
	public final String user_hash_id = "hash_id";
	public final String user_age = "age";
	public final String user_gender = "gender";
	public final String user_register_time = "register_time";
	public final String user_last_login_time = "last_login_time";

	// table_score的字段名
	public final String score_id = "id";
	public final String score_user_id = "user_id";
	public final String score_game_id = "game_id";
	public final String score_score = "score";
	public final String score_won = "won";
	public final String score_lost = "lost";
	public final String score_playing_time = "playing_time";
	public final String score_attention = "attention";
	public final String score_attentions = "attentions";
	public final String score_wrong_data = "wrong_data";
	public final String score_datetime = "datetime";

	/**
	 * Opens the database file, creating it if needed, and stores the handle in the shared field;
	 * on the first open this triggers onCreate.
	 */
	public void open() throws SQLException {
		db = getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	/**
	 * Version 1 is passed to SQLiteOpenHelper; onUpgrade runs only when this number rises, and it
	 * leaves the schema as it is.
	 */
	public DBHelper(Context context) {
		// db_name is the database name
		super(context, db_name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String str_sql_create;
		str_sql_create = String
				.format("CREATE TABLE %s (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, hash_id TEXT, age INTEGER, gender INTEGER, register_time TEXT, last_login_time TEXT)",
						table_user);
		db.execSQL(str_sql_create);
		// Every score column except datetime is NOT NULL, so add_score needs non-null attentions
		// and wrong_data arrays; the user table allows nulls in every column but id.
		str_sql_create = String
				.format("CREATE TABLE %s (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id INTEGER NOT NULL, game_id INTEGER NOT NULL, score INTEGER NOT NULL, won INTEGER NOT NULL, lost INTEGER NOT NULL, playing_time INTEGER NOT NULL, attention INTEGER NOT NULL, attentions BLOB NOT NULL, wrong_data BLOB NOT NULL, datetime TEXT)",
						table_score);
		db.execSQL(str_sql_create);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/* 读取所有记录 */
	public Cursor get_all_records(String table_name) {
		// Null columns and clauses select every column of every row in table_name, in no set
		// order.
		Cursor cursor = db.query(table_name, null, null, null, null, null, null);
		return cursor;
	}

	/*
	 * add_user 新增用户
	 * 
	 * @hash_id string 用户id
	 * 
	 * @age int 年龄
	 * 
	 * @gender int 性别
	 * 
	 * @register_time string 注册时间
	 * 
	 * @return true 成功 false 失败
	 */
	public boolean add_user(String hash_id, int age, int gender,
			String register_time) {
		ContentValues cv = new ContentValues();
		boolean result = false;
		cv.put(user_hash_id, hash_id);
		cv.put(user_age, age);
		cv.put(user_gender, gender);
		cv.put(user_register_time, register_time);
		// last_login_time starts equal to register_time, so a new user reads as last logged in at
		// registration.
		cv.put(user_last_login_time, register_time);
		try {
			if (db != null) {
				// The method returns false only when db is null or an SQLException is thrown.
				db.insert(table_user, "", cv);
				result = true;
			}
		} catch (SQLException e) {
			Log.e("", e.getLocalizedMessage());
			result = false;
		}
		return result;
	}

	public Cursor get_user(int user_id) {
		Cursor result = null;
		// The int is formatted straight into the SQL; user 7 gives "select * from table_user where
		// id=7 limit 1".
		String str_sql = String.format("select * from %s where id=%d limit 1", table_user,
				user_id);
		result = db.rawQuery(str_sql, null);
		return result;
	}

	public Cursor get_user(String hash_id) {
		Cursor result = null;
		String str_sql = String.format("select * from %s where hash_id=? limit 1", table_user);
		// hash_id is bound as a parameter; String.valueOf turns a null hash_id into the text
		// "null".
		result = db.rawQuery(str_sql, new String[] { String.valueOf(hash_id) });
		return result;
	}

	public int get_user_max_id() {
		int result = 0;
		// max() is an aggregate, so the cursor always holds exactly one row, even when the table
		// is empty.
		String str_sql = String.format("select max(id) from %s limit 1", table_user);
		Cursor cursor = db.rawQuery(str_sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
			result = cursor.getInt(0);
			cursor.close();
		}
		return result;
	}

	public boolean update_user_login_time(String hash_id, String last_login_time) {
		ContentValues cv = new ContentValues();
		boolean result = false;
		cv.put(user_last_login_time, last_login_time);
		try {
			if (db != null) {
				// hash_id=? 代表更新的条件子句，
				// array 里的 hash_id 会替换上面的问号'?'
				String[] array = new String[] { hash_id };
				// Every row with a matching hash_id gets the new time; zero matches still returns
				// true.
				db.update(table_user, cv, "hash_id=?", array);
				result = true;
			}
		} catch (SQLException e) {
			Log.e("", e.getLocalizedMessage());
			result = false;
		}
		return result;
	}

	/*
	 * add_score 添加游戏成绩
	 * 
	 * @user_id int 用户id
	 * 
	 * @game_id int 游戏id
	 * 
	 * @score int 总分
	 * 
	 * @won int 对的个数
	 * 
	 * @lost int 错的个数
	 * 
	 * @playing_time int 用时
	 * 
	 * @attention int 注意力值得总计,除以数量即平均注意力等级 @attentions byte[] 注意力值, 遍布数字的位置,
	 * a[0] 表示0的注意力等级 @wrong_data byte[] 答错的数据, 如果为1, 表示点击错误, 为0,
	 * 表示点击正确, a[0]表示0的错误情况 @datetime string 时间字符
	 * 
	 * @return true 成功 false 失败
	 */
	public boolean add_score(int user_id, int game_id, int score, int won,
			int lost, int playing_time, int attention, byte[] attentions,
			byte[] wrong_data, String datetime) {
		ContentValues cv = new ContentValues();
		boolean result = false;
		cv.put(score_user_id, user_id);
		cv.put(score_game_id, game_id);
		cv.put(score_score, score);
		cv.put(score_won, won);
		cv.put(score_lost, lost);
		cv.put(score_playing_time, playing_time);
		cv.put(score_attention, attention);
		cv.put(score_attentions, attentions);
		cv.put(score_wrong_data, wrong_data);
		cv.put(score_datetime, datetime);
		try {
			if (db != null) {
				// As in add_user, false comes back only when db is null or insert throws.
				db.insert(table_score, "", cv);
				result = true;
			}
		} catch (SQLException e) {
			Log.e("", e.getLocalizedMessage());
			result = false;
		}
		return result;
	}

	/*
	 * get_score 获取成绩
	 * 
	 * @user_id int 用户id
	 * 
	 * @return 返回结果集
	 */
	public Cursor get_score(int user_id) {
		String[] cols = null;
		String orderBy = null;
		String groupBy = null;
		String having = null;
		// The user id is a bound argument; no ordering is asked for, so rows come in no set order.
		String[] whereArgs = { String.valueOf(user_id) };
		Cursor result = db.query(table_score, cols, score_user_id + "=?", whereArgs,
				groupBy, having, orderBy);
		return result;
	}

	/*
	 * get_score 获取成绩
	 * 
	 * @user_id int 用户id
	 * 
	 * @return 返回结果集
	 */
	public Cursor get_score(int user_id, int game_id) {
		Cursor result = null;
		// Returns every column of every score row for this user and game, unordered.
		String str_sql = String
				.format("select * from %s where user_id=%d and game_id=%d",
						table_score, user_id, game_id);
		result = db.rawQuery(str_sql, null);
		return result;
	}

	public Cursor get_score(int user_id, int game_id, int my_count) {
		Cursor result = null;

		// Only the score column of the newest my_count rows, newest first, because AUTOINCREMENT
		// gives later rows higher ids; my_count 5 yields at most five rows.
		String str_sql = String.format("select score from %s where " // 字段
				+ "user_id=%d and game_id=%d order by id DESC limit %d", // 条件子句
				table_score, user_id, game_id, my_count);
		result = db.rawQuery(str_sql, null);

		return result;
	}

	public Cursor get_attention(int user_id, int game_id, int my_count) {
		Cursor result = null;
		// Same selection as the three-argument get_score, but it returns the attention totals.
		String str_sql = String.format("select attention from %s where " // 字段
				+ "user_id=%d and game_id=%d order by id DESC limit %d", // 条件子句
				table_score, user_id, game_id, my_count);
		result = db.rawQuery(str_sql, null);
		return result;
	}

	/*
	 * get_last_score 获取最近一次游戏成绩
	 * 
	 * @user_id int 用户id
	 * 
	 * @return 返回结果集
	 */
	public Cursor get_last_score(int user_id) {
		Cursor result = null;
		// The highest id across all games stands for the most recent record.
		String str_sql = String.format("select * from %s where " // 字段
				+ "user_id=%d order by id DESC limit 1", // 条件子句
				table_score, user_id);
		result = db.rawQuery(str_sql, null);
		return result;
	}

	/*
	 * get_best_score 获取最好成绩
	 * 
	 * @user_id int 用户id
	 * 
	 * @return 最高分
	 */
	public int get_best_score(int user_id, int game_id) {
		int result = 0;
		// max(score) always yields one row; when the user has no record for this game, that value
		// is NULL.
		String str_sql = String.format("select max(score) from %s where " +
				"user_id=%d and game_id=%d", table_score, user_id, game_id);
		Cursor cursor = db.rawQuery(str_sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
			result = cursor.getInt(0);
			cursor.close();
		}
		return result;
	}

}
