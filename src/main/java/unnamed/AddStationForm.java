/*
 * Collects a new favorite station's name, URL, genre and bitrate, and stores it through
 * Initializer.addStation. It returns to the player canvas on a successful save or on Cancel. The
 * single form is built on the first getInstance call, and every call clears its four fields, so
 * each visit starts empty. Failures are reported in alerts passed along with this form.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A new favorite station. getInstance empties the fields.
 */
public final class AddStationForm extends Form implements CommandListener {

	private static AddStationForm instance;
	public Command saveCommand, cancelCommand;
	public TextField nameField, urlField, genreField, bitrateField;

	private AddStationForm(String title) {
		super(title);
	}

	public static AddStationForm getInstance() {
		if (instance == null) {
			instance = new AddStationForm("Add new station");
			instance.nameField = new TextField("Name :", "", 40, TextField.ANY);
			instance.urlField = new TextField("URL :", "", 200, TextField.URL);
			instance.genreField = new TextField("Genre :", "", 40, TextField.ANY);
			instance.bitrateField = new TextField("Bitrate :", "", 4, TextField.NUMERIC);
			instance.append(instance.nameField);
			instance.append(instance.urlField);
			instance.append(instance.genreField);
			instance.append(instance.bitrateField);
			instance.saveCommand = new Command("Save", Command.OK, 0);
			instance.cancelCommand = new Command("Cancel", Command.CANCEL, 0);
			instance.addCommand(instance.saveCommand);
			instance.addCommand(instance.cancelCommand);
			instance.setCommandListener(instance);
		}
		// Cleared on every call, the first one included, so text typed on an earlier visit never
		// reappears.
		instance.nameField.setString("");
		instance.urlField.setString("");
		instance.genreField.setString("");
		instance.bitrateField.setString("");
		return instance;
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command.equals(saveCommand)) {
			String name = nameField.getString().trim(), url = urlField.getString().trim();
			// Name and URL are checked after trimming, so whitespace alone counts as empty; genre
			// and bitrate may stay blank.
			if (name.length() == 0 || url.length() == 0) {
				ObveVia.instance.setDisplayable(new Alert("Add new station", "A station needs a name and a URL",
						null, AlertType.WARNING), this);
				return;
			}
			int bitrate = 0;
			try {
				// A blank field throws NumberFormatException and leaves bitrate at 0: "" gives 0,
				// while "128" gives 128.
				bitrate = Integer.parseInt(bitrateField.getString());
			} catch (NumberFormatException e) {
				// none given
			}
			try {
				// addStation stores the record and makes the station current when none is; a store
				// failure is shown with the exception's text.
				Initializer.addStation(new Station(name, url, genreField.getString().trim(), bitrate));
			} catch (Exception e) {
				ObveVia.instance.setDisplayable(new Alert("Add new station", e.toString(), null, AlertType.ERROR), this);
				return;
			}
			ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
		} else if (command.equals(cancelCommand)) {
			ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
		}
	}
}
