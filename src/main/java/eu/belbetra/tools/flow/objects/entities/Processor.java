/*
 * A diagram node for one processor instance. Its signature selects the definition from
 * ProcessorDefinitions, which must be initialized first, and also selects its icons. It holds
 * config values and routing rules, both of which are pushed to the server through RPCFlowClient.
 * drawRoutes paints direct routes solid, conditional routes dashed and error routes dashed dark
 * red, matching target names against every entity in EntitySet. When there is no explicit error
 * route, it falls back to an implicit error channel, and its route capabilities come from the
 * definition's output flags.
 */
package eu.belbetra.tools.flow.objects.entities;

import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.tools.flow.objects.ProcessorDefinitions;
import eu.belbetra.tools.flow.objects.definitions.ProcessorDef;
import eu.belbetra.tools.flow.objects.routingrules.RoutingRules;
import eu.belbetra.tools.flow.rpc.RPCFlowClient;
import eu.belbetra.tools.flow.utils.Env;
import eu.belbetra.tools.flow.utils.GraphUtils;
import eu.belbetra.tools.flow.utils.IconSet;

import gnu.trove.map.hash.THashMap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Map;

public class Processor extends OnOffEntity {


	private static final Color DARK_RED = Color.decode("#BB0000");
	
	private final String signature;
	private final Map<String, String> configs;
	private RoutingRules rrule;
	private final ProcessorDef definition;

	public Processor(Point pos, String name, String signature) {
		// Starts with an empty, mutable map so configs can be filled in later and committed.
		this(pos, name, signature, new THashMap<String, String>());
	}

	public Processor(Point pos, String name, String signature, Map<String, String> configs) {
		super(pos, name);
		this.rrule = new RoutingRules();
		this.signature = signature;
		this.definition = ProcessorDefinitions.instance.getProcessors().get(signature);
		this.configs = configs;
	}

	@Override
	public BufferedImage getImageOn() {
		return IconSet.getIcon(signature);
	}

	@Override
	public BufferedImage getImageOff() {
		return IconSet.getOffIcon(signature);
	}

	@Override
	public Type getType() {
		return Type.PROCESSOR;
	}

	public String getSignature() {
		return signature;
	}

	public RoutingRules getRoutingRule() {
		return rrule;
	}


	public Map<String, String> getConfigs() {
		return configs;
	}

	public void commitConfigs() throws ABCLibException {
		RPCFlowClient.instance.setConfigs(this.getName(), configs);
		// After the configs are pushed, a running processor is marked dirty, which shows the
		// reload badge, while a stopped one has the flag cleared.
		this.setDirty(isOn());
	}

	public void setRoutingRule(RoutingRules routingRule) throws ABCLibException {
		// The rule is stored before it is sent, so if the RPC throws, the local rule has already
		// been replaced.
		this.rrule = routingRule;
		syncRoutingRule();
	}

	public void setRoutingRuleNoSoap(String routingRule) {
		// Parses the rule locally and sends nothing to the server.
		this.rrule = RoutingRules.parse(routingRule);	
	}
	
	public void syncRoutingRule() throws ABCLibException {
		RPCFlowClient.instance.setRoutingRule(this.getName(), rrule.toXML());
	}

	public void drawRoutes(Graphics2D g2) {
		drawRoutes(g2, rrule.getDirect(), GraphUtils.getNormalStroke());
		if (rrule.isConditional()) {
			drawRoutes(g2, rrule.getConditionalRoutes(), GraphUtils.getDashedStroke());
		}

		drawErrorRoutes(g2);

	}

	private final void drawRoutes(Graphics2D g2, Collection<String> tos, Stroke stroke) {
		if (tos.isEmpty()) {
			return;
		}

		// Each target name is compared with every entity. Unknown targets and entities that refuse
		// routes are skipped without any error.
		for (String to: tos) {
			for (Entity ent: entities.getEntities()) {
				if (ent.getName().equals(to)) {
					if (ent.canReceiveRoutes()) {
						// The inherited projection fields serve as scratch points for the line
						// ends.
						ccalc.virt2real(ent.getCenter(), projection);
						ccalc.virt2real(getCenter(), projCenter);
						GraphUtils.drawArrowedLine(g2, projCenter, projection, stroke, Color.DARK_GRAY, Color.BLACK, true);
					}
				}
			}
		}
	}

	private final void drawErrorRoutes(Graphics2D g2) {
		if (!rrule.getError().isEmpty()) {
			for (String to: rrule.getError()) {
				for (Entity ent: entities.getEntities()) {
					if (ent.getName().equals(to)) {
						if (ent.canReceiveRoutes()) {
							ccalc.virt2real(ent.getCenter(), projection);
							ccalc.virt2real(getCenter(), projCenter);
							GraphUtils.drawArrowedLine(g2, projCenter, projection, GraphUtils.getDashedStroke(), DARK_RED, DARK_RED, false);
						}
					}
				}
			}
		}
		else { // implicit rules
			// With no explicit error routes, the processor's own "<name>Error" channel is tried
			// first. Only when the implicit-routes option is on does it fall back to the group
			// channel and then to the global channel. A line is drawn only if the chosen target
			// exists.
			String dest = getName() + ERROR_SUFFIX;
			if (Env.isShowImplicitErrorRoutes()) {
				if (!entities.existsEntity(dest)) {
					dest = composeGroupErrorChannel(getName());
				}
				if (dest == null || !entities.existsEntity(dest)) {
					dest = GLOBAL_ERROR_CHANNEL;
				}
			}
			if (entities.existsEntity(dest)) {
				drawImplicitRoutes(g2, Color.RED, dest);
			}
		}
	}
	
	/**
	 * For example "billing.import" gives "billing.Error". A name with no dot or a leading dot
	 * gives null, and so does the group channel itself, to avoid a route to itself.
	 */
	private static String composeGroupErrorChannel(String pName) {
		int pos = pName.indexOf('.');
		if (pos <= 0) {
			return null;
		}
		String ret = pName.substring(0, pos + 1) + OnOffEntity.ERROR_SUFFIX;
		// the processor itself is the group error channel
		if (ret.equals(pName)) {
			return null;
		}

		return ret;
	}

	/**
	 * Draws a plain dashed line without an arrowhead, then restores the normal stroke.
	 */
	private final void drawImplicitRoutes(Graphics2D g2, Color color, String procName) {
		Entity ent = entities.getEntityByName(procName);
		if (ent == null) {
			return;
		}
		
		ccalc.virt2real(getCenter(), projCenter);
		
		g2.setStroke(GraphUtils.getDashedStroke());
		
		ccalc.virt2real(ent.getCenter(), projection);
		g2.setColor(color);
		g2.drawLine(projCenter.x, projCenter.y, projection.x, projection.y);

		g2.setStroke(GraphUtils.getNormalStroke());
	}

	@Override
	public String getSecondPostItLine() {
		return signature;
	}

	@Override
	public boolean canAddRoutes() {
		// Output is allowed unless the definition says the processor produces no output.
		return !definition.isNoOutput();
	}

	@Override
	public boolean canHostArrows() {
		return true;
	}

	@Override
	public boolean canReceiveRoutes() {
		// Output-only processors accept no incoming routes.
		return !definition.isOutputOnly();
	}
	
	public boolean isQuerable() {
		return definition.isQuerable();
	}

}
