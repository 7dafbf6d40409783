/*
 * Keeps the currently open elements as a singly linked list whose head is the innermost one, each
 * with its attribute map; push and pop keep depth equal to the number of nodes.
 */
package eu.belbetra.libs.commons.util.xml.lwxpath.internals;

import java.util.Map;

/**
 * Simple processing queue (stack).
 *
 */
public class ParsingStack implements Cloneable {

    private PNode current;
    private int depth = 0;

    public PNode head() {
        return current;
    }

    public int getDepth() {
        return depth;
    }

    public void push(String name, Map<String, String> assocData) {
        PNode node = new PNode(name, assocData);
        node.next = current;
        current = node;
        depth++;
    }

    public void push(String name) {
        push(name, null);
    }

    public PNode pop() {
        // Popping an empty stack returns null and leaves depth at zero.
        if (depth == 0) {
            return null;
        }
        PNode node = current;
        current = current.next;
        depth--;
        return node;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        PNode node = this.current;
        while (node != null) {
            if (node.assocData != null) {
                // Nodes are walked innermost first and each is inserted at the front, so pushing a
                // then b gives "/a/b", with any map's text in brackets after its name.
                sb.insert(0, ']');
                sb.insert(0, node.assocData);
                sb.insert(0, '[');
            }
            sb.insert(0, node.name);
            sb.insert(0, '/');
            node = node.next;
        }

        return sb.toString();
    }

    public ParsingStack getClone() {
        try {
            // Object.clone copies only the head and depth, so the copy shares nodes, yet a push or
            // pop on one stack does not move the other's head.
            return (ParsingStack) this.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public class PNode {

        private final String name;
        private final Map<String, String> assocData;
        private PNode next;

        private PNode(String name, Map<String, String> assocData) {
            this.name = name;
            this.assocData = assocData;
        }

        public PNode getNext() {
            return next;
        }

        public String getName() {
            return name;
        }

        public Map<String, String> getAssociatedData() {
            return assocData;
        }

        public boolean isEqual(PNode other) {
            // Only names are compared; attribute maps are ignored.
            return this.name.equals(other.name);
        }
    }
}
