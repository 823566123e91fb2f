/*
 * Holds a tree of route nodes read from a stream, together with points, names and a road class.
 * Its methods pick leaf nodes, follow a matching path from the root, or find a node for an
 * address.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class RouteNetwork
{
  /**
   * Only classes 0, 1 and 3 count as navigable.
   */
  private short roadClass;
  private RouteNode[] nodes;
  private String[] names;
  private GeoPoint[] points;
  
  public short getRoadClass()
  {
    return this.roadClass;
  }
  
  public String getName()
  {
    return this.names[0];
  }
  
  public boolean isNavigable()
  {
    switch (this.roadClass)
    {
    case 0: 
    case 1: 
    case 3: 
      return true;
    }
    return false;
  }
  
  public RouteNode getRootNode()
  {
    return this.nodes[0];
  }
  
  /**
   * Keeps leaves whose depth index is not -1 and returns them sorted by Utils.sortItems.
   */
  public RouteNode[] getFinalNodes()
  {
    Vector finalNodes = new Vector(this.points.length);
    for (int i = 0; i < this.nodes.length; i++)
    {
      RouteNode node = this.nodes[i];
      if ((RouteNode.getDepthIndex(node) != -1) && (node.getChildCount() == 0)) {
        finalNodes.addElement(this.nodes[i]);
      }
    }
    RouteNode[] nodesArray = new RouteNode[finalNodes.size()];
    finalNodes.copyInto(nodesArray);
    Utils.sortItems(nodesArray);
    
    return nodesArray;
  }
  
  /**
   * Records the path of node from below its own root down to itself, top first, then descends from
   * this network's root. At each level it takes the first child with equal name and distance. For
   * example, with C under B under root A, the path is [B, C]: it matches B under this root, then C
   * under that match. It returns null as soon as a level has no match.
   */
  public RouteNode findEquivalentNode(RouteNode node)
  {
    Vector hierarchy = new Vector();
    while (node.getParent() != null)
    {
      hierarchy.insertElementAt(node, 0);
      node = node.getParent();
    }
    int level = 0;
    RouteNode result = getRootNode();
    while (level < hierarchy.size())
    {
      node = (RouteNode)hierarchy.elementAt(level);
      RouteNode chosenChild = null;
      for (int i = 0; i < result.getChildCount(); i++)
      {
        RouteNode child = result.getChild(i);
        if ((RouteNode.getNameStatic(child).equals(RouteNode.getNameStatic(node))) && 
          (RouteNode.getDistanceStatic(child) == RouteNode.getDistanceStatic(node)))
        {
          level++;
          chosenChild = child;
          break;
        }
      }
      if (chosenChild == null) {
        return null;
      }
      result = chosenChild;
    }
    return result;
  }
  
  public static RouteNetwork read(DataInputStream input)
    throws IOException
  {
    RouteNetwork match = new RouteNetwork();
    match.readFields(input);
    return match;
  }
  
  /**
   * The stream order is: short road class, int node count, that many nodes, int point count, that
   * many points, then the name array.
   */
  private void readFields(DataInputStream dis)
    throws IOException
  {
    this.roadClass = dis.readShort();
    int nodesCount = dis.readInt();
    this.nodes = new RouteNode[nodesCount];
    for (int i = 0; i < nodesCount; i++)
    {
      this.nodes[i] = new RouteNode(this, null);
      this.nodes[i].readFrom(dis);
    }
    int pointsCount = dis.readInt();
    this.points = new GeoPoint[pointsCount];
    for (int i = 0; i < pointsCount; i++) {
      this.points[i] = GeoPoint.read(dis);
    }
    this.names = DataStreams.readStringArray(dis);
  }
  
  /**
   * Collects nodes whose getDistance() equals the city id. With streetSpecified, a type 11 node
   * with one child contributes that child; otherwise only type 12 nodes count.
   */
  public RouteNode findNodeNear(Address validatedPoint, boolean streetSpecified)
  {
    Vector candidateNode = new Vector();
    for (int i = 0; i < this.nodes.length; i++)
    {
      RouteNode node = this.nodes[i];
      if (node.getDistance() == validatedPoint.getCityId()) {
        if ((streetSpecified) && 
          (node.getType() == 11) && (node.getChildCount() == 1)) {
          candidateNode.addElement(node.getChild(0));
        } else if (node.getType() == 12) {
          candidateNode.addElement(node);
        }
      }
    }
    // Exactly one candidate is required. The method then follows single-child links until a node
    // has a coordinate, and gives up at a branch or leaf without one.
    if (candidateNode.size() == 1)
    {
      RouteNode n = (RouteNode)candidateNode.elementAt(0);
      while (n.getCoordinate() == null) {
        if (n.getChildCount() == 1) {
          n = n.getChild(0);
        } else {
          return null;
        }
      }
      return n;
    }
    return null;
  }
  
  static String[] getNames(RouteNetwork network)
  {
    return network.names;
  }
  
  static RouteNode[] getNodes(RouteNetwork network)
  {
    return network.nodes;
  }
  
  static GeoPoint[] getPoints(RouteNetwork network)
  {
    return network.points;
  }
}
