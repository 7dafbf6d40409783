/*
 * Holds a list of strings for a Swing list view, replaced as a whole through update.
 */
package eu.belbetra.tools.flow.gui.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;

@SuppressWarnings("serial")
public class StringListModel extends AbstractListModel<String> {

	public StringListModel() {
		list = new ArrayList<String>();
	}

	/**
	 * Liste remplie à partir d'une collection d'éléments String.
	 */
	public StringListModel(Collection<String> strings) {
		this();
		update(strings);
	}

	/**
	 * Copies the given collection's elements into the list; no list-data event is fired, so a view
	 * that is already showing this model is not told of the change.
	 */
	public void update(Collection<String> strings) {
		list.clear();
		list.addAll(strings);
	}

	@Override
	public String getElementAt(int row) {
		return list.get(row);
	}

	@Override
	public int getSize() {
		return list.size();
	}

	private final List<String> list;

	private static final long serialVersionUID = -948088580474438458L;

}
