package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.rms.RecordStoreException;

/**
 * Fetches the news from the station server, keeps it in the record store "news" and shows it in
 * the canvas' ticker, on the event thread.
 */
public final class NewsLoader implements Runnable {

	private static final String STORE = "news";
	private String news;

	public void run() {
		if (news != null) {
			PlayerCanvas.getInstance().setText("10", "     " + news + "   ");
			return;
		}
		try {
			news = Settings.fetch("news").trim();
			Settings.store(STORE, news.getBytes());
			ObveVia.instance.getDisplay().callSerially(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getLastNews() throws RecordStoreException {
		byte[] news = Settings.restore(STORE);
		return news == null ? "no news yet" : new String(news);
	}
}
