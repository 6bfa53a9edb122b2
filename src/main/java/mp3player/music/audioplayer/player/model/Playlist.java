package mp3player.music.audioplayer.player.model;

/**
 * A row of the PlayList table. The id is the int key of MainApplication's playlist song map.
 */
public class Playlist {

	private int		id;

	private String	name;

	public Playlist(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Changes this object only; nothing here writes the PlayList table.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
