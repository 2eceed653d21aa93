package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The favorite stations, one record each in the record store "favorites", listed in the order they
 * were added.
 */
public final class Initializer {

	// the current station's place in the list that loadStations gave last
	public static int selectedStationIndex;
	private static RecordStore favorites;

	public static void initialize() throws RecordStoreException {
		if (favorites == null) {
			favorites = RecordStore.openRecordStore("favorites", true);
		}
	}

	public static Station[] loadStations() throws RecordStoreException, IOException {
		Station current = Settings.getCurrentStation();
		Vector list = new Vector();
		int found = -1;
		for (int id = 1; id < favorites.getNextRecordID(); id++) {
			try {
				Station station = Station.read(new DataInputStream(new ByteArrayInputStream(favorites.getRecord(id))));
				station.id = id;
				if (current != null && current.id == id) {
					found = list.size();
				}
				list.addElement(station);
			} catch (InvalidRecordIDException deleted) {
				// skipped
			}
		}
		Station[] stations = new Station[list.size()];
		list.copyInto(stations);
		// a current station that is gone leaves its place to the one before it, as FavoritesScreen
		// selects it after a delete
		selectedStationIndex = found >= 0 ? found : Math.max(0, Math.min(selectedStationIndex - 1, stations.length - 1));
		return stations;
	}

	/**
	 * Stores the station among the favorites; it becomes the current station if there is none.
	 */
	public static void addStation(Station station) throws RecordStoreException, IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		station.write(new DataOutputStream(bytes));
		station.id = favorites.addRecord(bytes.toByteArray(), 0, bytes.size());
		if (Settings.getCurrentStation() == null) {
			Settings.selectStation(station);
		}
	}

	/**
	 * Deleting the current station leaves none current.
	 */
	public static void deleteStation(Station station) throws RecordStoreException {
		favorites.deleteRecord(station.id);
		Station current = Settings.getCurrentStation();
		if (current != null && current.id == station.id) {
			Settings.selectStation(null);
		}
	}

	public static void saveSelection(Station station, int index) {
		selectedStationIndex = index;
		Settings.selectStation(station);
	}
}
