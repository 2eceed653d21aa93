package unnamed;

import com.obvevia.player.ObveVia;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The stations that the station server picks; getInstance fetches them anew, so it runs off the
 * event thread. Each can be added to the favorites or viewed.
 */
public class HotPicksForm extends Form implements CommandListener {

	private static HotPicksForm instance;
	public Command backCommand, addCommand, viewCommand;
	public ChoiceGroup stationList;
	public Station[] stations;
	// items above the list that stay when it is filled anew
	protected int fixedItems;

	protected HotPicksForm(String title) {
		super(title);
		backCommand = new Command("Back", Command.BACK, 0);
		addCommand = new Command("Add to favorites", Command.SCREEN, 100);
		viewCommand = new Command("View", Command.SCREEN, 200);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public static HotPicksForm getInstance() {
		if (instance == null) {
			instance = new HotPicksForm("Hot picks");
		}
		instance.showStations("hotpicks", "No hot picks today");
		return instance;
	}

	/**
	 * Lists the stations that the station server answers at path, or says none came and why.
	 */
	protected void showStations(String path, String none) {
		removeCommand(addCommand);
		removeCommand(viewCommand);
		while (size() > fixedItems) {
			delete(size() - 1);
		}
		try {
			stations = Station.parse(Settings.fetch(path));
		} catch (IOException e) {
			append("The station server is not reachable: " + e.getMessage());
			return;
		}
		if (stations.length == 0) {
			append(none);
			return;
		}
		stationList = new ChoiceGroup("Stations:", Choice.EXCLUSIVE);
		for (int i = 0; i < stations.length; i++) {
			stationList.append(stations[i].name, null);
		}
		append(stationList);
		addCommand(addCommand);
		addCommand(viewCommand);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command.equals(backCommand)) {
			ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
		} else if (command.equals(addCommand)) {
			Station station = stations[stationList.getSelectedIndex()];
			String result = station.name + " is added to the favorites";
			try {
				Initializer.addStation(station);
			} catch (Exception e) {
				result = e.toString();
			}
			ObveVia.instance.setDisplayable(new Alert("Favorites", result, null, AlertType.INFO), this);
		} else if (command.equals(viewCommand)) {
			ObveVia.instance.setDisplayable(StationInfoForm.show(stations[stationList.getSelectedIndex()], this));
		}
	}
}
