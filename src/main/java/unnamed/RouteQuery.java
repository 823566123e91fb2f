/*
 * Holds an address query as area levels, a node, a route, a building, a corner and a paging value,
 * where an id of -1 means unset. It is filled from an Address, by walking a RouteNode chain, or
 * from a stream. loadFrom and saveTo use the same field order, and writeTo emits that order to a
 * DataOutputStream. parseNodes applies each node from the chosen one up through its parents, then
 * resets paging to 0.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class RouteQuery implements ResourceLoader {
    protected String[] areaNames;
    protected long[] areaIds;
    protected String nodeName;
    protected long nodeId = -1L;
    protected String routeName;
    protected long routeId = -1L;
    protected String building;
    protected String corner;
    protected short paging = 0;

    public RouteQuery() {
    }

    /**
     * Only the country becomes an area level, at index 0.
     */
    public RouteQuery(Address query) {
        this.areaNames = new String[]{query.getCountry()};
        this.areaIds = new long[]{query.getCountryId()};
        this.nodeName = query.getCity();
        this.nodeId = query.getCityId();
        this.routeName = query.getStreet();
        this.routeId = query.getStreetId();
        this.building = query.getStreetNr();
        this.corner = query.getStreetCorner();
    }

    public int getType() {
        return 0;
    }

    /**
     * The field order must match saveTo exactly, or every later field is misread.
     */
    public void loadFrom(DataReader in) throws IOException {
        this.areaNames = in.readStringArray();
        this.areaIds = in.readLongArray();
        this.nodeName = in.readString();
        this.nodeId = in.readLong();
        this.routeName = in.readString();
        this.routeId = in.readLong();
        this.building = in.readString();
        this.corner = in.readString();
        this.paging = in.readShort();
    }

    public void saveTo(PrimitiveWriter out) throws IOException {
        out.writeStringArray(this.areaNames);
        out.writeLongArray(this.areaIds);
        out.writeString(this.nodeName);
        out.writeLong(this.nodeId);
        out.writeString(this.routeName);
        out.writeLong(this.routeId);
        out.writeString(this.building);
        out.writeString(this.corner);
        out.writeShort(this.paging);
    }

    /**
     * An ancestor of the same type overwrites what a deeper node set, so the topmost node of each
     * kind wins.
     */
    public void parseNodes(RouteNode chosenNode) {
        while (chosenNode != null) {
            parseNode(chosenNode);
            chosenNode = chosenNode.getParent();
        }
        this.paging = 0;
    }

    public void setGlobal(boolean global) {
        this.paging = global ? (short) 3 : (short) 1;
    }

    private void parseNode(RouteNode chosenNode) {
        short nodeType = chosenNode.getType();
        if (nodeType == 13) {
            this.routeId = chosenNode.getDistance();
            this.routeName = chosenNode.getName();
        } else if (nodeType == 11 || nodeType == 12) {
            this.nodeId = chosenNode.getDistance();
            this.nodeName = chosenNode.getName();
        } else if (chosenNode.isTurn()) {
            int areaLevel = chosenNode.getTurnCode();
            // Needs areaNames already set. The arrays grow to just fit the level: length 1 and
            // level 3 give length 4, leaving slots 1 and 2 as null and 0.
            if (this.areaNames.length <= areaLevel) {
                String[] newAreasNames = new String[areaLevel + 1];
                System.arraycopy(this.areaNames, 0, newAreasNames, 0, this.areaNames.length);
                this.areaNames = newAreasNames;

                long[] newAreasIds = new long[areaLevel + 1];
                System.arraycopy(this.areaIds, 0, newAreasIds, 0, this.areaIds.length);
                this.areaIds = newAreasIds;
            }
            this.areaIds[areaLevel] = chosenNode.getDistance();
            this.areaNames[areaLevel] = chosenNode.getName();
        }
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
        // The id is reset because it no longer matches the new name.
        this.routeId = -1;
    }

    public String toString() {
        String queryString = "[";
        // Needs areaNames set and areaIds at least as long; the no-argument constructor leaves
        // both null.
        for (int i = 0; i < this.areaNames.length; i++) {
            queryString = new StringBuffer().append(queryString).append(formatElement(this.areaNames[i], this.areaIds[i])).append(", ").toString();
        }
        queryString = new StringBuffer().append(queryString).append(formatElement(this.nodeName, this.nodeId)).append(", ").append(formatElement(this.routeName, this.routeId)).append(", ").toString();
        queryString = new StringBuffer().append(queryString).append("building: ").append(this.building).append(", corner: ").append(this.corner).append(", paging: ").append(this.paging).append("]").toString();
        return queryString;
    }

    private String formatElement(String elementName, long elementId) {
        return new StringBuffer().append(elementName).append(" (id: ").append(elementId).append(")").toString();
    }

    /**
     * writeUTF throws NullPointerException on null, so nodeName, routeName, building and corner
     * must be set before calling.
     */
    public void writeTo(DataOutputStream dos) throws IOException {
        DataStreams.writeStringArray(this.areaNames, dos);
        DataStreams.writeLongArray(this.areaIds, dos);
        dos.writeUTF(this.nodeName);
        dos.writeLong(this.nodeId);
        dos.writeUTF(this.routeName);
        dos.writeLong(this.routeId);
        dos.writeUTF(this.building);
        dos.writeUTF(this.corner);
        dos.writeShort(this.paging);
    }
}
