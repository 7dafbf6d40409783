package eu.belbetra.tools.flow.objects;

import eu.belbetra.libs.commons.util.misc.GeneralUtils;
import eu.belbetra.libs.commons.util.xml.lwxpath.XPath;
import eu.belbetra.libs.commons.util.xml.lwxpath.XPaths;
import eu.belbetra.tools.flow.objects.entities.Entity;
import eu.belbetra.tools.flow.objects.entities.Label;
import eu.belbetra.tools.flow.objects.entities.OnOffEntity;
import eu.belbetra.tools.flow.objects.entities.Processor;

import gnu.trove.map.hash.THashMap;
import gnu.trove.set.hash.THashSet;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ensemble des éléments du workflow, simple Map spécialisé pour la classe Entity (évnt ajout...).
 */
public class EntitySet {

	/**
	 * Single shared instance. Entities are keyed by name, so adding one under an existing name
	 * replaces it.
	 */
	public static final EntitySet instance = new EntitySet();

	private EntitySet() {}

	public boolean existsEntity(String name) {
		return entities.containsKey(name);
	}

	public Entity getEntityByName(String name) {
		return entities.get(name);
	}

	public void addEntity(Entity ent) {
		entities.put(ent.getName(), ent);
		hasMoved();
	}

	/**
	 * Calcule la nouvelle origine et la nouvelle dimension du viewPort.
	 * Par défaut, le viewPort a pour origine (-50,-50) et dimension 100x100.
	 * Les dimensions s'agrandissent (ou se réduisent) pour contenir toutes les entités avec une marge de 20
	 */
	public void hasMoved() {
		if (entities.isEmpty()) {
			viewPortOrigin.setLocation(-50, -50);
			viewPortDimension.setSize(100,100);
			return;
		}

		int y = Integer.MAX_VALUE;
		int x = Integer.MAX_VALUE;
		int Y = Integer.MIN_VALUE;
		int X = Integer.MIN_VALUE;
		for (Entity e : getEntities()) {
			if (e.getCenter().x < x) x = e.getCenter().x;
			if (e.getCenter().x > X) X = e.getCenter().x;
			if (e.getCenter().y < y) y = e.getCenter().y;
			if (e.getCenter().y > Y) Y = e.getCenter().y;
		}
		x -= 20;
		X += 20;
		y -= 20;
		Y += 20;

		// Example: centers (0,0) and (30,10) give x -20..50 and y -20..30. Width 70 grows to 100
		// with x moved to -35; height 50 grows to 100 with y moved to -45. With an odd shortfall,
		// the extra pixel goes to the right or bottom.
		int wid = X - x;
		if (wid < 100) {
			x -= (100-wid)/2;
			wid = 100;
		}

		int hei = Y - y;
		if (hei < 100) {
			y -= (100-hei)/2;
			hei = 100;
		}

		// Updated in place, so objects already returned by getViewPortOrigin and
		// getViewPortDimension stay current.
		viewPortOrigin.x = x;
		viewPortOrigin.y = y;
		viewPortDimension.width = wid;
		viewPortDimension.height = hei;
	}

	public Point getViewPortOrigin() {
		return viewPortOrigin;
	}

	public Dimension getViewPortDimension() {
		return viewPortDimension;
	}

	public Collection<Entity> getEntities() {
		return entities.values();
	}

	public void removeEntity(Entity rightClicked) {
		entities.remove(rightClicked.getName());
		hasMoved();
	}

	/**
	 * True only when no entity uses the name yet.
	 */
	public boolean validateName(String name) {
		return !entities.containsKey(name);
	}

	/**
	 * Remplace les entités par celles décrites dans les noeuds /configuration/entity du xml.
	 *
	 * @param xml xml du noeud Configuration
	 */
	@SuppressWarnings("unchecked")
	public void applyXmlSituation(String xml) throws IOException {
		// Clearing first means a parse failure leaves only the entities added before it. Unknown
		// types and decorations other than "label" are skipped, and for duplicate ids the last one
		// wins.
		clear();
		// This local list hides the entities field; entities are stored through addEntity.
		List<String> entities = XP_ENTITIES.getSubnodes(xml);
		for (String entXml : entities) {
			String[] entity = XP_ENTITY.getFirstValues(entXml);
			List<String>[] details = XP_ENTITY_DETAILS.getSubnodes(entXml);
			// Indices 0, 1 and 2 are props, configs and attribs, in the order XP_ENTITY_DETAILS
			// lists them.
			Map<String,String> props = parseDetails(details[0]);
			Map<String,String> cfgs = parseDetails(details[1]);
			Map<String,String> attribs = parseDetails(details[2]);
			Point pos = parsePoint(attribs);
			Entity toAdd = null;
			if ("Processor".equals(entity[1])) {
				String sig = props.get("signature");
				String rr = props.get("routing.rule");
				String started = props.get("started");
				toAdd = new Processor(pos, entity[0], sig, cfgs);
				((OnOffEntity) toAdd).setOn(GeneralUtils.s2b(started));
				((Processor) toAdd).setRoutingRuleNoSoap(rr);
			} else if ("Decoration".equals(entity[1])) {
				String text = cfgs.get("content");
				String type = props.get("decoration.type");
				if (type != null) {
					if (Label.DECO_TYPE_LABEL.equals(type)) toAdd = new Label(pos, entity[0], text);
				}
			}
			if (toAdd != null) {
				String comment = attribs.get("comment");
				if (comment != null && !comment.trim().isEmpty()) {
					toAdd.setComment(comment, false);
				}
				// Each add recomputes the view port.
				addEntity(toAdd);
			}
		}
	}

	private Point parsePoint(Map<String, String> attribs) {
		String point = attribs.get("position");
		// Position is "x:y", for example "120:-45" gives (120,-45). A missing value gives (0,0). A
		// value without ':' or with non-numeric parts throws an unchecked exception.
		if (point == null) return new Point();
		int colon = point.indexOf(':');
		int x = Integer.parseInt(point.substring(0, colon));
		int y = Integer.parseInt(point.substring(colon+1));
		return new Point(x,y);
	}

	/**
	 * Calcule la Map des éléments qui sont des enfants directs des noeud de type :details (props, configs ou attribs)
	 *
	 * @param details le noeud /props ou /configs ou /attribs
	 * @return Map des enfants
	 */
	private static Map<String,String> parseDetails(List<String> details) {
		Map<String, String> map = new THashMap<String, String>();
		for (String detail : details) {
			String[] item = XP_ITEM.getFirstValues(detail);
			// A repeated key keeps its last value.
			map.put(item[0], item[1]);
		}
		return map;
	}

	/**
	 * Types (@type) de tous les noeuds entity de l'xml.
	 *
	 * @return Set des types
	 */
	public static Set<String> getEntitiesTypes(String xml) {
		return new THashSet<String>(XP_ENTITY_TYPES.getValues(xml));
	}

	public void clear() {
		entities.clear();
	}

	private final Point viewPortOrigin = new Point(-50,-50);
	private final Dimension viewPortDimension = new Dimension(100,100);

	private final Map<String, Entity> entities = new THashMap<String, Entity>();

	/**
	 * /item/@key et contenu de /item
	 */
	private static final XPaths XP_ITEM = XPaths.compile("/item/@key","/item");
	/**
	 * /configuration/entity
	 */
	private static final XPath XP_ENTITIES = XPath.compile("/configuration/entity");
	/**
	 * /entity/@id et @type
	 */
	private static final XPaths XP_ENTITY = XPaths.compile("/entity/@id","/entity/@type");
	/**
	 * /entity/props configs et attribs
	 */
	private static final XPaths XP_ENTITY_DETAILS = XPaths.compile("/entity/props/item","/entity/configs/item","/entity/attribs/item");
	/**
	 * /configuration/entity/@type
	 */
	private static final XPath XP_ENTITY_TYPES = XPath.compile("/configuration/entity/@type");

}
