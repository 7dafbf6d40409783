/*
 * Modal dialog for choosing configuration keys to add from a map of definitions. Keys already
 * present are hidden unless they are templates holding both "<" and ">". On OK each selected key
 * is expanded: "<xxx>" is replaced by text the user types, and "<n>" becomes a run of numbered
 * keys. The was and is arrays are compared on every selection change to find the row just
 * selected, whose help text and dynamic flag are then shown. After the constructor's run() call,
 * callers read isConfirmed and keys.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.tools.flow.gui.generated.AddConfigDialog;
import eu.belbetra.tools.flow.gui.models.StringListModel;
import eu.belbetra.tools.flow.objects.definitions.ConfigDef;
import eu.belbetra.tools.flow.objects.definitions.ProcessorHelp;

import it.aton.proj.libs.aclient.gui.EventType;
import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddConfigDialogCompanion extends WindowDecorator {

  private final AddConfigDialog gui;

  private final Map<String, ConfigDef> configDefs;
  private final List<String> cfgKeys;
  private final ProcessorHelp procHelp;

  public boolean isConfirmed;
  public List<String> keys;
  public final Set<String> alreadyPresent;

  public AddConfigDialogCompanion(Frame parent, Set<String> alreadyPresent, Map<String, ConfigDef> cfgDefs, ProcessorHelp procHelp) {
    super(new AddConfigDialog(parent, true));
    this.gui = (AddConfigDialog)super.gui;
    this.configDefs = cfgDefs;
    this.procHelp = procHelp;
    this.alreadyPresent = alreadyPresent;
    this.cfgKeys = new ArrayList<>();
    for(String key : cfgDefs.keySet()) {
      // && binds tighter than ||, so template keys are listed even when present, and plain keys
      // only when absent.
      if(key.contains("<") && key.contains(">") || !alreadyPresent.contains(key))
        this.cfgKeys.add(key);
    }
    // Sized once, because cfgKeys never changes afterwards; indexes in both arrays match list
    // rows.
    this.was = new boolean[this.cfgKeys.size()];
    this.is = new boolean[this.cfgKeys.size()];
    gui.liConfigKeys.setModel(new StringListModel(this.cfgKeys));
    gui.liConfigKeys.setCellRenderer(new DefaultListCellRenderer() {
      private static final long serialVersionUID = -2352948798716919307L;
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        String key = (String)value;
        // Every listed key came from cfgDefs, so the lookup finds a definition. Mandatory keys
        // show in bold.
        if (configDefs.get(key).isMandatory()) c.setFont(c.getFont().deriveFont(Font.BOLD));
        else c.setFont(c.getFont().deriveFont(Font.PLAIN));
        return c;
      }
    });
    gui.liConfigKeys.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        changeSel();
      }
    });
    addBinding(gui.btOk, EventType.ACTION_PERFORMED, "doOk");
    addBinding(gui.btCancel, EventType.ACTION_PERFORMED, "doCancel");
    addBinding(gui.liConfigKeys, EventType.MOUSE_CLICK, "doMouseOnList");
    addBinding(gui.cbScriptable, EventType.MOUSE_CLICK, "realignCBToScriptable");
    run();
  }

  public void doOk() {
    isConfirmed = true;
    keys = new ArrayList<>();
    for(int i = 0; i < is.length; i++) {
      if(gui.liConfigKeys.isSelectedIndex(i)) {
        String key = cfgKeys.get(i);
        if(key.contains("<xxx>")) {
          String insert = super.askText("Key \"" + key + "\"\r\nSubstitute xxx with?");
          // A cancelled prompt returns null and drops the key.
          if(insert != null) {
            key = key.replace("<xxx>", insert);
            keys.add(key);
          }
        } else
        if(key.contains("<n>")) {
          int start = 1;
          while(alreadyPresent.contains(key.replace("<n>", "" + start))) start++;
          String sn = super.askText("Key \"" + key + "\"\r\n" + "How many numerals should I add? (starting from " + start + ")");
          int n;
          try {
            // parseInt throws NumberFormatException for text that is not a number and for a
            // cancelled (null) answer, so both fall back to 1. With start 3 and n 2 the keys are
            // "in3" and "in4"; n of zero or less adds none.
            n = Integer.parseInt(sn);
          } catch (NumberFormatException e) {
            n = 1;
          }
          for(int nn = start; nn < start + n; nn++)
            keys.add(key.replace("<n>", "" + nn));
        }
        else keys.add(key);
      }
    }
    gui.dispose();
  }

  public void doCancel() {
    isConfirmed = false;
    // After cancel, keys is null, so read isConfirmed first.
    keys = null;
    gui.dispose();
  }

  public void doMouseOnList(MouseEvent e) {
    // Double-click confirms the current selection, which includes the clicked row.
    if(e.getClickCount() == 2) this.doOk();
  }

  /**
   * Holds the dynamic flag of the key selected most recently.
   */
  private boolean scriptable = false;
  /**
   * was is the selection seen at the previous check; is is the current one.
   */
  private boolean[] was, is;

  private void changeSel() {
    String newKey = getNewItem();
    // null when the change only deselected rows, so the help text stays.
    if(newKey != null) {
      ConfigDef def = this.configDefs.get(newKey);
      gui.tpHelp.setText(this.procHelp.getCfgHelp(newKey));
      this.scriptable = def.isDynamic();
      this.realignCBToScriptable();
    }
  }

  /**
   * Returns the highest index that turned selected since the last call. For example, was {F,T,F}
   * and is {T,T,T} give index 2. Rows that were only deselected just update was.
   */
  private String getNewItem() {
    for(int i = 0; i < is.length; i++) is[i] = gui.liConfigKeys.isSelectedIndex(i);
    int diff = -1;
    for(int i = 0; i < is.length; i++) {
      if(was[i] != is[i]) {
        if(is[i]) diff = i;
        was[i] = is[i];
      }
    }
    if(diff < 0) return null;
    return cfgKeys.get(diff);
  }

  public void realignCBToScriptable() {
    // Bound to checkbox clicks, so a user toggle is undone and the box only mirrors the selected
    // key.
    if(this.scriptable != gui.cbScriptable.isSelected()) gui.cbScriptable.setSelected(this.scriptable);
  }

}
