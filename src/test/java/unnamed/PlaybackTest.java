/*
 * Plays streams from the stub server through the player, the canvas and the favorites, setup and
 * phone test screens, checking status texts, sprite visibility and station switching. The
 * favorites are the server's hot picks plus one at port 1, added once before any test. Tests run
 * in name order, so the selected station, Settings and whether playback runs carry from one test
 * into the next. Status is read from sprite "5" and the station name from "6".
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import com.obvevia.player.ObveVia;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.*;

import org.junit.*;
import org.junit.runners.MethodSorters;

/**
 * Streams from the stub server: its hot picks are the favorites, then a station where nothing
 * listens.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaybackTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
		for (Station station : Station.parse(Settings.fetch("hotpicks"))) {
			Initializer.addStation(station);
		}
		// Nothing is expected to listen on port 1, which gives the "Connection refused" status
		// later tests assert; added last, it is what left wraps to from the first station.
		Initializer.addStation(new Station("Nobody", "http://localhost:1/", "", 32));
		// Runs getInstance on the event thread only after the favorites exist.
		ui(PlayerCanvas::getInstance);
	}

	// all that the player tells its Playable while it plays url
	static Vector<String> stream(String url) throws Exception {
		// Vector is synchronized, so the player's callbacks and waitFor's contains check can run
		// on different threads.
		Vector<String> told = new Vector<>();
		Player.play(url, new Playable() {
			public void setPlaying(boolean isPlaying) {
				told.add("playing " + isPlaying);
			}

			public void setStatus(String msg) {
				told.add(msg);
			}
		});
		// "playing false" is the last message of a run, so once it appears the list is complete.
		waitFor(() -> told.contains("playing false"));
		return told;
	}

	static String statusOnceStopped() throws Exception {
		// Waits until the canvas leaves the playing state, then reads its status label.
		waitFor(() -> !canvas.playing);
		return text("5");
	}

	@Test
	public void a_playUntilTheStreamEnds() throws Exception {
		command(canvas, canvas.playCommand);
		// Sprite "3" is visible just after play and sprite "4" once the stream has ended.
		assertTrue(((ImageSprite) canvas.sprites.get("3")).visible);
		assertEquals("stream ended", statusOnceStopped());
		assertTrue(((ImageSprite) canvas.sprites.get("4")).visible);
	}

	@Test
	public void b_fillInThenPiecesOfBufferSize() throws Exception {
		String url = Settings.getCurrentStation().url;
		// Progress comes after 8000 bytes, then 16000 more at 24000, then the total 36675, which
		// is three copies of the tone the server sends.
		assertEquals(Arrays.asList("connecting", "buffering", "playing, 8000 bytes", "playing, 24000 bytes",
				"playing, 36675 bytes", "stream ended", "playing false"), stream(url));
		// In single-player mode only the final total is reported; the flag is reset after, since
		// later tests share Settings.
		Settings.setSinglePlayer(true);
		assertEquals(Arrays.asList("connecting", "buffering", "playing, 36675 bytes", "stream ended", "playing false"),
				stream(url));
		Settings.setSinglePlayer(false);
		// Index 1 is the message after "connecting".
		assertEquals("error: Connection refused", stream("http://localhost:1/").get(1));
	}

	@Test
	public void c_gameKeysPlayAndStopMidStream() throws Exception {
		key(Canvas.GAME_A);
		waitFor(() -> text("5").startsWith("playing"));
		key(Canvas.GAME_B);
		// Stopping clears both playing flags at once, but the status reads "stopped" only after a
		// wait, hence the sleep.
		assertFalse(canvas.playing || Player.getInstance().playing);
		Thread.sleep(1500);
		assertEquals("stopped", text("5"));
	}

	@Test
	public void d_nextAndPreviousWrap() throws Exception {
		// From the first station left wraps to the last, Nobody; two rights pass the first and
		// land on the second.
		key(Canvas.LEFT);
		assertEquals("Nobody", text("6"));
		key(Canvas.RIGHT);
		key(Canvas.RIGHT);
		assertEquals("Rock Highway", text("6"));
		assertFalse(canvas.playing);
		// Switching station while playing keeps playback going on the new one.
		command(canvas, canvas.playCommand);
		key(Canvas.RIGHT);
		assertEquals("Morning News", text("6"));
		assertTrue(canvas.playing);
		assertEquals("stream ended", statusOnceStopped());
	}

	@Test
	public void e_selectAndSetupRestartPlayback() throws Exception {
		command(canvas, canvas.playCommand);
		FavoritesScreen favorites = FavoritesScreen.getInstance();
		// Nobody sits at index 3, after the three hot picks.
		favorites.stationList.setSelectedIndex(3, true);
		command(favorites, favorites.selectCommand);
		assertEquals("Nobody", text("6"));
		assertEquals("error: Connection refused", statusOnceStopped());

		favorites.stationList.setSelectedIndex(0, true);
		command(favorites, favorites.selectCommand);
		Player before = Player.getInstance();
		SettingsForm form = SettingsForm.getInstance();
		// Saving setup replaces the Player and restarts playback on the first station until its
		// stream ends.
		command(form, form.saveCommand);
		assertNotSame(before, Player.getInstance());
		assertEquals("stream ended", statusOnceStopped());
	}

	@Test
	public void f_phoneTest() throws Exception {
		command(canvas, canvas.testPhoneCommand);
		waitFor(() -> current() instanceof PhoneTest);
		PhoneTest form = (PhoneTest) current();
		// Items 1 to 3 give the content type, bytes read and result for the current station.
		assertEquals("Content type: audio/mpeg", ((StringItem) form.get(1)).getText());
		assertEquals("Bytes read: 8000", ((StringItem) form.get(2)).getText());
		assertEquals("Played", ((StringItem) form.get(3)).getText());
		command(form, form.backCommand);
		waitFor(() -> current() == canvas);

		// With no station the phone test shows one item; the same form instance comes back, so its
		// size is polled.
		Settings.selectStation(null);
		command(canvas, canvas.testPhoneCommand);
		waitFor(() -> current() instanceof PhoneTest && form.size() == 1);
		assertTrue(((StringItem) form.get(0)).getText().startsWith("No station"));
	}

	@Test
	public void g_pauseReleasesPlayback() throws Exception {
		// Selects the first favorite again, since the phone test left none selected.
		Initializer.saveSelection(Initializer.loadStations()[0], 0);
		command(canvas, canvas.playCommand);
		// pauseApp must stop canvas and player before it returns.
		ui(ObveVia.instance::pauseApp);
		assertFalse(canvas.playing || Player.getInstance().playing);
	}
}
