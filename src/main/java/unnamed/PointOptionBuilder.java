/*
 * Turns map points into list entries with a label, icon, optional distance text, description and
 * font style. The build methods walk the points and pass each through createOption, which picks an
 * address, POI or plain-label form by runtime type and class type id. Non-null entries are
 * collected into an array in input order. Points found in an optional marked list get font style
 * 2, others 0. Icons are IconItems on the shared display with an optional overlay, and POI icons
 * use the category settings to look up a subcategory.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PointOptionBuilder
{
    private final UiController display;
    private final PoiCategorySettings poiCategories;

    public PointOptionBuilder(UiController display, PoiCategorySettings poiCategories)
    {
        this.display = display;
        this.poiCategories = poiCategories;
    }

    public ListEntry[] buildOptions(MapPoint[] points, boolean forReference)
    {
        return this.buildOptionsWithIcon(points, forReference, null);
    }

    /**
     * Walks gpsPoints in enumeration order, skipping elements that are keys in ignoredPoints and
     * points createOption rejects; forReference is false here, so invalid POIs are kept. Elements
     * must be MapPoint instances or the cast fails.
     */
    ListEntry[] buildOptionsExcluding(Vector gpsPoints, Hashtable ignoredPoints, OverlayImage overlayIcon, PointList marked)
    {
        Vector options = new Vector();
        Enumeration e = gpsPoints.elements();
        MapPoint point;
        ListEntry option;

        while (e.hasMoreElements())
        {
            Object next = e.nextElement();
            if (!ignoredPoints.containsKey(next)
                && ((option = this.createOption(point = (MapPoint)next, null, false, overlayIcon, (marked != null && marked.contains(point) ? 2 : 0))) != null))
            {
                options.addElement(option);
            }
        }

        return this.toArray(options);
    }

    ListEntry[] buildOptionsWithIcon(MapPoint[] points, boolean forReference, OverlayImage overlayIcon)
    {
        return this.buildMarkedOptions(points, forReference, overlayIcon, null);
    }

    /**
     * marked may be null, in which case every entry gets font style 0.
     */
    ListEntry[] buildMarkedOptions(MapPoint[] points, boolean forReference, OverlayImage overlayIcon, PointList marked)
    {
        Vector options = new Vector();
        for (int i = 0; i < points.length; ++i)
        {
            MapPoint point;
            ListEntry option = this.createOption(
                point = points[i], null, forReference, overlayIcon,
                (marked != null && marked.contains(point) ? 2 : 0));
            if (option != null)
            {
                options.addElement(option);
            }
        }
        return this.toArray(options);
    }

    private ListEntry createOption(MapPoint point, String distance,
            boolean forReference, OverlayImage overlayIcon, int fontStyle)
    {
        ListEntry option = null;
        // An entry is made unless forReference is set and the point is an invalid POI; points that
        // are not addresses, POIs or class type 1 or 4 yield null, which callers drop.
        if (!forReference || point.isValid() || !(point instanceof PoiPoint))
        {
            if (point instanceof Address)
            {
                option = this.createAddressOption((Address)point, distance, fontStyle, overlayIcon);
            }
            else if (point instanceof PoiPoint)
            {
                option = this.createPoiOption((PoiPoint)point, distance, fontStyle, overlayIcon);
            }
            else if (point.getClassTypeID() == 1 || point.getClassTypeID() == 4)
            {
                option = this.createLabelOption(point, distance, fontStyle, overlayIcon);
            }
        }
        return option;
    }

    ListEntry[] buildDistanceOptions(MapPoint[] points, int[] distances)
    {
        MapPoint point;
        int n = points.length;
        // Distances are used only when the array matches points one to one; any other length gives
        // entries without distance text.
        boolean withDistance = (distances.length == n);
        Vector options = new Vector(n);
        for (int i = 0; i < n; i++)
            if ((point = points[i]) instanceof PoiPoint)
                options.addElement(this.createPoiOption(
                    (PoiPoint)point, (!withDistance ? null :
                        PointDescriptions.appendDistance(new StringBuffer(), distances[i] * 100).toString()),
                    0, null));
        return this.toArray(options);
    }

    private ListEntry[] toArray(Vector options)
    {
        ListEntry[] result = new ListEntry[options.size()];
        options.copyInto(result);
        return result;
    }

    private StringBuffer appendPointLabel(MapPoint point, StringBuffer out)
    {
        String name = point.getName();
        // A non-empty name is shown as <name>; otherwise the truncated name is used, with -1
        // passed as its argument.
        if (name != null
            && name.length() > 0)
            return out.append('<').append(name).append('>');
        else
            return out.append(point.getTruncatedName(-1));
    }

    /** Creates a ListEntry for a point that is neither an address nor a POI. */
    private ListEntry createLabelOption(MapPoint point, String distance, int fontStyle, OverlayImage overlayIcon)
    {
        StringBuffer sb = this.appendPointLabel(point, new StringBuffer());
        String name = point.getName();
        // Without a name the label becomes the truncated name followed by the display name.
        if (name == null || name.length() == 0)
            sb.append(point.getDisplayName());
        return ListOptions.createOption(
            sb.toString(), point,
            this.createFallbackIcon(overlayIcon),
            distance, "",
            fontStyle);
    }

    private ListEntry createPoiOption(PoiPoint point, String distance, int fontStyle, OverlayImage overlayIcon)
    {
        return ListOptions.createOption(
            this.appendPointLabel(point, new StringBuffer()).toString(), point,
            this.createPoiIcon(point, overlayIcon), distance,
            PointDescriptions.describeLocation(point),
            fontStyle);
    }

    private ListEntry createAddressOption(Address point, String distance, int fontStyle, OverlayImage overlayIcon)
    {
        String name = point.getName();
        boolean hasName = !(name == null || name.length() == 0);
        StringBuffer sb = new StringBuffer();
        // Description depends on isEmpty: an empty named address reads "country, city" and an
        // empty unnamed one just the country, while a non-empty one reads "city, label" when named
        // or "city, country" when not.
        if (point.isEmpty())
        {
            sb.append(point.getCountry());
            if (hasName)
                sb.append(',').append(' ').append(point.getCity());
        }
        else
        {
            sb.append(point.getCity()).append(',').append(' ');
            if (hasName)
                sb.append(point.getLabel());
            else
                sb.append(point.getCountry());
        }
        return ListOptions.createOption(
            this.appendPointLabel(point, new StringBuffer()).toString(), point,
            this.createAddressIcon(point, overlayIcon), distance, sb.toString(),
            fontStyle);
    }

    OverlayImage createFallbackIcon(OverlayImage overlayIcon)
    {
        return new IconItem(this.display, 77, overlayIcon);
    }

    OverlayImage createAddressIcon(Address point, OverlayImage overlayIcon)
    {
        // Icon index 9 for empty addresses, 0 otherwise.
        return new IconItem(this.display, point.isEmpty() ? 9 : 0, overlayIcon);
    }

    OverlayImage createPoiIcon(PoiPoint poi, OverlayImage overlayIcon)
    {
        StoredRecord sc = this.poiCategories.findSubCategory(poi.getCategory(), poi.getSubcategory());
        // Uses the subcategory record id when one is found, else the POI's own category id.
        OverlayImage icon = new IconItem(this.display, (sc == null ? poi.getCategoryId() : sc.getId()), 0, overlayIcon);
        // A zero-height icon counts as missing and is replaced with icon index 88.
        if (icon.getHeight() == 0)
            icon = new IconItem(this.display, 88, overlayIcon);
        return icon;
    }
}
