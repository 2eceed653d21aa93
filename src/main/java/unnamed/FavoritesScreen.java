/*
 * A single shared MIDP form lists the stations returned by Initializer.loadStations in an
 * exclusive choice group, and lets the user play, view or delete one. getInstance builds the form
 * once, then reloads the stations on every call, so the list and its commands follow the store.
 * Delete switches the form into a question mode that offers only Confirm and Cancel. Both of those
 * rebuild the list and the commands from scratch. Select passes the station to
 * Initializer.saveSelection and fires PlayerCanvas's play command, stopping any playback first.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStoreException;

public final class FavoritesScreen extends Form implements CommandListener  {

	/**
	 * Created lazily by getInstance; the other methods reach the form through it.
	 */
	private static FavoritesScreen instance;

	public Command backCommand;
	public Command selectCommand;
	public Command deleteCommand;
	public Command viewCommand;

	public Command cancelCommand;
	public Command confirmCommand;

	public ChoiceGroup stationList;
	/**
	 * Entry i matches choice i, because reloadStations appends the names in array order.
	 */
	public static Station[] stations;

	public static FavoritesScreen getInstance() {

		if (instance == null) {
			instance = new FavoritesScreen("Favorites");

			// initList must run before reloadStations, which empties and fills stationList.
			instance.initList();

			instance.initCommands();
		}
		instance.reloadStations();

		return instance;
	}

	private FavoritesScreen(String title) {
		super(title);
	}

	private void initCommands() {

		backCommand = new Command("Back", Command.SCREEN, 0);
		selectCommand = new Command("Select station", Command.SCREEN, 100);
		// initCommands adds all four commands, but reloadStations then removes Select, Delete and
		// View again when there are no stations.
		deleteCommand = new Command("Delete selected", Command.EXIT, 800);
		viewCommand = new Command("View", Command.SCREEN, 400);

		cancelCommand = new Command("Cancel", Command.EXIT, 0);
		confirmCommand = new Command("Confirm", Command.SCREEN, 100);

		instance.addCommand(backCommand);
		instance.addCommand(selectCommand);
		instance.addCommand(deleteCommand);
		instance.addCommand(viewCommand);

		instance.setCommandListener(this);
	}

	private void initList() {

		stationList = new ChoiceGroup("Favorite stations:",
						ChoiceGroup.EXCLUSIVE);
		instance.append(stationList);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c.equals(backCommand)) {
			// go back
			ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());

		} else if (c.equals(deleteCommand)) {
			// ask for confirmation before deleting the current favorite

			instance.deleteAll();
			// The choice group has already left the form, but the stationList object keeps its
			// entries and selection for the confirm branch.
			instance.removeCommand(backCommand);
			instance.removeCommand(selectCommand);
			instance.removeCommand(deleteCommand);
			instance.removeCommand(viewCommand);

			instance.addCommand(confirmCommand);
			instance.addCommand(cancelCommand);

			int currentSelectedIndex = stationList.getSelectedIndex();

			instance.append("Do you want to delete the station\r\n");
			instance.append(stations[currentSelectedIndex].name + "   ?");

		} else if (c.equals(confirmCommand)) {

			// stationList is still the group from before the question, so this is the station the
			// user was asked about.
			int currentSelected = stationList.getSelectedIndex();
			if(currentSelected==Initializer.selectedStationIndex)
				Player.stop();

			try {
				Initializer.deleteStation(stations[currentSelected]);
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}

			instance.deleteAll();
			// Confirm and Cancel must be removed before initCommands, which replaces the command
			// fields with new objects.
			instance.removeCommand(confirmCommand);
			instance.removeCommand(cancelCommand);
			instance.initCommands();
			instance.initList();
			instance.reloadStations();

			// select the previous station if the deleted one was not the first

			if (currentSelected > 0)
				currentSelected--;

			// This clamps the selection to the shrunken list. With one station left at index 0,
			// deleting it makes the length 0, so the index becomes -1 and no station is selected.
			if (currentSelected > stations.length - 1)
				currentSelected = stations.length - 1;

			if (currentSelected >= 0)
				Settings.selectStation(stations[currentSelected]);

		} else if (c.equals(cancelCommand)) {

			instance.deleteAll();
			instance.removeCommand(confirmCommand);
			instance.removeCommand(cancelCommand);
			instance.initCommands();
			instance.initList();
			instance.reloadStations();

		} else if (c.equals(viewCommand)) {

			int currentSelected = stationList.getSelectedIndex();

			ObveVia.instance.setDisplayable(StationInfoForm.show(
							stations[currentSelected], this));

		} else if (c.equals(selectCommand)) {

			int currentSelected = stationList.getSelectedIndex();
		
			Initializer.saveSelection(stations[currentSelected], currentSelected);

			// If a stream is playing, it is stopped and paused for 500 ms before the play command
			// runs.
			boolean wasPlaying = Player.getInstance().playing;

			if (!wasPlaying) {
				// start playing the selected station
				PlayerCanvas.getInstance().commandAction(PlayerCanvas.getInstance().playCommand,
								PlayerCanvas.getInstance());
			} else {
				Player.stop();
				// start playing the selected station
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				PlayerCanvas.getInstance().commandAction(PlayerCanvas.getInstance().playCommand,
								PlayerCanvas.getInstance());
			}

			ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
		}
	}

	private void reloadStations() {

		stationList.deleteAll();
		instance.removeCommand(selectCommand);
		instance.removeCommand(deleteCommand);
		instance.removeCommand(viewCommand);

		try {
			// A null result or any exception leaves an empty array, so stations is never null
			// after this.
			stations = Initializer.loadStations();
			// nothing loaded counts as an empty list
			if (stations == null)
				stations = new Station[0];

		} catch (Exception e) {
			stations = new Station[0];
		}

		if (stations.length > 0) {
			instance.addCommand(selectCommand);
			instance.addCommand(deleteCommand);
			instance.addCommand(viewCommand);

			for (int i = 0; i < stations.length; i++) {
				String name = stations[i].name;

				stationList.append(name, null);
			}

			// The stored index must lie in 0..length-1, or ChoiceGroup.setSelectedIndex throws
			// IndexOutOfBoundsException.
			stationList.setSelectedIndex(Initializer.selectedStationIndex, true);
		}
	}

}
