/*
 * Read-only form that shows a station's name, URL, genre and bitrate. show builds the form once,
 * keeps the station and the form to return to in static fields, fills the items and returns the
 * instance for the caller to display. Back returns to the form given in the latest show call.
 * Because the items and the station are static, one call replaces whatever the previous call put
 * there.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class StationInfoForm
	extends Form implements CommandListener {

    private static StationInfoForm instance;    
    public Command backCommand;
    public static StringItem nameItem, genreItem, urlItem, bitrateItem;
    public static Station station;
    public static Form returnForm;

    public static StationInfoForm show( Station st, Form backForm ) {
        if( instance == null ) {
            instance = new StationInfoForm ( "Station Info" );
            instance.initItems();
            instance.initCommands();
        }
        returnForm = backForm;
        station = st;
        fillFields();
        return instance;
    }
    
    private static void fillFields() {
        // Uses the station stored by the current show call. The bitrate is converted to text.
        nameItem.setText(station.name);
        urlItem.setText(station.url);
        genreItem.setText(station.genre);
        bitrateItem.setText(String.valueOf(station.bitrate));
    }
    
    private StationInfoForm( String title ) {
        super(title);        
    }
    
    private void initCommands() {
        backCommand = new Command ("Back", Command.EXIT, 0);
        instance.addCommand(backCommand);
        instance.setCommandListener(this);
    }    
    
    private void initItems() {
        nameItem = new StringItem("name :", "");
        genreItem = new StringItem("genre :", "");
        urlItem = new StringItem ("URL :", "");        
        bitrateItem = new StringItem ("bitrate :", "");
        instance.append( nameItem );
        instance.append( urlItem );
        instance.append( genreItem );
        instance.append( bitrateItem );
        
        instance.setCommandListener(this);
    }
    
    
    public final void commandAction( Command command, Displayable displayable) {
        if( command.equals(backCommand) ) {
            // Returns to the form passed in the most recent show call, not necessarily the one
            // that first opened this screen.
            ObveVia.instance.setDisplayable(returnForm);
        }        
        
    }
    
}
