/*
 * Holds a processor's routing as direct and error route sets plus an ordered list of conditional
 * RoutingRule objects, and converts it to and from XML rooted at a rules element.
 * conditionalRoutes is derived: a flat list of every rule's ifTrue and ifFalse routes. parse and
 * clone rebuild it, but edits made through getRules or through a rule's sets leave it stale until
 * recalcCondRoutes is called.
 */
package eu.belbetra.tools.flow.objects.routingrules;

import eu.belbetra.libs.commons.util.xml.XMLBuilder;
import eu.belbetra.libs.commons.util.xml.lwxpath.XPath;
import eu.belbetra.libs.commons.util.xml.lwxpath.XPaths;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RoutingRules {

  private final Set<String> direct = new TreeSet<>();
  private final Set<String> error = new TreeSet<>();
  private final List<RoutingRule> rules = new ArrayList<>();
  /**
   * This is a list, not a set, so repeats are kept: rules with ifTrue {a,b} and ifFalse {b} give
   * [a, b, b].
   */
  private final List<String> conditionalRoutes = new ArrayList<>();

  public RoutingRules() {}

  public RoutingRules(final Collection<String> direct, final Collection<String> error) {
    this.direct.addAll(direct);
    this.error.addAll(error);
  }

  public Set<String> getDirect() {
    return direct;
  }

  public Set<String> getError() {
    return error;
  }

  public List<String> getConditionalRoutes() {
    return conditionalRoutes;
  }

  public void recalcCondRoutes() {
    conditionalRoutes.clear();
    for (final RoutingRule r : rules) {
      conditionalRoutes.addAll(r.getIfTrue());
      conditionalRoutes.addAll(r.getIfFalse());
    }
  }

  public String toXML() {
    final XMLBuilder xb = new XMLBuilder("rules");
    for (final String route : direct) {
      xb.writeElement("direct").writeText(route).endElement();
    }
    for (final String route : error) {
      xb.writeElement("error").writeText(route).endElement();
    }
    for (final RoutingRule r : rules) {
      r.toXML(xb);
    }
    return xb.toString();
  }

  private static final XPaths XP_PARSE_REST =
      XPaths.compile("/rules/error", "/rules/direct");
  private static final XPath XP_PARSE_RULE = XPath.compile("/rules/rule");
  private static final XPaths XP_PARSE_REST_RULE =
      XPaths.compile("/rule/condition", "/rule/ifTrue", "/rule/ifFalse");

  /**
   * Only the first condition element of each rule is used, and it is trimmed. A rule whose
   * condition is missing or blank, such as "<condition>  </condition>", is dropped with its
   * routes.
   */
  public static RoutingRules parse(final String xml) {
    final RoutingRules ret = new RoutingRules();
    // Result slots follow the order of the compiled paths: slot 0 is error and slot 1 is direct.
    List<String>[] parsed = XP_PARSE_REST.getValues(xml);
    ret.error.addAll(parsed[0]);
    ret.direct.addAll(parsed[1]);

    final List<String> parsedRules = XP_PARSE_RULE.getSubnodes(xml);

    for (final String xmlRule : parsedRules) {
      // Each rule subnode is queried on its own with paths rooted at /rule.
      parsed = XP_PARSE_REST_RULE.getValues(xmlRule);
      String cond = parsed[0].isEmpty() ? null : parsed[0].get(0);
      if (cond != null) {
        cond = cond.trim();
        if (!cond.isEmpty()) {
          ret.rules.add(new RoutingRule(ret, cond, parsed[1], parsed[2]));
        }
      }
    }
    ret.recalcCondRoutes();
    return ret;
  }

  @Override
  public RoutingRules clone() {
    // The constructor copies direct and error into the clone's own sets. Each rule is cloned with
    // the new object as its parent, so the copy shares no sets with the original.
    final RoutingRules ret = new RoutingRules(direct, error);
    for (final RoutingRule rule : rules) {
      ret.rules.add(rule.clone(ret));
    }
    ret.recalcCondRoutes();
    return ret;
  }

  /**
   * Direct and error routes do not count; at least one rule is needed.
   */
  public boolean isConditional() {
    return !rules.isEmpty();
  }

  public List<RoutingRule> getRules() {
    return rules;
  }
}
