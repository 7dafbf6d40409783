/*
 * Holds one conditional routing rule: a condition string, the routes taken when it is true and
 * those taken when it is false, and a link to the RoutingRules that owns it. toXML appends the
 * rule to a builder the caller provides. clone copies the rule under a new owner.
 */
package eu.belbetra.tools.flow.objects.routingrules;

import eu.belbetra.libs.commons.util.xml.XMLBuilder;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RoutingRule {

  /**
   * TreeSet keeps route names sorted and drops duplicates, so the XML lists them alphabetically
   * rather than in the order they were added.
   */
  private final Set<String> ifTrue = new TreeSet<>();
  private final Set<String> ifFalse = new TreeSet<>();
  private final RoutingRules parent;
  private String condition = null;

  public RoutingRule(final RoutingRules parent) {
    this.parent = parent;
  }

  public RoutingRule(
      final RoutingRules parent,
      final String condition,
      final List<String> ifTrue,
      final List<String> ifFalse) {
    this(parent);
    this.condition = condition;
    this.ifTrue.addAll(ifTrue);
    this.ifFalse.addAll(ifFalse);
  }

  public String getCondition() {
    return condition;
  }

  public void setCondition(final String condition) {
    this.condition = condition;
  }

  /**
   * Returns the live set. Edits through it show up in toXML and clone, but reach the owner's
   * conditionalRoutes only after recalcCondRoutes runs.
   */
  public Set<String> getIfTrue() {
    return ifTrue;
  }

  public Set<String> getIfFalse() {
    return ifFalse;
  }

  public RoutingRules getParent() {
    return parent;
  }

  public void toXML(final XMLBuilder xb) {
    // The rule element nests inside whatever element the builder has open, which is the root rules
    // element when called from RoutingRules.toXML.
    xb.writeElement("rule");
    xb.writeElement("condition").writeText(condition).endElement();
    for (final String route : ifTrue) {
      xb.writeElement("ifTrue").writeText(route).endElement();
    }
    for (final String route : ifFalse) {
      xb.writeElement("ifFalse").writeText(route).endElement();
    }
    xb.endElement();
  }

  public RoutingRule clone(final RoutingRules parent) {
    final RoutingRule ret = new RoutingRule(parent);
    ret.condition = condition;
    ret.ifFalse.addAll(ifFalse);
    ret.ifTrue.addAll(ifTrue);
    return ret;
  }
}
