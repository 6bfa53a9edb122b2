package mp3player.music.audioplayer.player.model;

/**
 * One song of the device's media library. The play queue is saved as JSON with Gson under
 * "selected_list", so the fields stay plain. Songs are equal when their ids are equal, because a
 * queue read back from the preferences holds new objects for the songs MainApplication holds.
 */
public class Song {

	private long	id;

	private String	title;

	private String	artist;

	private String	album;

	private int		albumId;

	private String	path;

	// Display text, mm:ss as AppUtils.formatTime writes it
	private String	duration;

	// The media row's size in bytes, as text
	private String	size;

	// A song with only a title, used for the section headers of the search results
	public Song(String title) {
		// The id stays 0, so all header Songs are equal to each other.
		this.title = title;
	}

	public Song(long id, String title, String artist, String album, int albumId, String path, String duration, String size) {
		this.id = id;
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.albumId = albumId;
		this.path = path;
		this.duration = duration;
		this.size = size;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public int getAlbumId() {
		return albumId;
	}

	public String getPath() {
		return path;
	}

	public String getDuration() {
		return duration;
	}

	public String getSize() {
		return size;
	}

	@Override
	public boolean equals(Object o) {
		// Only the id counts; title, path and the rest are ignored.
		return o instanceof Song && ((Song) o).id == id;
	}

	@Override
	public int hashCode() {
		// Built from the id alone to match equals, so Songs work as HashMap keys and in contains.
		return Long.valueOf(id).hashCode();
	}
}
