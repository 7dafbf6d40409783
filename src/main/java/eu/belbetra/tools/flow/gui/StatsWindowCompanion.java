/*
 * Drives a statistics window for processor entities: a group combo box filters a sorted list of
 * processor names. Selecting a name fetches a key/value statistics map from the RPC client, and
 * each value is written into the bold part of a label. On reload the group and processor lists are
 * rebuilt from the shared entity set, and the handlers share the filter, the last selected index
 * and the processor name as fields. Reset actions call the server and then refresh, and closing
 * disposes the window and calls the subclass's onClose.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.libs.commons.util.misc.GeneralUtils;
import eu.belbetra.tools.flow.Flow;
import eu.belbetra.tools.flow.gui.generated.StatsWindow;
import eu.belbetra.tools.flow.gui.models.CollectionComboModel;
import eu.belbetra.tools.flow.gui.models.StringListModel;
import eu.belbetra.tools.flow.objects.EntitySet;
import eu.belbetra.tools.flow.objects.entities.Entity;
import eu.belbetra.tools.flow.rpc.RPCFlowClient;
import eu.belbetra.tools.flow.utils.ABCWindowDecorator;
import eu.belbetra.tools.flow.utils.MiscUtils;

import it.aton.proj.libs.aclient.gui.EventType;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class StatsWindowCompanion extends ABCWindowDecorator {
	
	/**
	 * Combo entry meaning no group filter; doReloadList always puts it first in the group list.
	 */
	private static final String ALL_ELEMENTS = "<All elements>";
	
	/**
	 * Combo entry for entities whose group from MiscUtils.getGroup is null; setProcList matches it
	 * to processor names with no dot or with a dot at position 0.
	 */
	private static final String UNNAMED_GROUP = "<Unnamed group>";
	
	
	/** Object containing the entities imported in the form. */
	private final EntitySet entities = EntitySet.instance;

	private final RPCFlowClient hookStub = RPCFlowClient.instance;
	
	private final StatsWindow gui;


	/**
	 * Currently selected group entry, compared by equals with the two entries above and otherwise
	 * used as a name prefix followed by a dot.
	 */
	private String filter = ALL_ELEMENTS;
	
	/**
	 * Reused buffer of the filtered, sorted processor names that is handed to the list model on
	 * each rebuild.
	 */
	private final List<String> procList = new ArrayList<String>();
	
	
	/** Creates a new instance of StatsWindowCompanion */
	public StatsWindowCompanion(Frame parent) {
		// The window and frame icon go to the decorator; the field keeps the StatsWindow-typed
		// reference to reach the generated components.
		super(new StatsWindow(parent), Flow.ICON);
		gui = (StatsWindow) super.gui;

		// Closing is left to the window listener below, so the window goes away only through
		// close(), which also calls onClose.
		gui.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// Fills both models and blanks the statistics before any handler is bound, since the first
		// doProcSel sees index -1 against the MIN_VALUE start.
		doReloadList();
		
		addBinding(gui.cbGroups, EventType.ACTION_PERFORMED, "doGroupChange");
		gui.lsProcessors.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Ignores intermediate events while the selection is still changing, so only the
				// final index triggers a fetch.
				if (! e.getValueIsAdjusting())
					doProcSel();
			}
		});
		addBinding(gui.btReloadList, EventType.ACTION_PERFORMED, "doReloadList");
		addBinding(gui.btRefresh, EventType.ACTION_PERFORMED, "doRefresh");
		addBinding(gui.btReset, EventType.ACTION_PERFORMED, "doReset");
		addBinding(gui.btResetAll, EventType.ACTION_PERFORMED, "doResetAll");

		gui.addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
		    	close();
		    }
		});

		run();
	}
	
	
	/**
	 * Rebuilds procList from the shared entity set, keeping only PROCESSOR entities that match the
	 * current filter, then sorts them and pushes them into the list model.
	 */
	private void setProcList() {
		procList.clear();
		for (Entity ent : entities.getEntities()) {
			if (ent.getType() != Entity.Type.PROCESSOR)
				continue;
			// With filter "billing", "billing.in" matches but "billingX.in" does not, because the
			// dot is part of the prefix; with the unnamed-group filter, "solo" (index -1) and ".x"
			// (index 0) match.
			if (ALL_ELEMENTS.equals(filter) || (UNNAMED_GROUP.equals(filter)? ent.getName().indexOf('.') <= 0 : ent.getName().startsWith(filter + '.')))
				procList.add(ent.getName());
		}

		Collections.sort(procList);
		
		((StringListModel)gui.lsProcessors.getModel()).update(procList);
		gui.lsProcessors.updateUI();
	}

	
	public void doGroupChange() {
		filter = (String) gui.cbGroups.getModel().getSelectedItem();
		setProcList();
		// The old selected index would name another processor in the new list.
		gui.lsProcessors.clearSelection();
	}
	
	
	
	/**
	 * Last index handled by doProcSel; getSelectedIndex never returns MIN_VALUE, so the first call
	 * always acts.
	 */
	private int oldSel = Integer.MIN_VALUE;
	/**
	 * Name of the selected processor, or null when nothing is selected; doRefresh, doReset and
	 * doResetAll do nothing while it is null.
	 */
	private String procName;
	
	public void doProcSel() {
		int sel = gui.lsProcessors.getSelectedIndex();
		// Skips repeated notifications for the same index so the server is not queried twice.
		if (oldSel == sel)
			return;

		oldSel = sel;
		if (sel < 0) {
			procName = null;
			blankStats();
			return;
		}
		procName = gui.lsProcessors.getModel().getElementAt(sel);
		doRefresh();
	}
	

	
	/**
	 * Rebuilds the group combo from every entity, not only processors, resets the filter to all
	 * elements, replaces the list model and then re-applies the selection logic.
	 */
	public void doReloadList() {
		// The TreeSet drops duplicate group names and sorts them before the all-elements entry is
		// put at index 0.
		Set<String> set = new TreeSet<String>();
		for (Entity ent : entities.getEntities()) {
			final String group = MiscUtils.getGroup(ent.getName());
			set.add(group == null? UNNAMED_GROUP : group);
		}
		List<String> list = new ArrayList<String>(set);
		list.add(0, ALL_ELEMENTS);
		gui.cbGroups.setModel(new CollectionComboModel(list));
		gui.cbGroups.getModel().setSelectedItem(ALL_ELEMENTS);
		filter = ALL_ELEMENTS;
		
		gui.lsProcessors.setModel(new StringListModel());
		setProcList();
		doProcSel();
		gui.lsProcessors.updateUI();
		gui.cbGroups.updateUI();
	}
	
	
	/**
	 * Resets the selected processor's statistics after confirmation; a failed RPC is reported and
	 * the view is refreshed anyway.
	 */
	public void doReset() {
		if (procName == null)
			return;
		
		if (! askConfirmation("Do you really want to reset the statistics for \"" + procName + "\"?"))
			return;
		
		try {
			hookStub.resetStatistics(procName);
		} catch (ABCLibException e) {
			reportException(e);
		}
		doRefresh();
	}
	
	
	/**
	 * Returns early when no processor is selected even though the reset is global, because the
	 * refresh afterwards shows the selected processor.
	 */
	public void doResetAll() {
		if (procName == null)
			return;
		
		if (! askConfirmation("Do you really want to reset the statistics for all processors?"))
			return;
		
		try {
			hookStub.resetAllStatistics();
		} catch (ABCLibException e) {
			reportException(e);
		}
		doRefresh();
	}
	
    
    /**
     * Fetches the statistics of the selected processor from the server and shows them.
     */
    public void doRefresh() {
    	// With no processor selected there is nothing to fetch.
    	if (procName == null)
    		return;
    	
		try {
			// Any exception, including a NumberFormatException from parsing a value in showStats,
			// is reported rather than propagated; labels composed before the failure keep their
			// new values.
			Map<String,String> stats = hookStub.getStatistics(procName);
			showStats(stats);
			
		} catch (Exception e) {
			reportException(e);
		}
	}
	


	/**
	 * Puts the NO_VALUE placeholder in every statistic label and hides both status labels.
	 */
	private void blankStats() {
		compose(gui.lblStarted, NO_VALUE);
		compose(gui.lblLastStart, NO_VALUE);
		compose(gui.lblLastStop, NO_VALUE);
		compose(gui.lblLastReset, NO_VALUE);
		gui.lblMsgProcessmentStatus.setVisible(false);
		compose(gui.lblMsgProcessed, NO_VALUE);
		compose(gui.lblMsgQueue, NO_VALUE);
		compose(gui.lblTotMsgProcessingTime, NO_VALUE);
		compose(gui.lblAvgMsgProcessingTime, NO_VALUE);
		compose(gui.lblLastMsgProcessed, NO_VALUE);
		compose(gui.lblLastMsgProcessing, NO_VALUE);
		compose(gui.lblMsgProduced, NO_VALUE);
		compose(gui.lblLastMessageProduced, NO_VALUE);
		compose(gui.lblErrorsProduced, NO_VALUE);
		compose(gui.lblLastErrorProduced, NO_VALUE);
		gui.lblQryProcessmentStatus.setVisible(false);
		compose(gui.lblQueriesProcessed, NO_VALUE);
		compose(gui.lblTotQryProcessingTime, NO_VALUE);
		compose(gui.lblAvgQryProcessingTime, NO_VALUE);
		compose(gui.lblLastQueryProcessed, NO_VALUE);
		compose(gui.lblLastQueryProcessing, NO_VALUE);
    }
	
	
	
	/**
	 * A missing key gives null, which compose shows as NO_VALUE; each status label is shown only
	 * when its section's flag is false, and that section's labels are then blanked.
	 */
	private void showStats(Map<String, String> stats) {
    	try {
    		compose(gui.lblStarted, getBoolean(stats.get("proc_started")));
    		compose(gui.lblLastStart, getDate(stats.get("proc_startedAt")));
    		compose(gui.lblLastStop, getDate(stats.get("proc_stoppedAt")));
    		compose(gui.lblLastReset, getDate(stats.get("proc_resetAt")));

    		{
    			boolean msgProcessing = GeneralUtils.s2b(stats.get("msgProcessing"));
    			gui.lblMsgProcessmentStatus.setVisible(! msgProcessing);
    			if (msgProcessing) {
    				compose(gui.lblMsgQueue, stats.get("msgProcessing_queue"));
    				compose(gui.lblMsgProcessed, stats.get("msgProcessing_processed"));
    				compose(gui.lblTotMsgProcessingTime, getNanosInMillis(stats.get("msgProcessing_totTimeElapsed")));
    				compose(gui.lblAvgMsgProcessingTime, getAvgNanosInMillis(stats.get("msgProcessing_totTimeElapsed"), stats.get("msgProcessing_processed")));
    				compose(gui.lblLastMsgProcessed, getDate(stats.get("msgProcessing_lastProcessedAt")));
    				compose(gui.lblLastMsgProcessing, getNanosInMillis(stats.get("msgProcessing_lastProcessedFor")));
    			} else {
    				compose(gui.lblMsgQueue, NO_VALUE);
    				compose(gui.lblMsgProcessed, NO_VALUE);
    				compose(gui.lblTotMsgProcessingTime, NO_VALUE);
    				compose(gui.lblAvgMsgProcessingTime, NO_VALUE);
    				compose(gui.lblLastMsgProcessed, NO_VALUE);
    				compose(gui.lblLastMsgProcessing, NO_VALUE);
    			}
    		}

    		{
    			boolean qryProcessing = GeneralUtils.s2b(stats.get("querying"));
    			gui.lblQryProcessmentStatus.setVisible(! qryProcessing);
    			if (qryProcessing) {
    				compose(gui.lblQueriesProcessed, stats.get("querying_processed"));
    				compose(gui.lblTotQryProcessingTime, getNanosInMillis(stats.get("querying_totTimeElapsed")));
    				compose(gui.lblAvgQryProcessingTime, getAvgNanosInMillis(stats.get("querying_totTimeElapsed"), stats.get("querying_processed")));
    				compose(gui.lblLastQueryProcessed, getDate(stats.get("querying_lastProcessedAt")));
    				compose(gui.lblLastQueryProcessing, getNanosInMillis(stats.get("querying_lastProcessedFor")));
    			} else {
    				compose(gui.lblQueriesProcessed, NO_VALUE);
    				compose(gui.lblTotQryProcessingTime, NO_VALUE);
    				compose(gui.lblAvgQryProcessingTime, NO_VALUE);
    				compose(gui.lblLastQueryProcessed, NO_VALUE);
    				compose(gui.lblLastQueryProcessing, NO_VALUE);
    			}
    		}
    		
    		{
    			boolean msgProduced = GeneralUtils.s2b(stats.get("msgProduced"));
    			if (msgProduced) {
    				compose(gui.lblMsgProduced, stats.get("msgProduced_number"));
    				compose(gui.lblLastMessageProduced, getDate(stats.get("msgProduced_lastAt")));
    			} else {
    				compose(gui.lblMsgProduced, NO_VALUE);
    				compose(gui.lblLastMessageProduced, NO_VALUE);
    			}
    		}
    		
    		// Error counts have no flag and are always written.
    		compose(gui.lblErrorsProduced, stats.get("errProduced_number"));
    		compose(gui.lblLastErrorProduced, getDate(stats.get("errProduced_lastAt")));
    		
		} catch (final RuntimeException e) {
			throw e;
		}
	}
	
	/**
	 * Replaces only the text between the first <b> and </b> of the label's current text, so the
	 * caption around it is kept, and the label text must already contain both tags; "Queue:
	 * <b>--</b>" with "7" becomes "Queue: <b>7</b>".
	 */
	private void compose(final JLabel lbl, String value) {
		if (value == null)
			value = NO_VALUE;
		String old = lbl.getText();
		int pos1 = old.indexOf("<b>") + 3;
		int pos2 = old.indexOf("</b>");
		String updated = old.substring(0, pos1) + value + old.substring(pos2);
		lbl.setText(updated);
		lbl.updateUI();
	}

	
	private static final String NO_VALUE = "--";
	
	/**
	 * Null stays null so compose shows NO_VALUE; otherwise GeneralUtils.s2b decides between Yes
	 * and No.
	 */
	private String getBoolean(final String value) {
		if (value == null)
			return null;
		return GeneralUtils.s2b(value) ? "Yes" : "No";
	}

	/**
	 * Shared formatter for epoch-millisecond timestamps, shown to the millisecond.
	 */
	private static final DateFormat DF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
	private String getDate(final String value) {
		if (value == null)
			return null;
		final long millis = Long.parseLong(value);
		// Zero means no timestamp and is shown as NO_VALUE; a non-numeric value throws
		// NumberFormatException up to doRefresh.
		if (millis == 0)
			return null;
		return DF.format(new Date(millis));
	}

	/**
	 * Divides nanoseconds by 1000 to get microseconds and lets renderLong place the millisecond
	 * point: 2345678 ns gives 2345, shown as "2.345 ms".
	 */
	private String getNanosInMillis(final String value) {
		if (value == null)
			return null;
		long nanos = Long.parseLong(value);
		nanos /= 1000;
		return renderLong(nanos) + " ms";
	}

	/**
	 * Averages per processed item before converting: 9000000 ns over 4 items gives 2250000, then
	 * 2250, shown as "2.250 ms"; a zero count yields null instead of dividing by zero.
	 */
	private String getAvgNanosInMillis(final String totalNanos, final String processed) {
		if (totalNanos == null || processed == null)
			return null;
		long total = Long.parseLong(totalNanos);
		int count = Integer.parseInt(processed);
		if (count == 0)
			return null;
		total /= count;
		total /= 1000;
		return renderLong(total) + " ms";
	}
	
	/**
	 * Formats a microsecond count as milliseconds with three zero-padded decimals: 2005 gives
	 * "2.005" and 2050 gives "2.050".
	 */
	private String renderLong(final long value) {
		long decimals = value % 1000;
		if (decimals < 10)
			return value / 1000 + ".00" + decimals;
		if (decimals < 100)
			return value / 1000 + ".0" + decimals;
		return value / 1000 + "." + decimals;
	}
	

    /**
     * Closes the window.
     */
    public void close() {
    	// Disposes the window before notifying the subclass through onClose.
    	gui.dispose();
    	onClose();
    }


    /**
     * Invoked when the window closes itself.
     * Any cleanings should be done here or in {@link #close}.
     */
    public abstract void onClose();
}
