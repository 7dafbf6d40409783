/*
 * Supplies ready-made circular menus: arrays of SectorDef built once in the static initializer
 * from icons loaded through GraphUtils.loadImg. compose picks a menu from the entity's type and,
 * for processors, from whether the processor is started and querable. forGroup and forBlankArea
 * return the menus for a selection and for an empty area. Every call returns the same array
 * instances.
 */
package eu.belbetra.tools.flow.objects;

import eu.belbetra.libs.circularmenu.SectorDef;
import eu.belbetra.tools.flow.objects.entities.Entity;
import eu.belbetra.tools.flow.objects.entities.OnOffEntity;
import eu.belbetra.tools.flow.objects.entities.Processor;
import eu.belbetra.tools.flow.utils.GraphUtils;

import java.awt.image.BufferedImage;

/**
 * Quelques menus circulaire tout faits.
 */
public class MenuComposer {

	/**
	 * Icon paths are built as PATH + name + EXT, so "start" gives /images/icons/start.png.
	 */
	private static final String PATH = "/images/icons/";
	private static final String EXT = ".png";

	/**
	 * Returns the shared menu for the entity's type; any type other than processor, label or
	 * database pool gets null, which callers must handle.
	 */
	public static SectorDef[] compose(Entity pressedOn) {
		if (pressedOn.getType() == Entity.Type.PROCESSOR) {
			// A processor-typed entity must also be an OnOffEntity and a Processor, or these casts
			// throw ClassCastException.
			boolean started = ((OnOffEntity) pressedOn).isOn();
			boolean querable = ((Processor) pressedOn).isQuerable();
			// Querability picks one pair of menus, and the started flag then picks the menu whose
			// first sector is Stop or Start.
			if (querable) {
				if (started)
					return FOR_STARTED_QUERABLE_PROC;
				else return FOR_STOPPED_QUERABLE_PROC;
			} else {
				if (started)
					return FOR_STARTED_PROC;
				else return FOR_STOPPED_PROC;
			}
		} else if (pressedOn.getType() == Entity.Type.LABEL) {
			return FOR_LABEL;
		} else if (pressedOn.getType() == Entity.Type.DB_POOL) {
			return FOR_DB_POOL;
		} else return null;
	}

	public static SectorDef[] forGroup() {
		return FOR_GROUP;
	}

	public static SectorDef[] forBlankArea() {
		return FOR_BLANK_AREA;
	}

	/**
	 * Each array is assigned once in the static block and returned as is, so changing an element
	 * would change that menu for every caller.
	 */
	private static final SectorDef[] FOR_GROUP;
	private static final SectorDef[] FOR_BLANK_AREA;
	private static final SectorDef[] FOR_STARTED_PROC;
	private static final SectorDef[] FOR_STOPPED_PROC;
	private static final SectorDef[] FOR_STARTED_QUERABLE_PROC;
	private static final SectorDef[] FOR_STOPPED_QUERABLE_PROC;
	private static final SectorDef[] FOR_DB_POOL;
	private static final SectorDef[] FOR_LABEL;

	private static final BufferedImage ICO_RENAME;
	private static final BufferedImage ICO_COMMENTS;
	private static final BufferedImage ICO_QUERY;
	private static final BufferedImage ICO_DELETE;
	private static final BufferedImage ICO_STOP;
	private static final BufferedImage ICO_START;
	private static final BufferedImage ICO_PROPS;
	private static final BufferedImage ICO_RELOAD;
	private static final BufferedImage ICO_SAVE_CFG;
	private static final BufferedImage ICO_NEW_PROC;
	private static final BufferedImage ICO_NEW_LBL;

	static {
		// The icons are assigned before the arrays because each final field must be set before a
		// SectorDef reads it.
		ICO_START = GraphUtils.loadImg(PATH+"start"+EXT);
		ICO_STOP = GraphUtils.loadImg(PATH+"stop"+EXT);
		ICO_RELOAD = GraphUtils.loadImg(PATH+"reload"+EXT);
		ICO_DELETE = GraphUtils.loadImg(PATH+"delete"+EXT);
		ICO_PROPS = GraphUtils.loadImg(PATH+"props"+EXT);
		ICO_QUERY = GraphUtils.loadImg(PATH+"query"+EXT);
		ICO_COMMENTS = GraphUtils.loadImg(PATH+"comment"+EXT);
		ICO_RENAME = GraphUtils.loadImg(PATH+"rename"+EXT);
		ICO_SAVE_CFG = GraphUtils.loadImg(PATH+"save"+EXT);
		ICO_NEW_PROC = GraphUtils.loadImg(PATH+"newProc"+EXT);
		ICO_NEW_LBL = GraphUtils.loadImg(PATH+"newLbl"+EXT);
		
		// Each sector takes an icon, a displayed label and a third string, such as
		// "doMenuNewProc".
		FOR_BLANK_AREA =
			new SectorDef[]{
				new SectorDef(ICO_NEW_PROC, "New Processor", "doMenuNewProc"),
				new SectorDef(ICO_NEW_LBL, "New Label", "doMenuNewLbl"),
			};

		// Started and stopped menus differ only in their first sector; the two non-querable menus
		// also pass an extra false to the Query sector, which is the only thing that sets them
		// apart from the querable pair.
		FOR_STARTED_PROC =
			new SectorDef[]{
				new SectorDef(ICO_STOP, "Stop", "doMenuStop"),
				new SectorDef(ICO_RELOAD, "Reload", "doMenuReload"),
				new SectorDef(ICO_DELETE, "Delete", "doMenuDelete"),
				new SectorDef(ICO_QUERY, "Query", "doMenuQuery", false),
				new SectorDef(ICO_PROPS, "Properties", "doMenuProps"),
				new SectorDef(ICO_COMMENTS, "Comments", "doMenuComments")
			};

		FOR_STOPPED_PROC =
			new SectorDef[]{
				new SectorDef(ICO_START, "Start", "doMenuStart"),
				new SectorDef(ICO_RELOAD, "Reload", "doMenuReload"),
				new SectorDef(ICO_DELETE, "Delete", "doMenuDelete"),
				new SectorDef(ICO_QUERY, "Query", "doMenuQuery", false),
				new SectorDef(ICO_PROPS, "Properties", "doMenuProps"),
				new SectorDef(ICO_COMMENTS, "Comments", "doMenuComments")
			};

		FOR_STARTED_QUERABLE_PROC =
			new SectorDef[]{
				new SectorDef(ICO_STOP, "Stop", "doMenuStop"),
				new SectorDef(ICO_RELOAD, "Reload", "doMenuReload"),
				new SectorDef(ICO_DELETE, "Delete", "doMenuDelete"),
				new SectorDef(ICO_QUERY, "Query", "doMenuQuery"),
				new SectorDef(ICO_PROPS, "Properties", "doMenuProps"),
				new SectorDef(ICO_COMMENTS, "Comments", "doMenuComments")
			};

		FOR_STOPPED_QUERABLE_PROC =
			new SectorDef[]{
				new SectorDef(ICO_START, "Start", "doMenuStart"),
				new SectorDef(ICO_RELOAD, "Reload", "doMenuReload"),
				new SectorDef(ICO_DELETE, "Delete", "doMenuDelete"),
				new SectorDef(ICO_QUERY, "Query", "doMenuQuery"),
				new SectorDef(ICO_PROPS, "Properties", "doMenuProps"),
				new SectorDef(ICO_COMMENTS, "Comments", "doMenuComments")
			};

		// Database pools and labels get three sectors, with no start, stop or reload.
		FOR_DB_POOL =
			new SectorDef[]{
				new SectorDef(ICO_PROPS, "Properties", "doMenuProps"),
				new SectorDef(ICO_COMMENTS, "Comments", "doMenuComments"),
				new SectorDef(ICO_DELETE, "Delete", "doMenuDelete")
			};

		FOR_LABEL =
			new SectorDef[]{
				new SectorDef(ICO_RENAME, "Modify", "doMenuModLabel"),
				new SectorDef(ICO_COMMENTS, "Comments", "doMenuComments"),
				new SectorDef(ICO_DELETE, "Delete", "doMenuDelete")
			};

		// The group menu has five sectors, and its save icon is used by no other menu.
		FOR_GROUP =
			new SectorDef[]{
				new SectorDef(ICO_START, "Start All", "doMenuStartAll"),
				new SectorDef(ICO_STOP, "Stop All", "doMenuStopAll"),
				new SectorDef(ICO_RELOAD, "Reload All", "doMenuReloadAll"),
				new SectorDef(ICO_SAVE_CFG, "Save Selection", "doMenuSaveSel"),
				new SectorDef(ICO_DELETE, "Delete All", "doMenuDeleteAll")
			};

	}
}
