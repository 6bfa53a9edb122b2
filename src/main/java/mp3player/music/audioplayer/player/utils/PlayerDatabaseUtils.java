/*
 * Stores the player's playlists, playlist membership, favorite songs, recently played songs and
 * equalizer presets as six tables in one SQLite file in the app's files directory, and updates the
 * matching in-memory collections held by MainApplication after many of the writes. Each table has
 * its own cached SQLiteDatabase handle, and all of them point at the same file. A getter reuses an
 * open handle or calls openOrCreateTable, which opens the file and creates the table on first use.
 * The write methods first query for a matching row and only then insert, delete or update, so a
 * return of zero means nothing changed. closeAll closes the cached handles, and later getter calls
 * reopen them.
 */
package mp3player.music.audioplayer.player.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.model.EqualizerPreset;
import mp3player.music.audioplayer.player.model.Playlist;
import mp3player.music.audioplayer.player.model.Song;

public class PlayerDatabaseUtils {

	/**
	 * Name of the single database file; every table in the schema below lives in this one file.
	 */
	public static final String DATABASE_NAME = "AudioPlayer.Sqlite";

	/**
	 * Cached handles, one per table; each stays null until its getter first runs and is replaced
	 * whenever the getter finds it closed.
	 */
	private static SQLiteDatabase			playListSongDatabase		= null;

	private static SQLiteDatabase			favoriteSongDatabase		= null;

	private static SQLiteDatabase			playListDatabase			= null;

	private static SQLiteDatabase			recentPlayDatabase			= null;

	private static SQLiteDatabase			equalizerDatabase			= null;

	private static SQLiteDatabase			themeDatabase				= null;

	public static String getFilesDirPath(Context context) {
		// The trailing slash lets callers append a file name such as DATABASE_NAME directly.
		return context.getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * Opens the shared file read-write, creating it if it does not exist, and creates mTableName
	 * when sqlite_master lacks it. A SQLiteException during opening leaves the result null; if
	 * opening succeeds but the CREATE fails, the open handle is still returned.
	 */
	public static SQLiteDatabase openOrCreateTable(Context context, String mTableName) {
		String fullPath = getFilesDirPath(context) + DATABASE_NAME;

		AppUtils.logVerbose("Application Path : " + fullPath);

		SQLiteDatabase db = null;

		// Each key declared INTEGER PRIMARY KEY is an alias of SQLite's rowid, so the value
		// returned by insert is that key.
		String PlayListTable = "CREATE TABLE PlayList(SongPlaylistId INTEGER PRIMARY KEY,SongPlaylistName TEXT)";
		String ThemeTable = "CREATE TABLE Theme(SongIndex INTEGER PRIMARY KEY, ThemeName TEXT, Blob BLOB)";
		String EqualizerTable = "CREATE TABLE Equalizer(SongIndex INTEGER PRIMARY KEY, Position INTEGER, PresetName TEXT, Effect50Hz INTEGER, Effect130HZ INTEGER, Effect320HZ INTEGER, Effect800HZ INTEGER, Effect2K INTEGER, Effect5K INTEGER, Effect125K INTEGER)";
		String RecentPlayTable = "CREATE TABLE Recent_Play(SongIndex INTEGER PRIMARY KEY, SongId TEXT, Time TEXT)";
		String FavoriteTable = "CREATE TABLE Favorite_Song(SongIndex INTEGER PRIMARY KEY, SongId TEXT)";
		String PlayListSongTable = "CREATE TABLE PlayList_Song(SongIndex INTEGER PRIMARY KEY, SongId TEXT, SongPlaylistId INTEGER)";

		String Table = null;

		// The match is case-sensitive, and mTableName is also the name looked up in sqlite_master,
		// so each key here must equal the table name inside its DDL.
		if (mTableName.equals("PlayList")) {
			Table = PlayListTable;
		} else if (mTableName.equals("PlayList_Song")) {
			Table = PlayListSongTable;
		} else if (mTableName.equals("Favorite_Song")) {
			Table = FavoriteTable;
		} else if (mTableName.equals("Recent_Play")) {
			Table = RecentPlayTable;
		} else if (mTableName.equals("Equalizer")) {
			Table = EqualizerTable;
		} else if (mTableName.equals("Theme")) {
			Table = ThemeTable;
		}

		try {
			db = context.openOrCreateDatabase(fullPath, SQLiteDatabase.OPEN_READWRITE, null);
			// Checking first lets the same file be reopened without the CREATE failing on a table
			// that already exists.
			if (!tableExists(db, mTableName)) {
				db.execSQL(Table);
				AppUtils.logVerbose(mTableName + " has created successfully");
			}
		} catch (SQLiteException sqle) {
			sqle.printStackTrace();
			AppUtils.logVerbose("" + sqle);
		}

		return db;
	}

	/**
	 * Counts sqlite_master entries of type table with this name. Returns false for a null name, a
	 * null handle or a closed handle.
	 */
	public static boolean tableExists(SQLiteDatabase db, String mTableName) {
		if (mTableName == null || db == null || !db.isOpen()) {
			return false;
		}
		// The name is passed as a bound argument rather than spliced into the SQL text.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] { "table", mTableName });
		if (!cursor.moveToFirst()) {
			return false;
		}
		int count = cursor.getInt(0);
		cursor.close();
		return count > 0;
	}

	/**
	 * Each getter follows this pattern: it returns the cached handle while it is open, and
	 * otherwise reopens it and caches the new handle, which is null if opening failed.
	 */
	public static SQLiteDatabase getPlayListDatabase(Context context) {
		if (playListDatabase != null && playListDatabase.isOpen()) {
			return playListDatabase;
		}

		playListDatabase = openOrCreateTable(context, "PlayList");
		return playListDatabase;
	}

	public static SQLiteDatabase getPlayListSongDatabase(Context context) {
		if (playListSongDatabase != null && playListSongDatabase.isOpen()) {
			return playListSongDatabase;
		}

		playListSongDatabase = openOrCreateTable(context, "PlayList_Song");
		return playListSongDatabase;
	}

	public static SQLiteDatabase getFavoriteSongDatabase(Context context) {
		if (favoriteSongDatabase != null && favoriteSongDatabase.isOpen()) {
			return favoriteSongDatabase;
		}

		favoriteSongDatabase = openOrCreateTable(context, "Favorite_Song");
		return favoriteSongDatabase;
	}

	public static SQLiteDatabase getRecentPlayDatabase(Context context) {
		if (recentPlayDatabase != null && recentPlayDatabase.isOpen()) {
			return recentPlayDatabase;
		}

		recentPlayDatabase = openOrCreateTable(context, "Recent_Play");
		return recentPlayDatabase;
	}

	public static SQLiteDatabase getEqualizerDatabase(Context context) {
		if (equalizerDatabase != null && equalizerDatabase.isOpen()) {
			return equalizerDatabase;
		}

		equalizerDatabase = openOrCreateTable(context, "Equalizer");
		return equalizerDatabase;
	}

	/**
	 * Closes every cached handle that is open. The fields keep their references, so the getters
	 * see isOpen() false and reopen on the next call.
	 */
	public static void closeAll() {
		if (playListDatabase != null && playListDatabase.isOpen()) {
			playListDatabase.close();
		}

		if (playListSongDatabase != null && playListSongDatabase.isOpen()) {
			playListSongDatabase.close();
		}

		if (favoriteSongDatabase != null && favoriteSongDatabase.isOpen()) {
			favoriteSongDatabase.close();
		}

		if (recentPlayDatabase != null && recentPlayDatabase.isOpen()) {
			recentPlayDatabase.close();
		}
		if (equalizerDatabase != null && equalizerDatabase.isOpen()) {
			equalizerDatabase.close();
		}
		if (themeDatabase != null && themeDatabase.isOpen()) {
			themeDatabase.close();
		}
	}

	/**
	 * Records a play as SongId plus the current epoch milliseconds stored as text. Any earlier row
	 * for the song is deleted before a new row is inserted. Because a new rowid is normally one
	 * more than the current largest, SongIndex order follows recency: if song 42 sits at row 5 and
	 * row 9 is the newest, replaying it deletes row 5 and inserts row 10. Returns the new row id,
	 * 0 when no database is available, or -1 if the insert fails.
	 */
	public static long insertRecentPlaySong(Song song, Context context) {
		long songId = song.getId();
		AppUtils.logVerbose("insertRecentPlaySong.SongId : " + songId);
		ContentValues values = new ContentValues();
		long time = System.currentTimeMillis();
		long rowId = 0;
		values.put("SongId", songId);
		values.put("Time", String.valueOf(time));
		SQLiteDatabase db = getRecentPlayDatabase(context);
		// The in-memory list is kept newest-first. The song is dropped with List.remove(Object),
		// which matches by equals, and is re-added at index 0 only when the insert succeeds.
		List<Song> mRecentPlaySongList = MainApplication.getRecentPlaySongList();
		if (db != null) {
			String whereClause = "SongId = ?";
			String[] whereArgs = new String[] { songId + "" };
			Cursor cur = db.query("Recent_Play", null, whereClause, whereArgs, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				// Move an already played song to the top of the list
				db.delete("Recent_Play", "SongId = ?", whereArgs);
				if (song != null && mRecentPlaySongList != null) {
					mRecentPlaySongList.remove(song);
				}
			}
			cur.close();
			// This insert runs whether or not an older row was deleted above.
			rowId = db.insert("Recent_Play", null, values);
			if (rowId > 0) {
				if (song != null && mRecentPlaySongList != null) {
					mRecentPlaySongList.add(0, song);
				}
				AppUtils.logVerbose("Last Row Id : " + rowId);
			}
		}
		AppUtils.logVerbose("insertRecentPlaySong.rowId : " + rowId);
		return rowId;
	}

	/**
	 * Returns the number of rows removed for this song id, or 0 when none exist. The in-memory
	 * recent list is not changed here.
	 */
	public static int deleteRecentPlaySong(long songId, Context context) {
		int deletedRows = 0;
		SQLiteDatabase db = getRecentPlayDatabase(context);
		if (db != null) {
			String whereClause = "SongId = ? ";
			String[] whereArgs = new String[] { songId + "" };
			Cursor cur = db.query("Recent_Play", null, whereClause, whereArgs, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				deletedRows = db.delete("Recent_Play", whereClause, whereArgs);
				AppUtils.logVerbose("Deleted Row from Song = " + deletedRows);
			}
			cur.close();
		}
		return deletedRows;
	}

	/**
	 * Adds the song only if it is not already a favorite, so a song id is never stored twice.
	 * Returns the new row id, or 0 when the song is already present or no database is available.
	 * On success, the Song that MainApplication finds for this id is appended to the in-memory
	 * favorites.
	 */
	public static long insertFavoriteSong(long songId, Context context) {
		Song song = MainApplication.getSongById(songId);
		List<Song> mFavoriteSongList = MainApplication.getFavoriteSongs();
		long rowId = 0;
		ContentValues values = new ContentValues();
		values.put("SongId", songId);

		SQLiteDatabase db = getFavoriteSongDatabase(context);

		if (db != null) {
			String whereClause = "SongId = ? ";
			String[] whereArgs = new String[] { songId + "" };
			Cursor cur = db.query("Favorite_Song", null, whereClause, whereArgs, null, null, null);
			if (cur == null || cur.getCount() <= 0) {
				rowId = db.insert("Favorite_Song", null, values);
				if (rowId > 0) {
					if (song != null) {
						mFavoriteSongList.add(song);
					}
					AppUtils.logVerbose("Last Row Id : " + rowId);
				}
			}
			cur.close();
		}
		return rowId;
	}

	/**
	 * Removes the favorite row and returns the count removed; unlike insertFavoriteSong, it leaves
	 * the in-memory favorites list untouched.
	 */
	public static int deleteFavoriteSong(long songId, Context context) {
		int deletedRows = 0;
		SQLiteDatabase db = getFavoriteSongDatabase(context);
		if (db != null) {
			String whereClause = "SongId = ? ";
			String[] whereArgs = new String[] { songId + "" };
			Cursor cur = db.query("Favorite_Song", null, whereClause, whereArgs, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				deletedRows = db.delete("Favorite_Song", whereClause, whereArgs);
				AppUtils.logVerbose("Deleted Row from Song = " + deletedRows);
			}
			cur.close();
		}
		return deletedRows;
	}

	/**
	 * Adds a song to a playlist only when that song and playlist pair is absent, so repeated calls
	 * store one row. The in-memory map is keyed by the playlist id parsed as an int.
	 */
	public static long insertPlayListSong(long songId, String playlistId, Context context) {
		long rowId = 0;
		Song song = MainApplication.getSongById(songId);
		Map<Integer, List<Song>> mAllPlaylistSongList = MainApplication.getPlaylistSongsMap();
		ContentValues values = new ContentValues();
		values.put("SongId", songId);
		values.put("SongPlaylistId", playlistId);

		SQLiteDatabase db = getPlayListSongDatabase(context);
		if (db != null) {
			String whereClause = "SongId = ? AND SongPlaylistId = ? ";
			String[] whereArgs = new String[] { songId + "", playlistId };
			Cursor cur = db.query("PlayList_Song", null, whereClause, whereArgs, null, null, null);
			if (cur == null || cur.getCount() <= 0) {
				rowId = db.insert("PlayList_Song", null, values);
				if (rowId > 0) {
					if (song != null && playlistId != null && playlistId.length() > 0) {
						// A playlistId that is not numeric throws NumberFormatException here,
						// after the database row has already been inserted.
						int _id = Integer.parseInt(playlistId);
						if (mAllPlaylistSongList.containsKey(_id)) {
							List<Song> mPlayListSong = mAllPlaylistSongList.get(_id);
							// New songs go to the front of an existing list; a playlist with no
							// cached list gets a new one containing just this song.
							mPlayListSong.add(0, song);
							// When this playlist is the playing queue, the index follows the
							// playing song down by one.
							if (mPlayListSong == MainApplication.songList) {
								MainApplication.currentSongIndex++;
							}
						} else {
							List<Song> mPlayListSong = new ArrayList<Song>();
							mPlayListSong.add(song);
							mAllPlaylistSongList.put(_id, mPlayListSong);
						}
					}
					AppUtils.logVerbose("Last Row Id : " + rowId);
				}
			}
			cur.close();
		}
		return rowId;
	}

	/**
	 * Removes every membership row of one playlist and returns the count as a long; the PlayList
	 * row itself is left in place.
	 */
	public static long deletePlayListSongs(String playlistId, Context context) {
		SQLiteDatabase db = getPlayListSongDatabase(context);
		long deletedRows = 0;
		if (db != null) {
			String whereClause = "SongPlaylistId = ? ";
			String[] whereArgs = new String[] { playlistId };
			Cursor cur = db.query("PlayList_Song", null, whereClause, whereArgs, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				deletedRows = db.delete("PlayList_Song", "SongPlaylistId = ? ", whereArgs);
			}
			cur.close();
		}
		return deletedRows;
	}

	/**
	 * Removes one song and playlist pair and returns the number of rows deleted, or 0 when the
	 * pair is absent.
	 */
	public static int deletePlayListSong(String playlistId, long songID, Context context) {
		int deletedRows = 0;
		SQLiteDatabase db = getPlayListSongDatabase(context);
		if (db != null) {
			String whereClause = "SongPlaylistId = ? AND SongId = ?";

			String[] whereArgs = new String[] { playlistId, songID + "" };
			Cursor cur = db.query("PlayList_Song", null, whereClause, whereArgs, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				deletedRows = db.delete("PlayList_Song", whereClause, whereArgs);
			}
			cur.close();
		}
		return deletedRows;
	}

	/**
	 * Removes the song from every playlist at once, because only SongId is matched.
	 */
	public static int deletePlayListSongsBySongId(long songID, Context context) {
		int deletedRows = 0;
		SQLiteDatabase db = getPlayListSongDatabase(context);
		if (db != null) {
			String whereClause = "SongId = ?";
			String[] whereArgs = new String[] { songID + "" };
			Cursor cur = db.query("PlayList_Song", null, whereClause, whereArgs, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				deletedRows = db.delete("PlayList_Song", whereClause, whereArgs);
			}
			cur.close();
		}
		return deletedRows;
	}

	/**
	 * Playlist names are kept unique by an exact, case-sensitive SQL match. Returns the new id as
	 * an int, or 0 when the name exists or no database is available. It does not add to
	 * MainApplication's playlist list.
	 */
	public static int insertPlayList(String playlistName, Context context) {
		int rowId = 0;
		ContentValues values = new ContentValues();
		values.put("SongPlaylistName", playlistName);
		SQLiteDatabase db = getPlayListDatabase(context);
		if (db != null) {
			String whereClause = "SongPlaylistName = ?";
			String[] whereArgs = new String[] { playlistName };
			Cursor cur = db.query("PlayList", null, whereClause, whereArgs, null, null, null);
			if (cur == null || cur.getCount() <= 0) {
				rowId = (int) db.insert("PlayList", null, values);
				AppUtils.logVerbose("Last Row Id : " + rowId);
			}
			cur.close();
		}
		return rowId;
	}

	/**
	 * Deletes the PlayList row and then the first in-memory Playlist with the same id. Membership
	 * rows in PlayList_Song stay and are removed separately by deletePlayListSongs.
	 */
	public static int deletePlayList(String playlistId, Context context) {
		int deletedRows = 0;
		SQLiteDatabase db = getPlayListDatabase(context);
		if (db != null) {
			String whereClause = "SongPlaylistId = ?";
			String[] whereArgs = new String[] { playlistId };
			Cursor cur = db.query("PlayList", null, whereClause, whereArgs, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				deletedRows = db.delete("PlayList", whereClause, whereArgs);
				if (deletedRows > 0) {
					List<Playlist> playlists = MainApplication.getPlaylists();
					if (playlists != null) {
						if (playlists.size() > 0) {
							for (int i = 0; i < playlists.size(); i++) {
								// playlistId is parsed on each pass, and it must be numeric for
								// this comparison to run.
								if (playlists.get(i).getId() == Integer.parseInt(playlistId)) {
									playlists.remove(i);
									break;
								}
							}
						}
					}
				}
			}
			cur.close();
		}
		return deletedRows;
	}

	/**
	 * Returns 0 when the id has no row, or when any cached playlist already has the new name
	 * ignoring case, including the playlist being renamed. Example: renaming Rock to rock returns
	 * 0 and changes nothing.
	 */
	public static int renamePlayList(String playlistId, Context context, String newPlayListName) {
		int updatedRows = 0;
		ContentValues values = new ContentValues();
		values.put("SongPlaylistName", newPlayListName);
		SQLiteDatabase db = getPlayListDatabase(context);
		if (db != null) {
			String whereClause = "SongPlaylistId = ?";
			String[] whereArgs = new String[] { playlistId };
			Cursor cur = db.query("PlayList", null, whereClause, whereArgs, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				List<Playlist> playlists = MainApplication.getPlaylists();
				if (playlists != null) {
					if (playlists.size() > 0) {
						for (int i = 0; i < playlists.size(); i++) {
							// The new name is already taken by a playlist
							if (playlists.get(i).getName().equalsIgnoreCase(newPlayListName)) {
								cur.close();
								return updatedRows;
							}
						}
					}
				}
				// The database is updated first, and the cached Playlist takes the new name only
				// if a row actually changed.
				updatedRows = db.update("PlayList", values, whereClause, whereArgs);
				if (updatedRows > 0) {
					if (playlists != null) {
						if (playlists.size() > 0) {
							for (int i = 0; i < playlists.size(); i++) {
								long _id = Long.parseLong(playlistId);
								if (playlists.get(i).getId() == _id) {
									Playlist mCurrentPlaylist = playlists.get(i);
									mCurrentPlaylist.setName(newPlayListName);
									break;
								}
							}
						}
					}
				}
			}
			cur.close();
		}
		return updatedRows;
	}

	/**
	 * Inserts a preset only when no row has the same PresetName, and returns its new row id cast
	 * to int, or 0 if the name exists. The id is written back into the object, the object is
	 * appended to MainApplication's preset list, and then row 1's PresetName is set to the new
	 * name.
	 */
	public static int insertEqualizerPreset(EqualizerPreset equalizerPreset, Context context) {
		int rowId = 0;
		ContentValues values = new ContentValues();
		values.put("Position", (int) equalizerPreset.getPreset());
		values.put("PresetName", equalizerPreset.getPresetName());
		values.put("Effect50Hz", equalizerPreset.getEffect50Hz());
		values.put("Effect130HZ", equalizerPreset.getEffect130Hz());
		values.put("Effect320HZ", equalizerPreset.getEffect320Hz());
		values.put("Effect800HZ", equalizerPreset.getEffect800Hz());
		values.put("Effect2K", equalizerPreset.getEffect2K());
		values.put("Effect5K", equalizerPreset.getEffect5K());
		values.put("Effect125K", equalizerPreset.getEffect125K());

		SQLiteDatabase db = getEqualizerDatabase(context);
		if (db != null) {
			String whereClause = "PresetName = ?";
			String[] whereArgs = new String[] { equalizerPreset.getPresetName() };
			Cursor cur = db.query("Equalizer", null, whereClause, whereArgs, null, null, null);
			if (cur == null || cur.getCount() <= 0) {
				rowId = (int) db.insert("Equalizer", null, values);
				equalizerPreset.setId(rowId);
				List<EqualizerPreset> mAllEqualizerPreset = MainApplication.getEqualizerPresets();
				mAllEqualizerPreset.add(equalizerPreset);

				// Row 1 holds the current settings; point it at the new preset
				ContentValues defaultValue_values = new ContentValues();
				defaultValue_values.put("PresetName", equalizerPreset.getPresetName());
				String defaultValue_whereClause = "SongIndex = ?";
				String[] defaultValue_whereArgs = new String[] { "1" };

				// Row 1 is only updated when it exists; a table without row 1 just gets the new
				// preset row.
				Cursor cursor = db.query("Equalizer", null, defaultValue_whereClause, defaultValue_whereArgs, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					int defaultValue_rowId = db.update("Equalizer", defaultValue_values, defaultValue_whereClause, defaultValue_whereArgs);
					AppUtils.logVerbose("First Row Updated: " + defaultValue_rowId);
				}
				cursor.close();
				AppUtils.logVerbose("Last Row Id : " + rowId);
			}
			cur.close();
		}
		return rowId;
	}

	/**
	 * Always writes the whole preset, name and position included, into row 1 and ignores the
	 * preset's own id. Returns 0 when row 1 does not exist.
	 */
	public static int updateEqualizerPreset(EqualizerPreset equalizerPreset, Context context) {
		int updatedRows = 0;
		ContentValues values = new ContentValues();
		values.put("PresetName", equalizerPreset.getPresetName());
		values.put("Position", equalizerPreset.getPreset());
		values.put("Effect50Hz", equalizerPreset.getEffect50Hz());
		values.put("Effect130HZ", equalizerPreset.getEffect130Hz());
		values.put("Effect320HZ", equalizerPreset.getEffect320Hz());
		values.put("Effect800HZ", equalizerPreset.getEffect800Hz());
		values.put("Effect2K", equalizerPreset.getEffect2K());
		values.put("Effect5K", equalizerPreset.getEffect5K());
		values.put("Effect125K", equalizerPreset.getEffect125K());

		SQLiteDatabase db = getEqualizerDatabase(context);
		if (db != null) {
			String whereClause = "SongIndex = ?";
			String[] whereArgs = new String[] { "1" };
			Cursor cur = db.query("Equalizer", null, whereClause, whereArgs, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				updatedRows = db.update("Equalizer", values, whereClause, whereArgs);
			}
			cur.close();
		}
		return updatedRows;
	}

	/**
	 * Writes the band levels into the preset's own row, found by getId(). PresetName is
	 * overwritten as well, while Position keeps its stored value. Returns 0 when no row has that
	 * id.
	 */
	public static int updateEqualizerEffects(EqualizerPreset equalizerPreset, Context context) {
		int updatedRows = 0;
		ContentValues values = new ContentValues();
		values.put("PresetName", "");
		values.put("Effect50Hz", equalizerPreset.getEffect50Hz());
		values.put("Effect130HZ", equalizerPreset.getEffect130Hz());
		values.put("Effect320HZ", equalizerPreset.getEffect320Hz());
		values.put("Effect800HZ", equalizerPreset.getEffect800Hz());
		values.put("Effect2K", equalizerPreset.getEffect2K());
		values.put("Effect5K", equalizerPreset.getEffect5K());
		values.put("Effect125K", equalizerPreset.getEffect125K());
		SQLiteDatabase db = getEqualizerDatabase(context);
		if (db != null) {
			String whereClause = "SongIndex = ?";
			String[] whereArgs = new String[] { equalizerPreset.getId() + "" };
			Cursor cur = db.query("Equalizer", null, whereClause, whereArgs, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				updatedRows = db.update("Equalizer", values, whereClause, whereArgs);
			}
			cur.close();
		}
		return updatedRows;
	}

	// Copies the band levels of the first preset into the row and object of the given preset
	public static int copyFirstPresetTo(EqualizerPreset equalizerPreset, Context context) {
		// The source is whatever sits at index 0 of MainApplication's preset list. Returns 0 when
		// that list is null or empty, its first entry is null, the database is unavailable or no
		// row matches the preset's id.
		int updatedRows = 0;
		List<EqualizerPreset> mAllEqualizerPreset = MainApplication.getEqualizerPresets();
		if (mAllEqualizerPreset != null) {
			if (mAllEqualizerPreset.size() > 0) {
				EqualizerPreset defaultEqualizerPreset = mAllEqualizerPreset.get(0);
				if (defaultEqualizerPreset != null) {
					ContentValues values = new ContentValues();
					values.put("Effect50Hz", defaultEqualizerPreset.getEffect50Hz());
					values.put("Effect130HZ", defaultEqualizerPreset.getEffect130Hz());
					values.put("Effect320HZ", defaultEqualizerPreset.getEffect320Hz());
					values.put("Effect800HZ", defaultEqualizerPreset.getEffect800Hz());
					values.put("Effect2K", defaultEqualizerPreset.getEffect2K());
					values.put("Effect5K", defaultEqualizerPreset.getEffect5K());
					values.put("Effect125K", defaultEqualizerPreset.getEffect125K());
					SQLiteDatabase db = getEqualizerDatabase(context);
					if (db != null) {
						String whereClause = "SongIndex = ?";
						String[] whereArgs = new String[] { equalizerPreset.getId() + "" };
						Cursor cur = db.query("Equalizer", null, whereClause, whereArgs, null, null, null);
						if (cur != null && cur.getCount() > 0) {
							// The row is written first, and the object's band levels are copied
							// only when the update changed a row, so the object changes only after
							// its row has been written.
							updatedRows = db.update("Equalizer", values, whereClause, whereArgs);
							if (updatedRows > 0) {
								equalizerPreset.setEffect50Hz(defaultEqualizerPreset.getEffect50Hz());
								equalizerPreset.setEffect130Hz(defaultEqualizerPreset.getEffect130Hz());
								equalizerPreset.setEffect320Hz(defaultEqualizerPreset.getEffect320Hz());
								equalizerPreset.setEffect800Hz(defaultEqualizerPreset.getEffect800Hz());
								equalizerPreset.setEffect2K(defaultEqualizerPreset.getEffect2K());
								equalizerPreset.setEffect5K(defaultEqualizerPreset.getEffect5K());
								equalizerPreset.setEffect125K(defaultEqualizerPreset.getEffect125K());
							}
						}
						cur.close();
					}
				}
			}
		}
		return updatedRows;
	}

}
