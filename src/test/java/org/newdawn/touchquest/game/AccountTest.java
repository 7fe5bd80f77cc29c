package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Remote accounts, against the server stand-in (stubs/GameServer.java) run by this test on
 * 127.0.0.1 at the game's store.url: create, save push, log out, log in with sync, and a
 * refused login.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/** The server stand-in */
	private static Process server;
	/** The folder the server keeps its accounts in */
	private static File accounts;

	/**
	 * Start the server and wait until it answers
	 *
	 * @throws Exception Indicates a failure to start it
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		accounts = Files.createTempDirectory("accounts").toFile();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GameServer.java",
				"" + Running.STORE_PORT, accounts.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(accounts, "server.log")).start();
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", Running.STORE_PORT)) {
				return;
			} catch (IOException e) {
				assertTrue("server did not start", server.isAlive() && (System.currentTimeMillis() < end));
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Stop the server and remove its folder
	 *
	 * @throws InterruptedException Indicates the wait for its end was interrupted
	 */
	@AfterClass
	public static void stopServer() throws InterruptedException {
		server.destroy();
		server.waitFor();
		for (File file : accounts.listFiles()) {
			file.delete();
		}
		accounts.delete();
	}

	/**
	 * A new account takes the local save; a save while logged in is pushed; after logging
	 * out a save stays local, and logging in again brings the account's newer save back
	 */
	@Test
	public void createPushLogOutAndLogInAgain() {
		Running run = new Running();
		TouchQuest game = run.game;
		run.newGame(0).getStats().setGold(111);
		game.saveGame(0, "Game Saved", 0xFFFFFF, true, true);
		game.changeScreen(TouchQuest.TITLE_SCREEN);
		run.frames(1); // the title has its first update before it is tapped

		run.tap(240, 225); // LOGIN
		login(run, 150, "hero", "secret"); // CREATE
		assertTrue(game.isLoggedIn());
		assertSame(TouchQuest.TITLE_SCREEN, run.screen());
		run.until(() -> game.load("game0").equals(remote("hero", "game0")));

		run.tap(240, 180); // LOAD GAME
		run.tap(80, 72); // the first slot
		run.tap(370, 293); // Continue Game
		run.until(() -> run.screen() == null);
		run.model().getPlayer().getStats().setGold(222);
		run.tap(456, 216); // the options tab
		run.tap(120, 297); // Save Game
		run.until(() -> game.load("game0").equals(remote("hero", "game0")));
		String pushed = game.load("game0");

		run.tap(240, 250); // OK
		run.tap(320, 297); // Quit Session
		run.tap(160, 250); // Quit
		run.tap(240, 225); // LOGOUT
		assertFalse(game.isLoggedIn());
		game.deleteGame("game0");

		run.tap(240, 225); // LOGIN
		login(run, 245, "hero", "secret"); // LOGIN
		assertTrue(run.screen() instanceof CharacterScreen);
		assertEquals(pushed, game.load("game0"));
	}

	/**
	 * A refused login shows the server's reason until a touch, and leaves a usable account
	 * screen, logged out
	 */
	@Test
	public void refusedLoginLeavesAUsableScreen() {
		Running run = new Running();
		run.tap(240, 225); // LOGIN
		login(run, 245, "nobody", "secret");
		assertEquals("Wrong name or password", run.field("reason1"));
		assertEquals(true, run.field("failedCreate"));

		run.tap(240, 160); // Touch to Continue
		assertSame(TouchQuest.ACCOUNT_SCREEN, run.screen());
		assertFalse(run.game.isLoggedIn());
		run.tap(240, 300); // Back
		assertTrue(run.screen() instanceof TitleScreen);
	}

	/**
	 * Tap a button of the account screen, fill and confirm the login dialog it opens, and
	 * run frames until the game has heard from the server
	 *
	 * @param run The game running
	 * @param y The y coordinate of the button: 150 CREATE, 245 LOGIN
	 * @param user The user name
	 * @param password The password
	 */
	private void login(Running run, int y, String user, String password) {
		assertSame(TouchQuest.ACCOUNT_SCREEN, run.screen());
		run.tap(240, y);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
		((EditText) form.getChildAt(1)).setText(user);
		((EditText) form.getChildAt(3)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run.frames(1);
		run.until(() -> !(Boolean) run.field("loggingIn"));
	}

	/**
	 * Get what the server keeps for an account
	 *
	 * @param user The account's user name
	 * @param name The name of the property
	 * @return Its value, or null if none is kept
	 */
	private static String remote(String user, String name) {
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(accounts, "accounts.xml"))
					.getElementsByTagName("data");
			for (int i = 0; i < list.getLength(); i++) {
				Element account = (Element) list.item(i);
				NodeList properties = account.getElementsByTagName("property");
				for (int j = 0; user.equals(account.getAttribute("user")) && (j < properties.getLength()); j++) {
					if (name.equals(((Element) properties.item(j)).getAttribute("name"))) {
						return ((Element) properties.item(j)).getAttribute("value");
					}
				}
			}
		} catch (Exception e) {
			// not written yet, or being written
		}
		return null;
	}
}
