/*
 * Entry point of the player as a MIDlet. The constructor puts up a welcome form with a running
 * gauge. startApp then loads settings, the player and the other screens, starts the news loader
 * thread and the ad service, and shows the player canvas last. Later screen changes go through
 * setDisplayable, which stores the target in shared fields and hands it to run on a new thread.
 * pauseApp, and destroyApp when unconditional, release playback.
 */
package com.obvevia.player;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;

import unnamed.AdService;
import unnamed.Initializer;
import unnamed.NewsLoader;
import unnamed.PlaybackControl;
import unnamed.Player;
import unnamed.PlayerCanvas;
import unnamed.Settings;

public class ObveVia
      extends MIDlet implements CommandListener, Runnable {
   
   public static final String appVersion = "1.56";
   public static final String appFullName = "obveVia " + appVersion;

   /**
    * Set in the constructor. Other classes switch screens and exit the application through it.
    */
   public static ObveVia instance;
   public Form welcomeForm;
   public Alert alert;
   /**
    * Written by setDisplayable and read by run on the thread that setDisplayable starts.
    */
   public Displayable nextDisplayable;
   
   public ObveVia() {
      instance = this;
      welcomeForm = new Form("Welcome!");
      Gauge welcomeGauge = new Gauge ("Welcome to " + appFullName, false, Gauge.INDEFINITE,
                                      Gauge.CONTINUOUS_RUNNING);
      welcomeGauge.setLayout(ImageItem.LAYOUT_CENTER);
      welcomeForm.append(welcomeGauge);
      welcomeForm.append("Initializing... One moment please");
      Display.getDisplay(this).setCurrent(welcomeForm);

   }

   public void commandAction(Command command, Displayable d) {
      
   }

   public Display getDisplay() {
      return Display.getDisplay(this);
   }

   /**
    * destroyApp(true) releases playback before the platform is told that the MIDlet has ended.
    */
   public void exitMIDlet() {
      getDisplay().setCurrent(null);
      destroyApp(true);
      notifyDestroyed();
   }
   

   public void startApp() {
      // Load Settings
      try{
         // Exceptions here and from Initializer are caught and dropped, so startup still reaches
         // the canvas. Player.initialize is not wrapped.
         Settings.load(); 
      }catch( Exception e ) {
         e.toString();
      }

      // Load Player
      Player.initialize();
      
      // Load Other Screens
      try{
         Initializer.initialize();
      }catch( Exception e ) {
         e.toString();
      }
      // Load Player Canvas          
      PlayerCanvas canvas = PlayerCanvas.getInstance();
      // Load News & Ads.
      (new Thread(new NewsLoader())).start();
      new AdService();
      
      Display.getDisplay(this).setCurrent(canvas);      
   }

   public void pauseApp() {
      PlaybackControl.release();
   }

   public void destroyApp(boolean unconditional) {
      if(unconditional){
         PlaybackControl.release();
      }
   }
   
   public void setDisplayable(Alert a, Displayable next) {
      alert = a;
      nextDisplayable = next;
      (new Thread(this)).start();
   }
   
   public void run() {
      // A null alert means the next screen is shown directly. Otherwise the alert shows first and
      // then gives way to nextDisplayable.
      if( alert == null ) {
         Display.getDisplay(this).setCurrent(nextDisplayable);
      } else{
         Display.getDisplay(this).setCurrent(alert, nextDisplayable);
      }
   }

   public void setDisplayable( Displayable next) {
      // Clearing the alert makes run switch straight to the given screen.
      alert = null;
      nextDisplayable = next;
      (new Thread(this)).start();
   }
   
}
