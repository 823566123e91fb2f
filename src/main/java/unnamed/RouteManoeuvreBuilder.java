/*
 * Builds the manoeuvre list for the route held in MapState and shows it in a choice dialog. Both
 * paths start with the model's highlighted lines. A route whose code is 3 is then listed from the
 * map's public transport orders; any other route is listed from the navigation entries stored per
 * route point. In the transport list, section starts carry their RouteStop as value, and refresh
 * opens a second list of that section's stops when one is chosen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class RouteManoeuvreBuilder extends BaseScreen2 {

   private final MapState map;

   private final TripDescriptionList model;

   private Image walkIcon;

   public RouteManoeuvreBuilder(AppController context, MapState map, TripDescriptionList model) {
      super(context);
      this.map = map;
      this.model = model;
   }

   private boolean isPublicTransport() {
      if (map.hasRoute()) {
         Byte generalTripType = map.getRoute().getRouteCode();
         // trip type 3: public transport
         if (generalTripType != null && generalTripType.byteValue() == 3) {
            return true;
         }
      }
      return false;
   }

   /**
    * Returns an empty array when the map has no route, so the dialog still opens.
    */
   private ListEntry[] buildManoeuvres() {
      if (!map.hasRoute()) {
         return new ListEntry[0];
      }
      TripRoute route = map.getRoute();

      Vector manoeuvres = new Vector();
      boolean set = false;

      Byte generalTripType = map.getRoute().getRouteCode();
      if (generalTripType != null && generalTripType.byteValue() == 3) {
         addPublicTransportManoeuvres(route, manoeuvres);
         set = true;
      }

      if (!set)
         addRouteManoeuvres(route, manoeuvres);
      ListEntry[] options = new ListEntry[manoeuvres.size()];
      manoeuvres.copyInto(options);

      return options;
   }

   private void addPublicTransportManoeuvres(TripRoute route, Vector manoeuvres) {
      int type;
      StringBuffer main = new StringBuffer();
      StringBuffer secondary = new StringBuffer();
      OverlayImage image;
      RouteStop value;
      RouteStop pto;

      Image iconBackground = addIconsAndGetBackground(manoeuvres);

      // Each order becomes one entry, except vehicle or order types not handled below, which
      // continue the loop and add nothing.
      VariantValue[] publicTransportEntries = map.getPublicTransportOrders();
      for (int i = 0; i < publicTransportEntries.length; i++) {
         pto = publicTransportEntries[i].toProperties();
         type = pto.getVehicleType();
         image = null;
         main.setLength(0);
         secondary.setLength(0);
         value = null;

         switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
               switch (pto.getOrderType()) {
                  // start of a section
                  case 0: {
                     image = createManoeuvreIcon(type, 27);
                     main.append('[').append(pto.getLongName()).append(']');
                     main.append(' ').append(Messages.get(476)).append(' ');
                     main.append(pto.getDescription());
                     secondary.append(pto.getShortName());
                     // Storing the stop as the value is what lets refresh open the stop list for
                     // section starts.
                     value = pto;
                     break;
                  }
                  // end of a section
                  case 1: {
                     image = createManoeuvreIcon(type, 28);
                     main.append(pto.getShortName());
                     secondary.append(Messages.get(480)).append(' ');
                     secondary.append(pto.getScheduleCode());
                     break;
                  }
                  default:
                     continue;
               }
               break;
            // walking section
            case 6: {
               image = createManoeuvreIcon(type, -1);
               // The text depends on position. The first walking order uses start message 908, and
               // the last adds finish message 893 as secondary text. Middle ones show only message
               // 483 and the description.
               if (i == 0) {
                  main.append(Messages.get(908));
                  secondary.append(Messages.get(483)).append(' ');
                  secondary.append(pto.getDescription());
               }
               else if (i == publicTransportEntries.length - 1) {
                  main.append(Messages.get(483)).append(' ');
                  main.append(pto.getDescription());
                  secondary.append(Messages.get(893));
               }
               else {
                  main.append(Messages.get(483)).append(' ');
                  main.append(pto.getDescription());
               }
               break;
            }
            default:
               continue;
         }

         // The time column is the order's end time shifted by the command handler's time shift.
         // The last argument is 2 for section ends and 0 otherwise. The icon is layered over the
         // shared background, which may be null.
         manoeuvres.addElement(ListOptions.createOption(main.toString(), value, new OverlayImage(iconBackground, image, true),
                 Utils.formatTimeOfDay(pto.getEndTime() + AppController.getInstance().getCommandHandler().getTimeShift()),
                 secondary.toString(), pto.getOrderType() == 1 ? 2 : 0));
      }

      if (route.getRouteName() != null && route.getRouteName().length() > 0) {
         manoeuvres.addElement(ListOptions.createOption(route.getRouteName(), null, null, null, Messages.get(727)));
      }
   }

   private Image addIconsAndGetBackground(Vector manoeuvres) {
      // add the highlighted entries of the model
      int backgroundColor = AbsFactory.createInstance().getBackgroundColor();
      // A background color of -1 means no background tile; otherwise a 40 by 40 solid image is
      // made and returned for reuse by the transport icons.
      Image iconBackground = backgroundColor != -1 ? ImageFactory.createSolidImage(backgroundColor, 40, 40) : null;

      if (!model.isEmpty()) {
         for (int i = 0; i < model.getCount(); i++) {
            if (model.isLineHighlighted(i)) {
               OverlayImage icon = null;
               // Line type -1 gives an entry without an icon; otherwise the type's icon is drawn
               // over the background when one exists.
               if (model.getLineType(i) != -1) {
                  OverlayImage combined;
                  if (iconBackground != null) {
                     combined = new OverlayImage(iconBackground, new IconItem(ui, model.getLineType(i)), true);
                     icon = combined;
                  }
                  else {
                     combined = new IconItem(ui, model.getLineType(i));
                  }
                  icon = combined;
               }
               // The label comes from the message id in getLineIcon, and the secondary text from
               // getLineText.
               manoeuvres.addElement(ListOptions.createOption(Messages.get(model.getLineIcon(i)), null, icon, null, model.getLineText(i)));
            }
         }
      }

      return iconBackground;
   }

   private void addRouteManoeuvres(TripRoute route, Vector manoeuvres) {
      // Distances count down along the route: the value at point 0 is the whole trip, so
      // tripLength minus a point's distance is the part already covered. tripTime is taken from
      // the segment count as it stands.
      float tripLength = route.getDistanceAt(0);
      long tripTime = route.getSegmentCount();

      long time = 0;
      int i, j, length;
      float distance, previousDistance;
      String street, description;

      addIconsAndGetBackground(manoeuvres);

      ManeuverInfo rs = new ManeuverInfo();
      StringBuffer sb = new StringBuffer();

      // previousDistance tracks the last listed entry so each row shows the leg since the previous
      // one; for example, tripLength 5000 and an entry at 3200 give a leg of 1800 and 1800
      // covered.
      previousDistance = tripLength;

      // length is the number of route points; with 0 points only the start entry is added, because
      // the finish entry is emitted inside the loop.
      length = route.getPointCount();
      // first segment + start manoeuvres
      manoeuvres.addElement(ListOptions.createOption(Messages.get(908), null, new ImageItem(ui, getManoeuvreGid((short) -1, false)), null,
              buildStreetName(rs, sb, route.getSegmentId(0))));

      for (i = 0; i < length; i++) {
         VariantValue[] navigationEntries = route.getNavigationEntries(i);
         if (navigationEntries != null) {
            distance = 0.0f;
            street = "";

            // Street and distance are read at the next point; at the last point, distance stays 0
            // and street stays empty.
            if (i + 1 < length) {
               distance = route.getDistanceAt(i + 1);
               street = buildStreetName(rs, sb, route.getSegmentId(i + 1));
            }

            // An unnamed next segment falls back to the one after it, when that exists.
            if ("".equals(street) && i + 2 < length) {
               street = buildStreetName(rs, sb, route.getSegmentId(i + 2));
            }

            for (j = 0; j < navigationEntries.length; j++) {
               VariantValue entry = navigationEntries[j];
               // A null entry or a turn entry becomes an arrow icon; everything else goes to the
               // flagged branch below.
               if (entry == null || entry.isTurnType()) {
                  int manoeuvre;

                  if (entry == null) {
                     manoeuvre = getManoeuvreGid((short) -1, false);
                  }
                  else {
                     if (entry.isRoundaboutType()) {
                        // A roundabout whose second byte is 255 uses the generic code; other
                        // roundabouts pass their low byte as the manoeuvre code.
                        if (entry.getSecondByte() == 255) {
                           manoeuvre = getManoeuvreGid((short) -1, true);
                        }
                        else {
                           manoeuvre = getManoeuvreGid(entry.getLowByte(), true);
                        }
                     }
                     else {
                        manoeuvre = getManoeuvreGid(entry.getType(), false);
                     }
                  }

                  // getManoeuvreGid returns 0 for unmapped codes without the roundabout flag, so
                  // such entries are dropped and previousDistance is left unchanged. With the
                  // flag, an unmapped code gives 8 and is still listed.
                  if (manoeuvre != 0) {
                     // The description shows tripTime minus the entry's time, next to the distance
                     // covered.
                     time = entry != null ? entry.getIntFromBytes() : 0;
                     description = new StringBuffer().append(Utils.formatHourMinute(tripTime - time)).append(" / ")
                             .append(Messages.formatDistance(tripLength - distance)).toString();
                     manoeuvres.addElement(ListOptions.createOption(street, null, new ImageItem(ui, manoeuvre),
                             Messages.formatDistance(previousDistance - distance), description));
                     previousDistance = distance;
                  }
               }
               else {
                  description = Messages.formatDistance(tripLength - distance);
                  // Only flagged entries reset previousDistance, and they do so even when none of
                  // the prompt, 24 or 25 checks matches and nothing is added.
                  if (entry.isFlaggedType()) {
                     if (entry.isPromptType()) {
                        manoeuvres.addElement(ListOptions.createOption(street, null, new IconItem(ui, 99),
                                Messages.formatDistance(previousDistance - distance), description));
                     }
                     else if (entry.isType24()) {
                        manoeuvres.addElement(ListOptions.createOption(street, null, new IconItem(ui, 76),
                                Messages.formatDistance(previousDistance - distance), description));
                     }
                     else if (entry.isType25()) {
                        manoeuvres.addElement(ListOptions.createOption(street, null, new IconItem(ui, 16),
                                Messages.formatDistance(previousDistance - distance), description));
                     }
                     previousDistance = distance;
                  }
               }
            }
         }

         // last segment + finish manoeuvres
         if (i == length - 1) {
            // The finish row uses the last point's own distance as its leg value, together with
            // the full tripTime.
            distance = route.getDistanceAt(i);
            description = new StringBuffer().append(Utils.formatHourMinute(tripTime)).append(" / ").append(Messages.formatDistance(tripLength - distance))
                    .toString();
            manoeuvres.addElement(ListOptions.createOption(Messages.get(893), null, new ImageItem(ui, getManoeuvreGid((short) -1, false)),
                    Messages.formatDistance(distance), description));
         }
      }
   }

   /**
    * Types 0 to 5 and 7 get the type icon with an optional overlay (27 for a start, 28 for an end,
    * -1 for none). Type 6 gets the cached mirrored image 134, and any other type returns null.
    */
   private OverlayImage createManoeuvreIcon(int type, int overlayImage) {
      IconItem overlay;
      switch (type) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 7:
            overlay = overlayImage != -1 ? new IconItem(ui, overlayImage) : null;

            return new IconItem(ui, type, 1, overlay);

         case 6:
            // the mirrored walking image is created once and cached
            if (walkIcon == null) {
               Image tmp = ui.getImage(134);
               walkIcon = Image.createImage(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), Sprite.TRANS_MIRROR);
            }

            return new OverlayImage(walkIcon);
      }
      return null;
   }

   private ListEntry[] createTimedManoeuvres(String[] names, long[] times, int type) {
      // Null or mismatched arrays give an empty list instead of failing.
      if (names == null || times == null || names.length != times.length) {
         return new ListEntry[0];
      }

      ListEntry[] list = new ListEntry[names.length];

      for (int i = 0; i < names.length; i++) {
         // The first row gets overlay 27 and the last row 28, so three names give 27, none, 28; a
         // single name takes 27.
         list[i] = ListOptions.createOption(names[i], null,
                 createManoeuvreIcon(type, i == 0 ? 27 : i == names.length - 1 ? 28 : -1),
                 Utils.formatTimeOfDay(times[i] + AppController.getInstance().getCommandHandler().getTimeShift()), null);
      }

      return list;
   }

   private String buildStreetName(ManeuverInfo rs, StringBuffer sb, int i) {
      String streetName;
      String streetNo;
      // sb is shared with the caller and reset here; toString returns a new string, so the buffer
      // can be reused on the next call.
      sb.setLength(0);
      // Fills rs with the attributes of segment i; its width and height then index the style and
      // config name tables.
      map.getRouteLayers().getLayer().put(i, rs);

      streetName = map.getRouteLayers().getStyle().valueAt(rs.getWidth());
      if (streetName != null && !"".equals(streetName)) {
         sb.append(streetName.trim());
      }

      streetNo = map.getRouteLayers().getConfig().valueAt(rs.getHeight());
      // A lone slash is skipped. Other numbers are trimmed and lose one trailing slash, so name
      // Main St with number 12/ gives Main St [12].
      if (streetNo != null && !streetNo.equals("/")) {
         streetNo = streetNo.trim();
         if (streetNo.endsWith("/")) {
            streetNo = streetNo.substring(0, streetNo.length() - 1);
         }

         if (sb.length() > 0) {
            sb.append(" [").append(streetNo).append(']');
         }
         else {
            sb.append(streetNo);
         }
      }

      return sb.toString();
   }

   private int getManoeuvreGid(short manoeuvre, boolean roundabout) {
      int manoeuvreGID = 0;

      // Codes -1 and 23 return 48 at once, without the roundabout bit; unlisted codes give 0.
      switch (manoeuvre) {
         case -1:
         case 23:
            return 48;

         case 0:
            manoeuvreGID = 38;
            break;
         case 1:
            manoeuvreGID = 37;
            break;
         case 2:
            manoeuvreGID = 39;
            break;
         case 3:
            manoeuvreGID = 34;
            break;
         case 4:
            manoeuvreGID = 36;
            break;
         case 5:
            manoeuvreGID = 33;
            break;
         case 6:
            manoeuvreGID = 35;
            break;
         case 7:
            manoeuvreGID = 32;
            break;
         case 10:
            manoeuvreGID = 49;
            break;
         case 11:
            manoeuvreGID = 50;
            break;
      }

      if (roundabout) {
         // Roundabouts set bit 8 on the base icon; for example, code 3 gives 34 | 8 = 42.
         manoeuvreGID |= 8;
      }

      return manoeuvreGID;
   }

   public void refresh() {
      // A select command is offered only for transport routes, since only their section starts
      // carry a stop value.
      ViewHolder dialog = ui.showChoiceFull(Messages.get(287), buildManoeuvres(),
              isPublicTransport() ? ui.createSelectCommand() : null, ui.createCancelCommand(), null, false);
      for (;;) {
         OptionCommand result = dialog.getSource();
         ListEntry selectedOption = result.option;
         // A null option ends the loop and closes the list.
         if (selectedOption == null) {
            return;
         }
         if (selectedOption.getValue() != null && selectedOption.getValue() instanceof RouteStop) {
            RouteStop pto = (RouteStop) selectedOption.getValue();
            ViewHolder stopsList = ui.showChoiceFull(new StringBuffer().append(Messages.get(479)).append(' ').append(pto.getLongName()).toString(),
                    createTimedManoeuvres(pto.getSubAreaNames(), pto.getSubAreaTimes(), pto.getVehicleType()), null, ui.createCancelCommand(), null, false);
            // The stop list's result is ignored; after it closes, the main list is shown again.
            stopsList.getSource();
         }
      }
   }
}
