/*
 * Abstract window for browsing server log files over RPC. A combo lists files as "name (size)".
 * The user fetches either the last N KB of a file or N KB from a start offset, and the text is
 * shown in the log area. Deleting a file shows the server reply and reloads the list. Window
 * closing is routed through close(), which disposes the window and then calls the subclass's
 * onClose.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.tools.flow.Flow;
import eu.belbetra.tools.flow.gui.generated.LogVisualizer;
import eu.belbetra.tools.flow.gui.models.CollectionComboModel;
import eu.belbetra.tools.flow.logreader.LogContents;
import eu.belbetra.tools.flow.logreader.LogFile;
import eu.belbetra.tools.flow.rpc.RPCFlowClient;
import eu.belbetra.tools.flow.utils.ABCWindowDecorator;

import it.aton.proj.libs.aclient.gui.EventType;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.WindowConstants;

public abstract class LogVisualizerCompanion extends ABCWindowDecorator {
  /**
   * Initialized after super(...), which has already set super.gui.
   */
  private LogVisualizer gui = (LogVisualizer)super.gui;

  public LogVisualizerCompanion() {
    super(new LogVisualizer(), Flow.ICON);
    // The default close does nothing, so closing goes only through the listener below and onClose
    // always runs.
    gui.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    this.refreshFileList();
    // Spinner defaults are set before their bindings exist, so they do not switch the radio
    // buttons.
    gui.spLastKb.setValue(128);
    gui.spMiddleKb.setValue(128);
    gui.spStartKb.setValue(0);
    addBinding(gui.btDeleteFile, EventType.ACTION_PERFORMED, "delFile");
    addBinding(gui.btDoGet, EventType.ACTION_PERFORMED, "doGet");
    // Editing a spinner selects its matching mode: the last-KB spinner selects the first radio
    // button, and both offset-range spinners select the second.
    addBinding(gui.spLastKb, EventType.STATE_CHANGED, "selFirstRadioButton");
    addBinding(gui.spMiddleKb, EventType.STATE_CHANGED, "selSecondRadioButton");
    addBinding(gui.spStartKb, EventType.STATE_CHANGED, "selSecondRadioButton");
    gui.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    });
    run();
  }

  public void close() {
    gui.dispose();
    this.onClose();
  }

  public abstract void onClose();

  public void refreshFileList() {
    try {
      // A TreeSet sorts the entries and drops identical strings; the first entry is preselected.
      SortedSet<String>set = new TreeSet<String>();
      for(LogFile file : RPCFlowClient.instance.getLogFiles())
        set.add(file.getName() + " (" + file.getSize() + ")");
      gui.cbList.setModel(new CollectionComboModel(set));
      // An empty list leaves nothing selected.
      if(!set.isEmpty()) gui.cbList.getModel().setSelectedItem(set.first());
      gui.cbList.updateUI();
    } catch (ABCLibException e) {
      this.reportException(e);
    }
  }

  public void doGet() {
    try {
      String fileName = getFilename();
      LogContents lc = null;
      boolean isLastKb = gui.rbGetLast.isSelected();
      if(isLastKb) {
        int kb = (Integer)gui.spLastKb.getValue();
        // A length below 1 reports an error and fetches nothing; the offset is not checked here.
        if(kb < 1) {
          this.reportError("Invalid length requested.");
        } else {
          lc = RPCFlowClient.instance.getLastLog(fileName, kb);
        }
      } else {
        int kb = (Integer)gui.spMiddleKb.getValue();
        int off = (Integer)gui.spStartKb.getValue();
        if(kb < 1) {
          this.reportError("Invalid length requested.");
        } else {
          lc = RPCFlowClient.instance.getLog(fileName, off, kb);
        }
      }
      // lc stays null after an invalid length, leaving the text area unchanged.
      if(lc != null) gui.taLogs.setText(lc.getValue());
    } catch(Exception e) {
      this.reportException(e);
    }
  }

  /**
   * Removes the size suffix: "app.log (2048)" becomes "app.log". lastIndexOf keeps any earlier "("
   * in the name.
   */
  private String getFilename() {
    String fileName = gui.cbList.getModel().getSelectedItem().toString();
    fileName = fileName.substring(0, fileName.lastIndexOf("(")).trim();
    return fileName;
  }

  public void selFirstRadioButton() {
    gui.rbGetLast.setSelected(true);
  }

  public void selSecondRadioButton() {
    gui.rbGetMiddle.setSelected(true);
  }

  public void delFile() {
    // With no log file listed there is nothing to delete.
    if(gui.cbList.getModel().getSelectedItem() == null)
      return;
    if(!this.askConfirmation("Do you really want to delete this log file?"))
      return;
    String fileName = getFilename();
    try {
      String msg = RPCFlowClient.instance.delLogFile(fileName);
      // Shows the server's reply in the log area.
      gui.taLogs.setText(msg);
    } catch (ABCLibException e) {
      this.reportException(e);
    }
    // The list is reloaded even when the delete call failed.
    refreshFileList();
  }

}
