/*
 * Carries one equalizer row between the Equalizer table and the players:
 * MainApplication.loadEqualizerPresets builds it from a cursor, and MusicService turns entry 0's
 * seven band fields into equalizer band levels when it creates its effects.
 */
package mp3player.music.audioplayer.player.model;

/**
 * A row of the Equalizer table. Row 1 is the working curve, the other rows are the named presets.
 * preset is the android.media.audiofx.Equalizer preset number (column Position), and each band is
 * stored as seek bar progress 0..30, where 15 is flat.
 */
public class EqualizerPreset {

	private int		id;

	private short	preset;

	private String	presetName;

	/**
	 * MusicService turns each band's progress into millibels as progress*100-1500, so 15 gives 0
	 * mB, 0 gives -1500 mB and 30 gives 1500 mB.
	 */
	private int		effect50Hz;

	private int		effect130Hz;

	private int		effect320Hz;

	private int		effect800Hz;

	private int		effect2K;

	private int		effect5K;

	/**
	 * MusicService applies this level to the band that holds 9000000 mHz (9 kHz).
	 */
	private int		effect125K;

	/**
	 * MainApplication passes cursor columns 0 to 9 in this parameter order, so any change here
	 * must match the column order it reads.
	 */
	public EqualizerPreset(int id, short preset, String presetName, int effect50Hz, int effect130Hz, int effect320Hz, int effect800Hz,
			int effect2K, int effect5K, int effect125K) {
		this.id = id;
		this.preset = preset;
		this.presetName = presetName;
		this.effect50Hz = effect50Hz;
		this.effect130Hz = effect130Hz;
		this.effect320Hz = effect320Hz;
		this.effect800Hz = effect800Hz;
		this.effect2K = effect2K;
		this.effect5K = effect5K;
		this.effect125K = effect125K;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public short getPreset() {
		return preset;
	}

	public void setPreset(short preset) {
		this.preset = preset;
	}

	public String getPresetName() {
		return presetName;
	}

	public void setPresetName(String presetName) {
		this.presetName = presetName;
	}

	public int getEffect50Hz() {
		return effect50Hz;
	}

	public void setEffect50Hz(int effect50Hz) {
		this.effect50Hz = effect50Hz;
	}

	public int getEffect130Hz() {
		return effect130Hz;
	}

	public void setEffect130Hz(int effect130Hz) {
		this.effect130Hz = effect130Hz;
	}

	public int getEffect320Hz() {
		return effect320Hz;
	}

	public void setEffect320Hz(int effect320Hz) {
		this.effect320Hz = effect320Hz;
	}

	public int getEffect800Hz() {
		return effect800Hz;
	}

	public void setEffect800Hz(int effect800Hz) {
		this.effect800Hz = effect800Hz;
	}

	public int getEffect2K() {
		return effect2K;
	}

	public void setEffect2K(int effect2K) {
		this.effect2K = effect2K;
	}

	public int getEffect5K() {
		return effect5K;
	}

	public void setEffect5K(int effect5K) {
		this.effect5K = effect5K;
	}

	public int getEffect125K() {
		return effect125K;
	}

	public void setEffect125K(int effect125K) {
		this.effect125K = effect125K;
	}
}
