/*
 * Shows the XML being merged as a table of entity names and collects a rename for each one. The
 * constructor pairs entity types with ids by position and leaves out Decoration entities. Each
 * remaining id becomes a row whose new name starts equal to the original. The user edits new names
 * in the table or applies a group name or a suffix to all rows. ok succeeds only when no new name
 * already exists in EntitySet.instance, and then publishes substMap and isConfirmed for the
 * caller. The inner Model is both the table model and the red/black renderer, and it reads and
 * writes renameMap directly.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.libs.commons.util.xml.lwxpath.XPaths;
import eu.belbetra.tools.flow.gui.generated.MergeCfgDialog;
import eu.belbetra.tools.flow.objects.EntitySet;
import eu.belbetra.tools.flow.utils.MiscUtils;

import gnu.trove.map.hash.THashMap;

import it.aton.proj.libs.aclient.gui.EventType;
import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Companion controller for the dialog to rename entities when importing XML text into current situation.
 */
public class MergeCfgDialogCompanion extends WindowDecorator {

// -------------------------------------------------------------------
// Attributes
// -------------------------------------------------------------------

    // GUI references
    private final MergeCfgDialog gui;
    /**
     * The constructor reads result 0 as entity types and result 1 as entity ids, pairing them by
     * index.
     */
    private static final XPaths XP_GET_ENTITIES = XPaths.compile("/configuration/entity/@type", "/configuration/entity/@id");
    private final Model model = new Model();
    
    // Application data
    private final String content;
    /**
     * Stays null unless ok succeeds; it maps each original id to its new name.
     */
    public Map<String, String> substMap;
    public boolean isConfirmed = false;
    /**
     * Each row holds the original id at 0 and the new name at 1, and the row count is fixed at
     * construction.
     */
    private final String[][] renameMap;


// -------------------------------------------------------------------
// Ctors
// -------------------------------------------------------------------

    public MergeCfgDialogCompanion(JFrame parent, String toMerge) throws IOException {
        super(new MergeCfgDialog(parent, true));
        gui = (MergeCfgDialog)super.gui;
        content = toMerge;
        @SuppressWarnings("unchecked")
        List<String>[] parsed = XP_GET_ENTITIES.getValues(content);
        // Types and ids must be the same length to pair by position; a mismatch aborts before the
        // table is built.
        if (parsed[0].size() != parsed[1].size()) throw new IOException("Error in validating configuration.");
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < parsed[0].size(); i++) {
            // For example, types [Processor, Decoration, Processor] with ids [a.x, d1, a.y] give
            // the rows a.x and a.y.
            if (!parsed[0].get(i).equals("Decoration")) ids.add(parsed[1].get(i));
        }
        renameMap = new String[ids.size()][2];
        for (int i = 0; i < ids.size(); i++) {
            renameMap[i][0] = renameMap[i][1] = ids.get(i);
        }
        gui.tblNames.setModel(model);
        // Only the new-name column uses Model as its renderer, so only that column is colored by
        // existence.
        gui.tblNames.getColumnModel().getColumn(1).setCellRenderer(model);
        // Commits a cell edit in progress when the table loses focus, so pressing OK mid-edit
        // still stores the typed value through setValueAt.
        gui.tblNames.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        addBinding(gui.btOk, EventType.ACTION_PERFORMED, "ok");
        addBinding(gui.btCancel, EventType.ACTION_PERFORMED, "cancel");
        addBinding(gui.btNewGroup, EventType.ACTION_PERFORMED, "groupChanged");
        addBinding(gui.btAddSuffix, EventType.ACTION_PERFORMED, "groupSuffixChanged");
        run();
    }


// -------------------------------------------------------------------
// Action and internal methods
// -------------------------------------------------------------------

    public void cancel() {
        gui.dispose();
    }

    public void ok() {
        // The map is built aside so a rejected attempt leaves substMap untouched.
        Map<String, String> tmpMap = new THashMap<String, String>();
        for (int i = 0; i < renameMap.length; i++) {
            // Rows left unchanged keep their original name, so an imported id that already exists
            // blocks OK until it is renamed.
            if (EntitySet.instance.existsEntity(renameMap[i][1])) {
                reportError("One or more element names already exist.\r\nThey are highlighted in red in the table.");
                return;
            }
            tmpMap.put(renameMap[i][0], renameMap[i][1]);
        }
        substMap = tmpMap;
        isConfirmed = true;
        gui.dispose();
    }

    public void groupChanged() {
        String oldGroup = null;
        // The suggested group comes from the first row's original name, with "NewGroup" used for
        // an empty table or a null group.
        if (model.getRowCount() > 0) oldGroup = MiscUtils.getGroup((String)model.getValueAt(0, 0));
        if (oldGroup == null) oldGroup = "NewGroup";
        String group = askText("New group name", oldGroup);
        if (group == null) return;
        // Each name is rebuilt from the original in column 0, so repeated use does not stack and
        // replaces any manual edits.
        for (String[] row : renameMap) row[1] = regroup(row[0], group);
        // The model keeps no listeners, so the table is repainted explicitly after bulk changes.
        gui.tblNames.updateUI();
    }

    public void groupSuffixChanged() {
        String suffix = askText("Add suffix to each group", "_new");     
        if (suffix == null) return;
        // Like groupChanged, this starts from the originals, so applying "_new" twice still gives
        // a single suffix.
        for (String[] row : renameMap) row[1] = suffix(row[0], suffix);
        gui.tblNames.updateUI();
    }

    /**
     * Replaces the text before the first dot: "A.b.c" with group "G" gives "G.b.c", and "x" with
     * no dot gives "G.x".
     */
    private static String regroup(String name, String group) {                                  
        int pos = name.indexOf('.'); 
        if (pos < 0) return group + "." + name;
        return group + name.substring(pos);
    }

    /**
     * Adds the suffix to the part before the first dot: "A.b" with "_new" gives "A_new.b", and "x"
     * with no dot gives "_new.x".
     */
    private static String suffix(String name, String suffix) {                                  
        int pos = name.indexOf('.'); 
        if (pos < 0) return suffix + "." + name;
        return name.substring(0, pos) + suffix + name.substring(pos);
    }


// -------------------------------------------------------------------
// Renaming table model
// -------------------------------------------------------------------

    private class Model extends DefaultTableCellRenderer implements TableModel {
        private static final long serialVersionUID = -1879887778589227169L;
        private final String[] COLS = {"Original name", "New name"};

        // TableModel interface implementation
        @Override public int getColumnCount() { return COLS.length; }
        @Override public int getRowCount() { return renameMap.length; }
        @Override public Object getValueAt(int row, int col) { return renameMap[row][col]; }
        @Override public Class<?> getColumnClass(int col) { return String.class; }
        @Override public String getColumnName(int col) { return COLS[col]; }
        @Override public boolean isCellEditable(int row, int col) { return col == 1; }
        @Override public void setValueAt(Object value, int row, int col) {
            // Only column 1 can be edited (see isCellEditable), and edits go straight into
            // renameMap.
            if (col != 1) return;
            renameMap[row][1] = (String)value;
        }
        @Override public void addTableModelListener(TableModelListener l) { }         
        @Override public void removeTableModelListener(TableModelListener l) { }
        
        // Custom cell rendering: if the name already exists turn the text red 
        @Override 
        public Component getTableCellRendererComponent(JTable table, Object value,  
            boolean isSelected, boolean hasFocus, int row, int col) { 
            // The base renderer sets text and selection colors, then the foreground turns red when
            // the name already exists in EntitySet.instance; the component returned is this
            // renderer itself.
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col); 
            if (!EntitySet.instance.existsEntity((String)value)) c.setForeground(Color.BLACK); 
            else c.setForeground(Color.RED);
            return this; 
        }
    } 
}
