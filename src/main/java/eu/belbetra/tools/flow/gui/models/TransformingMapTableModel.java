package eu.belbetra.tools.flow.gui.models;

import eu.belbetra.tools.flow.utils.MiscUtils;

import java.util.Iterator;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Cette classe instancie une table Swing à un Map String->String : à gauche la clef d'entrée et sur la droite la première ligne de la valeur d'entrée.
 * Seule la clef d'entrée est modifiable par la table. Quand elle est modifiée, :onChange (qui est un KeyChangeManager) est <u>appelé après</u> que le changement ait été commis dans le Map.
 */
public class TransformingMapTableModel extends AbstractTableModel {

	public TransformingMapTableModel(Map<String, String> underlyingMap, KeyChangeManager onChange) {
		map = underlyingMap;
		this.onChange = onChange;
	}

	public interface KeyChangeManager {
		void keyChanged(String fromKey, String toKey);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public int getColumnCount() {
		return colNames.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return colNames[columnIndex];
	}

	@Override
	public int getRowCount() {
		return map.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Row n is the n-th key in the map's iteration order, found by walking from the start.
		// Each cell therefore costs O(n), and the order must not change between calls.
		if (columnIndex == 0) {
			Iterator<String> it = map.keySet().iterator();
			for (;rowIndex>0; rowIndex--) it.next();
			return it.next();
		} else {
			// Looks the key up again and shows only the first line of its value.
			return MiscUtils.getFirstLine(map.get(getValueAt(rowIndex, 0)));
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == 0;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		Iterator<String> it = map.keySet().iterator();
		for (;rowIndex>0; rowIndex--) it.next();
		String oldKey = it.next();
		String newKey = (String) value;
		// Renaming to another key that already exists is refused, so that entry and the row count
		// are kept. The renamed key may move to another position in the iteration order.
		if (!newKey.equals(oldKey) && map.containsKey(newKey)) return;
		map.put(newKey, map.remove(oldKey));
		// Called only after the map already holds the new key. onChange may be null.
		if (onChange != null) onChange.keyChanged(oldKey, newKey);
	}

	public void setMap(Map<String, String> map) {
		// No table event is fired, so the caller must refresh the view.
		this.map = map;
	}

	private final KeyChangeManager onChange;
	private Map<String, String> map;

	private static final long serialVersionUID = 411718862989554542L;
	private static final String[] colNames = {"key","value"};

}
