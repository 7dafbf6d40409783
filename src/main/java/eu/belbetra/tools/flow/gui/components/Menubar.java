package eu.belbetra.tools.flow.gui.components;

import eu.belbetra.tools.flow.gui.CanvasCompanion;
import eu.belbetra.tools.flow.utils.GraphUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** 
 * The top menu bar allowing users to change the options susceptible to open a window;
 * distinct from the menu that lets users interact with canvas entities on the canvas
 * itself. 
 */
public class Menubar {

    /** More transparent color, for small zones. */
    private static final Color TRANSLUCENT_COLOR_1 = new Color(0, 0, 0, 64);
    /** Less transparent color, for larger zones. */
    private static final Color TRANSLUCENT_COLOR_2 = new Color(0, 0, 0, 128);
    /** Least transparent color, for unselected section captions. */
    private static final Color TRANSLUCENT_COLOR_3 = new Color(0, 0, 0, 168);

    /** Configuration for the different menu sections. */
    private static final Object[][] SECTIONS = {
        { "Configs",    null, null },
        { "View tools", null, null },
        { "System",     null, null },
    };

    /**
     * Each icon row is laid out as {label, image name, loaded image, x position, label width}. The
     * static block fills slot 2 and initMetrics fills slots 3 and 4. The row order must match the
     * hovered indices handled in onClick.
     */
    private static final Object[][][] ICONS_PER_SECT = {
        {//--------------------------------- Configs
            { "Save Cfg",    "SaveCfg_32", null, null, null },
            { "Load Cfg",    "LoadCfg_32", null, null, null },
            { "Merge Cfg",   "MergeCfg_32",null, null, null },
            { "Reset Cfg",   "ResetCfg_32",null, null, null },
        },
        {//---------------------------------- View tools
            { "Snap to grid","Center_32",  null, null, null },
            { "Show Map",    "Map_32",     null, null, null },
            { "Find",        "search_32",  null, null, null },
            { "Log Viewer",  "Logs",       null, null, null },
            { "View Prefs",  "ViewPrefs",  null, null, null },
            { "Statistics",  "Stats_32",   null, null, null },
            { "Snapshot",    "camera_32",  null, null, null },
            { "Snap sel.",   "cameraSel_32",  null, null, null },
        },
        {//---------------------------------- System
            { "Shutdown",    "Shutdown_32",null, null, null },
            { "Disconnect",  "Logoff_32",  null, null, null },
            { "Exit",        "Exit_32",    null, null, null },
        }
    };

    private final MainMapPanel canvas;
    private final CanvasCompanion companion;

    /** The currently selected section in the menu bar sense. */
    private int selSection = 0;
    /** The currently hovered item in the current section. */
    private int hovered = -1;
    /**
     * Has this object been initialised? this is lazily done since,
     * at instantiation time, some required parts of AWT may not
     * be ready.
     */
    private boolean initialized = false;

    static {
        // Icons are loaded once, when the class is loaded, and are shared by every Menubar
        // instance.
        for (int i = 0; i < ICONS_PER_SECT.length; i++) {
            for (int j = 0; j < ICONS_PER_SECT[i].length; j++) {
                ICONS_PER_SECT[i][j][2] = GraphUtils.loadImg("/images/"+ ICONS_PER_SECT[i][j][1] +".png");
            }
        }
    }

    /** The horizontal padding for the menu icons. */
    private static final int ICON_PADDING = 36;
    /** The vertical margin of the menu icons. */
    private static final int ICON_V_MARGIN = 10;

    /** The margin a caption should have against its section borders. */
    private static final int CAPTION_H_MARGIN = 8;
    /** The vertical margin a caption should have against its section borders. */
    private static final int CAPTION_V_MARGIN = 5;

    /** The height of a "normal" caption in pixels (computed lazily). */
    private int captionHeight;
    /** The height of a section containing a caption in pixels (computed lazily). */
    private int captionSectHeight;
    /** The average height of the caption on an icon (computed lazily). */
    private int lblHeight;
    /** The total height of the menu bar (computed lazily). */
    private int height;

    public Menubar(MainMapPanel canvas, CanvasCompanion companion) {
        this.canvas = canvas;
        this.companion = companion;
    }

    /**
     * Draws the menu bar itself.
     *
     * @param g2 the graphics that will enable us to draw
     */
    public void drawMenuBar(Graphics2D g2) {
        // Positions and heights stay zero until this first draw, so hit tests run before it will
        // not find any widget.
        if (!initialized) {
            initMetrics();
            initialized = true;
        }

        Dimension dim = canvas.getSize();

        g2.setFont(GraphUtils.getNormalFont());
        GraphUtils.antialiasOn(g2);

        g2.setColor(TRANSLUCENT_COLOR_1);
        g2.fillRect(0, captionSectHeight, canvas.getWidth(), height - captionSectHeight);

        g2.setColor(Color.DARK_GRAY);
        g2.drawRect(0, 0, dim.width - 1, height);

        // The line under the caption strip skips the selected section, so the selected tab appears
        // to open into the icon area.
        Object[] selSect = SECTIONS[selSection];
        int sectBegin = (Integer) selSect[1];
        int sectEnd = sectBegin + (Integer) selSect[2];
        g2.drawLine(0, captionSectHeight, sectBegin, captionSectHeight);
        g2.drawLine(sectEnd, captionSectHeight, dim.width - 1, captionSectHeight);

        // section captions
        int pos = 0, wid = 0;
        for (int s = 0; s < SECTIONS.length; s++) {
            Object[] section = SECTIONS[s];
            String caption = (String) section[0];
            pos = (Integer) section[1];
            wid = (Integer) section[2];

            // The selected tab gets the lighter fill and white text, while the other tabs are
            // darker with gray text.
            g2.setColor(s == selSection ? TRANSLUCENT_COLOR_1 : TRANSLUCENT_COLOR_3);
            g2.fillRect(pos, 0, wid, captionSectHeight);
            g2.setColor(s == selSection ? Color.WHITE : Color.LIGHT_GRAY);
            g2.drawString(caption, pos + CAPTION_H_MARGIN, captionSectHeight - CAPTION_V_MARGIN);

            g2.setColor(TRANSLUCENT_COLOR_2);
            // Darkens the 5-pixel gap that initMetrics leaves after each tab.
            g2.fillRect(pos + wid, 0, 5, captionSectHeight);

            g2.setColor(Color.DARK_GRAY);
            g2.drawLine(pos, 0, pos, captionSectHeight);
            g2.drawLine(pos + wid, 0, pos + wid, captionSectHeight);
        }

        // redraw the vertical line to the right of the last section title, then fill the remaining caption strip
        g2.drawLine(pos + wid, 0, pos + wid, captionSectHeight);
        g2.setColor(TRANSLUCENT_COLOR_2);
        g2.fillRect(pos + wid + 5, 0, canvas.getWidth() - pos - wid, captionSectHeight);
        // Covers the 5-pixel lead before the first tab, which matches the start position set in
        // initMetrics.
        g2.fillRect(0, 0, 5, captionSectHeight);

        // icons
        Object[][] icons = ICONS_PER_SECT[selSection];
        for (Object[] icon : icons) {
            if (icon != null) {
                BufferedImage ico = (BufferedImage) icon[2];
                pos = (Integer) icon[3];
                g2.drawImage(ico, null, pos, captionSectHeight + ICON_V_MARGIN);
                int lblWid = (Integer) icon[4];
                // Centers the label under the icon, e.g. a 32-pixel icon at 36 with a 50-pixel
                // label starts the label at 27.
                int lblStart = pos + ico.getWidth() / 2 - lblWid / 2;
                g2.setColor(TRANSLUCENT_COLOR_2);
                g2.fillRoundRect(lblStart - 3, height - ICON_V_MARGIN - lblHeight - 2, lblWid + 6, lblHeight + 6, 5, 5);
                g2.setColor(Color.WHITE);
                g2.drawString((String) icon[0], lblStart, height - ICON_V_MARGIN);
            }
        }

        // The cursor is updated during painting from the hover state set in onMouseOver.
        canvas.setCursor(hovered >= 0 ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
                : Cursor.getDefaultCursor());

        GraphUtils.antialiasOff(g2);
    }

    /**
     * Does the computing of various metrics for the menu bar e.g.
     * positions, heights. This needs to be lazily done, considering
     * that working with string images really cannot be done until
     * we have an actual graphics context to work with.
     */
    private void initMetrics() {
        int maxIconHeight = 0;
        for (int i = 0; i < ICONS_PER_SECT.length; i++) {
            // In each section, icons start at ICON_PADDING and are separated by it, e.g. 32-pixel
            // icons sit at 36, 104 and 172.
            int pos = ICON_PADDING;
            for (int j = 0; j < ICONS_PER_SECT[i].length; j++) {
                if (ICONS_PER_SECT[i][j] != null) {
                    ICONS_PER_SECT[i][j][3] = pos;
                    pos += ((BufferedImage) ICONS_PER_SECT[i][j][2]).getWidth();
                    pos += ICON_PADDING;
                    maxIconHeight = Math.max(maxIconHeight,
                                             ((BufferedImage) ICONS_PER_SECT[i][j][2]).getHeight());
                    ICONS_PER_SECT[i][j][4] = GraphUtils.getNormalFontMetrics().stringWidth((String) ICONS_PER_SECT[i][j][0]);
                }
            }
        }

        // Tabs start 5 pixels in, each is 16 pixels wider than its caption, and a 5-pixel gap
        // follows each one.
        int pos = 5;
        for (int i = 0; i < SECTIONS.length; i++) {
            SECTIONS[i][1] = pos;
            int wid = CAPTION_H_MARGIN * 2 + GraphUtils.getNormalFontMetrics().stringWidth((String) SECTIONS[i][0]);
            pos += wid + 5;
            SECTIONS[i][2] = wid;
        }

        this.captionHeight = GraphUtils.getNormalFontMetrics().getAscent();
        // For example, a font ascent of 12 gives a caption strip 22 pixels high.
        this.captionSectHeight = 2 * CAPTION_V_MARGIN + captionHeight;
        this.lblHeight = GraphUtils.getNormalFontMetrics().getAscent();
        // The total bar height is the caption strip, margins above and below the icons, the
        // tallest icon, the label height and 5 extra pixels.
        this.height = captionSectHeight + 2 * ICON_V_MARGIN + 5 + maxIconHeight + lblHeight;
    }

    /**
     * Handles when a user hovers above the menubar.
     *
     * @param x the x-coordinate in pixels
     * @param y the y-coordinate in pixels
     */
    public void onMouseOver(int x, int y) {
        // A repaint is requested only when the hovered item changes, which avoids repainting on
        // every mouse move.
        int oldHovered = hovered;

        hovered = getWidgetAtPos(x, y, canvas.getSize().width);
        if (hovered != oldHovered) {
            canvas.repaint();
        }
    }

    /**
     * Does not repaint, so the cursor and highlight only update on the next paint.
     */
    public void resetHovered() {
        hovered = -1;
    }

    /**
     * Handles when a user clicks at the given position.
     *
     * @param x the x-coordinate in pixels
     * @param y the y-coordinate in pixels
     */
    public void onClick(int x, int y) {
        // A click in the caption strip only switches sections and never triggers an item. Clicking
        // the current section does nothing.
        if (y < captionSectHeight) {
            int newSection = getSectionAtPos(x, y, canvas.getSize().width);
            if ((newSection == -1) || (newSection == selSection)) {
                return;
            }
            else {
                this.selSection = newSection;
                canvas.repaint();
                return;
            }
        }

        // The action comes from the last hover state, not from the click position, so onMouseOver
        // must have run at this position first.
        if (hovered < 0) {
            return;
        }
        switch (selSection) {
        case 0: {
            switch (hovered) {
            case 0: {
                companion.doSaveConfig();
                break;
            }
            case 1: {
                companion.doLoadConfig();
                break;
            }
            case 2: {
                companion.doMergeConfig();
                break;
            }
            case 3: {
                companion.doResetConfig();
                break;
            }
            }
            break;
        }
        case 1: {
            switch (hovered) {
            case 0: {
                companion.doSnapToGrid();
                break;
            }
            case 1: {
                companion.doMiniMap();
                break;
            }
            case 2: {
                companion.doFind();
                break;
            }
            case 3: {
                companion.doShowLogViewer();
                break;
            }
            case 4: {
                companion.doShowViewPrefs();
                break;
            }
            case 5: {
                companion.doShowStats();
                break;
            }
            case 6: {
                companion.doSnapshot(false);
                break;
            }
            case 7: {
                companion.doSnapshot(true);
                break;
            }
            }
            break;
        }
        case 2: {
            switch (hovered) {
            case 0: {
                companion.doShutdown();
                break;
            }
            case 1: {
                companion.doLogoff(false);
                break;
            }
            case 2: {
                companion.doExit();
                break;
            }
            }
            break;
        }
        }
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns which menu item has been clicked at the given position.
     *
     * @param x the x-coordinate of the position in pixels
     * @param y the y-coordinate of the position in pixels
     * @param width the total available width of the canvas
     * @return the hit menu item, or {@code -1} if none
     */
    private int getWidgetAtPos(int x, int y, int width) {
        // Only the vertical band between the icon margins can hit an icon.
        if ((y < captionSectHeight + ICON_V_MARGIN)
                || (y > this.height - ICON_V_MARGIN)) {
            return -1;
        }

        Object[][] icons = ICONS_PER_SECT[selSection];
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] != null) {
                int pos = (Integer) icons[i][3];
                // Icons are ordered by increasing x, so a position left of an icon lies in a gap
                // and no later icon can match.
                if (x < pos) {
                    return -1;   // since we're moving only forward
                }

                int wid = ((BufferedImage) icons[i][2]).getWidth();
                // The icon's right edge is inclusive.
                if (x <= pos + wid) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Returns which section title has been clicked at the given position.
     *
     * @param x the x-coordinate of the position in pixels
     * @param y the y-coordinate of the position in pixels
     * @param width the total available width of the canvas
     * @return the hit menu section, or {@code -1} if none
     */
    private int getSectionAtPos(int x, int y, int width) {
        if (y > captionSectHeight) {
            return -1;
        }

        // Returns the section to the left of the first tab start that lies beyond x, so gaps
        // belong to the preceding tab and the leading 5 pixels belong to the first.
        for (int i = 1; i < SECTIONS.length; i++) {
            int pos = (Integer) SECTIONS[i][1];
            if (x < pos) {
                return i - 1;
            }
        }

        // Only the last tab has a right bound, which is its own width.
        int pos = (Integer) SECTIONS[SECTIONS.length - 1][1];
        int wid = (Integer) SECTIONS[SECTIONS.length - 1][2];
        if (x < pos + wid) {
            return SECTIONS.length - 1;
        }
        else {
            return -1;
        }
    }
}
