package eu.belbetra.tools.flow.gui.models;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class TransformingMapTableModelTest {

	/** A key renamed to another key of the map is refused: that entry and the row count stay. */
	@Test
	public void renameToExistingKeyKeepsRows() {
		Map<String, String> map = new TreeMap<>(Map.of("a", "1", "b", "2", "c", "3"));
		List<String> changes = new ArrayList<>();
		TransformingMapTableModel t = new TransformingMapTableModel(map, (from, to) -> changes.add(from + ">" + to));
		t.setValueAt("a", 2, 0);
		assertEquals(3, t.getRowCount());
		assertEquals("3", t.getValueAt(2, 1));
		t.setValueAt("d", 0, 0);
		assertEquals("{b=2, c=3, d=1}", map.toString());
		assertEquals("[a>d]", changes.toString());
	}
}
