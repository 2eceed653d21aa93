/*
 * Boots the stub station server as a child JVM, copies the built JAD with its port swapped for the
 * one the server prints, and starts the MIDlet headless until the player canvas shows. Tests then
 * act only through ui, which queues each action on the display's serial queue and blocks until it
 * has run. The static server and canvas are shared by every caller, so start must run before any
 * other method here.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import com.obvevia.player.ObveVia;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts the stub station server, and the MIDlet in the headless emulator with a JAD pointing at
 * it, once for the test JVM; drives the screens on the event thread, as the phone does.
 */
final class Emulator {

	static Process server;
	static PlayerCanvas canvas;

	static void start() throws Exception {
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StationServer.java", "0").start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// readLine blocks until the server's first line, printed after it has started, so the port
		// is known before the JAD is written.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		String jad = new String(Files.readAllBytes(Paths.get("target/obvevia.jad")), "UTF-8");
		// The port is the text after the last space, so "Station server on port 51234" turns each
		// ":8090" into ":51234".
		Files.write(Paths.get("target/test.jad"), jad.replace(":8090", ":" + line.substring(line.lastIndexOf(" ") + 1)).getBytes("UTF-8"));
		Headless.main(new String[] {"--appclassloader", "system", ObveVia.class.getName(), "--propertiesjad", "target/test.jad"});
		waitFor(() -> current() instanceof PlayerCanvas);
		canvas = (PlayerCanvas) current();
	}

	static void ui(Runnable action) throws Exception {
		FutureTask<Object> task = new FutureTask<>(action, null);
		ObveVia.instance.getDisplay().callSerially(task);
		// Waits for the action on the event thread; its exception comes back wrapped in an
		// ExecutionException, or a TimeoutException is thrown after 15 seconds.
		task.get(15, TimeUnit.SECONDS);
	}

	static void command(CommandListener screen, Command command) throws Exception {
		ui(() -> screen.commandAction(command, (Displayable) screen));
	}

	static void key(int gameAction) throws Exception {
		ui(() -> canvas.keyPressed(canvas.getKeyCode(gameAction)));
	}

	static Displayable current() {
		return ObveVia.instance.getDisplay().getCurrent();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 100 ms; after 150 sleeps, about 15 seconds, the assertion fails and names
		// the screen shown then.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out on " + current(), i < 150);
			Thread.sleep(100);
		}
	}

	static String text(String sprite) {
		// Throws ClassCastException if that sprite is not a TextLabel.
		return ((TextLabel) canvas.sprites.get(sprite)).text;
	}
}
