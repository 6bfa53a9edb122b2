package mp3player.music.audioplayer.player.model;

/**
 * A row of the search results. Type 0 is a section header, 1 an album, 2 an artist and 3 a song;
 * an album row carries the album's song count and an artist row the artist's, the other count is
 * -1.
 */
public class ListItem {

	private Song	song;

	private int		type;

	private int		albumSongCount;

	private int		artistSongCount;

	/**
	 * Pass -1 for whichever count the row's type does not use; a header row carries a title-only
	 * Song.
	 */
	public ListItem(Song song, int type, int albumSongCount, int artistSongCount) {
		this.song = song;
		this.type = type;
		this.albumSongCount = albumSongCount;
		this.artistSongCount = artistSongCount;
	}

	public Song getSong() {
		return song;
	}

	public int getType() {
		return type;
	}

	public int getAlbumSongCount() {
		return albumSongCount;
	}

	public int getArtistSongCount() {
		return artistSongCount;
	}
}
