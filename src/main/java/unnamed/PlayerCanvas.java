/*
 * Singleton canvas that acts as the main player screen. getInstance builds it once, with its
 * widgets under the keys "0" to "11" and its commands. Each call then refreshes the play/stop
 * controls and the station name, and starts the background loop if it is not running.
 * commandAction handles quick commands itself. For slow ones it shows a wait form and queues the
 * command in pendingCommand, which the loop picks up. Every 200 ms the loop runs that command,
 * updates every widget and repaints. paint draws the widgets in key order.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.rms.RecordStoreException;

public final class PlayerCanvas
extends Canvas implements Runnable, CommandListener, Playable {

	public int width, height;
	/**
	 * Background image size divided by screen size, applied to every widget. A background 320
	 * pixels high on a 160-pixel screen gives hScale 2.0.
	 */
	private double hScale, wScale;
	/**
	 * startThread sets this once so only one loop thread is started. The loop keeps running while
	 * it stays true.
	 */
	public boolean running;
	/**
	 * Decides which of the play and stop commands is attached, and which button sprite is visible.
	 */
	public boolean playing = false;
	public Station currentStation;

	/**
	 * pendingCommand holds at most one queued slow command. commandAction sets it and run takes
	 * it, both while holding the canvas lock. updateControls also clears it.
	 */
	public Command playCommand, stopCommand, favoritesCommand, hotPicksCommand, searchCommand, 
	addStationCommand, aboutCommand, exitCommand, testPhoneCommand, setupCommand, lastNewsCommand, 
	browseAdCommand, pendingCommand;
	/**
	 * Keys are decimal strings numbered from "0" upward with no gaps, because paint looks widgets
	 * up by index.
	 */
	public Hashtable sprites;
	
	private static PlayerCanvas instance;

	/**
	 * Synchronized so that only one instance is built. Both init steps must come before
	 * updateControls, which needs the sprites for setVisible and the commands for addCommand.
	 */
	synchronized public static PlayerCanvas getInstance(){
		if( instance == null ) {
			instance = new PlayerCanvas();
			instance.initSprites();
			instance.initCommands();
		}
		instance.updateControls();
		instance.startThread();
		return instance;
	}
	private PlayerCanvas() {
	}

	private void initCommands() {
		// prepare commands
		playCommand = new Command("Play", Command.SCREEN, 0);
		// Play and stop share priority 0. Both are added below, but updateControls then keeps only
		// the one that matches playing.
		stopCommand = new Command("Stop", Command.SCREEN, 0);
		favoritesCommand = new Command("Favorites", Command.SCREEN, 200);
		hotPicksCommand = new Command("Hot picks", Command.SCREEN, 100);
		searchCommand = new Command("Search for stations", Command.SCREEN, 250);
		addStationCommand = new Command("Add new station", Command.SCREEN, 600);
		testPhoneCommand = new Command("Test phone", Command.SCREEN, 400);
		aboutCommand = new Command("About", Command.SCREEN, 700);
		exitCommand = new Command("Exit", Command.EXIT, 900);
		setupCommand = new Command("Setup", Command.EXIT, 800);
		lastNewsCommand = new Command("Last news", Command.SCREEN, 650);
		browseAdCommand = new Command("Browse last ad", Command.SCREEN, 100);
		
		// add commands
		instance.addCommand(playCommand);
		instance.addCommand(stopCommand);
		instance.addCommand(favoritesCommand);
		instance.addCommand(hotPicksCommand);
		instance.addCommand(searchCommand);
		instance.addCommand(addStationCommand);
		instance.addCommand(testPhoneCommand);
		instance.addCommand(aboutCommand);
		instance.addCommand(exitCommand);
		instance.addCommand(setupCommand);
		instance.addCommand(lastNewsCommand);
		instance.addCommand(browseAdCommand);
		
		// The canvas is its own listener, so menu selections and keyPressed both end up in
		// commandAction.
		instance.setCommandListener(this);
		playing = false;
	}
	
	/**
	 * The background goes in as "0" first because its size sets the scale factors that every
	 * sprite is later scaled by.
	 */
	private void initSprites() {
		width = getWidth();
		height = getHeight();
		running = false;
		sprites = new Hashtable();
		(new StringBuffer()).append("Screen width= ").append(width).append(", height=").append(height).toString();           

		sprites.put("0", new ImageSprite( "/background.jpg", 0, 0,
		true ) );
		// The sprite is read back from the table to get its loaded width and height.
		int backgroundHeight = ((ImageSprite)sprites.get("0")).height;
		int backgroundWidth = ((ImageSprite)sprites.get("0")).width;
		hScale = (double)backgroundHeight/height;        
		wScale = (double)backgroundWidth/width;
		(new StringBuffer()).append("hscale = ").append(hScale).append(", wScale = ").
		append(wScale).toString();        
		sprites.put("1", new ImageSprite ( "/rblogo.jpg", 10, 25,
		true ));
		sprites.put("2", new ImageSprite ( "/rblogo.jpg", 10, 25,
		false ));
		// Stop "3" and play "4" share one position. updateControls shows exactly one of them.
		sprites.put("3", new ImageSprite ( "/stop.jpg", 20, 184,
		false )); // stop
		sprites.put("4", new ImageSprite ( "/play.jpg", 20, 184,
		true )); // play 
		sprites.put("5", new TextLabel ( "status", 90, 182, true
				,0xffffff )); // status
		sprites.put("6", new TextLabel ( "station", 100, 210, true
				,0xffffff ) ); // station name
		sprites.put("7", new TextLabel ( "previous station", 100, 195, false
				,0x000000 ) ); // prev station
		sprites.put("8", new TextLabel ( "next station", 100, 225, false
				,0x000000 ) ); // next station
		sprites.put("9", new TextLabel ( "genre", 200, 184, false
				,0x000000) ); // genre
		sprites.put("10", new TextLabel ( "NEWS", 10, 152, true,
		0xff0000)); // news ticker
		String appName = ObveVia.appFullName;
		// Centres the name around x=150 at about 11 pixels per character. "obveVia 1.56" has 13
		// characters, so 150 - 143/2 = 150 - 71 = 79. Long names clamp to 0.
		int nameX = 150 - appName.length()*11/2;
      if( nameX < 0 ) {
         nameX = 0;
      }

		// The name label sits at the top edge, y = 0, and is drawn last because its key is
		// highest.
		sprites.put("11", new TextLabel ( appName,
		 nameX, 0, true,
				0xffffff)); // application name

		// sizing
		for( Enumeration e = sprites.elements(); e.hasMoreElements(); ) {
			// Every widget is scaled, the background included, so positions given for the
			// background image track its scaled size.
			Widget wd = (Widget)e.nextElement();
			wd.scale(hScale, wScale);           
		}           
	}

	private void updateControls() {
		// Dropping the queued command means a slow action that the loop has not yet taken is
		// discarded.
		pendingCommand = null;
		instance.removeCommand(playCommand);
		instance.removeCommand(stopCommand);        
		if( playing ) { 
			instance.addCommand(stopCommand);
			setVisible("4", false); // play button
			setVisible("3", true); // stop button
		} else {
			instance.addCommand(playCommand);
			setVisible("4", true); // play button
			setVisible("3", false); // stop button                
		}
		// repaint if visible
		if( this.isShown()) {
			this.repaint();        
			this.serviceRepaints();
		}

		// A null station shows a placeholder label, and commandAction will then refuse Play.
		currentStation = Settings.getCurrentStation();
		if( currentStation != null ) {
			setText ( "6", currentStation.name );
		} else {
			setText( "6", "stations not available" );
		}        
	}

	private void startThread() {
		// Repeated getInstance calls therefore never start a second loop.
		if( running ) { 
			return; 
		}
		running = true;
		(new Thread(instance)).start();
	}
	// public interface: set text on a widget specified by id
	public final void setText( String id, String text ) {
		// An id with no widget is ignored.
		Widget w = (Widget) sprites.get(id);
		if( w != null ) {
			w.setText(text);
		}
	}

	public final int getSpriteX( String id ){
		// -1 is returned when no widget has that id.
		int result = -1;
		Widget w = (Widget) sprites.get(id);
		if( w != null  ){
			result = w.getX();
		}
		return result;
	}        

	public final int getSpriteY( String id ){
		int result = -1;                
		Widget w = (Widget) sprites.get(id);
		if( w != null  ) {
			result = w.getY();
		}
		return result;
	}        

	public final void setVisible( String id, boolean visible ) {
		Widget w = (Widget) sprites.get(id);
		if( w != null ) {
			w.setVisible(visible);
		}                
	}

	public final void paint(Graphics g) {
		g.setColor( 0xffffff);
		g.fillRect( 0, 0, width, height);
		g.setColor( 0x000000);
		// Indexes run from 0 to size minus one, so the background "0" is drawn first and the name
		// "11" last, on top.
		for( int i = 0; i < this.sprites.size(); i++ ) {
			Widget w = (Widget) sprites.get(String.valueOf(i));
			if( w != null ) {
				w.paint(g);
			}
		}
	}

	/**
	 * Slow actions queued by commandAction run here so the event thread returns and the wait form
	 * can appear. They are picked up within one 200 ms tick, and taken off the queue before they
	 * run, so a command queued meanwhile waits for the next tick.
	 */
	public final void run() {        
		while(running){
			Command command;
			synchronized( this ) {
				command = pendingCommand;
				pendingCommand = null;
			}
			if( command != null ) {
				// PhoneTest runs on this thread while the wait form set by commandAction is on
				// screen.
				if( command.equals(testPhoneCommand) ) {
					PhoneTest.prepare();
					PhoneTest.execute();
				} else if( command.equals(hotPicksCommand) ) {
					ObveVia.instance.setDisplayable(HotPicksForm.getInstance());
				} else if( command.equals(browseAdCommand) ){ 
					// With an empty ad URL this command does nothing and the ticker is left
					// unchanged.
					if( AdService.lastAdUrl.length() > 0 ) {
						try{
							ObveVia.instance.platformRequest(AdService.lastAdUrl);
							// Success or the exception text goes to the news ticker "10", padded
							// with spaces.
							setText( "10", "     browser should be open   " );
						}catch(Exception e ) {
							(new StringBuffer()).append("browser error = ").append(e.toString()).toString();
							setText ("10", new StringBuffer().append("     ").append(e.toString()).append("   ").toString());
						}
					}
				} else if( command.equals(searchCommand) ) {                
					ObveVia.instance.setDisplayable(SearchForm.getInstance() );
				}
			}
			// A sleep interrupted early is logged and the loop goes on.
			try{
				Thread.sleep(200);
			}catch(InterruptedException e ) {
				e.printStackTrace();        
			}
			// Each tick calls update on every widget and then asks for a repaint, whether or not a
			// command ran.
			for( Enumeration e = sprites.elements(); e.hasMoreElements(); ) {
				Widget wd = (Widget)e.nextElement();
				wd.update();
			}
			this.repaint();
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if( command.equals(aboutCommand)) {
			ObveVia.instance.setDisplayable( AboutForm.getInstance());
		} else if( command.equals( playCommand)) {
			// Play is ignored when already playing or when no station is known. The controls
			// switch to stop before Player.play starts, and the canvas is passed in as the
			// Playable.
			if( !playing && currentStation != null ) {
				System.gc();
				play();
				Player.play(currentStation.url, this);
			}
		} else if( command.equals( stopCommand)) {
			stop();
			Player.stop();
		} else if( command.equals(setupCommand) ) {
			ObveVia.instance.setDisplayable(SettingsForm.getInstance());
		} else if( command.equals(lastNewsCommand) ) {
			try {
				// On RecordStoreException the trace is printed and the ticker keeps its old text.
				setText ("10", new StringBuffer().append("     ").append(NewsLoader.getLastNews()).append("   ").toString() );
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		} else if( command.equals(addStationCommand) ) {
			ObveVia.instance.setDisplayable(AddStationForm.getInstance());
		} else if( command.equals(favoritesCommand) ) {
			ObveVia.instance.setDisplayable(FavoritesScreen.getInstance());
		} else if( command.equals(testPhoneCommand) ) {
			// The wait form is requested first, and the queued command then runs on the loop
			// thread.
			Form waitForm = new Form("Please wait a moment");
			Gauge waitGauge = new Gauge ("one moment please", false, Gauge.INDEFINITE,
			Gauge.CONTINUOUS_RUNNING);
			waitGauge.setLayout(ImageItem.LAYOUT_CENTER);
			waitForm.append(waitGauge);
			ObveVia.instance.setDisplayable(waitForm);
			synchronized( this ) { pendingCommand = testPhoneCommand; }
		} else if( command.equals(hotPicksCommand) ) {
			Form waitForm = new Form("Please wait a moment");
			Gauge waitGauge = new Gauge ("one moment please", false, Gauge.INDEFINITE,
			Gauge.CONTINUOUS_RUNNING);
			waitGauge.setLayout(ImageItem.LAYOUT_CENTER);
			waitForm.append(waitGauge);
			ObveVia.instance.setDisplayable(waitForm);
			synchronized( this ) { pendingCommand = hotPicksCommand; }
		} else if( command.equals(searchCommand) ) {
			Form waitForm = new Form("Please wait a moment");
			Gauge waitGauge = new Gauge ("one moment please", false, Gauge.INDEFINITE,
			Gauge.CONTINUOUS_RUNNING);
			waitGauge.setLayout(ImageItem.LAYOUT_CENTER);
			waitForm.append(waitGauge);
			ObveVia.instance.setDisplayable(waitForm);
			synchronized( this ) { pendingCommand = searchCommand; }
		} else if( command.equals(browseAdCommand) ) {
			// handled by the canvas thread
			synchronized( this ) { pendingCommand = browseAdCommand; }
		} else if( command.equals( exitCommand)) { // exit
			ObveVia.instance.exitMIDlet();                
		}
	}

	private void play() {
		playing = true;
		updateControls();        
	}

	private void stop() {
		playing = false;
		updateControls();
	}

	public final void setPlaying( boolean isPlaying ) {
		// Changes only the canvas state and controls, and never calls Player, unlike the commands.
		if( isPlaying ) {
			play();
		} else {
			stop();
		}
	}

	// update visual
	public final void setStatus( String msg ) {
		// The status text goes to label "5".
		setText( "5", msg );
	}

	public final void keyPressed( int keyCode ) {
		// Left and right switch stations, FIRE browses the last ad, and GAME_A and GAME_B play and
		// stop through commandAction. Other actions are ignored.
		int gameAction = getGameAction(keyCode);
		switch( gameAction ) {
		case LEFT:
			PlaybackControl.previousStation();
			break;
		case RIGHT:
			PlaybackControl.nextStation();
			break;
		case FIRE:
			commandAction(browseAdCommand, instance);
			break;
		case GAME_A:
			commandAction( playCommand, instance);
			break;
		case GAME_B:
			commandAction( stopCommand, instance);
			break;
		}
	}

}
