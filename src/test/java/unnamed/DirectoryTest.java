/*
 * Runs against the stub station server through the emulator's helpers, in name order because some
 * tests rely on what earlier ones left. The tests cover the news and ad fetched at start, a
 * favorite added from the hot picks, searches, station-line parsing and ticker scrolling. Last,
 * the server is stopped to check the error text and the stored news.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.*;

import org.junit.*;
import org.junit.runners.MethodSorters;

/**
 * Hot picks, search, news and ads from the stub server; then the server goes down.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DirectoryTest {

	static final String NEWS = "Stub news: the station server is up and serving this headline.";

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	/**
	 * Returns the text of the form's last item, or "" when that item is not a StringItem, e.g.
	 * while the station list is shown.
	 */
	static String lastItem(HotPicksForm form) {
		try {
			Object item = form.get(form.size() - 1);
			return item instanceof StringItem ? ((StringItem) item).getText() : "";
		} catch (IndexOutOfBoundsException e) {
			// the search thread is emptying the form meanwhile
			return "";
		}
	}

	@Test
	public void a_newsAndAdAtStart() throws Exception {
		// Both fetch threads have answered once the ad URL is set and the ticker no longer shows
		// "NEWS".
		waitFor(() -> AdService.lastAdUrl.length() > 0 && !"NEWS".equals(text("10")));
		assertEquals("http://www.example.com/hot-picks", AdService.lastAdUrl);
		command(canvas, canvas.lastNewsCommand);
		// This is the same padding NewsLoader adds: five spaces before the text, three after.
		assertEquals("     " + NEWS + "   ", text("10"));
		new AdService();
		waitFor(() -> text("10").contains("Hear the hot picks of the week!"));
		key(Canvas.FIRE);
		waitFor(() -> text("10").contains("browser should be open"));
	}

	@Test
	public void b_hotPicksAddAndView() throws Exception {
		command(canvas, canvas.hotPicksCommand);
		waitFor(() -> current() instanceof HotPicksForm);
		HotPicksForm form = (HotPicksForm) current();
		assertEquals(3, form.stationList.size());
		form.stationList.setSelectedIndex(1, true);
		command(form, form.addCommand);
		waitFor(() -> current() instanceof Alert);
		// Passes only while the favorites held nothing before, since loadStations lists them by
		// record id, in the order they were added.
		assertEquals("Rock Highway", Initializer.loadStations()[0].name);
		command(form, form.viewCommand);
		waitFor(() -> current() instanceof StationInfoForm);
		assertEquals("rock", StationInfoForm.genreItem.getText());
		StationInfoForm info = (StationInfoForm) current();
		command(info, info.backCommand);
		waitFor(() -> current() == form);
	}

	@Test
	public void c_search() throws Exception {
		command(canvas, canvas.searchCommand);
		waitFor(() -> current() instanceof SearchForm);
		SearchForm form = (SearchForm) current();
		form.queryField.setString("JAZZ");
		command(form, form.searchCommand);
		// Two items means the query field plus the station list.
		waitFor(() -> form.size() == 2 && form.stationList.size() == 2);
		assertEquals("Smooth Jazz Nights", form.stations[1].name);
		form.queryField.setString("polka");
		command(form, form.searchCommand);
		waitFor(() -> lastItem(form).equals("No station matches polka"));
		// an empty query sends nothing: the last answer stays
		form.queryField.setString(" ");
		command(form, form.searchCommand);
		waitFor(() -> current() instanceof Alert);
		Thread.sleep(500);
		assertEquals("No station matches polka", lastItem(form));
	}

	@Test
	public void d_stationLines() {
		// Only A and D survive. "no fields" lacks separators, the third line has an empty name,
		// and C's bitrate is not a number. D's " 64 " trims to 64.
		Station[] stations = Station.parse("A|http://a/|pop|128\r\nno fields\n|http://b/|pop|1\nC|http://c/|pop|fast\nD|u|g| 64 ");
		assertEquals(2, stations.length);
		assertEquals("http://a/", stations[0].url);
		assertEquals("pop", stations[0].genre);
		assertEquals(64, stations[1].bitrate);
	}

	@Test
	public void e_tickerScrollsLongText() throws Exception {
		canvas.setText("10", NEWS + NEWS);
		TextLabel ticker = (TextLabel) canvas.sprites.get("10");
		waitFor(() -> ticker.offset > TextLabel.STEP);
		canvas.setText("10", "short");
		Thread.sleep(500);
		// "short" fits, so each update keeps the offset at 0.
		assertEquals(0, ticker.offset);
	}

	@Test
	public void f_serverDown() throws Exception {
		Emulator.server.destroy();
		Emulator.server.waitFor();
		command(canvas, canvas.hotPicksCommand);
		// An exact class test, since a SearchForm left over from c_search would also pass
		// instanceof.
		waitFor(() -> current().getClass() == HotPicksForm.class);
		assertTrue(lastItem((HotPicksForm) current()).startsWith("The station server is not reachable"));
		// start again: the last news comes from the record store
		ui(ObveVia.instance::startApp);
		command(canvas, canvas.lastNewsCommand);
		assertEquals("     " + NEWS + "   ", text("10"));
		// no ad yet: browsing does nothing
		AdService.lastAdUrl = "";
		key(Canvas.FIRE);
		Thread.sleep(500);
		assertNotEquals("     browser should be open   ", text("10"));
	}
}
