/*
 * Opens each window the canvas offers, against a ServerProcess that login seeds with a log file
 * and five processors: gen, a started MessageGenerator; src, a stopped one; the QueryResponder
 * resp; and the DummyProcessors billing.a and billing.b. One login, kept in panel and canvas,
 * serves every test, and tests run in name order. Each test opens its window by calling the
 * companion's menu methods after press, then fills in and clicks real components. Calls run on the
 * event thread through edt, actions that open a modal dialog through later, and outcomes are read
 * from the server's configuration text or RPCFlowClient.
 */
package eu.belbetra.tools.flow.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.belbetra.libs.abclibs.stringwrapper.client.ABCStringClient;
import eu.belbetra.proj.foundation.ServerProcess;
import eu.belbetra.tools.flow.Flow;
import eu.belbetra.tools.flow.gui.components.MainMapPanel;
import eu.belbetra.tools.flow.gui.components.NotifyDialog;
import eu.belbetra.tools.flow.gui.generated.*;
import eu.belbetra.tools.flow.objects.EntitySet;
import eu.belbetra.tools.flow.objects.entities.Label;
import eu.belbetra.tools.flow.rpc.RPCFlowClient;

import it.aton.proj.libs.aclient.gui.events.Events;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.*;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.*;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** C5, C6, C8, C10, C12, C13: the windows the canvas opens, driven through their real components. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProcessorWindowsIT {

	private static ServerProcess server;
	private static CanvasCompanion canvas;
	private static MainMapPanel panel;

	/**
	 * started is written as text, 1 or 0; the routing rule starts empty and escaped, as it sits
	 * inside an item.
	 */
	private static String proc(String id, String sig, String started, String pos, String cfgs) {
		return "<entity type=\"Processor\" id=\"" + id + "\"><props><item key=\"signature\">" + sig
				+ "</item><item key=\"routing.rule\">&lt;rules/&gt;</item><item key=\"started\">" + started
				+ "</item></props><configs>" + cfgs + "</configs><attribs><item key=\"position\">" + pos
				+ "</item></attribs></entity>";
	}

	@BeforeClass
	public static void login() throws Exception {
		// The log file is written before start, so the log viewer has it to list.
		server = new ServerProcess(17678, 17680);
		server.write("logs/belbetra_20000101.log", "line one\nline two\n");
		server.start();
		String gen = "Time related/MessageGenerator";
		String cfg = "<configuration>"
				+ proc("gen", gen, "1", "-200:150", "<item key=\"message_interval\">300</item><item key=\"message_content\">&lt;m/&gt;</item>")
				+ proc("src", gen, "0", "0:150", "")
				+ proc("resp", "Routing/QueryResponder", "1", "-200:0", "<item key=\"response\">pong</item>")
				+ proc("billing.a", "Routing/DummyProcessor", "0", "0:0", "")
				+ proc("billing.b", "Routing/DummyProcessor", "0", "200:0", "") + "</configuration>";
		ABCStringClient c = new ABCStringClient("127.0.0.1", server.tcpPort, "Flow");
		String sid = c.call("auth", "3", "1");
		c.call("setConfigurations", sid, ServerProcess.withMac(cfg), "0");
		c.call("logOff", sid);
		Flow.main(new String[] { "--preset-host", "127.0.0.1", "--preset-port", "" + server.tcpPort });
		run(win(LoginForm.class).btLogin::doClick);
		// The main panel is the first child of the canvas window's jpMain.
		panel = (MainMapPanel) win(Canvas.class).jpMain.getComponent(0);
		Field f = Events.class.getDeclaredField("decorator");
		f.setAccessible(true);
		// Only an Events listener holds the decorator; if several do, the last one wins.
		for (Object l : panel.getMouseListeners())
			if (l instanceof Events)
				canvas = (CanvasCompanion) f.get(l);
	}

	@AfterClass
	public static void logoff() throws Exception {
		// finally stops the server even when logging off or disposing throws.
		try {
			SwingUtilities.invokeAndWait(() -> canvas.doLogoff(true));
			for (Window w : Window.getWindows())
				SwingUtilities.invokeAndWait(w::dispose);
		} finally {
			server.stop();
		}
	}

	/**
	 * Blocks until c has run on the event thread and returns its value; get rethrows c's failure
	 * wrapped in an ExecutionException. A c that opens a modal dialog would hold the test until
	 * the dialog closed, which is why later exists.
	 */
	private static <T> T edt(Callable<T> c) throws Exception {
		FutureTask<T> t = new FutureTask<>(c);
		SwingUtilities.invokeAndWait(t);
		return t.get();
	}

	private static void run(Runnable r) throws Exception {
		edt(() -> { r.run(); return null; });
	}

	/** For actions that open a modal dialog, and so return only when it closes. */
	private static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/**
	 * The condition runs on the event thread, so it reads Swing state in step with the UI; it
	 * polls every 100 ms and fails after 15 s.
	 */
	private static void until(Callable<Boolean> c) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !edt(c); Thread.sleep(100))
			if (System.currentTimeMillis() > end)
				fail("timed out");
	}

	/** The showing window of that class that opened last. */
	private static <T extends Window> T win(Class<T> c) throws Exception {
		// found lets the lambda keep a match across polls; each scan keeps the last showing window
		// of the class in Window.getWindows order.
		Object[] found = new Object[1];
		until(() -> {
			for (Window w : Window.getWindows())
				found[0] = c.isInstance(w) && w.isShowing() ? w : found[0];
			return found[0] != null;
		});
		return c.cast(found[0]);
	}

	/** Answers the showing option pane with the given button and returns its message. */
	private static String answer(String button) throws Exception {
		// The pane is looked for in the latest showing JDialog, and its message is read before the
		// click closes it.
		JOptionPane p = (JOptionPane) find(win(JDialog.class), JOptionPane.class, null);
		String msg = "" + p.getMessage();
		run(((AbstractButton) find(p, AbstractButton.class, button))::doClick);
		return msg;
	}

	private static Component find(Component c, Class<?> type, String text) {
		// A null text matches any component of the type; otherwise a JLabel's text is compared,
		// and any other match is read as a button.
		if (type.isInstance(c) && (text == null || text.equals(c instanceof JLabel ? ((JLabel) c).getText() : ((AbstractButton) c).getText())))
			return c;
		Component f = null;
		// Children are searched depth first, and once a match is found the remaining children are
		// skipped.
		for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0])
			f = f != null ? f : find(k, type, text);
		return f;
	}

	/** As the title bar's close button does. */
	private static void close(Window w) throws Exception {
		// WINDOW_CLOSING runs the window's own close handling, which dispose alone would skip.
		run(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
	}

	private static String cfg() throws Exception {
		return RPCFlowClient.instance.getConfigurations();
	}

	/** The entity's part of the server's configuration, its routing rule unescaped. */
	private static String entity(String id) throws Exception {
		String c = cfg();
		// The closing quote keeps gen from matching gen2; an absent id gives an empty string.
		int i = c.indexOf("id=\"" + id + "\"");
		return i < 0 ? "" : c.substring(i, c.indexOf("</entity>", i)).replace("&lt;", "<").replace("&gt;", ">");
	}

	/** A right press on the canvas, as before the circular menu, on a blank point or on the named entity. */
	private static void press(Object at) throws Exception {
		run(() -> {
			// Entities are pressed 8 px right of and below their projection; blank points are used
			// as given.
			Point p = at instanceof Point ? (Point) at : new Point(EntitySet.instance.getEntityByName((String) at).getProjection());
			p.translate(at instanceof Point ? 0 : 8, at instanceof Point ? 0 : 8);
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON3));
		});
	}

	private static void pick(JList<String> l, String v) {
		for (int i = 0; i < l.getModel().getSize(); i++)
			if (v.equals(l.getModel().getElementAt(i)))
				l.setSelectedIndex(i);
		// The release is sent even when v is absent, with the selection left as it was.
		l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
	}

	private static void typed(JTextComponent t, String text) {
		t.setText(text);
		// Listeners get a KEY_RELEASED directly, with a code and char unrelated to the text, so
		// checks run on key release see the new text.
		for (KeyListener k : t.getKeyListeners())
			k.keyReleased(new KeyEvent(t, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
	}

	private static void route(String to) throws Exception {
		AddRouteDialog d = win(AddRouteDialog.class);
		run(() -> { d.cbProcs.setSelectedItem(to); d.btOk.doClick(); });
	}

	// ---- one test a job

	@Test(timeout = 90000)
	public void c05NewProcessor() throws Exception {
		press(new Point(600, 480));
		// doMenuNewProc opens a modal dialog, so it is queued with later and the dialog is found
		// with win.
		later(canvas::doMenuNewProc);
		NewProcessorDialog d = win(NewProcessorDialog.class);
		run(() -> { pick(d.jlFamilies, "Routing"); pick(d.jlProcessors, "DummyProcessor"); });
		assertTrue(edt(d.tpHelp::getText).contains("Passes every incoming message"));
		// The error channel box also creates gen2Error, a DummyProcessor, which is awaited below.
		run(() -> { pick(d.jlFamilies, "Time related"); pick(d.jlProcessors, "MessageGenerator"); typed(d.tfName, "gen2"); d.cbErrorChannel.setSelected(true); });
		assertTrue(edt(d.tpHelp::getText).contains("Sends the configured message at a fixed"));
		run(d.btOk::doClick);
		until(() -> EntitySet.instance.existsEntity("gen2Error"));
		assertTrue(entity("gen2").contains("Time related/MessageGenerator") && entity("gen2Error").contains("Routing/DummyProcessor"));
	}

	@Test(timeout = 90000)
	public void c06LabelsAndComments() throws Exception {
		press(new Point(650, 250));
		later(canvas::doMenuNewLbl);
		NewLabelDialog d = win(NewLabelDialog.class);
		run(() -> { d.tfHeaderLabel.setText("Header one"); d.btOk.doClick(); });
		until(() -> cfg().contains(">Header one<"));
		// The only Label at this point is the one just made.
		press(edt(() -> EntitySet.instance.getEntities().stream().filter(e -> e instanceof Label).findFirst().get().getName()));
		later(canvas::doMenuModLabel);
		NewLabelDialog m = win(NewLabelDialog.class);
		// The appended line is stored with &#x0A; between the two lines.
		run(() -> { m.rbMultiline.doClick(); m.tpMultiline.append("\nmore"); m.btOk.doClick(); });
		until(() -> cfg().contains(">Header one&#x0A;more<"));
		press("billing.b");
		later(canvas::doMenuComments);
		CommentsDialog c = win(CommentsDialog.class);
		run(() -> { c.taComment.setText("log note"); c.btOk.doClick(); });
		until(() -> entity("billing.b").contains("log note"));
	}

	@Test(timeout = 120000)
	public void c08Properties() throws Exception {
		press("src");
		run(canvas::doMenuProps);
		ProcProperties p = win(ProcProperties.class);
		later(p.btAddConfig::doClick);
		AddConfigDialog a = win(AddConfigDialog.class);
		// Picking keys 1 and 2 adds two config rows; row 1 then gets 700, which the check below
		// finds as the interval.
		run(() -> { a.liConfigKeys.setSelectedIndices(new int[] { 1, 2 }); a.btOk.doClick(); });
		until(() -> p.tblConfigs.getRowCount() == 2);
		run(() -> { p.tblConfigs.setRowSelectionInterval(1, 1); p.taConfig.setText("700"); });
		later(p.btInfoConfig::doClick);
		Window h = win(ShowHelpCfgDialog.class);
		// Help for the selected row explains the interval.
		assertTrue(edt(() -> ((JTextPane) find(h, JTextPane.class, null)).getText()).contains("The time between two messages"));
		run(h::dispose);
		later(p.btAddDirect::doClick);
		route("billing.a");
		later(p.btAddDirect::doClick);
		route("billing.b");
		later(p.btAddError::doClick);
		route("billing.b");
		later(p.btAddRule::doClick);
		ConditionDialog c = win(ConditionDialog.class);
		run(() -> c.tfCondition.setText("message.n == 3"));
		later(c.btAddIfTrue::doClick);
		route("billing.a");
		run(c.btClose::doClick);
		later(p.btXMLIO::doClick);
		XMLRoutingDialog x = win(XMLRoutingDialog.class);
		// The second rule is added by editing the XML text directly, then taken with OK.
		run(() -> { x.taXML.setText(x.taXML.getText().replace("</rules>", "<rule><condition>true</condition><ifFalse>resp</ifFalse></rule></rules>")); x.btOk.doClick(); });
		run(p.btApply::doClick);
		String e = entity("src");
		// The content key, left untouched, keeps its placeholder text; the rules come back
		// unescaped through entity.
		for (String s : new String[] { "interval\">700<", "content\"><Set the value><", "<direct>billing.a<", "<direct>billing.b<", "<error>billing.b<",
				"message.n == 3</condition><ifTrue>billing.a", "true</condition><ifFalse>resp" })
			assertTrue(s, e.contains(s));
		run(p.btOk::doClick);
		until(() -> !p.isShowing());
	}

	@Test(timeout = 90000)
	public void c10Query() throws Exception {
		press("resp");
		run(canvas::doMenuQuery);
		QueryDialog q = win(QueryDialog.class);
		run(() -> { q.taQuery.setText("ping"); q.btDoQuery.doClick(); });
		// resp answers pong, as configured in login.
		assertEquals("pong", edt(q.taResult::getText).trim());
		run(q::dispose);
	}

	@Test(timeout = 90000)
	public void c12LogViewer() throws Exception {
		run(canvas::doShowLogViewer);
		LogVisualizer v = win(LogVisualizer.class);
		assertEquals(2, (int) edt(v.cbList::getItemCount));
		run(() -> { v.cbList.setSelectedIndex(0); v.btDoGet.doClick(); });
		assertEquals("line two", edt(v.taLogs::getText));
		server.write("logs/belbetra_20000101.log", "line one\nline two\nline three\n");
		// A 1 kB middle read takes the whole file, now 29 bytes with its third line.
		run(() -> { v.spMiddleKb.setValue(1); v.btDoGet.doClick(); });
		assertTrue(edt(v.rbGetMiddle::isSelected));
		assertEquals("line one\nline two\nline three\n", edt(v.taLogs::getText));
		later(v.btDeleteFile::doClick);
		answer("Yes");
		// After the delete, the first listed file no longer starts with belbetra_2000.
		until(() -> v.cbList.getItemCount() >= 1 && !v.cbList.getItemAt(0).startsWith("belbetra_2000"));
		assertFalse(new File(server.dir, "logs/belbetra_20000101.log").exists());
		close(v);
	}

	@Test(timeout = 90000)
	public void c13Statistics() throws Exception {
		run(canvas::doShowStats);
		StatsWindow s = win(StatsWindow.class);
		// The billing group lists its two members, billing.a and billing.b.
		run(() -> s.cbGroups.setSelectedItem("billing"));
		assertEquals(2, (int) edt(s.lsProcessors.getModel()::getSize));
		run(() -> { s.cbGroups.setSelectedItem("<All elements>"); pick(s.lsProcessors, "gen"); });
		assertTrue(edt(s.lblStarted::getText).contains("<b>Yes</b>"));
		// Gives gen a second to produce before the reset.
		Thread.sleep(1000);
		later(s.btReset::doClick);
		assertTrue(answer("Yes").endsWith("for \"gen\"?"));
		// Just after the reset gen shows 0 to 3 messages produced, and the server's count stays
		// under 10.
		until(() -> s.lblMsgProduced.getText().matches(".*<b>[0-3]</b>.*"));
		assertTrue(Integer.parseInt(RPCFlowClient.instance.getStatistics("gen").get("msgProduced_number")) < 10);
		close(s);
	}

	// ---- the rules and error paths the jobs rest on

	@Test(timeout = 90000)
	public void d1NewDialogsRefuseBadInput() throws Exception {
		press(new Point(600, 480));
		later(canvas::doMenuNewProc);
		NewProcessorDialog d = win(NewProcessorDialog.class);
		// A blank name keeps OK off even with a processor picked; picking another family clears
		// the processor pick and turns OK off again.
		run(() -> { pick(d.jlFamilies, "Routing"); typed(d.tfName, "   "); pick(d.jlProcessors, "DummyProcessor"); });
		assertFalse(edt(d.btOk::isEnabled));
		run(() -> typed(d.tfName, "gen"));
		assertTrue(edt(d.btOk::isEnabled));
		run(() -> pick(d.jlFamilies, "Logging"));
		assertFalse(edt(d.btOk::isEnabled));
		// gen is already taken, so the Logger is refused and gen stays a MessageGenerator.
		run(() -> { pick(d.jlProcessors, "Logger"); d.btOk.doClick(); });
		assertTrue(find(win(NotifyDialog.class), JLabel.class, "A component of this name is already present.") != null);
		assertTrue(entity("gen").contains("MessageGenerator"));
		String before = cfg();
		press(new Point(650, 300));
		later(canvas::doMenuNewLbl);
		NewLabelDialog l = win(NewLabelDialog.class);
		// An empty label is dropped: the number of Decoration entities does not change.
		run(l.btOk::doClick);
		until(() -> !l.isShowing());
		assertEquals(before.split("Decoration").length, cfg().split("Decoration").length);
	}

	@Test(timeout = 120000)
	public void d2PropertiesErrorPaths() throws Exception {
		press("billing.b");
		run(canvas::doMenuProps);
		ProcProperties p = win(ProcProperties.class);
		later(p.btAddDirect::doClick);
		// An empty route is refused with a message.
		later(win(AddRouteDialog.class).btOk::doClick);
		assertEquals("Route cannot be empty", answer("OK"));
		later(p.btAddRule::doClick);
		run(win(ConditionDialog.class).btClose::doClick);
		// Closing a condition dialog with no condition adds no route and no rule.
		assertEquals(0, (int) edt(p.jlsDirect.getModel()::getSize) + edt(p.tblRules::getRowCount));
		later(p.btAddRule::doClick);
		ConditionDialog c = win(ConditionDialog.class);
		// This condition does not compile, so Apply later fails and the stored rule stays empty.
		run(() -> c.tfCondition.setText("message.kind =="));
		later(c.btAddIfTrue::doClick);
		route("billing.a");
		run(c.btClose::doClick);
		later(p.btClose::doClick);
		// Answering No to the unsaved-changes question keeps the window open.
		assertTrue(answer("No").startsWith("Data has been changed."));
		assertTrue(edt(p::isShowing));
		later(p.btApply::doClick);
		assertEquals("Error.", answer("OK"));
		assertTrue(entity("billing.b").contains("routing.rule\"><rules/><"));
		// With the bad rule deleted, OK closes the window.
		run(() -> { p.tblRules.setRowSelectionInterval(0, 0); p.btDelRule.doClick(); p.btOk.doClick(); });
		until(() -> !p.isShowing());
	}

	@Test(timeout = 90000)
	public void d3QueryAndLogErrors() throws Exception {
		// resp is stopped directly through the client, so the query must report it as not active.
		RPCFlowClient.instance.stopProcessor("resp");
		press("resp");
		run(canvas::doMenuQuery);
		QueryDialog q = win(QueryDialog.class);
		later(q.btDoQuery::doClick);
		assertTrue(answer("OK").contains("not active"));
		until(() -> "Error.".equals(q.taResult.getText().trim()));
		run(q::dispose);
		RPCFlowClient.instance.startProcessor("resp");
		run(canvas::doShowLogViewer);
		LogVisualizer v = win(LogVisualizer.class);
		// A zero-length last read is refused, and the text area keeps what it had.
		run(() -> { v.spLastKb.setValue(0); v.rbGetLast.setSelected(true); v.taLogs.setText("kept"); });
		later(v.btDoGet::doClick);
		assertEquals("Invalid length requested.", answer("OK"));
		assertEquals("kept", edt(v.taLogs::getText));
		close(v);
	}

	/** The statistics follow the highlighted row and the group shown in the combo. */
	@Test(timeout = 90000)
	public void d4StatsSelectionFollowsList() throws Exception {
		run(canvas::doShowStats);
		StatsWindow s = win(StatsWindow.class);
		run(() -> pick(s.lsProcessors, "gen"));
		assertTrue(edt(s.lblStarted::getText).contains("<b>Yes</b>"));
		run(() -> s.cbGroups.setSelectedItem("billing"));
		// Changing the group clears the list selection, and the labels show -- with nothing
		// selected, even after a refresh.
		assertEquals(-1, (int) edt(s.lsProcessors::getSelectedIndex));
		assertTrue(edt(s.lblStarted::getText).contains("<b>--</b>"));
		run(s.btRefresh::doClick);
		assertTrue(edt(s.lblStarted::getText).contains("<b>--</b>"));
		run(s.btReloadList::doClick);
		// Reloading the list goes back to all elements, more than the two billing ones.
		assertEquals("<All elements>", edt(s.cbGroups::getSelectedItem));
		assertTrue(edt(s.lsProcessors.getModel()::getSize) > 2);
		close(s);
	}
}
