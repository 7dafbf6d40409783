/*
 * A modal popup showing a MiniMapPanel, used to pick a point. Releasing the left button converts
 * the click from panel to real coordinates, stores it in outcome and closes the dialog. Holding
 * any other button shows labels until it is released. outcome stays null if the dialog closes any
 * other way.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.tools.flow.gui.components.MiniMapPanel;
import eu.belbetra.tools.flow.gui.generated.MiniMap;

import it.aton.proj.libs.aclient.gui.EventType;
import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

/**
 * Companion class for the popup minimap.
 */
public class MiniMapCompanion extends WindowDecorator {

// -------------------------------------------------------------------
// Attributes
// -------------------------------------------------------------------

    // GUI components
    private final MiniMap gui;
    /**
     * The panel is created here and placed into jpMap with BorderLayout so it fills the area.
     */
    private final MiniMapPanel mmap;

    // Application data
    public Point outcome = null;


// -------------------------------------------------------------------
// Ctors
// -------------------------------------------------------------------

    public MiniMapCompanion(JFrame parent) {
        super(new MiniMap(parent, true));
        gui = (MiniMap)super.gui;
        mmap = new MiniMapPanel();	
        gui.jpMap.setLayout(new BorderLayout());
        gui.jpMap.add(mmap);
        gui.pack();
        // Called after pack, this size replaces the packed size.
        gui.setSize(800, 600);
        mmap.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        addBinding(mmap, EventType.MOUSE_PRESSED, "doPress");
        addBinding(mmap, EventType.MOUSE_RELEASED, "doRelease");
        run();
    }


// -------------------------------------------------------------------
// Action methods
// -------------------------------------------------------------------

    public void doPress(MouseEvent me) {
        // Pressing a non-left button turns labels on and releasing it turns them off, so labels
        // show only while the button is held.
        if (me.getButton() != MouseEvent.BUTTON1) {
            mmap.setDrawLabels(true);
            mmap.updateUI();
        }
    }
    
    public void doRelease(MouseEvent me) {
        if (me.getButton() == MouseEvent.BUTTON1) {
            // getRealX and getRealY map panel pixels to real coordinates before the point is
            // handed to the caller.
            outcome = new Point(mmap.getRealX(me.getX()), mmap.getRealY(me.getY()));
            gui.dispose();
        } else { 
            mmap.setDrawLabels(false);
            mmap.updateUI();
        }
    }
}
