package mp3player.music.audioplayer.player;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mp3player.music.audioplayer.player.model.EqualizerPreset;
import mp3player.music.audioplayer.player.model.Playlist;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.utils.AppUtils;
import mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils;

/**
 * Holds the playback state shared by the screens and MusicService, and the caches of the media
 * library and of the AudioPlayer.Sqlite tables. Every cache is loaded in onCreate. The getters
 * return the cached objects themselves, which callers change and compare by reference, and a
 * reload fills them in place. Favourites, recent plays, playlists and groups hold the Song objects
 * of getAllSongs().
 */
public class MainApplication extends Application {

	// The play queue. A list tap makes the shown list itself the queue.
	public static List<Song>						songList				= new ArrayList<Song>();

	// Index into songList, -1 while no song is chosen
	public static int								currentSongIndex		= -1;

	// Nothing plays when the process starts
	public static boolean							isPaused				= true;

	/**
	 * Read by MusicService when a song ends, to pick a random next song; a playlist tap clears it.
	 */
	public static boolean							isShuffle;

	// Set by a list tap; MusicService plays songList[currentSongIndex] and clears it
	public static boolean							playImmediately;

	// Set by MusicService while it runs. An empty message plays songList[currentSongIndex].
	public static Handler							songChangeHandler;

	// Set by MusicService. The message object is the text of R.string.play or R.string.pause.
	public static Handler							playPauseHandler;

	// Set by the screen in front. MusicService posts Integer[]{current ms, total ms, progress}.
	public static Handler							progressHandler;

	// Set by MusicService when a song starts, -1 again when the service stops
	public static int								currentSongId			= -1;

	// The songs of the playlist PlaylistSongFragment shows
	public static List<Song>						playlistSongs;

	/**
	 * The playlist PlaylistSongFragment shows; it looks the id up only when it is above 0.
	 */
	public static int								selectedPlaylistId;

	public static String							searchText;

	public static boolean							songListRemoved;

	/**
	 * Built once in onCreate and shared by every image load.
	 */
	public static DisplayImageOptions				displayImageOptions;

	/**
	 * Final and filled in place, so references handed out by getAllSongs() stay current after a
	 * reload.
	 */
	private static final List<Song>					allSongs				= new ArrayList<Song>();

	/**
	 * A TreeMap keeps the groups sorted by their key for the lists that show them.
	 */
	private static final TreeMap<String, List<Song>>	albumMap				= new TreeMap<String, List<Song>>();

	private static final TreeMap<String, List<Song>>	artistMap				= new TreeMap<String, List<Song>>();

	private static final TreeMap<String, List<Song>>	folderMap				= new TreeMap<String, List<Song>>();

	private static final TreeMap<String, List<Song>>	genreMap				= new TreeMap<String, List<Song>>();

	private static final List<Song>					favoriteSongs			= new ArrayList<Song>();

	private static final List<Song>					recentPlaySongList		= new ArrayList<Song>();

	/**
	 * Not final: setPlaylists can put another list here, and refreshPlaylists then fills that one
	 * in place.
	 */
	private static List<Playlist>					playlists				= new ArrayList<Playlist>();

	/**
	 * Keyed by Playlist id; each list is newest first.
	 */
	private static final Map<Integer, List<Song>>	playlistSongsMap		= new HashMap<Integer, List<Song>>();

	private static final List<EqualizerPreset>		equalizerPresets		= new ArrayList<EqualizerPreset>();

	@Override
	public void onCreate() {
		super.onCreate();
		displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Songs must load first: albums and artists group allSongs, and playlists look their songs
		// up by id in it.
		refreshSongs(this);
		refreshAlbums(this);
		refreshArtists(this);
		refreshPlaylists(this);
	}

	public static List<Song> getAllSongs() {
		return allSongs;
	}

	// The object held in getAllSongs(), or null when the id is not in the library
	public static Song getSongById(long id) {
		// A linear scan; the genre and table loads call it once per row.
		for (Song song : allSongs) {
			if (song.getId() == id) {
				return song;
			}
		}
		return null;
	}

	public static TreeMap<String, List<Song>> getAlbumMap() {
		return albumMap;
	}

	public static TreeMap<String, List<Song>> getArtistMap() {
		return artistMap;
	}

	public static TreeMap<String, List<Song>> getFolderMap() {
		return folderMap;
	}

	// The song lists delete from every other cache but this one, so the songs no longer in the
	// library, and the genres they leave empty, are dropped here.
	public static TreeMap<String, List<Song>> getGenreMap() {
		for (Iterator<List<Song>> genres = genreMap.values().iterator(); genres.hasNext();) {
			List<Song> songs = genres.next();
			songs.retainAll(allSongs);
			if (songs.isEmpty()) {
				genres.remove();
			}
		}
		return genreMap;
	}

	/**
	 * Reads the music rows of the media library, sorted by title, and groups them by folder name
	 * and by genre. The favourites, recent plays and presets are read again too, both because they
	 * must hold the new Song objects and because a restore replaces the database they come from.
	 * The queue may be one of these lists, so the playing song keeps its place in it.
	 */
	public static void refreshSongs(Context context) {
		// Taken before the reload; Song equality is by id, so the new object for the same song is
		// found afterwards.
		Song playing = currentSongIndex >= 0 && currentSongIndex < songList.size() ? songList.get(currentSongIndex) : null;
		List<Song> songs = new ArrayList<Song>();
		String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE };
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column numbers follow the projection above, so both must change together.
				songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4),
						cursor.getString(5), AppUtils.formatTime(cursor.getLong(6)), cursor.getString(7)));
			}
			cursor.close();
		}
		allSongs.clear();
		allSongs.addAll(songs);

		folderMap.clear();
		for (Song song : allSongs) {
			// Keyed by the folder's name alone, so folders with the same name in different places
			// share one group.
			addToGroup(folderMap, new File(song.getPath()).getParentFile().getName(), song);
		}

		genreMap.clear();
		cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// One query per genre, listing the audio ids that belong to it.
				Cursor members = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", cursor.getLong(0)),
						new String[] { MediaStore.Audio.Genres.Members.AUDIO_ID }, null, null, null);
				if (members != null) {
					while (members.moveToNext()) {
						Song song = getSongById(members.getLong(0));
						// Only music rows are in the library, so other members are left out
						if (song != null) {
							// A song in several genres is added to each of them.
							addToGroup(genreMap, cursor.getString(1), song);
						}
					}
					members.close();
				}
			}
			cursor.close();
		}

		// After allSongs is filled, since these look songs up by id in it.
		loadFavorites(context);
		loadRecentSongs(context);
		loadEqualizerPresets(context);
		// When the playing song is gone from the queue, or none was playing, the index is left as
		// it was.
		if (songList.contains(playing)) {
			currentSongIndex = songList.indexOf(playing);
		}
	}

	public static void refreshAlbums(Context context) {
		albumMap.clear();
		for (Song song : allSongs) {
			// Keyed by album name alone, so same-named albums of different artists share one
			// group.
			addToGroup(albumMap, song.getAlbum(), song);
		}
	}

	public static void refreshArtists(Context context) {
		artistMap.clear();
		for (Song song : allSongs) {
			addToGroup(artistMap, song.getArtist(), song);
		}
	}

	private static void addToGroup(TreeMap<String, List<Song>> map, String key, Song song) {
		List<Song> songs = map.get(key);
		if (songs == null) {
			songs = new ArrayList<Song>();
			map.put(key, songs);
		}
		songs.add(song);
	}

	public static List<Song> getFavoriteSongs() {
		return favoriteSongs;
	}

	// In the order they were added
	public static void loadFavorites(Context context) {
		loadSongs(PlayerDatabaseUtils.getFavoriteSongDatabase(context), "Favorite_Song", "SongIndex ASC", favoriteSongs);
	}

	public static List<Song> getRecentPlaySongList() {
		return recentPlaySongList;
	}

	// Newest first: a song played again gets a new, higher SongIndex
	public static void loadRecentSongs(Context context) {
		loadSongs(PlayerDatabaseUtils.getRecentPlayDatabase(context), "Recent_Play", "SongIndex DESC", recentPlaySongList);
	}

	// Fills the list in place with the library songs whose ids the table's SongId column holds
	private static void loadSongs(SQLiteDatabase db, String table, String orderBy, List<Song> list) {
		// Ids no longer in the library are skipped here but stay in the table.
		List<Song> songs = new ArrayList<Song>();
		if (db != null) {
			Cursor cursor = db.query(table, new String[] { "SongId" }, null, null, null, null, orderBy);
			while (cursor.moveToNext()) {
				Song song = getSongById(cursor.getLong(0));
				if (song != null) {
					songs.add(song);
				}
			}
			cursor.close();
		}
		list.clear();
		list.addAll(songs);
	}

	public static List<Playlist> getPlaylists() {
		return playlists;
	}

	public static void setPlaylists(List<Playlist> playlists) {
		MainApplication.playlists = playlists;
	}

	public static Map<Integer, List<Song>> getPlaylistSongsMap() {
		return playlistSongsMap;
	}

	/**
	 * Reads the playlists in the order they were created, and each playlist's songs newest first.
	 * A playlist that had a song list before keeps that list object; a playlist with no songs has
	 * no entry in the map.
	 */
	public static void refreshPlaylists(Context context) {
		List<Playlist> loadedPlaylists = new ArrayList<Playlist>();
		SQLiteDatabase db = PlayerDatabaseUtils.getPlayListDatabase(context);
		if (db != null) {
			Cursor cursor = db.query("PlayList", new String[] { "SongPlaylistId", "SongPlaylistName" }, null, null, null, null, "SongPlaylistId ASC");
			while (cursor.moveToNext()) {
				loadedPlaylists.add(new Playlist(cursor.getInt(0), cursor.getString(1)));
			}
			cursor.close();
		}
		playlists.clear();
		playlists.addAll(loadedPlaylists);

		// Copied before clearing so each playlist can take back its old list object, which screens
		// and the queue may hold.
		Map<Integer, List<Song>> oldLists = new HashMap<Integer, List<Song>>(playlistSongsMap);
		playlistSongsMap.clear();
		db = PlayerDatabaseUtils.getPlayListSongDatabase(context);
		if (db != null) {
			Cursor cursor = db.query("PlayList_Song", new String[] { "SongId", "SongPlaylistId" }, null, null, null, null, "SongIndex DESC");
			while (cursor.moveToNext()) {
				Song song = getSongById(cursor.getLong(0));
				// A playlist whose songs have all left the library ends up with no entry.
				if (song == null) {
					continue;
				}
				int playlistId = cursor.getInt(1);
				List<Song> songs = playlistSongsMap.get(playlistId);
				if (songs == null) {
					songs = oldLists.containsKey(playlistId) ? oldLists.get(playlistId) : new ArrayList<Song>();
					// The reused list still holds the old songs, so it is emptied on the
					// playlist's first row.
					songs.clear();
					playlistSongsMap.put(playlistId, songs);
				}
				songs.add(song);
			}
			cursor.close();
		}
	}

	public static List<EqualizerPreset> getEqualizerPresets() {
		return equalizerPresets;
	}

	/**
	 * Entry 0 is row 1, the working curve, followed by the named presets in the order they were
	 * saved. PlayerDatabaseUtils only updates row 1, so an empty table first gets row 1 as the
	 * equalizer screen's reset leaves it: preset 3 (flat), no name, every band at 15.
	 */
	public static void loadEqualizerPresets(Context context) {
		List<EqualizerPreset> presets = new ArrayList<EqualizerPreset>();
		SQLiteDatabase db = PlayerDatabaseUtils.getEqualizerDatabase(context);
		if (db != null) {
			Cursor cursor = db.query("Equalizer", null, null, null, null, null, "SongIndex ASC");
			if (cursor.getCount() == 0) {
				ContentValues values = new ContentValues();
				values.put("SongIndex", 1);
				values.put("Position", 3);
				values.put("PresetName", "");
				// Column names as the table spells them, mixed case included.
				for (String column : new String[] { "Effect50Hz", "Effect130HZ", "Effect320HZ", "Effect800HZ", "Effect2K", "Effect5K", "Effect125K" }) {
					values.put(column, 15);
				}
				db.insert("Equalizer", null, values);
				// Queried again so the new row is read back the same way as stored ones.
				cursor.close();
				cursor = db.query("Equalizer", null, null, null, null, null, "SongIndex ASC");
			}
			while (cursor.moveToNext()) {
				// Read by position: the table's columns must run SongIndex, Position, PresetName,
				// then the seven bands.
				presets.add(new EqualizerPreset(cursor.getInt(0), cursor.getShort(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4),
						cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9)));
			}
			cursor.close();
		}
		equalizerPresets.clear();
		equalizerPresets.addAll(presets);
	}

	// HomeActivity reports its lifecycle here; no state depends on it.
	public static void activityResumed() {
	}

	public static void activityPaused() {
	}

	public static void activityDestroyed() {
	}
}
