package unnamed;

import com.obvevia.player.ObveVia;

/**
 * Fetches the ad from the ad server (the station server here) on a thread of its own: its first
 * line goes to the canvas' ticker, on the event thread, its second, the URL, to lastAdUrl.
 */
public final class AdService implements Runnable {

	// "" until an ad came
	public static String lastAdUrl = "";
	private String text;

	public AdService() {
		new Thread(this).start();
	}

	public void run() {
		if (text != null) {
			PlayerCanvas.getInstance().setText("10", "     " + text + "   ");
			return;
		}
		try {
			String ad = Settings.fetch("ad");
			int line = ad.indexOf('\n');
			lastAdUrl = ad.substring(line + 1).trim();
			text = ad.substring(0, line);
			ObveVia.instance.getDisplay().callSerially(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
