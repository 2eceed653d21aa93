/*
 * Shows the app's full name and a one-line description, with a Back command that returns to the
 * player canvas. The form is built once, on the first getInstance call, and listens to its own
 * commands.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class AboutForm extends Form implements CommandListener {

	private static AboutForm instance;
	public Command backCommand;

	private AboutForm(String title) {
		super(title);
	}

	/**
	 * Later calls return the same form untouched.
	 */
	public static AboutForm getInstance() {
		if (instance == null) {
			instance = new AboutForm("About");
			instance.append(ObveVia.appFullName);
			instance.append("\nInternet radio player");
			instance.backCommand = new Command("Back", Command.BACK, 0);
			instance.addCommand(instance.backCommand);
			instance.setCommandListener(instance);
		}
		return instance;
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command.equals(backCommand)) {
			ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
		}
	}
}
