/*
 * An immutable node with a numeric id, a label and an optional parent, whose identity is the id
 * alone.
 */
package unnamed;

public class NamedNode {

   private final Long nodeId;

   private final String label;

   private final NamedNode parentNode;

   public NamedNode(long id, String name) {
      this(id, name, null);
   }

   public NamedNode(long id, String name, NamedNode parent) {
      nodeId = new Long(id);
      label = name;
      parentNode = parent;
   }

   public Long getNodeId() {
      return nodeId;
   }

   public long getNodeIdValue() {
      return nodeId.longValue();
   }

   public String getLabel() {
      return label;
   }

   public NamedNode getParentNode() {
      return parentNode;
   }

   public int hashCode() {
      return nodeId.hashCode();
   }

   public boolean equals(Object obj) {
      // Two nodes with the same id are equal even if their labels or parents differ, which matches
      // hashCode; any other object falls back to identity comparison.
      if (obj instanceof NamedNode) {
         NamedNode other = (NamedNode) obj;
         return nodeId.equals(other.nodeId);
      }
      else {
         return super.equals(obj);
      }
   }
}
