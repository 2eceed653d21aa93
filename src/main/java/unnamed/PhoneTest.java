/*
 * Checks whether the phone can play the current station and lists each outcome on a form. prepare
 * must run first, because it builds the form once and empties it. execute then opens the station's
 * URL, reads up to fill-in size bytes and plays them through Player.trial. It appends what
 * happened and shows the form, even when there is no station.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Tries whether the phone can play the current station: connects, reads fill-in size bytes, plays
 * them, and shows what happened.
 */
public final class PhoneTest extends Form implements CommandListener {

	private static PhoneTest instance;
	public Command backCommand;

	private PhoneTest(String title) {
		super(title);
	}

	public static void prepare() {
		if (instance == null) {
			instance = new PhoneTest("Phone test");
			instance.backCommand = new Command("Back", Command.BACK, 0);
			instance.addCommand(instance.backCommand);
			instance.setCommandListener(instance);
		}
		instance.deleteAll();
	}

	public static void execute() {
		Station station = Settings.getCurrentStation();
		if (station == null) {
			instance.append("No station to test: add one to the favorites first");
		} else {
			instance.append("Station: " + station.name);
			ContentConnection c = null;
			try {
				c = (ContentConnection) Connector.open(station.url);
				// Player.read stops short only where the stream ends, so "Bytes read" may fall
				// below the fill-in size.
				byte[] data = Player.read(c.openInputStream(), Settings.getFillInSize());
				instance.append("Content type: " + c.getType());
				instance.append("Bytes read: " + data.length);
				// trial counts only a reported end as played. It gives up after the bytes' length
				// / 4 milliseconds plus a second, so 8000 bytes wait at most 3 seconds.
				instance.append(Player.trial(data) ? "Played" : "Not played: the player did not reach the end");
			} catch (Exception e) {
				instance.append("Error: " + e);
			}
			try {
				c.close();
			} catch (Exception e) {
				// not open
			}
		}
		ObveVia.instance.setDisplayable(instance);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command.equals(backCommand)) {
			ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
		}
	}
}
