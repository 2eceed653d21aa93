/*
 * Adds a query field and a Search command to the hot-picks form, and runs each search on a new
 * thread because showStations blocks on the station server. fixedItems = 1 keeps the query field
 * when results are redrawn. Back, Add and View go to the inherited handler. Unlike the hot picks'
 * getInstance, this one fetches nothing, so the last results stay.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Asks the station server for the stations whose name or genre holds the query, on a thread of its
 * own, and lists them as the hot picks are.
 */
public final class SearchForm extends HotPicksForm implements Runnable {

	private static SearchForm instance;
	public TextField queryField;
	public Command searchCommand;

	private SearchForm(String title) {
		super(title);
		queryField = new TextField("Name or genre :", "", 40, TextField.ANY);
		append(queryField);
		fixedItems = 1;
		// Priority 50 is lower than Add's 100 and View's 200, so Search ranks as the most
		// important of the three in the menu.
		searchCommand = new Command("Search", Command.SCREEN, 50);
		addCommand(searchCommand);
	}

	public static SearchForm getInstance() {
		if (instance == null) {
			instance = new SearchForm("Search for stations");
		}
		return instance;
	}

	public void commandAction(Command command, Displayable displayable) {
		if (!command.equals(searchCommand)) {
			super.commandAction(command, displayable);
		} else if (queryField.getString().trim().length() == 0) {
			ObveVia.instance.setDisplayable(new Alert("Search", "Type a name or genre to search for", null,
					AlertType.WARNING), this);
		} else {
			new Thread(this).start();
		}
	}

	public void run() {
		String query = queryField.getString().trim();
		try {
			showStations("search?q=" + encode(query), "No station matches " + query);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// URL-encodes the query's UTF-8 bytes
	static String encode(String query) throws UnsupportedEncodingException {
		byte[] bytes = query.getBytes("UTF-8");
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			char c = (char) (bytes[i] & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				out.append(c);
			} else {
				// Letters and digits pass through; every other byte becomes % plus two lower-case
				// hex digits, and the 0x100 bit forces a leading zero. A space gives "120", then
				// "%20", and "é" gives "%c3%a9".
				out.append('%').append(Integer.toHexString(0x100 | c).substring(1));
			}
		}
		return out.toString();
	}
}
