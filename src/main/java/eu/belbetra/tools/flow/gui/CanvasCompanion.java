/*
 * Runs the main editing window of a flow client. Mouse, wheel and key events on a MainMapPanel
 * become selection changes, panning, entity moves, route edits and a radial context menu. Menu
 * actions become RPCFlowClient calls that start, stop, reload, load, merge, save or reset the
 * server configuration. doMousePress records the press state (point, entity, button, ctrl) that
 * the later drag, release, click and menu handlers read, so a press must come first. selEntities
 * is the selection shared with the panel, and a Timer runs ActivationChecker every CHECK_PERIOD
 * milliseconds to check the session. ToolTipVisualizer threads put PostIt tooltips on screen after
 * a delay.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.libs.circularmenu.CircularMenu;
import eu.belbetra.libs.circularmenu.SectorDef;
import eu.belbetra.libs.commons.util.misc.FileUtils;
import eu.belbetra.tools.flow.Flow;
import eu.belbetra.tools.flow.gui.ProcPropertiesCompanion.ApplyManager;
import eu.belbetra.tools.flow.gui.components.MainMapPanel;
import eu.belbetra.tools.flow.gui.components.NotifyDialog;
import eu.belbetra.tools.flow.gui.components.NotifyDialog.NotifyType;
import eu.belbetra.tools.flow.gui.components.PostIt;
import eu.belbetra.tools.flow.gui.generated.Canvas;
import eu.belbetra.tools.flow.objects.EntitySet;
import eu.belbetra.tools.flow.objects.MenuComposer;
import eu.belbetra.tools.flow.objects.ProcessorDefinitions;
import eu.belbetra.tools.flow.objects.entities.Entity;
import eu.belbetra.tools.flow.objects.entities.Entity.Type;
import eu.belbetra.tools.flow.objects.entities.Label;
import eu.belbetra.tools.flow.objects.entities.OnOffEntity;
import eu.belbetra.tools.flow.objects.entities.Processor;
import eu.belbetra.tools.flow.rpc.RPCFlowClient;
import eu.belbetra.tools.flow.utils.ABCWindowDecorator;
import eu.belbetra.tools.flow.utils.CoordCalc;
import eu.belbetra.tools.flow.utils.Env;
import eu.belbetra.tools.flow.utils.ManagedWindow;

import gnu.trove.map.hash.THashMap;
import gnu.trove.set.hash.THashSet;

import it.aton.proj.libs.aclient.gui.EventType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

public class CanvasCompanion extends ABCWindowDecorator implements ClipboardOwner {
	/**
	 * Delay in milliseconds between session checks. It is used as the period each time an
	 * ActivationChecker is scheduled: in the constructor, after a load and after a merge.
	 */
	private static final int CHECK_PERIOD = 5000;
	/**
	 * Shared singletons. ccalc converts virtual coordinates to screen coordinates for route
	 * drawing, and entities holds every entity of the current configuration.
	 */
	private static final CoordCalc ccalc = CoordCalc.instance;
	private static final EntitySet entities = EntitySet.instance;
	// gui
	private final Canvas gui;
	// canvas
	private final MainMapPanel canvas;
	/**
	 * The Class ActivationChecker.
	 */
	private class ActivationChecker extends TimerTask {
		// members
		private volatile boolean isTerminated = false;
		
		/**
		 * Runs on the Timer thread and asks the server to check the session. A failure is shown
		 * only while the task is not terminated, so a check already running when load, merge or
		 * log-off cancels the task shows no error.
		 */
		@Override
		public void run() {
			try {
				RPCFlowClient.instance.checkSession();
			} catch (ABCLibException e) {
				if (!this.isTerminated)
					reportException(e);
			}
		}
		
		/**
		 * Sets the terminated.
		 */
		public void setTerminated() {
			// Is called before cancel() wherever the checker is stopped, so a check already in
			// progress stays silent.
			this.isTerminated = true;
		}
		
	}
	/**
	 * The Class ToolTipVisualizer.
	 */
	private class ToolTipVisualizer extends Thread {
		// members
		private volatile boolean blocked = false;
		// the associated entity
		private final Entity mouseOver;
		/**
		 * Delay in milliseconds before the tooltip appears. doMouseMove passes 1 in fast comment
		 * mode and 1500 otherwise.
		 */
		private final int millis;
		
		// constructor
		/**
		 * Instantiates a new tool tip visualizer.
		 * 
		 * @param millis
		 *            the millis
		 * @param mouseOver
		 *            the associated entity
		 */
		public ToolTipVisualizer(final int millis, final Entity mouseOver) {
			// The thread starts itself, so constructing the visualizer is enough to arm the
			// tooltip; nothing else has to call start().
			this.millis = millis;
			this.mouseOver = mouseOver;
			// Daemon, so a pending tooltip never keeps the JVM alive on exit.
			setDaemon(true);
			start();
		}
		
		// methods
		/**
		 * Block.
		 */
		public void block() {
			this.blocked = true;
		}
		
		/**
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			// Sleeps first, then publishes a PostIt for the entity unless block() was called in
			// the meantime. An interrupt ends the thread without showing anything.
			try {
				sleep(this.millis);
			} catch (final InterruptedException e) {
				// ok...
				return;
			}
			// abortTooltip sets this flag rather than interrupting the thread. The sleep therefore
			// always runs to its end, and this check is what stops a tooltip that is no longer
			// wanted.
			if (this.blocked)
				return;
			// postIt is written from this background thread and is volatile so the event thread
			// sees it. Only the repaint is posted to the Swing thread.
			postIt = new PostIt(this.mouseOver, canvas);
			// Uses repaint(false) because repaint(true) would clear the postIt that was just set.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					repaint(false);
				}
			});
			
		}
	}
	// tmp values
	private final Point tmpRouteStart = new Point();
	/**
	 * tmpRouteStart and tmpRouteEnd are handed to MainMapPanel by reference. doMouseDrag fills
	 * them during a right-button drag, and doMouseRelease resets their x to 0.
	 */
	private final Point tmpRouteEnd = new Point();
	/**
	 * Also shared with the panel. It is non-empty only during a ctrl-drag rubber-band selection.
	 * doMouseRelease uses its emptiness to tell a rectangle selection from a move or route drag,
	 * and resets it to zero size afterwards.
	 */
	private final Rectangle tmpSelRect = new Rectangle();
	// a map of calling entity -> window
	private final Map<String, ManagedWindow> managedWindows = new THashMap<>();
	// the log window
	private volatile LogVisualizerCompanion logWindow = null;
	// the stats window
	private volatile StatsWindowCompanion statWindow = null;
	// timer and timer task
	private final Timer timer;
	/**
	 * Replaced by a new instance at each reschedule, because a TimerTask that was cancelled cannot
	 * be scheduled again.
	 */
	private ActivationChecker checker;
	// mouse interaction state
	private Point pressedAt;
	/**
	 * Entity under the pointer at the last press, or null for blank area. The menu actions (start,
	 * stop, delete, properties and others) act on it, so it must still hold the entity the radial
	 * menu was opened on.
	 */
	private Entity pressedOn;
	private boolean pressedCtrl;
	private int pressedButton;
	// selected entities
	private final Set<Entity> selEntities = new THashSet<>();
	/**
	 * Set by the first doMouseDrag after a press and cleared in doMouseRelease's finally.
	 * doKeyMove also reads it to carry the selection along when the view is panned.
	 */
	private boolean isDrag;
	/**
	 * True when the press landed on an entity that was not selected and ctrl was not held. The
	 * release after a left drag then removes that entity from the selection again, so dragging an
	 * unselected entity leaves the selection as it was.
	 */
	private boolean unselectIt;
	// //////////////////
	private volatile PostIt postIt = null;
	/**
	 * Marker shown by doFind. A helper thread clears it 1250 ms later.
	 */
	private volatile PostIt postItForFind = null;
	// //////////////
	private CircularMenu radialMenu = null;
	
	/**
	 * Instantiates a new canvas companion.
	 * 
	 * @param connString
	 *            the conn string
	 */
	public CanvasCompanion(final String connString) {
		// Builds the generated Canvas form through the decorator, then casts the decorator's gui
		// field back to Canvas so the typed field can reach jpMain.
		super(new Canvas(), Flow.ICON);
		this.gui = (Canvas) super.gui;
		refreshWindowTitle(connString);
		this.gui.jpMain.setLayout(new BorderLayout());
		// The panel receives the same temporary point and rectangle objects this class mutates, so
		// it draws route and selection feedback without extra calls.
		this.canvas = new MainMapPanel(this, this.tmpRouteStart, this.tmpRouteEnd, this.tmpSelRect);
		this.gui.jpMain.add(this.canvas);
		// //////////
		this.gui.pack();
		// Sets the size after pack(), so 800x600 overrides the packed size; maximize() then
		// follows.
		this.gui.setSize(new Dimension(800, 600));
		// ////////
		addBinding(this.gui, EventType.WIN_CLOSING, "doExit");
		// The strings name methods of this class, so they must stay in step with those method
		// names. Key events are bound on KEY_RELEASED, which is why doKeyTyped reacts on release.
		addBinding(this.canvas, EventType.MOUSE_CLICK, "doMouseClick");
		addBinding(this.canvas, EventType.MOUSE_PRESSED, "doMousePress");
		addBinding(this.canvas, EventType.MOUSE_RELEASED, "doMouseRelease");
		addBinding(this.canvas, EventType.MOUSE_DRAGGED, "doMouseDrag");
		addBinding(this.canvas, EventType.MOUSE_MOVED, "doMouseMove");
		addBinding(this.canvas, EventType.FOCUS_LOST, "doLoseFocus");
		addBinding(this.gui, EventType.FOCUS_LOST, "doLoseFocus");
		addBinding(this.gui, EventType.KEY_RELEASED, "doKeyTyped");
		// The wheel scrolls the view through doKeyMove without shift. Each wheel notch is one
		// 12-pixel step, and a negative rotation moves the other way.
		this.canvas.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// With ctrl the wheel pans horizontally; otherwise it pans vertically.
				if ((e.getModifiers() & InputEvent.CTRL_MASK) > 0)
					doKeyMove(e.getWheelRotation(), 0, false);
				else
					doKeyMove(0, e.getWheelRotation(), false);
			}
		});
		// /////////
		maximize();
		// //////
		run();
		// scheduler
		this.timer = new Timer();
		// The first check runs at once (delay 0), then every CHECK_PERIOD milliseconds.
		this.checker = new ActivationChecker();
		this.timer.schedule(this.checker, 0, CHECK_PERIOD);
		// init view
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The initial centering on the origin is posted to the event thread rather than
				// run inside the constructor.
				doCenterViewAt(0, 0);
			}
		});
	}
	
	/**
	 * Refresh the window title.
	 * 
	 * @param connString
	 *            the conn string
	 */
	// ////////////////////
	private void refreshWindowTitle(final String connString) {
		// Builds a title such as "Flow [id] (connected to host)". The bracketed part is present
		// only when Env reports a distribution id.
		final StringBuilder title = new StringBuilder();
		title.append("Flow ");
		if (Env.getDistroId() != null) {
			title.append("[");
			title.append(Env.getDistroId());
			title.append("] ");
		}
		title.append("(connected to ");
		title.append(connString);
		title.append(")");
		this.gui.setTitle(title.toString());
	}
	
	/**
	 * Do menu start.
	 */
	// ////////////////////
	// MENU ACTIONS
	public void doMenuStart() {
		// Only processors are started on the server. Any other OnOffEntity is just marked on
		// locally. The cast assumes the menu was offered only for entities that can be switched.
		try {
			if (this.pressedOn.getType() == Type.PROCESSOR)
				RPCFlowClient.instance.startProcessor(this.pressedOn.getName());
			((OnOffEntity) this.pressedOn).setOn(true);
		} catch (final ABCLibException e) {
			reportException(e);
		}
	}
	
	/**
	 * Do menu stop.
	 */
	public void doMenuStop() {
		try {
			// A processor is stopped on the server and its dirty flag cleared. Any entity reaches
			// the local off state only if no exception was thrown first.
			if (this.pressedOn.getType() == Type.PROCESSOR) {
				RPCFlowClient.instance.stopProcessor(this.pressedOn.getName());
				((Processor) this.pressedOn).setDirty(false);
			}
			((OnOffEntity) this.pressedOn).setOn(false);
		} catch (final ABCLibException e) {
			reportException(e);
		}
	}
	
	/**
	 * Do menu reload.
	 */
	public void doMenuReload() {
		// Assumes pressedOn is a Processor. The dirty flag is cleared only after the server
		// accepted the reload.
		try {
			RPCFlowClient.instance.reloadProcessor(this.pressedOn.getName());
			((Processor) this.pressedOn).setDirty(false);
			reportInfo("Processor reloaded.");
		} catch (final ABCLibException e) {
			reportException(e);
		}
	}
	
	public void doMenuQuery() {
		// Finds the processor definition by the processor's signature and takes its query help
		// text for the dialog.
		final String queryHelp = ProcessorDefinitions.instance.getProcessors().get(((Processor) this.pressedOn).getSignature()).getHelp().getQueryHelp();
		new QueryDialogCompanion(this.gui, this.pressedOn.getName(), queryHelp);
	}
	
	/**
	 * Do menu mod label.
	 */
	public void doMenuModLabel() {
		try {
			// Works only for labels; any other entity leaves the method without effect.
			if (this.pressedOn.getType() != Type.LABEL)
				return;
			final Label label = (Label) this.pressedOn;
			// lblText is read as soon as the dialog is constructed. Null means no new text was
			// given, and then nothing is changed or sent.
			final String str = new NewLabelDialogCompanion(this.gui, label.getText()).lblText;
			if (str != null) {
				label.setText(str);
				RPCFlowClient.instance.setLabelContents(label);
				// to make in sync each client
				RPCFlowClient.instance.savePosition(label);
			}
		} catch (final ABCLibException e) {
			reportException(e);
		}
	}
	
	/**
	 * Do menu props.
	 */
	public void doMenuProps() {
		openPropertyWindow(this.pressedOn);
	}
	
	/**
	 * Do menu start all.
	 */
	public void doMenuStartAll() {
		// First collects the selected entities that can be switched and are currently off, so an
		// empty result gives one warning instead of a silent no-op.
		final List<OnOffEntity> entities = new ArrayList<>();
		for (final Entity ent : this.selEntities)
			if (ent instanceof OnOffEntity && !((OnOffEntity) ent).isOn())
				entities.add((OnOffEntity) ent);
		if (entities.isEmpty()) {
			reportWarning("Nothing to start.");
			return;
		}
		// Counts the successes. A failing entity is reported and the loop goes on with the rest,
		// so one error does not stop the batch.
		int performed = 0;
		for (final Entity ent : entities)
			try {
				if (ent.getType() == Type.PROCESSOR)
					RPCFlowClient.instance.startProcessor(ent.getName());
				((OnOffEntity) ent).setOn(true);
				performed++;
			} catch (final ABCLibException e) {
				e.printStackTrace();
				reportError(ent.getName() + ": " + e.getMessage());
			}
		// Example: 5 candidates with 4 successes gives one warning after the individual error
		// dialogs.
		if (entities.size() != performed)
			reportWarning("Attention: some elements couldn't be started.");
	}
	
	/**
	 * Do menu stop all.
	 */
	public void doMenuStopAll() {
		final List<OnOffEntity> entities = new ArrayList<>();
		for (final Entity ent : this.selEntities)
			if (ent instanceof OnOffEntity && ((OnOffEntity) ent).isOn())
				entities.add((OnOffEntity) ent);
		if (entities.isEmpty()) {
			reportWarning("Nothing to stop.");
			return;
		}
		int performed = 0;
		for (final Entity ent : entities)
			try {
				if (ent.getType() == Type.PROCESSOR)
					RPCFlowClient.instance.stopProcessor(ent.getName());
				((OnOffEntity) ent).setOn(false);
				performed++;
			} catch (final ABCLibException e) {
				e.printStackTrace();
				reportError(ent.getName() + ": " + e.getMessage());
			}
		if (entities.size() != performed)
			reportWarning("Attention: some elements couldn't be stopped.");
	}
	
	/**
	 * Do menu reload all.
	 */
	public void doMenuReloadAll() {
		// Only processors that are on count as reloadable; stopped processors in the selection are
		// ignored.
		final List<Processor> entities = new ArrayList<>();
		for (final Entity ent : this.selEntities)
			if (ent instanceof Processor && ((Processor) ent).isOn())
				entities.add((Processor) ent);
		if (entities.isEmpty()) {
			reportWarning("No active processors to reload.");
			return;
		}
		int performed = 0;
		for (final Entity ent : entities)
			try {
				RPCFlowClient.instance.reloadProcessor(ent.getName());
				((Processor) ent).setDirty(false);
				performed++;
			} catch (final ABCLibException e) {
				e.printStackTrace();
				reportError(ent.getName() + ": " + e.getMessage());
			}
		if (entities.size() != performed)
			reportWarning("Attention: some elements couldn't be reloaded.");
		else
			reportInfo(performed + " processors reloaded.");
	}
	
	/**
	 * Do menu delete all.
	 */
	public void doMenuDeleteAll() {
		// Asks one confirmation for the whole selection, then deletes entity by entity.
		if (this.selEntities.isEmpty())
			return;
		if (!askConfirmation("Do you really want to delete these " + this.selEntities.size() + " elements?"))
			return;
		// Records only what was really removed, so failures stay selected after the loop.
		final List<Entity> performed = new ArrayList<>();
		for (final Entity ent : this.selEntities)
			try {
				this.canvas.removeEntityWithEx(ent);
				performed.add(ent);
			} catch (final Exception e) {
				e.printStackTrace();
				reportError("Cannot delete element " + ent.getName());
			}
		if (this.selEntities.size() != performed.size())
			reportWarning("Some elements couldn't be deleted.");
		// Removes only the deleted entities from the selection. The rest stay selected so the user
		// can retry.
		this.selEntities.removeAll(performed);
		repaint(true);
	}
	
	/**
	 * Do menu save sel.
	 */
	public void doMenuSaveSel() {
		if (this.selEntities.isEmpty()) {
			reportWarning("No element selected");
			return;
		}
		final File file = selFileForSave("Select a file to save to");
		if (file == null)
			return;
		// Creates the file when missing. An existing file is overwritten only after the user
		// confirms.
		if (!file.exists())
			try {
				file.createNewFile();
			} catch (final IOException e1) {
				reportError("Cannot write to this file.");
				return;
			}
		else if (!askConfirmation("File already exists. Do you want to overwrite?", false))
			return;
		// here is ok.
		if (!file.canWrite()) {
			reportError("Cannot write to this file.");
			return;
		}
		// save
		try {
			// The server builds the configuration text for just the selected entities. It is
			// trimmed and written as UTF-8.
			final String cfg = RPCFlowClient.instance.getConfigSnippet(this.selEntities).trim();
			FileUtils.saveUTF8ToFile(cfg, file, false);
			reportInfo("Configuration saved to file " + file.getCanonicalPath());
		} catch (final Exception e) {
			reportException(e);
		}
	}
	
	/**
	 * Unregister property window.
	 * 
	 * @param key
	 *            the key
	 */
	public void unregisterPropertyWindow(final String key) {
		this.managedWindows.remove(key);
	}
	
	/**
	 * Bring the window forward.
	 * 
	 * @param entName
	 *            the entity name
	 * @return true if was already present
	 */
	private boolean bringWindowForward(final String entName) {
		// managedWindows is keyed by entity name. A hit raises the existing window, and the return
		// value tells openPropertyWindow not to open a second one.
		if (this.managedWindows.containsKey(entName)) {
			final ManagedWindow pw = this.managedWindows.get(entName);
			pw.bringToFront();
			return true;
		} else
			return false;
	}
	
	/**
	 * Open property window.
	 * 
	 * @param ent
	 *            the associated entity
	 */
	private void openPropertyWindow(final Entity ent) {
		// Only processors get a property window. For any other type pw stays null and nothing is
		// opened or registered.
		ManagedWindow pw = null;
		final boolean managed = bringWindowForward(ent.getName());
		// The ApplyManager repaints the canvas after Apply, and on close removes the window's key,
		// so a later call opens a fresh window.
		if (!managed)
			if (ent.getType() == Type.PROCESSOR)
				pw = new ProcPropertiesCompanion((Processor) ent, new ApplyManager() {
					
					@Override
					public void onApply() {
						CanvasCompanion.this.canvas.updateUI();
					}
					
					@Override
					public void onClose(final String key) {
						unregisterPropertyWindow(key);
					}
				});
		// Registers the window under the entity name. That same key lets doMouseRelease refuse
		// route edits while the window is open.
		if (pw != null) {
			pw.setKey(ent.getName());
			this.managedWindows.put(ent.getName(), pw);
		}
	}
	
	/**
	 * Do menu delete.
	 */
	public void doMenuDelete() {
		// Deletes only pressedOn, not the whole selection, and drops it from the selection as
		// well.
		if (askConfirmation("Do you really want to delete it?")) {
			this.canvas.removeEntity(this.pressedOn);
			this.selEntities.remove(this.pressedOn);
		}
	}
	
	public void doMenuComments() {
		// A null comment from the dialog means nothing was entered, and the entity is left
		// unchanged.
		final CommentsDialogCompanion dialog = new CommentsDialogCompanion(this.gui, this.pressedOn.getComment());
		try {
			if (dialog.comment != null)
				this.pressedOn.setComment(dialog.comment, true);
		} catch (final ABCLibException e) {
			reportException(e);
		}
	}
	
	/**
	 * Do load config.
	 */
	// ////////////////////
	// general actions
	public void doLoadConfig() {
		try {
			// Marks the session checker terminated and cancels it before the dialogs, so no
			// periodic check runs during the load. The finally block below schedules a new one on
			// every exit path.
			this.checker.setTerminated();
			this.checker.cancel();
			final File file = selFileForLoad("Select a file to load from");
			if (file == null)
				return;
			// A missing or unreadable file only produces an error; the finally block still
			// restarts the checker.
			if (!file.exists() || !file.canRead())
				reportError("Cannot read from this file.");
			else
				try {
					final String contents = FileUtils.loadFileContentsAsUTF8String(file);
					String newConf;
					try {
						// then apply new config
						newConf = RPCFlowClient.instance.setConfigurations(contents, false);
					} catch (Exception e) {
						final String message = e.getMessage();
						// Only the error whose message contains this text is recoverable. The text
						// from that point on is shown with a question, and if the user agrees the
						// load is sent again with the second argument true. Any other failure is
						// rethrown and reported.
						final int i = message.indexOf("Some of the processors are not available");
						if (i < 0)
							throw e;
						final StringBuilder sb = new StringBuilder(message.substring(i));
						sb.append("\r\nDo you want to continue?");
						if (!askConfirmation(sb.toString(), false))
							return;
						newConf = RPCFlowClient.instance.setConfigurations(contents, true);
					}
					// The old selection is dropped before the server's resulting configuration is
					// applied to the entity set, so no selection survives the load. The view is
					// then recentred on the origin.
					this.selEntities.clear();
					entities.applyXmlSituation(newConf);
					doCenterViewAt(0, 0);
					reportInfo("Configuration applied: the view has been updated");
				} catch (final Exception e) {
					reportException(e);
				}
		} finally {
			// A fresh checker is created here because the cancelled one cannot be scheduled again.
			// This also runs when the user cancels the file dialog.
			this.checker = new ActivationChecker();
			this.timer.schedule(this.checker, 0, CHECK_PERIOD);
		}
	}
	
	public void doMergeConfig() {
		try {
			this.checker.setTerminated();
			this.checker.cancel();
			final File file = selFileForLoad("Select a file to load from");
			if (file == null)
				return;
			if (!file.exists() || !file.canRead())
				reportError("Cannot read from this file.");
			else
				try {
					final String contents = FileUtils.loadFileContentsAsUTF8String(file);
					merge(contents);
				} catch (final Exception e) {
					reportException(e);
				}
		} finally {
			this.checker = new ActivationChecker();
			this.timer.schedule(this.checker, 0, CHECK_PERIOD);
		}
	}
	
	private void merge(final String contents) throws Exception {
		// substMap stays null when the pasted or loaded configuration holds only labels; in that
		// case no substitution dialog is shown.
		Map<String, String> substMap = null;
		// A configuration with anything besides labels first goes through the merge dialog.
		// Cancelling it aborts the merge before anything is sent.
		if (!onlyLabelsSelected(contents)) {
			// get substitution map
			final MergeCfgDialogCompanion dialog = new MergeCfgDialogCompanion(this.gui, contents);
			if (!dialog.isConfirmed)
				return;
			else
				substMap = dialog.substMap;
		}
		// get existing names, for future diff
		final Set<String> before = new HashSet<String>();
		for (final Entity ent : entities.getEntities())
			before.add(ent.getName());
		String newConf;
		try {
			// then apply new config
			newConf = RPCFlowClient.instance.mergeConfigurations(contents, substMap, false);
		} catch (final Exception e) {
			if (e.getMessage().indexOf("Some of the processors are not available") < 0)
				throw e;
			else {
				final StringBuilder sb = new StringBuilder(e.getMessage());
				sb.append("\r\nDo you want to continue?");
				if (!askConfirmation(sb.toString(), false))
					return;
				newConf = RPCFlowClient.instance.mergeConfigurations(contents, substMap, true);
			}
		}
		// After the new configuration is applied, the selection becomes exactly the entities whose
		// names were not there before. Each of them is shifted 33 units on both axes and its
		// position saved, then the view centres on them. Example: a merged entity arriving at
		// (100, 200) ends up at (133, 233).
		this.selEntities.clear();
		entities.applyXmlSituation(newConf);
		// update currently selentities
		for (final Entity ent : entities.getEntities())
			if (!before.contains(ent.getName()))
				this.selEntities.add(ent);
		// offset of original position
		for (final Entity ent : this.selEntities)
			ent.offsetPosition(33, 33);
		// save...
		RPCFlowClient.instance.savePositions(this.selEntities);
		// and repaint, with confirm popup!
		doCenterViewAtSelection();
		// Runs only when the merge succeeded; every failure before this point escapes as an
		// exception to the caller.
		reportInfo("Configuration merged: the view has been updated");
	}
	
	/**
	 * Only labels selected.
	 * 
	 * @param contents
	 *            the config string
	 * @return true if it contains labels only.
	 */
	private boolean onlyLabelsSelected(final String contents) {
		final Set<String> types = EntitySet.getEntitiesTypes(contents);
		// True only when the configuration declares exactly one entity type and that type is
		// Decoration. An empty type set gives false.
		return types.size() == 1 && types.contains("Decoration");
		
	}
	
	/**
	 * Do save config.
	 */
	public void doSaveConfig() {
		final File file = selFileForSave("Select a file to save to");
		if (file == null)
			return;
		// Same file checks as doMenuSaveSel, but the whole configuration is fetched from the
		// server.
		if (!file.exists())
			try {
				file.createNewFile();
			} catch (final IOException e1) {
				reportError("Cannot write to this file.");
				return;
			}
		else if (!askConfirmation("File already exists. Do you want to overwrite?", false))
			return;
		// here is ok.
		if (!file.canWrite()) {
			reportError("Cannot write to this file.");
			return;
		}
		// save
		try {
			final String cfg = RPCFlowClient.instance.getConfigurations().trim();
			FileUtils.saveUTF8ToFile(cfg, file, false);
			reportInfo("Configurations saved to file " + file.getCanonicalPath());
		} catch (final Exception e) {
			reportException(e);
		}
	}
	
	/**
	 * Do show view prefs.
	 */
	public void doShowViewPrefs() {
		// The preferences dialog is opened first, then the canvas is repainted so changed view
		// settings show at once.
		new ViewPrefsDialogCompanion(this.gui);
		repaint(true);
	}
	
	/**
	 * Do show stats.
	 */
	public void doShowStats() {
		// Keeps at most one stats window. Its onClose resets the field, so the next call creates a
		// new window instead of raising a closed one.
		if (this.statWindow != null)
			this.statWindow.bringToFront();
		else
			this.statWindow = new StatsWindowCompanion(this.gui) {
				@Override
				public void onClose() {
					CanvasCompanion.this.statWindow = null;
				}
			};
	}
	
	/**
	 * Do show log viewer.
	 */
	public void doShowLogViewer() {
		if (this.logWindow != null)
			this.logWindow.bringToFront();
		else
			this.logWindow = new LogVisualizerCompanion() {
				@Override
				public void onClose() {
					CanvasCompanion.this.logWindow = null;
				}
			};
	}
	
	/**
	 * Do mini map.
	 */
	public void doMiniMap() {
		// A null outcome means no point was chosen on the mini map, and the view stays where it
		// is.
		final MiniMapCompanion mmc = new MiniMapCompanion(this.gui);
		if (mmc.outcome != null) {
			this.canvas.setNewCenter(mmc.outcome);
			repaint(true);
		}
	}
	
	// ////////////////////
	/**
	 * Do center view at.
	 * 
	 * @param x
	 *            x-coord of new center
	 * @param y
	 *            y-coord of new center
	 */
	private void doCenterViewAt(final int x, final int y) {
		// Sets the new centre and repaints with the tooltip reset, because the entity under any
		// old tooltip has moved on screen.
		this.canvas.setNewCenter(new Point(x, y));
		repaint(true);
	}
	
	/**
	 * Do center view at.
	 * 
	 * @param p
	 *            the new center
	 */
	private void doCenterViewAt(final Point p) {
		doCenterViewAt(p.x, p.y);
	}
	
	/**
	 * Do center view at selection.
	 */
	private void doCenterViewAtSelection() {
		// calc centroid
		if (this.selEntities.isEmpty())
			doCenterViewAt(0, 0);
		// Centres on the middle of the selection's bounding box, not on the average of the
		// positions. Example: entities at (100, 0), (300, 50) and (120, 40) give x from 100 to 300
		// and y from 0 to 50, so the centre is (200, 25).
		int x1 = Integer.MAX_VALUE;
		int x2 = Integer.MIN_VALUE;
		int y1 = Integer.MAX_VALUE;
		int y2 = Integer.MIN_VALUE;
		for (final Entity ent : this.selEntities) {
			if (ent.getPosition().x < x1)
				x1 = ent.getPosition().x;
			if (ent.getPosition().y < y1)
				y1 = ent.getPosition().y;
			if (ent.getPosition().x > x2)
				x2 = ent.getPosition().x;
			if (ent.getPosition().y > y2)
				y2 = ent.getPosition().y;
		}
		// Integer division truncates toward zero, so a span of 100 to 301 gives 200.
		doCenterViewAt((x2 + x1) / 2, (y2 + y1) / 2);
	}
	
	/**
	 * Do snap to grid.
	 */
	public void doSnapToGrid() {
		// Snaps every selected entity to the panel grid, repaints, then saves all the new
		// positions in one call.
		if (this.selEntities.isEmpty()) {
			reportWarning("No element selected");
			return;
		}
		for (final Entity ent : this.selEntities) {
			final Point old = ent.getPosition();
			// Both coordinates are snapped independently to the nearest multiple of the grid
			// spacing.
			ent.setPosition(new Point(snap(old.x, MainMapPanel.GRID_SPACING), snap(old.y, MainMapPanel.GRID_SPACING)));
		}
		// then repaint
		repaint(true);
		try {
			RPCFlowClient.instance.savePositions(this.selEntities);
		} catch (final ABCLibException e) {
			reportException(e);
		} finally {
			// Signals the move to the entity set even when saving failed, because the positions
			// have already changed locally.
			EntitySet.instance.hasMoved();
		}
	}
	
	/**
	 * Snap.
	 * 
	 * @param i
	 *            the coordinate
	 * @param module
	 *            the grid width/height
	 * @return the modified value
	 */
	private static int snap(final int i, final int module) {
		// Rounds to the nearest multiple of module. Example: i=37, module=20 gives 1.85, which
		// rounds to 2, so the result is 40. Because Math.round rounds halves upward, i=-30 gives
		// -1.5, which rounds to -1, so the result is -20.
		return (int) Math.round(i / (double) module) * module;
	}
	
	/**
	 * Entity under the pointer at the last mouse move. It lets doMouseMove start a new tooltip
	 * only when the hovered entity changes.
	 */
	private Entity hovered = null;
	/**
	 * Visualizer waiting to show the current tooltip, or null. abortTooltip blocks it and clears
	 * this field.
	 */
	private ToolTipVisualizer ttipvis = null;
	/**
	 * One arrow-key or wheel step moves the view by 12 pixels; with shift it moves 5 times as far.
	 */
	private static final int KEY_MOVES_BY = 12; // PIXELS
	
	// ///////////
	
	/**
	 * Do mouse move.
	 * 
	 * @param me
	 *            the mouse event
	 */
	public void doMouseMove(final MouseEvent me) {
		// While the radial menu is open, all mouse movement goes to the menu for highlighting and
		// nothing else happens.
		if (isMenuOn()) {
			this.radialMenu.moveOver(me.getX(), me.getY(), true);
			return;
		}
		// The menubar occupies the top strip of the panel. Moves inside it only update the menubar
		// and remove any tooltip.
		if (me.getY() <= this.canvas.getMenubar().getHeight()) {
			abortTooltip();
			this.canvas.getMenubar().onMouseOver(me.getX(), me.getY());
			return;
		}
		this.canvas.getMenubar().resetHovered();
		// Null when the pointer is over blank area.
		final Entity mouseOver = this.canvas.pointInside(me.getPoint());
		// Multiline labels never get a tooltip. The delay is 1 ms in fast comment mode, otherwise
		// 1500 ms, and a new visualizer starts only when the hovered entity changes, after the
		// previous one is blocked and its post-it dropped.
		if (mouseOver == null || (mouseOver.getType() == Type.LABEL && ((Label) mouseOver).isMultiline()))
			abortTooltip();
		else if (mouseOver != this.hovered) {
			abortTooltip();
			this.ttipvis = new ToolTipVisualizer(Env.isFastCommentsView() ? 1 : 1500, mouseOver);
		}
		// Updated on every move, so leaving an entity and coming back to it starts a new delay.
		this.hovered = mouseOver;
	}
	
	/**
	 * Do lose focus.
	 */
	public void doLoseFocus() {
		abortTooltip();
	}
	
	/**
	 * Abort tooltip.
	 */
	private void abortTooltip() {
		// Clears the visible tooltip and blocks any pending visualizer. The blocked thread keeps
		// sleeping but shows nothing, so there is never more than one live visualizer.
		this.postIt = null;
		if (this.ttipvis != null) {
			this.ttipvis.block();
			this.ttipvis = null;
		}
		this.canvas.repaint();
	}
	
	// /////////
	
	/**
	 * Do key typed.
	 * 
	 * @param ke
	 *            the relative event
	 */
	public void doKeyTyped(final KeyEvent ke) {
		// Every failure from a shortcut, including clipboard and merge errors, is caught here and
		// reported as a dialog.
		try {
			// Ctrl shortcuts: C copy, V paste-merge, F find, K snapshot (with shift, selection
			// only), S save (with shift, selection only), O load (with shift, merge), A select
			// all, R reset. Without ctrl, Delete removes the selection and the arrows pan.
			if (ke.isControlDown()) {
				if (ke.getKeyCode() == KeyEvent.VK_C)
					doKeyCtrlC();
				else if (ke.getKeyCode() == KeyEvent.VK_V)
					doKeyCtrlV();
				else if (ke.getKeyCode() == KeyEvent.VK_F)
					doFind();
				else if (ke.getKeyCode() == KeyEvent.VK_K)
					doKeyCtrlK(ke.isShiftDown());
				else if (ke.getKeyCode() == KeyEvent.VK_S)
					doKeyCtrlS(ke.isShiftDown());
				else if (ke.getKeyCode() == KeyEvent.VK_O)
					doKeyCtrlO(ke.isShiftDown());
				else if (ke.getKeyCode() == KeyEvent.VK_A)
					doKeyCtrlA();
				else if (ke.getKeyCode() == KeyEvent.VK_R)
					doKeyCtrlR();
			} else if (ke.getKeyCode() == KeyEvent.VK_DELETE)
				doMenuDeleteAll();
			else if (ke.getKeyCode() == KeyEvent.VK_DOWN)
				doKeyMove(0, 1, ke.isShiftDown());
			else if (ke.getKeyCode() == KeyEvent.VK_UP)
				doKeyMove(0, -1, ke.isShiftDown());
			else if (ke.getKeyCode() == KeyEvent.VK_LEFT)
				doKeyMove(-1, 0, ke.isShiftDown());
			else if (ke.getKeyCode() == KeyEvent.VK_RIGHT)
				doKeyMove(1, 0, ke.isShiftDown());
		} catch (final Exception e) {
			reportException(e);
		}
	}
	
	/**
	 * Do key move.
	 * 
	 * @param rightComponent
	 *            how much to the right
	 * @param downComponent
	 *            the down component
	 * @param isShiftSelected
	 *            true if shift is pressed
	 */
	private void doKeyMove(final int rightComponent, final int downComponent, final boolean isShiftSelected) {
		// Example: right arrow with shift gives offX = 12 * 1 * 5 = 60 and offY = 0.
		final int offX = KEY_MOVES_BY * rightComponent * (isShiftSelected ? 5 : 1);
		final int offY = KEY_MOVES_BY * downComponent * (isShiftSelected ? 5 : 1);
		// The origin moves opposite to the step, so the view scrolls in the arrow's direction.
		this.canvas.offsetOrigin(-offX, -offY);
		// During a mouse drag the selected entities are moved by the same amount, so they keep
		// their place relative to the pointer while the view scrolls.
		if (this.isDrag)
			for (final Entity ent : this.selEntities)
				ent.offsetPosition(offX, offY);
		try {
			// Positions are saved after every step, and a failure is only printed, so panning
			// never shows a dialog.
			RPCFlowClient.instance.savePositions(this.selEntities);
		} catch (final ABCLibException e) {
			e.printStackTrace();
		}
		repaint(true);
	}
	
	/**
	 * Do key ctrl c.
	 */
	private void doKeyCtrlC() throws ABCLibException {
		// Copies the server's configuration text for the selection as plain text.
		if (this.selEntities.isEmpty()) {
			reportWarning("No selection to copy");
			return;
		}
		final String cfg = RPCFlowClient.instance.getConfigSnippet(this.selEntities).trim();
		// Registers this object as clipboard owner; lostOwnership ignores the notification.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(cfg), this);
	}
	
	/**
	 * Do key ctrl v.
	 */
	private void doKeyCtrlV() throws UnsupportedFlavorException, Exception {
		// Takes the clipboard as plain text and merges it like a file. Content that is not text
		// throws, and doKeyTyped reports it.
		final String cfg = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferData(DataFlavor.stringFlavor);
		merge(cfg);
	}
	
	/**
	 * Do key ctrl k.
	 */
	private void doKeyCtrlK(final boolean shift) {
		doSnapshot(shift);
	}
	
	/**
	 * Do key ctrl s.
	 */
	private void doKeyCtrlS(final boolean shiftDown) {
		if (shiftDown)
			doMenuSaveSel();
		else
			doSaveConfig();
	}
	
	/**
	 * Do key ctrl o.
	 */
	private void doKeyCtrlO(final boolean shiftDown) {
		if (shiftDown)
			doMergeConfig();
		else
			doLoadConfig();
	}
	
	/**
	 * Do key ctrl r.
	 */
	private void doKeyCtrlR() {
		doResetConfig();
	}
	
	/**
	 * Do key ctrl a.
	 */
	private void doKeyCtrlA() {
		// Adds every entity to the selection without clearing it first.
		this.selEntities.addAll(EntitySet.instance.getEntities());
		repaint(true);
	}
	
	// //////////
	
	/**
	 * Do mouse click.
	 * 
	 * @param me
	 *            the mouse event
	 */
	public void doMouseClick(final MouseEvent me) {
		// A left click while the radial menu is open only closes the menu. pressedButton comes
		// from the preceding press, which skipped its own handling for the same reason.
		if (isMenuOn() && this.pressedButton == MouseEvent.BUTTON1) {
			this.radialMenu.hide();
			this.radialMenu = null;
			repaint(true);
			return;
		}
		try {
			// if within menu: look for stuff..
			if (this.pressedAt.y <= this.canvas.getMenubar().getHeight())
				return;
			// A right click on an entity keeps an existing selection if the entity is part of it
			// or ctrl was held. Otherwise the selection becomes just that entity. The radial menu
			// then opens, including on blank area.
			if (this.pressedButton == MouseEvent.BUTTON3) {
				if (this.pressedOn != null) {
					// if you're clicking on a selected, can't therefore clear
					// selection!
					if (!this.selEntities.contains(this.pressedOn) && !this.pressedCtrl)
						this.selEntities.clear();
					this.selEntities.add(this.pressedOn);
				}
				// The menu is composed from pressedOn and the selection size, so the selection
				// must be settled before this call.
				showPopupMenu(me.getPoint());
				abortTooltip();
				return;
			}
			// selection logic
			if (manageSelection(this.pressedOn, this.pressedButton, this.pressedCtrl, false))
				return; // ask for repaint in the finally clause...
			// Only the left button goes on to the double-click check.
			if (this.pressedButton != MouseEvent.BUTTON1)
				return; // nothing else interesting...
			// ok, now others below
			abortTooltip();
			// A double left click on an entity opens its property window. Because manageSelection
			// ran first, the entity is then selected.
			if (me.getClickCount() > 1 && this.pressedOn != null)
				openPropertyWindow(this.pressedOn);
		} finally {
			repaint(true);
		}
	}
	
	/**
	 * Do menu new processor.
	 */
	// MENU ACTIONS
	public void doMenuNewProc() {
		doMenuNewElement(Type.PROCESSOR);
	}
	
	/**
	 * Do menu new db.
	 */
	public void doMenuNewDb() {
		doMenuNewElement(Type.DB_POOL);
	}
	
	/**
	 * Do menu new lbl.
	 */
	public void doMenuNewLbl() {
		doMenuNewElement(Type.LABEL);
	}
	
	/**
	 * Do menu new element.
	 * 
	 * @param toAdd
	 *            the toAdd
	 */
	private void doMenuNewElement(final Type toAdd) {
		try {
			// name, addParam and createAssociatedAlias come from a dialog that depends on the
			// type. A null or empty name ends the method without changes.
			String name = null;
			String addParam = null;
			boolean createAssociatedAlias = false;
			// For processors the dialog supplies the name, the signature and whether an
			// error-channel companion should be created; cancelling ends the method.
			if (toAdd == Type.PROCESSOR) {
				final NewProcessorDialogCompanion npdc = new NewProcessorDialogCompanion(this.gui);
				if (!npdc.isConfirmed)
					return;
				name = npdc.name;
				addParam = npdc.signature;
				createAssociatedAlias = npdc.createErrorChannel;
			} else if (toAdd == Type.DB_POOL)
				name = askText("Name of the new database:");
			else if (toAdd == Type.LABEL)
				name = new NewLabelDialogCompanion(this.gui).lblText;
			if (name == null || name.isEmpty())
				return;
			// An existing name rejects the new element before anything is sent to the server.
			if (!entities.validateName(name)) {
				reportError("A component of this name is already present.");
				return;
			}
			// add entity
			Entity entity = null;
			try {
				if (toAdd == Type.PROCESSOR) {
					// The processor is installed on the server before it is placed, so a failed
					// install leaves the canvas unchanged.
					entity = new Processor(null, name, addParam);
					RPCFlowClient.instance.installProcessor((Processor) entity);
					// The companion is named after the processor plus OnOffEntity.ERROR_SUFFIX.
					if (createAssociatedAlias)
						createAssociatedAliases(name, name + OnOffEntity.ERROR_SUFFIX);
				} else if (toAdd == Type.LABEL) {
					final String id = RPCFlowClient.instance.addLabel(name, Label.DECO_TYPE_LABEL);
					entity = new Label(null, id, name);
				}
			} catch (final Exception e) {
				reportException(e);
				return;
			}
			// The new element is placed where the press that opened the radial menu happened.
			if (entity != null)
				this.canvas.addEntity(entity, this.pressedAt.x, this.pressedAt.y);
		} catch (final ABCLibException e) {
			reportException(e);
			return;
		} finally {
			repaint(true);
		}
	}
	
	private void createAssociatedAliases(final String name, final String aliasName) throws ABCLibException {
		// Nothing is created when an entity of that name already exists. Otherwise a routing dummy
		// processor is installed and placed 150 pixels to the right of the press point.
		if (!entities.existsEntity(aliasName)) {
			final Processor entity = new Processor(null, aliasName, "Routing/DummyProcessor");
			RPCFlowClient.instance.installProcessor(entity);
			this.canvas.addEntity(entity, this.pressedAt.x + 150, this.pressedAt.y);
		}
	}
	
	// /////////////////
	
	/** The display bg. */
	private static final Color COL_BG = new Color(0, 0, 0, 112);
	/**
	 * Menu background colours for the normal, selected and inactive states. They are translucent
	 * with alpha 112, 112 and 170 out of 255.
	 */
	private static final Color COL_BG_SEL = new Color(192, 192, 192, 112);
	private static final Color COL_BG_INACTIVE = new Color(0, 0, 0, 170);
	
	/** The snapshot border. */
	private static final int SNAPSHOT_BORDER = 15;
	
	/**
	 * Show popup menu.
	 * 
	 * @param point
	 *            the point to show it to
	 */
	private void showPopupMenu(final Point point) {
		// The menu depends on what was pressed: a blank-area menu, a menu for one entity, or a
		// group menu when several entities are selected.
		abortTooltip();
		// here compose menu!
		SectorDef[] menuDef = null;
		if (this.pressedOn == null)
			menuDef = MenuComposer.forBlankArea();
		else if (this.selEntities.size() == 1)
			menuDef = MenuComposer.compose(this.pressedOn);
		else
			menuDef = MenuComposer.forGroup();
		// ///////////
		final Point location;
		// On blank area the menu opens at the press point, on a label at the click point, and on
		// any other entity at its projected centre.
		if (this.pressedOn == null)
			location = this.pressedAt;
		else if (this.pressedOn.getType() == Type.LABEL)
			location = point;
		else
			location = this.pressedOn.getProjCenter();
		// Creating the menu makes isMenuOn() true, which diverts mouse moves, presses, clicks and
		// drags until the menu is closed.
		this.radialMenu = new CircularMenu(this.gui, this, 100, menuDef, Color.DARK_GRAY, COL_BG, COL_BG_SEL, COL_BG_INACTIVE, true);
		this.radialMenu.showAt(location);
	}
	
	// ///////////////////
	
	/**
	 * Do mouse press.
	 * 
	 * @param me
	 *            the mouse event
	 */
	public void doMousePress(final MouseEvent me) {
		// The button is recorded before the menu check, so doMouseClick can tell that this left
		// press was only meant to close the menu.
		this.pressedButton = me.getButton();
		// a left press while the menu is open only closes it
		if (isMenuOn() && this.pressedButton == MouseEvent.BUTTON1)
			return; // kill the rest of it!
		// pressedAt is set for every other press, including presses on the menubar, which
		// doMouseClick then uses to ignore the click.
		this.pressedAt = me.getPoint();
		// For presses on the menubar, pressedOn and pressedCtrl keep their values from the
		// previous press.
		if (me.getY() <= this.canvas.getMenubar().getHeight())
			return;
		this.pressedOn = this.canvas.pointInside(this.pressedAt);
		// Ctrl at press time fixes the drag mode: with ctrl a drag draws a selection rectangle,
		// without ctrl it moves entities or pans.
		this.pressedCtrl = (me.getModifiers() & InputEvent.CTRL_MASK) > 0;
		if (this.pressedCtrl) {
			// A zero-size rectangle anchored at the press point; doMouseDrag resizes it as the
			// pointer moves.
			this.tmpSelRect.setLocation(this.pressedAt);
			this.tmpSelRect.setSize(0, 0);
		}
		// Example: with A selected, a press on unselected B without ctrl gives true. The drag then
		// selects B only for its duration, and the release removes B again.
		if (this.pressedOn != null)
			this.unselectIt = !this.selEntities.contains(this.pressedOn) && !this.pressedCtrl;
	}
	
	/**
	 * Manage selection.
	 * 
	 * @param ent
	 *            the entity to manage selection.
	 * @param button
	 *            the button press
	 * @param ctrl
	 *            the status of ctrl
	 * @param forDrag
	 *            true if for drag
	 * @return true if a deselection has been performed
	 */
	private boolean manageSelection(final Entity ent, final int button, final boolean ctrl, final boolean forDrag) {
		// Blank area: without ctrl the selection is cleared, and the result is true only if
		// something was actually deselected. With ctrl the selection stays as it is and the result
		// is false.
		if (ent == null) {
			// special case of blank area...
			final boolean deselection = !this.selEntities.isEmpty();
			if (!ctrl)
				this.selEntities.clear();
			return !ctrl && deselection;
		}
		// Drags with a button other than the left leave the selection as it is.
		if (forDrag && button != MouseEvent.BUTTON1)
			return false;
		else {
			// standard: not blank area
			if (button != MouseEvent.BUTTON1 && this.selEntities.contains(ent)) {
				if (!ctrl) {
					this.selEntities.clear();
					this.selEntities.add(ent);
				}
				return false;
			} else if (!this.selEntities.contains(ent)) {
				// An unselected entity replaces the selection, or with ctrl is added to it.
				// Example: with {A, B} selected, a click on C gives {C} and returns true; a
				// ctrl-click gives {A, B, C} and returns false.
				final boolean deselection = !this.selEntities.isEmpty();
				if (!ctrl)
					this.selEntities.clear();
				this.selEntities.add(ent);
				return !ctrl && deselection;
			} else if (!forDrag)
				if (ctrl)
					this.selEntities.remove(ent);
				else if (this.selEntities.size() > 1) {
					this.selEntities.clear();
					this.selEntities.add(ent);
				} else
					// must deselect it
					this.selEntities.remove(ent);
		}
		return false;
	}
	
	// ///////////
	
	/**
	 * Do mouse release.
	 * 
	 * @param me
	 *            the mouse event
	 */
	public void doMouseRelease(final MouseEvent me) {
		// Ends a press/drag sequence. The finally block always clears isDrag and unselectIt, so
		// the next press starts clean.
		try {
			// release on the menubar
			if (me.getY() <= this.canvas.getMenubar().getHeight()) {
				// Only a left release over the menubar activates a menubar item.
				if (me.getButton() == MouseEvent.BUTTON1)
					this.canvas.getMenubar().onClick(me.getX(), me.getY());
				return;
			}
			// A press and release without any drag is left to doMouseClick.
			if (!this.isDrag)
				return;
			// An empty selection rectangle means the drag was a move or a route drag rather than a
			// ctrl rectangle selection.
			if (this.tmpSelRect.isEmpty())
				try {
					// A right-button drag from one processor to a different processor adds the
					// route. If the route already exists, the user is offered its removal. The
					// change is written to the source's routing rule and synced.
					if (me.getButton() == MouseEvent.BUTTON3) { // route addition
						if (this.pressedOn != null && this.pressedOn.getType() == Type.PROCESSOR) {
							final Entity releasedOn = this.canvas.pointInside(me.getPoint());
							if (releasedOn != null)
								if (releasedOn.getType() == Type.PROCESSOR)
									if ((this.pressedOn != null) && (this.pressedOn != releasedOn))
										if (releasedOn.canHostArrows()) {
											// Each refusal gets its own error: the source cannot
											// add routes, or the target cannot receive them.
											if (!this.pressedOn.canAddRoutes())
												reportError("No routes can be added to this kind of component.");
											else if (!releasedOn.canReceiveRoutes())
												reportError("No routes can end into this kind of component.");
											else if (this.managedWindows.containsKey(this.pressedOn.getName())) {
												// Route editing is refused while the source's
												// property window is open, and that window is raised
												// instead.
												reportError("A property window is opened for this component.");
												this.managedWindows.get(this.pressedOn.getName()).bringToFront();
											} else {
												final Set<String> routes = ((Processor) this.pressedOn).getRoutingRule().getDirect();
												final String nRoute = releasedOn.getName();
												// Existing routes are matched by the target's name
												// in the source's set of direct routes.
												if (!routes.contains(nRoute)) {
													routes.add(releasedOn.getName());
													((Processor) this.pressedOn).syncRoutingRule();
												} else if (askConfirmation("This route already exists.\r\nDo you want to remove it?", false)) {
													routes.remove(releasedOn.getName());
													((Processor) this.pressedOn).syncRoutingRule();
												}
											}
										}
						}
					} else if (this.pressedButton == MouseEvent.BUTTON1)
						if (this.pressedOn != null) {
							// A left drag that started on an entity ends by saving the positions
							// of all selected entities. hasMoved is signalled even when saving
							// fails.
							try {
								RPCFlowClient.instance.savePositions(this.selEntities);
							} finally {
								EntitySet.instance.hasMoved();
							}
							// Drops an entity that was selected only for the duration of this
							// drag; see unselectIt.
							if (this.unselectIt)
								this.selEntities.remove(this.pressedOn);
						}
				} catch (final ABCLibException re) {
					reportException(re);
				} finally {
					// Clears the press state and the route rubber band, resets the cursor and
					// repaints, whatever the outcome of the route or move.
					this.pressedAt = null;
					this.pressedOn = null;
					this.tmpRouteStart.x = 0;
					this.tmpRouteEnd.x = 0;
					this.canvas.setCursor(Cursor.getDefaultCursor());
					// always repaint
					repaint(true);
				}
			else { // selection drag
				// Ends a rectangle selection. The entities chosen during the drag stay selected,
				// and the zero-size rectangle marks the mode as over.
				this.tmpSelRect.setSize(0, 0);
				repaint(true);
			}
		} finally {
			// Runs even for menubar releases and releases without a drag.
			this.isDrag = false;
			this.unselectIt = false;
		}
	}
	
	/**
	 * Do mouse drag.
	 * 
	 * @param me
	 *            the mouse event
	 */
	public void doMouseDrag(final MouseEvent me) {
		// Drags are ignored while the radial menu is open, or when no press was recorded or the
		// pointer is over the menubar.
		if (isMenuOn())
			return;
		// pressedAt is null after a release has cleared it, so a stray drag event does nothing.
		if (this.pressedAt == null || me.getY() <= this.canvas.getMenubar().getHeight())
			return;
		abortTooltip();
		this.isDrag = true;
		final Point here = me.getPoint();
		// actually, all coords in real screen mode
		if (this.pressedCtrl) {
			// Normalises the rectangle whatever the drag direction. Example: a press at (100, 80)
			// and the pointer at (40, 120) give x=40, y=80, w=60, h=40.
			final int x = Math.min(here.x, this.pressedAt.x);
			final int y = Math.min(here.y, this.pressedAt.y);
			final int w = Math.max(here.x, this.pressedAt.x) - x;
			final int h = Math.max(here.y, this.pressedAt.y) - y;
			this.tmpSelRect.setBounds(x, y, w, h);
			// The selection is rebuilt on each drag event from the entities whose projected centre
			// lies inside the rectangle, so shrinking the rectangle deselects again.
			this.selEntities.clear();
			for (final Entity e : EntitySet.instance.getEntities())
				if (this.tmpSelRect.contains(e.getProjCenter()))
					this.selEntities.add(e);
			// repaint
			repaint(true);
			return;
		}
		// now others: logic for selection...
		manageSelection(this.pressedOn, this.pressedButton, this.pressedCtrl, true);
		// A left drag on blank area pans the view; a left drag on an entity moves the whole
		// selection by the pointer's movement.
		if (this.pressedButton == MouseEvent.BUTTON1) {
			this.canvas.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			// pan the view on blank area, otherwise move the selection
			if (this.pressedOn == null)
				this.canvas.offsetOrigin(here.x - this.pressedAt.x, here.y - this.pressedAt.y);
			else {
				final int ofx = here.x - this.pressedAt.x;
				final int ofy = here.y - this.pressedAt.y;
				for (final Entity ent : this.selEntities)
					ent.offsetPosition(ofx, ofy);
			}
			// Moving pressedAt to the current point makes each event apply only the movement since
			// the previous event, not the total since the press.
			this.pressedAt = here;
		} else if (this.pressedButton == MouseEvent.BUTTON3) {
			// A right drag from blank area does nothing.
			if (this.pressedOn == null)
				return;
			// The route line starts at the pressed entity's centre, converted from virtual to
			// screen coordinates, and ends at the pointer.
			ccalc.virt2real(this.pressedOn.getCenter(), this.tmpRouteStart);
			this.tmpRouteEnd.setLocation(me.getPoint());
		}
		repaint(true);
	}
	
	/**
	 * Do exit.
	 */
	public void doExit() {
		// A failed log-off is only printed; the window still closes and the JVM exits with status
		// 0.
		if (!askConfirmation("Do you really want to exit?"))
			return;
		try {
			// Tells the server the session is ending before the process exits.
			RPCFlowClient.instance.logOff();
		} catch (final ABCLibException e) {
			e.printStackTrace();
		}
		this.gui.dispose();
		System.exit(0);
	}
	
	/**
	 * Do logoff.
	 */
	public void doLogoff(final boolean direct) {
		// direct=true skips the confirmation; reportCritical uses it to force a log-off.
		if (!direct && !askConfirmation("Do you really want to log off?"))
			return;
		try {
			RPCFlowClient.instance.logOff();
		} catch (final ABCLibException e) {
			e.printStackTrace();
		}
		goOut();
	}
	
	/**
	 * Go out.
	 */
	private void goOut() {
		// close all
		for (final ManagedWindow pw : new ArrayList<>(this.managedWindows.values()))
			pw.close();
		// The loop before this line iterates over a copy of the values, so changes to
		// managedWindows while windows close cannot disturb it; the map is then emptied in any
		// case.
		this.managedWindows.clear();
		if (this.statWindow != null)
			this.statWindow.close();
		if (this.logWindow != null)
			this.logWindow.close();
		// Stops the session checks for good: the task is marked terminated, then cancelled, and
		// the Timer itself is cancelled, since this window is disposed and replaced by the login
		// form.
		this.checker.setTerminated();
		this.checker.cancel();
		this.timer.cancel();
		// clear entities
		entities.clear();
		// exit
		this.gui.dispose();
		// jump to login form
		new LoginFormCompanion();
	}
	
	/**
	 * Do shutdown.
	 */
	public void doShutdown() {
		if (!askConfirmation("Do you really want to shut the server down?\r\nThis will log you off, as well."))
			return;
		try {
			RPCFlowClient.instance.shutdown();
		} catch (final ABCLibException e) {
			e.printStackTrace();
		}
		goOut();
	}
	
	/**
	 * Repaint.
	 * 
	 * @param resetTooltip
	 *            true to reset tooltip
	 */
	public void repaint(final boolean resetTooltip) {
		// repaint(true) also drops the hover tooltip, because its position may no longer match the
		// entity.
		if (resetTooltip)
			this.postIt = null;
		this.canvas.repaint();
	}
	
	/**
	 * Gets the post it.
	 * 
	 * @return the post it
	 */
	public final PostIt getPostIt() {
		return this.postIt;
	}
	
	public final PostIt getPostItForFind() {
		return this.postItForFind;
	}
	
	public void doResetConfig() {
		// The reset needs two separate confirmations; declining either one leaves everything
		// unchanged.
		if (!askConfirmation("Are you sure you want to reset the configuration?"))
			return;
		if (!askConfirmation("Are you REALLY sure you want to reset the configuration?"))
			return;
		try {
			// Local state is cleared only after the server reset succeeded, so a failure leaves
			// the view as it was.
			RPCFlowClient.instance.resetAll();
			this.selEntities.clear();
			entities.clear();
			doCenterViewAt(0, 0);
			reportInfo("Configuration reset: the view has been updated");
		} catch (final Exception e) {
			reportException(e);
		}
	}
	
	// ///////////
	
	/**
	 * Checks if is entity selected.
	 * 
	 * @param ent
	 *            the entity
	 * @return true if the entity is selected.
	 */
	public boolean isEntitySelected(final Entity ent) {
		// The panel can use this to draw selected entities differently.
		return this.selEntities.contains(ent);
	}
	
	/**
	 * Gets the selected entities.
	 * 
	 * @return the selected entities
	 */
	public Collection<Entity> getSelectedEntities() {
		// Returns the live selection set itself, so changes made by the caller act directly on
		// this window's selection.
		return this.selEntities;
	}
	
	/**
	 * Checks if is menu on.
	 * 
	 * @return true, if is menu on
	 */
	public boolean isMenuOn() {
		// The menu counts as open while radialMenu is non-null; only a left click in doMouseClick
		// sets it back to null.
		return this.radialMenu != null;
	}
	
	/**
	 * Paint menu.
	 * 
	 * @param g
	 *            the g
	 */
	public void paintMenu(final Graphics2D g) {
		if (this.radialMenu != null)
			this.radialMenu.paint(g);
	}
	
	/**
	 * Required by ClipboardOwner for the copy in doKeyCtrlC.
	 */
	@Override
	public void lostOwnership(final Clipboard clipboard, final Transferable contents) {
		// nothing to do
	}
	
	public void doSnapshot(final boolean onlySel) {
		// Writes a PNG of all entities, or only the selected ones when onlySel is true. Empty
		// configurations and empty selections are refused before the file dialog opens.
		if (entities.getEntities().isEmpty()) {
			reportError("The configuration is empty");
			return;
		}
		if (onlySel && this.selEntities.isEmpty()) {
			reportWarning("The selection is empty");
			return;
		}
		final File file = selFileForSave("Select the file to save", "snapshot.png");
		if (file == null)
			return;
		// calc bounding box
		final Point p1 = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
		// Builds the bounding box of the entities' outer limits with y negated. Example: bounds
		// x=10, y=50, width=100, height=40 give p1=(10, -50) and p2=(110, -10).
		final Point p2 = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
		for (final Entity ent : entities.getEntities()) {
			if (onlySel && !this.selEntities.contains(ent))
				continue;
			final Rectangle bounds = ent.getOuterLimits();
			p1.x = Math.min(p1.x, bounds.x);
			p1.y = Math.min(p1.y, -bounds.y); // reverse y-coords for graphics
			p2.x = Math.max(p2.x, bounds.x + bounds.width);
			p2.y = Math.max(p2.y, (-bounds.y) + bounds.height);
		}
		// as it is, transform in real dimensions
		p1.x -= SNAPSHOT_BORDER;
		// Widens the box by 15 on each side. In the example p1 becomes (-5, -65) and p2 becomes
		// (125, 5), so the image is 130 by 70 pixels.
		p1.y -= SNAPSHOT_BORDER;
		p2.x += SNAPSHOT_BORDER;
		p2.y += SNAPSHOT_BORDER;
		// create buffer image
		final Dimension dim = new Dimension(p2.x - p1.x, p2.y - p1.y);
		// TYPE_INT_RGB has no alpha channel, so the image has no transparent areas.
		final BufferedImage bi = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
		// create graphics and set origin
		final Graphics2D g2 = bi.createGraphics();
		// The shared projection origin is saved, moved so the box's corner maps to the image's
		// top-left, and restored right after painting. Skipping the restore would leave the live
		// view shifted.
		final Point oldOp = CoordCalc.instance.getOriginProjection();
		CoordCalc.instance.setUp(new Point(-p1.x, -p1.y));
		// draw
		this.canvas.paintCanvas(g2, p1.x, p1.y, dim.width, dim.height);
		// unset origin
		CoordCalc.instance.setUp(oldOp);
		// write
		try {
			// A write failure is reported; the final repaint runs either way.
			ImageIO.write(bi, "PNG", file);
			reportInfo("Snapshot saved.");
		} catch (final IOException e) {
			reportException(e);
		}
		// reset view
		repaint(true);
	}
	
	@Override
	public void reportInfo(final String message) {
		// Information and warning dialogs pass true for the fourth argument, while errors and
		// critical messages pass false.
		new NotifyDialog("Information", message, NotifyType.INFO, true, this.canvas.getMenubar(), this.gui);
	}
	
	@Override
	public void reportWarning(final String message) {
		new NotifyDialog("Warning", message, NotifyType.WARNING, true, this.canvas.getMenubar(), this.gui);
	}
	
	@Override
	public void reportError(final String message) {
		new NotifyDialog("Error", message, NotifyType.ERROR, false, this.canvas.getMenubar(), this.gui);
	}
	
	@Override
	public void reportException(final Exception e) {
		// Two message patterns count as lost sessions: being kicked off by another user and a
		// refused connection. They go to reportCritical, which logs off. Any other exception is
		// printed and shown as an ordinary error.
		final String message = getMsg(e);
		// The kicked-off message is shown unchanged, while a refused connection is shortened to
		// "Connection refused".
		if (message.contains("been kicked off by another user")) {
			reportCritical(message);
			return;
		}
		if (message.contains("Connection refused: connect")) {
			reportCritical("Connection refused");
			return;
		}
		e.printStackTrace();
		new NotifyDialog("Error", message, NotifyType.ERROR, false, this.canvas.getMenubar(), this.gui);
	}
	
	/**
	 * Report critical.
	 * 
	 * @param message
	 *            the message
	 */
	public void reportCritical(final String message) {
		// Shows the message and then logs off without asking, returning to the login form.
		new NotifyDialog("Critical", message, NotifyType.CRITICAL, false, this.canvas.getMenubar(), this.gui);
		// direct=true, so no confirmation is asked.
		doLogoff(true);
	}
	
	/**
	 * Do find.
	 */
	public void doFind() {
		// A null entity from the find dialog means nothing was chosen, and the selection and view
		// stay unchanged.
		final FindDialogCompanion fdc = new FindDialogCompanion(this.gui);
		final Entity ent = fdc.entity;
		if (ent == null)
			return;
		// The found entity becomes the only selection, and the view centres on it.
		this.selEntities.clear();
		this.selEntities.add(ent);
		doCenterViewAt(ent.getCenter());
		// The find marker is set before the helper thread starts, and repaint(false) at the end
		// shows it straight away.
		this.postItForFind = new PostIt(ent, this.canvas);
		// hide the find marker after a short delay
		new Thread() {
			// Clears the marker after 1250 ms, even if the sleep is interrupted, and posts the
			// repaint to the event thread.
			public void run() {
				try {
					sleep(1250);
				} catch (final InterruptedException e) {
					// ignore
				}
				CanvasCompanion.this.postItForFind = null;
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						repaint(false);
					}
				});
			}
		}.start();
		repaint(false);
	}
}
