/*
 * Shows a RoutingRules object as a read-only table with three string columns. Each row is one
 * rule, giving its condition and the number of destinations for the true and false branches. Rows
 * are read from rr.getRules() on every call, and this model fires no change events itself.
 */
package eu.belbetra.tools.flow.gui.models;

import eu.belbetra.tools.flow.objects.routingrules.RoutingRule;
import eu.belbetra.tools.flow.objects.routingrules.RoutingRules;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class RuleTableModel extends AbstractTableModel {

	public RuleTableModel(RoutingRules rr) {
		this.rr = rr;
	}

	@Override
	public Class<?> getColumnClass(int col) {
		return String.class;
	}

	@Override
	public String getColumnName(int col) {
		return cols[col];
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public int getColumnCount() {
		return cols.length;
	}

	@Override
	public int getRowCount() {
		return rr.getRules().size();
	}

	@Override
	public Object getValueAt(int row, int col) {
		RoutingRule rule = rr.getRules().get(row);
		switch (col) {
			case 0: return rule.getCondition();
			// For example, a rule with two true destinations shows "2 destination(s)".
			case 1: return rule.getIfTrue().size() + " destination(s)";
			case 2: return rule.getIfFalse().size() + " destination(s)";
		}
		// Reached only for a column index outside 0 to 2.
		return "--";
	}

	private final RoutingRules rr;

	private static final long serialVersionUID = -8831722137179393486L;

	private final static String[] cols = {"Condition","If true...","If false..."};

}
