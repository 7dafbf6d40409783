/*
 * Drives the Flow client as a user would, against one ServerProcess for the whole class. start
 * seeds processors a, b and q and the label n. Each test logs in through the login form and works
 * the canvas with mouse and key events sent straight to its components. Tests run in name order
 * and build on each other: e ends by reloading the a, b and q saved at its start, g merges in b9,
 * and h deletes a, b and q, so i opens b9. UI work goes through ev, waiting through until, and
 * results are read back from the server with RPCFlowClient.
 */
package eu.belbetra.tools.flow.gui;

import static java.awt.event.InputEvent.*;
import static java.awt.event.KeyEvent.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.libs.abclibs.server.ABCLibServer;
import eu.belbetra.libs.abclibs.stringwrapper.client.ABCStringClient;
import eu.belbetra.libs.abclibs.stringwrapper.server.ABCStringService;
import eu.belbetra.proj.foundation.ServerProcess;
import eu.belbetra.tools.flow.Flow;
import eu.belbetra.tools.flow.gui.components.*;
import eu.belbetra.tools.flow.gui.generated.*;
import eu.belbetra.tools.flow.objects.EntitySet;
import eu.belbetra.tools.flow.objects.ProcessorDefinitions;
import eu.belbetra.tools.flow.rpc.RPCFlowClient;
import eu.belbetra.tools.flow.utils.Env;
import eu.belbetra.tools.flow.utils.GraphUtils;

import it.aton.proj.libs.aclient.gui.events.Events;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.*;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.*;

import org.junit.*;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;

/** Flow driven as its users do (Flow.main, the login form, mouse and keys on the canvas) against a started server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowCanvasIT {

	/**
	 * Started once in start and stopped in stop; the GUI and the raw clients reach it on port
	 * 17578.
	 */
	private static ServerProcess server;
	private static File dir;
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	/**
	 * Fills the template with String.formatted, then turns every single quote into a double one,
	 * so no argument can keep a single quote.
	 */
	private static String ent(String type, String id, String props, String cfgs, String pos) {
		return "<entity type='%s' id='%s'><props>%s</props><configs>%s</configs><attribs><item key='position'>%s</item></attribs></entity>"
				.formatted(type, id, props, cfgs, pos).replace('\'', '"');
	}

	private static String proc(String id, String sig, String cfgs, String pos) {
		return ent("Processor", id, "<item key='signature'>" + sig + "</item><item key='started'>1</item><item key='routing.rule'>"
				+ "&lt;rules/&gt;</item>", cfgs, pos);
	}

	private static String label(String id, String text) {
		return ent("Decoration", id, "<item key='decoration.type'>label</item>", "<item key='content'>" + text + "</item>", "-300:-150");
	}

	/**
	 * Each call writes a new temp file in dir, wrapped by ServerProcess.withMac in the same way as
	 * start's configuration.
	 */
	private static File file(String... entities) throws Exception {
		File f = File.createTempFile("cfg", ".xml", dir);
		Files.writeString(f.toPath(), ServerProcess.withMac("<configuration>" + String.join("", entities) + "</configuration>"));
		return f;
	}

	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("flowit").toFile();
		server = new ServerProcess(17578, 17580);
		server.start();
		ABCStringClient c = new ABCStringClient("127.0.0.1", 17578, "Flow");
		String sid = c.call("auth", "3", "1");
		c.call("setConfigurations", sid, Files.readString(file(proc("a", "Routing/DummyProcessor", "", "-150:100"),
				proc("b", "Routing/DummyProcessor", "", "100:100"),
				proc("q", "Routing/QueryResponder", "<item key='response'>pong</item>", "100:-100"), label("n", "Note")).toPath()), "0");
		c.call("logOff", sid);
	}

	/**
	 * A test may end on the login form with no main panel, so logging off is skipped then; windows
	 * are disposed on the event thread before the server stops.
	 */
	@AfterClass
	public static void stop() throws Exception {
		MainMapPanel m = find(MainMapPanel.class);
		if (m != null) {
			CanvasCompanion c = companion(m);
			ev(() -> c.doLogoff(true));
		}
		for (Window w : Window.getWindows())
			ev(w::dispose);
		server.stop();
	}

	/**
	 * Polls every 100 ms for 15 s. A result counts once it is neither null nor Boolean.FALSE, so
	 * one helper serves both conditions and lookups, and await gets the component itself back.
	 */
	private static <T> T until(Callable<T> c) throws Exception {
		for (long end = System.currentTimeMillis() + 15000;; Thread.sleep(100)) {
			T t = c.call();
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
		}
	}

	/** Runs r on the event thread until it ends or waits in a modal dialog. */
	private static void ev(Runnable r) throws Exception {
		// The empty task queued behind r runs once r returns, or, if r opens a modal dialog, from
		// that dialog's own event loop, so the caller goes on while the dialog shows;
		// invokeAndWait on r itself would wait for the dialog to close.
		SwingUtilities.invokeLater(r);
		SwingUtilities.invokeAndWait(() -> { });
	}

	private static <T> List<T> all(Class<T> k, Component c, List<T> out) {
		if (c.isShowing() && k.isInstance(c))
			out.add(k.cast(c));
		if (c instanceof Container)
			for (Component x : ((Container) c).getComponents())
				all(k, x, out);
		return out;
	}

	private static <T> T find(Class<T> k) {
		for (Window w : Window.getWindows())
			for (T t : all(k, w, new ArrayList<>()))
				return t;
		return null;
	}

	private static <T> T await(Class<T> k) throws Exception {
		return until(() -> find(k));
	}

	/** Waits for a showing window that says text; presses its button named button, if given. */
	private static Window say(String text, String... button) throws Exception {
		// String.valueOf turns a null label text into "null" instead of failing; with no button
		// named, equals(null) is false for every button, so nothing is pressed.
		Window w = until(() -> {
			for (Window x : Window.getWindows())
				for (JLabel l : all(JLabel.class, x, new ArrayList<>()))
					if (String.valueOf(l.getText()).contains(text))
						return x;
			return null;
		});
		for (JButton b : all(JButton.class, w, new ArrayList<>()))
			if (b.getText().equals(button.length > 0 ? button[0] : null))
				ev(b::doClick);
		return w;
	}

	private static void choose(File f) throws Exception {
		JFileChooser fc = await(JFileChooser.class);
		ev(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
	}

	/** Logs in (opening Flow as its main does if no login form shows), forcing if asked; gives the canvas' companion. */
	private static CanvasCompanion login() throws Exception {
		// A main panel that is already showing is reused, so a test that ends logged in hands its
		// session to the next.
		if (find(MainMapPanel.class) == null) {
			if (find(LoginForm.class) == null)
				Flow.main(new String[] { "--preset-host", "127.0.0.1", "--preset-port", "17578" });
			ev(await(LoginForm.class).btLogin::doClick);
			// Waits for either the panel or an option pane; a pane means another session is open,
			// and Yes forces this login.
			if (until(() -> find(MainMapPanel.class) != null || find(JOptionPane.class) != null) && find(JOptionPane.class) != null)
				say("Another user", "Yes");
		}
		MainMapPanel m = await(MainMapPanel.class);
		// bar places its clicks from the menu bar's height, so the bar must be laid out first.
		until(() -> m.getMenubar().getHeight() > 0);
		ev(() -> { }); // after the view's first centring
		return companion(m);
	}

	/**
	 * The panel's first mouse listener must be an Events, whose private decorator field holds the
	 * companion.
	 */
	private static CanvasCompanion companion(MainMapPanel m) throws Exception {
		Field f = Events.class.getDeclaredField("decorator");
		f.setAccessible(true);
		return (CanvasCompanion) f.get(m.getMouseListeners()[0]);
	}

	private static Point pos(String name) {
		return new Point(EntitySet.instance.getEntityByName(name).getProjCenter());
	}

	private static void mouse(int id, Point p, int button, int mods, int clicks) throws Exception {
		MainMapPanel m = find(MainMapPanel.class);
		ev(() -> m.dispatchEvent(new MouseEvent(m, id, System.currentTimeMillis(), mods, p.x, p.y, clicks, false, button)));
	}

	private static void click(Point p, int button, int mods, int clicks) throws Exception {
		for (int id : new int[] { MOUSE_PRESSED, MOUSE_RELEASED, MOUSE_CLICKED })
			mouse(id, p, button, mods, clicks);
	}

	/**
	 * The drag event names no button but carries the held button's mask: BUTTON1_DOWN_MASK for
	 * BUTTON1, BUTTON3_DOWN_MASK for any other.
	 */
	private static void drag(Point from, Point to, int button) throws Exception {
		mouse(MOUSE_PRESSED, from, button, 0, 1);
		mouse(MOUSE_DRAGGED, to, 0, button == BUTTON1 ? BUTTON1_DOWN_MASK : BUTTON3_DOWN_MASK, 0);
		mouse(MOUSE_RELEASED, to, button, 0, 1);
	}

	/** Right click at p, then sector i of the n of the circular menu. */
	private static void menu(Point p, int n, int i) throws Exception {
		click(p, BUTTON3, 0, 1);
		// Sectors start at the top and run clockwise, 360/n degrees each; the point lies 60 px
		// out, with y subtracted because screen y grows downward. Example: n 6, i 5 gives -210
		// degrees, cos -0.866 and sin 0.5, so the point is (p.x - 51, p.y - 30); n 2, i 1 gives
		// (p.x, p.y + 60), straight below.
		double a = Math.toRadians(90 - i * 360.0 / n);
		Point s = new Point(p.x + (int) (60 * Math.cos(a)), p.y - (int) (60 * Math.sin(a)));
		mouse(MOUSE_MOVED, s, 0, 0, 0);
		click(s, BUTTON1, 0, 1);
	}

	/** Item of section (0 Configs, 1 View tools, 2 System) of the canvas' menu bar. */
	private static void bar(int section, int item) throws Exception {
		// Section 0 is pressed at x 13, and each later section adds 21 px plus the width of the
		// title before it, so section 1 is at 13 + 21 + the width of "Configs". Items sit 68 px
		// apart from x 52, 20 px above the bar's bottom, so item 4 is at x 324.
		int x = 13;
		for (int i = 0; i < section; i++)
			x += 21 + GraphUtils.getNormalFontMetrics().stringWidth(new String[] { "Configs", "View tools" }[i]);
		mouse(MOUSE_RELEASED, new Point(x, 5), BUTTON1, 0, 1);
		Point p = new Point(52 + item * 68, find(MainMapPanel.class).getMenubar().getHeight() - 20);
		mouse(MOUSE_MOVED, p, 0, 0, 0);
		mouse(MOUSE_RELEASED, p, BUTTON1, 0, 1);
	}

	private static void key(int code, int mods) throws Exception {
		Canvas c = find(Canvas.class);
		ev(() -> c.dispatchEvent(new KeyEvent(c, KEY_RELEASED, System.currentTimeMillis(), mods, code, CHAR_UNDEFINED)));
	}

	/** Waits until the server's configuration holds each text (' for "), or lacks it if it starts with !. */
	private static void stored(String... texts) throws Exception {
		// Each text is checked by exclusive or: a leading ! wants it absent, no ! wants it
		// present. Every ! is stripped and quotes are swapped first, so "!id='q'" holds once
		// id="q" is gone.
		until(() -> {
			String x = RPCFlowClient.instance.getConfigurations();
			return Arrays.stream(texts).allMatch(t -> t.startsWith("!") != x.contains(t.replace("!", "").replace('\'', '"')));
		});
	}

	/**
	 * Looks from the entity's id to its first </entity>; the name must be in the configuration, or
	 * split leaves one part and index 1 fails.
	 */
	private static boolean started(String name) throws ABCLibException {
		return RPCFlowClient.instance.getConfigurations().split("id=\"" + name + "\"")[1].split("</entity>")[0].contains("started\">1");
	}

	/** C1, C2: options, a bad port, another baseline, another user declined then forced; the configuration comes */
	@Test
	public void a_startAndLogIn() throws Exception {
		// Flow prints --help to System.out, so the stream is swapped to capture it and restored
		// before asserting.
		PrintStream out = System.out;
		ByteArrayOutputStream help = new ByteArrayOutputStream();
		System.setOut(new PrintStream(help));
		Flow.main(new String[] { "--help" });
		System.setOut(out);
		assertTrue(help.toString().contains("--preset-port <port>"));
		Flow.main(new String[] { "--preset-host", "127.0.0.1", "--preset-port", "80" });
		LoginForm f = await(LoginForm.class);
		assertEquals("127.0.0.1", f.tfHost.getText());
		ev(f.btLogin::doClick);
		say("Invalid port.", "OK");
		// A second ABCLibServer on 17579 answers "1" to every call, which the login reports as not
		// suited; it is closed once that message is seen.
		ABCLibServer old = new ABCLibServer("127.0.0.1", 17579);
		old.registerService("Flow", new ABCStringService() {
			@Override
			public String answer(String... args) {
				return "1";
			}
		}, null);
		old.open();
		ev(() -> f.tfPort.setText("17579"));
		ev(f.btLogin::doClick);
		say("not suited for this server", "OK");
		old.close();
		// A session opened first makes the login ask about another user. After No, checkSession on
		// that session still returns null; once login forces its way in, the same call fails with
		// kicked off.
		ABCStringClient other = new ABCStringClient("127.0.0.1", 17578, "Flow");
		String sid = other.call("auth", "3", "0");
		ev(() -> f.tfPort.setText("17578"));
		ev(f.btLogin::doClick);
		say("Another user", "No");
		assertNull(other.call("checkSession", sid));
		login();
		assertEquals(4, EntitySet.instance.getEntities().size());
		assertTrue(ProcessorDefinitions.instance.getProcessors().containsKey("Routing/QueryResponder"));
		assertTrue(assertThrows(ABCLibException.class, () -> other.call("checkSession", sid)).getMessage().contains("kicked off"));
	}

	/** C3: select, drag (saved), arrow key, find, mini map, view prefs with a tooltip, snapshot, kicked off */
	@Test
	public void b_canvas() throws Exception {
		CanvasCompanion c = login();
		MainMapPanel m = find(MainMapPanel.class);
		Point a = pos("a"), b = pos("b"), mid = new Point(m.getWidth() / 2, m.getHeight() / 2);
		click(a, BUTTON1, 0, 1);
		assertTrue(c.getSelectedEntities().contains(EntitySet.instance.getEntityByName("a")));
		drag(a, new Point(a.x + 40, a.y + 30), BUTTON1);
		// Dragging a by (40, 30) from -150:100 stores -110:70, one unit per pixel in this view.
		stored(">-110:70<");
		key(VK_RIGHT, 0);
		assertEquals(b.x - 12, pos("b").x);
		key(VK_F, CTRL_DOWN_MASK);
		FindDialog fd = await(FindDialog.class);
		ev(() -> fd.tfFilter.setText("q"));
		ev(() -> fd.tfFilter.dispatchEvent(new KeyEvent(fd.tfFilter, KEY_RELEASED, 0, 0, VK_Q, 'q')));
		ev(() -> fd.lsEntities.setSelectedIndex(0));
		ev(fd.btnOk::doClick);
		until(() -> mid.equals(pos("q")));
		bar(1, 1);
		MiniMapPanel mm = await(MiniMapPanel.class);
		ev(() -> mm.dispatchEvent(new MouseEvent(mm, MOUSE_RELEASED, 0, 0, 5, 5, 1, false, BUTTON1)));
		until(() -> !mid.equals(pos("q")));
		bar(1, 4);
		ViewPrefsDialog vp = await(ViewPrefsDialog.class);
		ev(() -> vp.cbFastTips.setSelected(true));
		ev(vp.btOk::doClick);
		assertTrue(Env.isFastCommentsView());
		mouse(MOUSE_MOVED, pos("b"), 0, 0, 0);
		until(() -> c.getPostIt());
		File png = new File(dir, "all.png");
		key(VK_K, CTRL_DOWN_MASK);
		choose(png);
		say("Snapshot saved.");
		assertTrue(ImageIO.read(png).getWidth() > 250);
		// A new session from another client ends this one; clicking the kicked window brings back
		// the login form, which the next test's login fills in.
		new ABCStringClient("127.0.0.1", 17578, "Flow").call("auth", "3", "1");
		Window kicked = say("kicked off");
		ev(() -> kicked.dispatchEvent(new MouseEvent(kicked, MOUSE_CLICKED, 0, 0, 5, 5, 1, false, BUTTON1)));
		await(LoginForm.class);
	}

	/** C4: the sector chosen on the circular menu runs (new label on blank area, comments on a processor) */
	@Test
	public void c_circularMenu() throws Exception {
		CanvasCompanion c = login();
		// A blank point 60 px in from the bottom-left corner gets a menu of two sectors; sector 1,
		// straight below, adds a label.
		menu(new Point(60, find(MainMapPanel.class).getHeight() - 60), 2, 1);
		NewLabelDialog nl = await(NewLabelDialog.class);
		ev(() -> nl.tfHeaderLabel.setText("Hello"));
		ev(nl.btOk::doClick);
		stored(">Hello<");
		assertFalse(c.isMenuOn());
		// A processor's menu has six sectors; sector 5, up and to the left, opens comments.
		menu(pos("a"), 6, 5);
		CommentsDialog cd = await(CommentsDialog.class);
		ev(() -> cd.taComment.setText("first one"));
		ev(cd.btOk::doClick);
		stored(">first one<");
	}

	/** C9: right-drags add routes, again removes one after asking; a QueryResponder takes none */
	@Test
	public void d_routes() throws Exception {
		login();
		drag(pos("a"), pos("b"), BUTTON3);
		drag(pos("b"), pos("a"), BUTTON3);
		// The routing rule is stored escaped inside the configuration, hence the &lt; and &gt; in
		// these texts.
		stored("&lt;direct&gt;b&lt;", "&lt;direct&gt;a&lt;");
		// Drawing a to b a second time asks to remove that route; Yes leaves only b to a.
		drag(pos("a"), pos("b"), BUTTON3);
		say("already exists", "Yes");
		stored("!&lt;direct&gt;b&lt;");
		drag(pos("a"), pos("q"), BUTTON3);
		say("No routes can end into this kind of component.");
	}

	/** C11: save, merge with renames (taken names refused first), copy and paste into a group, reset, load, an unreadable file */
	@Test
	public void e_configurationFiles() throws Exception {
		CanvasCompanion c = login();
		File saved = new File(dir, "saved.xml");
		key(VK_S, CTRL_DOWN_MASK);
		choose(saved);
		until(() -> saved.length() > 0 && Files.readString(saved.toPath()).contains("id=\"q\""));
		key(VK_O, CTRL_DOWN_MASK | SHIFT_DOWN_MASK);
		choose(saved);
		ev(await(MergeCfgDialog.class).btOk::doClick);
		// Without new names the merge is refused, because a, b and q already exist.
		say("already exist", "OK");
		rename("2");
		stored("id='q2'", "id='a'");
		ev(() -> c.getSelectedEntities().removeIf(e -> !e.getName().equals("a2") && !e.getName().equals("b2")));
		key(VK_C, CTRL_DOWN_MASK);
		key(VK_V, CTRL_DOWN_MASK);
		// Pasting opens the merge dialog again; the new group name grp prefixes each pasted
		// entity, giving grp.b2.
		ev(await(MergeCfgDialog.class).btNewGroup::doClick);
		Window g = say("New group name");
		ev(() -> all(JTextField.class, g, new ArrayList<>()).get(0).setText("grp"));
		say("New group name", "OK");
		ev(find(MergeCfgDialog.class).btOk::doClick);
		until(() -> EntitySet.instance.existsEntity("grp.b2"));
		Point p = EntitySet.instance.getEntityByName("grp.b2").getPosition();
		stored("id='grp.b2'", ">" + p.x + ":" + p.y + "<");
		// Reset asks twice, then leaves no entity on the server or in EntitySet.
		key(VK_R, CTRL_DOWN_MASK);
		say("Are you sure", "Yes");
		say("REALLY", "Yes");
		stored("!<entity");
		assertTrue(EntitySet.instance.getEntities().isEmpty());
		key(VK_O, CTRL_DOWN_MASK);
		choose(saved);
		stored("id='q'", "!id='q2'");
		until(() -> EntitySet.instance.existsEntity("q"));
		key(VK_O, CTRL_DOWN_MASK);
		choose(new File(dir, "none.xml"));
		say("Cannot read from this file.");
	}

	/** Gives every entity of the merge dialog its name plus suffix, then OK. */
	private static void rename(String suffix) throws Exception {
		// Column 0 holds each current name and column 1 gets the new one; OK goes through ev so
		// that a dialog it opens does not block.
		JTable t = await(MergeCfgDialog.class).tblNames;
		ev(() -> {
			for (int r = 0; r < t.getRowCount(); r++)
				t.setValueAt(t.getValueAt(r, 0) + suffix, r, 1);
		});
		ev(find(MergeCfgDialog.class).btOk::doClick);
	}

	/** Slip: a file holding only labels was merged with no rename map, which failed */
	@Test
	public void f_mergeLabelsOnly() throws Exception {
		login();
		key(VK_O, CTRL_DOWN_MASK | SHIFT_DOWN_MASK);
		choose(file(label("l1", "Merged one"), label("l2", "Merged two")));
		stored(">Merged one<", ">Merged two<");
	}

	/** Slips: the "not available" answer was never recognised, and going on replaced the whole configuration */
	@Test
	public void g_mergeWithUnavailableProcessor() throws Exception {
		login();
		key(VK_O, CTRL_DOWN_MASK | SHIFT_DOWN_MASK);
		// The server is expected to report Custom/Ghost as unavailable, and b clashes with the
		// seeded b. After renaming to b9 and answering Yes, b and q must remain, so the merge adds
		// entities instead of replacing them.
		choose(file(proc("ghost", "Custom/Ghost", "", "0:0"), proc("b", "Routing/DummyProcessor", "", "0:50")));
		rename("9");
		say("Some of the processors are not available", "Yes");
		stored("id='b9'", "id='b'", "id='q'");
	}

	/** C7: stop, start, reload and delete one processor and a selected group */
	@Test
	public void h_processors() throws Exception {
		CanvasCompanion c = login();
		// Sector 0 toggles a processor: the first press stops q and the second starts it again, as
		// the pong answer shows.
		menu(pos("q"), 6, 0);
		until(() -> !started("q"));
		menu(pos("q"), 6, 0);
		assertEquals("pong", RPCFlowClient.instance.query("q", "x"));
		menu(pos("q"), 6, 1);
		say("Processor reloaded.");
		click(pos("a"), BUTTON1, 0, 1);
		// Ctrl-click adds b to the selection; with two selected the menu has five sectors, 1
		// stopping both and 0 starting them.
		click(pos("b"), BUTTON1, CTRL_DOWN_MASK, 1);
		menu(pos("b"), 5, 1);
		until(() -> !started("a") && !started("b"));
		menu(pos("b"), 5, 0);
		until(() -> started("a") && started("b"));
		menu(pos("q"), 6, 2);
		say("delete it?", "Yes");
		stored("!id='q'");
		click(pos("a"), BUTTON1, 0, 1);
		click(pos("b"), BUTTON1, CTRL_DOWN_MASK, 1);
		assertEquals(2, c.getSelectedEntities().size());
		key(VK_DELETE, 0);
		say("delete these 2 elements", "Yes");
		stored("!id='a'", "!id='b'");
	}

	/** C14 (and the slip that stopped it with a properties window open): log off, then shut the server down */
	@Test
	public void i_logOffAndShutDown() throws Exception {
		login();
		// b9's properties, opened by the double click, stay open while bar(2, 1) logs off.
		click(pos("b9"), BUTTON1, 0, 2);
		await(ProcProperties.class);
		bar(2, 1);
		say("log off", "Yes");
		await(LoginForm.class);
		login();
		bar(2, 0);
		say("shut the server down", "Yes");
		await(LoginForm.class);
		server.waitForOutput("Removed APQFoundation", 30000);
	}
}
