package unnamed;

/**
 * Playback as the MIDlet's life cycle and the canvas' LEFT and RIGHT keys steer it.
 */
public final class PlaybackControl {

	public static void release() {
		Player.stop();
	}

	public static void previousStation() {
		move(-1);
	}

	public static void nextStation() {
		move(1);
	}

	/**
	 * Makes the favorite step places on from the current one, wrapping around, the current station,
	 * and plays it if the player was playing.
	 */
	private static void move(int step) {
		try {
			Station[] stations = Initializer.loadStations();
			if (stations.length == 0) {
				return;
			}
			int index = (Initializer.selectedStationIndex + step + stations.length) % stations.length;
			Initializer.saveSelection(stations[index], index);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// getInstance shows the new name
		PlayerCanvas canvas = PlayerCanvas.getInstance();
		if (Player.getInstance().playing) {
			Player.stop();
			canvas.commandAction(canvas.playCommand, canvas);
		}
	}
}
