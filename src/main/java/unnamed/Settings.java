/*
 * Keeps the buffer size, fill-in size, single-player flag and current station in memory and in the
 * one record of the "settings" store. Each setter saves the whole record at once. load replaces
 * the defaults (16000, 8000, false, no station) with the stored values when a record exists. store
 * and restore also serve other one-record stores, and fetch reads a whole answer from the station
 * server.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Playback settings and the current station, kept in the record store "settings"; each change is
 * stored at once.
 */
public final class Settings {

	private static final String STORE = "settings";
	// the JAD attribute with the station server's base URL
	public static final String SERVER_ATTRIBUTE = "Station-Server-URL";

	static int bufferSize = 16000;
	static int fillInSize = 8000;
	static boolean singlePlayer;
	static Station currentStation;

	public static void load() throws RecordStoreException, IOException {
		// Fields are read in the order save writes them; the boolean before the station says
		// whether one follows.
		byte[] data = restore(STORE);
		if (data != null) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			bufferSize = in.readInt();
			fillInSize = in.readInt();
			singlePlayer = in.readBoolean();
			currentStation = in.readBoolean() ? Station.read(in) : null;
		}
	}

	/**
	 * Any failure is printed and swallowed, so setters never throw, and the new value stays in
	 * memory even when it was not saved.
	 */
	private static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(bufferSize);
			out.writeInt(fillInSize);
			out.writeBoolean(singlePlayer);
			out.writeBoolean(currentStation != null);
			if (currentStation != null) {
				currentStation.write(out);
			}
			store(STORE, bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Keeps data as the one record of the named store.
	static void store(String name, byte[] data) throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try {
			// The store's one record is taken to have id 1, the id RMS gives the first record
			// added.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} finally {
			rs.closeRecordStore();
		}
	}

	// The one record of the named store, null if there is none.
	static byte[] restore(String name) throws RecordStoreException {
		// Opening with create set makes a missing store empty, so a first run gets null rather
		// than an exception.
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try {
			return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}

	/**
	 * What the station server answers at path.
	 */
	public static String fetch(String path) throws IOException {
		// The path is appended to the attribute's value as it is, e.g. "hotpicks" or
		// "search?q=...". The answer is read to its end and decoded as UTF-8, and the connection
		// is closed even on failure.
		HttpConnection c = (HttpConnection) Connector.open(ObveVia.instance.getAppProperty(SERVER_ATTRIBUTE) + path);
		try {
			InputStream in = c.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) {
				out.write(b);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			c.close();
		}
	}

	public static int getBufferSize() {
		return bufferSize;
	}

	public static void setBufferSize(int size) {
		bufferSize = size;
		save();
	}

	public static int getFillInSize() {
		return fillInSize;
	}

	public static void setFillInSize(int size) {
		fillInSize = size;
		save();
	}

	public static boolean isSinglePlayer() {
		return singlePlayer;
	}

	public static void setSinglePlayer(boolean single) {
		singlePlayer = single;
		save();
	}

	public static Station getCurrentStation() {
		return currentStation;
	}

	public static void selectStation(Station station) {
		currentStation = station;
		save();
	}
}
