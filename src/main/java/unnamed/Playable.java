package unnamed;

/**
 * What the player reports to while it streams.
 */
public interface Playable {

	void setPlaying(boolean isPlaying);

	void setStatus(String msg);
}
