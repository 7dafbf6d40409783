/*
 * Offers a fixed snapshot of a string collection as a combo box model, with one selected item held
 * separately. The keys array is filled once in the constructor, and listener registration is
 * ignored, so views are never told of changes.
 */
package eu.belbetra.tools.flow.gui.models;

import java.util.Collection;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

public class CollectionComboModel implements ComboBoxModel<String> {

	public CollectionComboModel(Collection<String> collection) {
		int i=0;
		keys = new String[collection.size()];
		// Keys keep the collection's iteration order.
		for (String key : collection) keys[i++] = key;
	}

	@Override
	public void addListDataListener(ListDataListener l) {}

	@Override
	public Object getSelectedItem() {
		return selected;
	}

	@Override
	public void removeListDataListener(ListDataListener l) {}

	@Override
	public void setSelectedItem(Object anItem) {
		// Non-String items throw ClassCastException here; null is accepted and clears the
		// selection.
		selected = (String) anItem;
	}

	@Override
	public String getElementAt(int index) {
		return keys[index];
	}

	@Override
	public int getSize() {
		return keys.length;
	}

	private String selected;
	private String[] keys;
}
