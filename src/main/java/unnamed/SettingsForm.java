/*
 * Singleton form for editing the buffer size, the fill-in size and the single-player flag.
 * getInstance builds the fields and commands once. Each call then reloads the values from
 * Settings, so edits that were never saved are discarded. Save checks both numbers, stores all
 * three values, restarts playback if it is running and returns to the player canvas. Cancel
 * returns to the canvas without saving.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm
	extends Form implements CommandListener {
    private static SettingsForm instance;
    public Command saveCommand, cancelCommand;
    /**
     * Both fields are NUMERIC with at most 6 characters, so neither can hold more than 999999.
     */
    public TextField bufferSizeField, fillInSizeField;
    public ChoiceGroup playerTypeGroup;
    
    public static SettingsForm getInstance(){
        if( instance == null ) {
            instance = new SettingsForm("System settings");
            instance.initFields();
            instance.initCommands();
        }
        instance.loadValues();
        
        return instance;
    }
    
    private SettingsForm( String title ) {
        super(title);
        
    }
    
    private void initCommands() {
        saveCommand = new Command ( "Save", Command.EXIT, 0);
        cancelCommand = new Command("Cancel", Command.SCREEN, 0);
        instance.addCommand(saveCommand);
        instance.addCommand(cancelCommand);
        instance.setCommandListener (this);        
    }
    
    private void initFields() {
        bufferSizeField = new TextField("Buffer size :", "", 6, TextField.NUMERIC);
        fillInSizeField = new TextField("must full-in size :", "6", 6, TextField.NUMERIC );
        // A MULTIPLE group with one entry acts as a checkbox read and written at index 0.
        playerTypeGroup = new ChoiceGroup("built-in Player type:", Choice.MULTIPLE);
        playerTypeGroup.append("Single Player?", null);
        instance.append(bufferSizeField );
        instance.append(fillInSizeField );
        instance.append(playerTypeGroup );
    }
    
    private void loadValues() {
        // Called on every getInstance, so the fields always show the stored settings when the form
        // opens.
        bufferSizeField.setString( String.valueOf(Settings.getBufferSize()));
        fillInSizeField.setString( String.valueOf(Settings.getFillInSize()));
        playerTypeGroup.setSelectedIndex(0, Settings.isSinglePlayer());
    }
    
    public final void commandAction( Command command, Displayable displayable) {
      if( command.equals(saveCommand)) { // save
         Alert alert = new Alert("wrong settings", "Buffer must be > 2000, fill-in size >1000 ",
                                 null, AlertType.WARNING);
         try{
            
            // An empty or unparsable field throws NumberFormatException, which gets the same alert
            // as a value out of bounds below, and nothing is saved.
            int bufferSize = Integer.parseInt(bufferSizeField.getString());
            int fillInSize = Integer.parseInt(fillInSizeField.getString());
            // The test rejects values below the bounds. A buffer of 2000 and a fill-in of 1000
            // pass, while 1999 is refused and the form stays open behind the alert.
            if( bufferSize < 2000 || fillInSize < 1000 ) {
               ObveVia.instance.setDisplayable(alert, this);
               return;
            }
            
            Settings.setBufferSize ( bufferSize );
            Settings.setFillInSize ( fillInSize );
            Settings.setSinglePlayer( playerTypeGroup.isSelected(0));
            // Playback is stopped, 200 ms pass, and then the canvas play command is sent, which
            // goes through the same checks as pressing Play.
            if( Player.getInstance().playing ) { // restart playback with the new settings
              Player.stop();
              Thread.sleep(200);
              PlayerCanvas.getInstance().commandAction(PlayerCanvas.getInstance().playCommand, PlayerCanvas.getInstance());
            }
         } catch(NumberFormatException e ) {
            ObveVia.instance.setDisplayable(alert, this);
            return;
         } catch(Exception e ) {
            // Any other exception is dropped. Values stored before it stay saved, and the canvas
            // is still shown.
            e.toString();
         }
         // The player canvas is shown after a save. getInstance also refreshes its controls.
         ObveVia.instance.setDisplayable( PlayerCanvas.getInstance() );         
      } else if( command.equals(cancelCommand) ) { // back
          // Nothing is stored. The next getInstance reloads the fields from Settings anyway.
          ObveVia.instance.setDisplayable( PlayerCanvas.getInstance());
      }            
    }
    
}
