package unnamed;

import com.obvevia.player.ObveVia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.PlayerListener;

/**
 * Streams a station on a thread of its own, one Player a stream; getInstance gives the latest.
 * Fill-in size bytes are read before sound starts. Single player: one MMAPI player takes the whole
 * stream, reading it through this object. Otherwise the stream is read in pieces of buffer size,
 * each played by an MMAPI player of its own, the next made ready while the one before plays.
 * Statuses go to the Playable as they come; a stream's end, on the event thread.
 */
public final class Player extends InputStream implements Runnable, PlayerListener {

	public static final String TYPE = "audio/mpeg";
	private static Player instance;

	public boolean playing;
	private final String url;
	private final Playable playable;
	private StreamConnection connection;
	private InputStream input;
	private javax.microedition.media.Player current;
	// the MMAPI players that reported their end
	private final Vector ended = new Vector();
	// single player: the fill-in bytes, then the stream, are fed to it
	private byte[] fillIn;
	private int fed;
	// how the stream ended of itself, for run to report on the event thread
	private String end;

	private Player(String url, Playable playable) {
		this.url = url;
		this.playable = playable;
	}

	public static void initialize() {
		if (instance == null) {
			instance = new Player(null, null);
		}
	}

	public static Player getInstance() {
		return instance;
	}

	public static synchronized void play(String url, Playable playable) {
		instance.halt();
		instance = new Player(url, playable);
		instance.playing = true;
		new Thread(instance).start();
	}

	/**
	 * Ends the stream and tells its Playable at once, so that a caller may play again right away.
	 */
	public static void stop() {
		Player player = instance;
		if (player.halt()) {
			player.playable.setStatus("stopped");
			player.playable.setPlaying(false);
		}
	}

	// Closes what the stream holds; true if it was playing.
	private synchronized boolean halt() {
		boolean was = playing;
		playing = false;
		notifyAll();
		try {
			if (current != null) {
				current.close();
			}
			if (connection != null) {
				connection.close();
			}
			if (input != null) {
				input.close();
			}
		} catch (IOException e) {
			// closed anyway
		}
		return was;
	}

	public void run() {
		if (end != null) {
			playable.setStatus(end);
			playable.setPlaying(false);
			return;
		}
		String last = "stream ended";
		try {
			playable.setStatus("connecting");
			connection = (StreamConnection) Connector.open(url);
			input = connection.openInputStream();
			playable.setStatus("buffering");
			byte[] piece = read(input, Settings.getFillInSize());
			int total = piece.length;
			javax.microedition.media.Player mp;
			if (Settings.isSinglePlayer()) {
				fillIn = piece;
				piece = null;
				mp = ready(this);
			} else {
				mp = ready(new ByteArrayInputStream(piece));
			}
			while (mp != null && playing) {
				current = mp;
				mp.start();
				playable.setStatus("playing, " + (piece == null ? fed : total) + " bytes");
				byte[] next = piece == null ? new byte[0] : read(input, Settings.getBufferSize());
				javax.microedition.media.Player nextPlayer = next.length > 0 ? ready(new ByteArrayInputStream(next)) : null;
				total += next.length;
				waitEnd(mp, piece);
				mp.close();
				mp = nextPlayer;
				piece = next;
			}
			if (mp != null) {
				mp.close();
			}
		} catch (Exception e) {
			last = "error: " + e.getMessage();
		}
		if (halt()) {
			end = last;
			ObveVia.instance.getDisplay().callSerially(this);
		}
	}

	private javax.microedition.media.Player ready(InputStream in) throws IOException, MediaException {
		javax.microedition.media.Player mp = Manager.createPlayer(in, TYPE);
		mp.addPlayerListener(this);
		mp.realize();
		mp.prefetch();
		return mp;
	}

	/**
	 * Waits for mp's end, and no longer than its bytes (the piece, or all fed so far) last at 32
	 * kbit/s and a second more: a piece that fails to decode plays silence and never ends. True if
	 * mp ended.
	 */
	private synchronized boolean waitEnd(javax.microedition.media.Player mp, byte[] piece) throws InterruptedException {
		long start = System.currentTimeMillis(), left = 1;
		while (playing && !ended.contains(mp) && left > 0) {
			wait(left);
			left = start + (piece == null ? fed : piece.length) / 4 + 1000 - System.currentTimeMillis();
		}
		return ended.removeElement(mp);
	}

	public synchronized void playerUpdate(javax.microedition.media.Player mp, String event, Object data) {
		if (END_OF_MEDIA.equals(event) || ERROR.equals(event)) {
			ended.addElement(mp);
			notifyAll();
		}
	}

	/**
	 * Plays data through an MMAPI player of its own; true if it reached its end.
	 */
	static boolean trial(byte[] data) throws IOException, MediaException, InterruptedException {
		Player player = new Player(null, null);
		player.playing = true;
		javax.microedition.media.Player mp = player.ready(new ByteArrayInputStream(data));
		mp.start();
		boolean played = player.waitEnd(mp, data);
		mp.close();
		return played;
	}

	/**
	 * Reads size bytes, fewer only where the stream ends.
	 */
	static byte[] read(InputStream in, int size) throws IOException {
		byte[] buffer = new byte[size];
		int n = 0;
		for (int r; n < size && (r = in.read(buffer, n, size - n)) > 0; n += r) {
		}
		if (n == size) {
			return buffer;
		}
		byte[] part = new byte[n];
		System.arraycopy(buffer, 0, part, 0, n);
		return part;
	}

	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n;
		if (fed < fillIn.length) {
			n = Math.min(len, fillIn.length - fed);
			System.arraycopy(fillIn, fed, b, off, n);
		} else {
			n = input.read(b, off, Math.min(len, Settings.getBufferSize()));
		}
		if (n > 0) {
			fed += n;
		}
		return n;
	}
}
