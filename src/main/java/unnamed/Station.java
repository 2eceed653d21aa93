package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An internet radio station.
 */
public class Station {

	public String name, url, genre;
	public int bitrate;
	// the station's record id among the favorites, 0 while it is not stored there
	public int id;

	public Station(String name, String url, String genre, int bitrate) {
		this.name = name;
		this.url = url;
		this.genre = genre;
		this.bitrate = bitrate;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeUTF(name);
		out.writeUTF(url);
		out.writeUTF(genre);
		out.writeInt(bitrate);
		out.writeInt(id);
	}

	public static Station read(DataInputStream in) throws IOException {
		Station station = new Station(in.readUTF(), in.readUTF(), in.readUTF(), in.readInt());
		station.id = in.readInt();
		return station;
	}

	/**
	 * The station server's lists: one station a line, name|url|genre|bitrate. A line without a name,
	 * all four fields or a number for bitrate is skipped.
	 */
	public static Station[] parse(String text) {
		Vector found = new Vector();
		for (int start = 0, end; start < text.length(); start = end + 1) {
			end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end).trim();
			int a = line.indexOf('|'), b = line.indexOf('|', a + 1), c = line.indexOf('|', b + 1);
			if (a > 0 && b > a && c > b) {
				try {
					found.addElement(new Station(line.substring(0, a), line.substring(a + 1, b),
							line.substring(b + 1, c), Integer.parseInt(line.substring(c + 1).trim())));
				} catch (NumberFormatException e) {
					// skipped
				}
			}
		}
		Station[] stations = new Station[found.size()];
		found.copyInto(stations);
		return stations;
	}
}
