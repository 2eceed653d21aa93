/*
 * Walks the screens a user meets in turn, starting with no stored stations: start screen, about,
 * adding stations, favorites, setup and finally exit. Tests run in name order, so each sees the
 * stations and settings earlier ones left behind. Every command goes through Emulator on the event
 * thread, and each screen change is awaited by polling the current displayable.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.*;

import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The screens that need no server, in the order a user meets them; exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	/**
	 * Opens the add form from the canvas, fills the name and a URL built from it, and saves;
	 * callers wait for whatever screen follows, the canvas or an alert.
	 */
	static void add(String name) throws Exception {
		command(canvas, canvas.addStationCommand);
		waitFor(() -> current() instanceof AddStationForm);
		AddStationForm form = (AddStationForm) current();
		form.nameField.setString(name);
		form.urlField.setString("http://localhost/" + name);
		command(form, form.saveCommand);
	}

	@Test
	public void a_start() {
		// Sprite "11" shows the full app name and "6" the station name, here the text for an empty
		// list.
		assertEquals(ObveVia.appFullName, text("11"));
		assertEquals("stations not available", text("6"));
	}

	@Test
	public void b_about() throws Exception {
		command(canvas, canvas.aboutCommand);
		waitFor(() -> current() instanceof AboutForm);
		AboutForm about = (AboutForm) current();
		assertEquals(ObveVia.appFullName, ((StringItem) about.get(0)).getText());
		command(about, about.backCommand);
		waitFor(() -> current() == canvas);
	}

	@Test
	public void c_addStationNeedsNameAndUrl() throws Exception {
		// An empty name is refused with an alert and nothing is stored.
		add("");
		waitFor(() -> current() instanceof Alert);
		assertEquals(0, Initializer.loadStations().length);
		// the switches after it show no stale alert
		for (String name : new String[] {"First", "Second", "Third"}) {
			add(name);
			waitFor(() -> current() == canvas);
		}
		assertEquals(3, Initializer.loadStations().length);
		// The first station added becomes the current one.
		assertEquals("First", text("6"));
	}

	@Test
	public void d_favorites() throws Exception {
		command(canvas, canvas.favoritesCommand);
		waitFor(() -> current() instanceof FavoritesScreen);
		FavoritesScreen favorites = (FavoritesScreen) current();
		// The list opens with the current station, First, selected.
		assertEquals(0, favorites.stationList.getSelectedIndex());
		favorites.stationList.setSelectedIndex(2, true);
		command(favorites, favorites.viewCommand);
		waitFor(() -> current() instanceof StationInfoForm);
		assertEquals("Third", StationInfoForm.nameItem.getText());
		StationInfoForm info = (StationInfoForm) current();
		command(info, info.backCommand);
		waitFor(() -> current() == favorites);

		// Cancelling the delete prompt keeps all three stations.
		command(favorites, favorites.deleteCommand);
		command(favorites, favorites.cancelCommand);
		assertEquals(3, favorites.stationList.size());
		// the current station, last in the list, goes: the one before it becomes current
		Initializer.saveSelection(FavoritesScreen.stations[2], 2);
		// Runs getInstance again on the event thread once Third is saved as the current selection.
		ui(FavoritesScreen::getInstance);
		command(favorites, favorites.deleteCommand);
		command(favorites, favorites.confirmCommand);
		assertEquals(2, favorites.stationList.size());
		// Third is gone and the selection moves to Second at index 1.
		assertEquals(1, favorites.stationList.getSelectedIndex());
		command(favorites, favorites.backCommand);
		waitFor(() -> current() == canvas);
		assertEquals("Second", text("6"));
	}

	@Test
	public void e_setupChecksBoundsAndKeepsValues() throws Exception {
		command(canvas, canvas.setupCommand);
		waitFor(() -> current() instanceof SettingsForm);
		SettingsForm form = (SettingsForm) current();
		// 1999 is refused while 2000 is accepted below, so the stored size stays at 16000 and the
		// field keeps the typed text.
		form.bufferSizeField.setString("1999");
		command(form, form.saveCommand);
		waitFor(() -> current() instanceof Alert);
		assertEquals(16000, Settings.getBufferSize());
		assertEquals("1999", form.bufferSizeField.getString());

		form.bufferSizeField.setString("2000");
		form.fillInSizeField.setString("1000");
		// Index 0 of the player type group turns single-player on, which the restart below must
		// bring back.
		form.playerTypeGroup.setSelectedIndex(0, true);
		command(form, form.saveCommand);
		waitFor(() -> current() == canvas);
		// forgotten, then started again: they come from the record store
		Settings.bufferSize = Settings.fillInSize = 0;
		Settings.singlePlayer = false;
		// startApp runs on the event thread, as on resume.
		ui(ObveVia.instance::startApp);
		assertEquals(2000, Settings.getBufferSize());
		assertEquals(1000, Settings.getFillInSize());
		assertTrue(Settings.isSinglePlayer());
	}

	@Test
	public void z_exit() throws Exception {
		command(canvas, canvas.exitCommand);
		// Exit is done once the emulator no longer reports this MIDlet as current; named last, it
		// runs after every other test.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != ObveVia.instance);
	}
}
