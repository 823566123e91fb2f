package unnamed;

/**
 * The UI map state: the route, the map layers and the displayed area.
 */
public class MapState {

   /** The map trip route. */
   private TripRoute route;

   /** The route layers. */
   private final LayerImpl routeLayers;

   /** The bottom layers. */
   private final LayerStack bottomLayers;

   /** The top layers. */
   private final LayerStack topLayers;

   /** The overlay layers. */
   private final RouteLayer overlays;

   /** The base layer. */
   private RoadLayer baseLayer;

   /** The coordinates of bounding box root vertices. */
   private GeoPoint[] coords;

   /** The safety preferences. */
   private VariantValue[] onRoadWarnings;

   /** The public transport preferences. */
   private VariantValue[] publicTransportOrders;

   /** The name of the provider of all layers. */
   private String providerName;

   /** The area indicator. True for neighbourhood and false for the whole area. */
   private boolean neighbourhood;

   /** The selected point. */
   private GeoPoint centerPoint;

   /** The map is displayed for Europe. */
   private boolean european;

   /** The formal expiration time of the state. */
   private long expirationTime = Long.MAX_VALUE;

   /**
    * Instantiates a new trip route state.
    */
   public MapState() {
      // The four layer containers are final and created once. The route, base layer and the other
      // fields start null.
      this.routeLayers = new LayerImpl();
      this.bottomLayers = new LayerStack();
      this.topLayers = new LayerStack();
      this.overlays = new RouteLayer();
   }

   /**
    * Sets the base layer.
    * 
    * @param baseLayer
    *           the new base layer
    */
   public void setBaseLayer(RoadLayer baseLayer) {
      this.baseLayer = baseLayer;
   }

   /**
    * Gets the route layers.
    * 
    * @return the route layers
    */
   public RouteProvider getRouteLayers() {
      return this.routeLayers;
   }

   /**
    * Gets the base layer.
    * 
    * @return the base layer
    */
   public RoadLayer getBaseLayer() {
      return this.baseLayer;
   }

   /**
    * Adds the route layer.
    * 
    * @param layer
    *           the layer
    */
   public void addRouteLayer(RouteProvider layer) {
      // The layer is passed to copyFrom on the single route-layer container. No list of route
      // layers is kept here.
      this.routeLayers.copyFrom(layer);
   }

   /**
    * Adds the top layer.
    * 
    * @param layer
    *           the new top layer
    */
   public void addTopLayer(IndexedSearch layer) {
      bottomLayers.addLayer(layer);
   }

   /**
    * Adds the bottom layer.
    * 
    * @param layer
    *           the new bottom layer
    */
   public void addBottomLayer(IndexedSearch layer) {
      topLayers.addLayer(layer);
   }

   /**
    * Adds the overlay layer.
    * 
    * @param layer
    *           the new overlay layer
    */
   public void addOverlay(SettingsSource layer) {
      this.overlays.copyFrom(layer);
   }

   /**
    * Gets the route layer root.
    * 
    * @return the route layer root
    */
   public BoundingBox getRouteLayerRoot() {
      return this.routeLayers.getNetwork();
   }

   /**
    * Gets the route.
    * 
    * @return the route
    */
   public TripRoute getRoute() {
      return this.route;
   }

   /**
    * Checks for route.
    * 
    * @return true, if successful
    */
   public boolean hasRoute() {
      return this.route != null;
   }

   /**
    * Sets the route.
    * 
    * @param route
    *           the new route
    */
   public void setRoute(TripRoute route) {
      this.route = route;
   }

   /**
    * Select route segments. The current selection will be cleared.
    * 
    * @param identifiers
    *           Selected unwinding segment ids.
    */
   public void selectSegments(short[] identifiers) {
      // The base layer must already be set, and its layer must be PackedFeatures, or this cast
      // fails.
      PackedFeatures routeSegments = (PackedFeatures) this.baseLayer.getLayer();
      int count = routeSegments.getCount();
      // All flags are cleared first, so only the given identifiers end up selected. An empty array
      // leaves nothing selected.
      for (int i = 0; i < count; i++) {
         routeSegments.setFlag(i, false);
      }
      for (int i = 0; i < identifiers.length; i++) {
         // Each short identifier is passed to setFlag directly as a feature index.
         routeSegments.setFlag(identifiers[i], true);
      }
   }

   public IndexedSearch getTopLayers() {
      return topLayers;
   }

   /**
    * Gets the bottom layers.
    * 
    * @return the bottom layers
    */
   public IndexedSearch getBottomLayers() {
      return bottomLayers;
   }

   /**
    * Gets the overlays.
    * 
    * @return the overlays
    */
   public SettingsSource getOverlays() {
      return this.overlays;
   }

   /**
    * Sets the provider name.
    * 
    * @param providerName
    *           the new provider name
    */
   public String getName() {
      return this.providerName;
   }

   /**
    * Sets the name returned by getName.
    */
   public void setProviderName(String providerName) {
      this.providerName = providerName;
   }

   /**
    * Checks if is neighbourhood.
    * 
    * @return true, if is neighbourhood
    */
   public boolean isNeighbourhood() {
      return this.neighbourhood;
   }

   /**
    * Sets the neighbourhood.
    * 
    * @param neighbourhood
    *           the new neighbourhood
    */
   public void setNeighbourhood(boolean neighbourhood) {
      this.neighbourhood = neighbourhood;
   }

   /**
    * Gets the center point.
    * 
    * @return the center point
    */
   public GeoPoint getCenterPoint() {
      return this.centerPoint;
   }

   /**
    * Sets the center point.
    * 
    * @param centerPoint
    *           the new center point
    */
   public void setCenterPoint(GeoPoint centerPoint) {
      this.centerPoint = centerPoint;
   }

   /**
    * Gets the coords.
    * 
    * @return the coords
    */
   public GeoPoint[] getCoords() {
      return this.coords;
   }

   /**
    * Sets the coords.
    * 
    * @param coords
    *           the new coords
    */
   public void setCoords(GeoPoint[] coords) {
      this.coords = coords;
   }

   /**
    * Sets the on road warnings.
    * 
    * @param warnings
    *           the new on road warnings
    */
   public void setOnRoadWarnings(VariantValue[] warnings) {
      this.onRoadWarnings = warnings;
   }

   /**
    * Gets the on road warnings.
    * 
    * @return the on road warnings
    */
   public VariantValue[] getOnRoadWarnings() {
      return this.onRoadWarnings;
   }

   /**
    * Sets the public transport orders.
    * 
    * @param ptOrders
    *           the new public transport orders
    */
   public void setPublicTransportOrders(VariantValue[] ptOrders) {
      this.publicTransportOrders = ptOrders;
   }

   /**
    * Gets the public transport orders.
    * 
    * @return the public transport orders
    */
   public VariantValue[] getPublicTransportOrders() {
      return this.publicTransportOrders;
   }

   /**
    * Sets whether this is a European map.
    * 
    * @param european
    *           the state is in European map
    */
   public void setEuropean(boolean european) {
      this.european = european;
   }

   /**
    * Sets the expiration time.
    * 
    * @param expirationTime
    *           the new expiration time
    */
   public void setExpirationTime(long expirationTime) {
      this.expirationTime = expirationTime;
   }

   /**
    * Checks if this state is still valid at the given time.
    * 
    * @param currentTime
    *           the current time
    * 
    * @return true, if not expired at the given time
    */
   public boolean isValidAt(long currentTime) {
      // The state is already expired at exactly its expiration time. For example, an expiration of
      // 1000 checked at 1000 gives 0, which returns false. The default Long.MAX_VALUE keeps the
      // state valid for any non-negative time.
      return this.expirationTime - currentTime > 0;
   }

   public String toString() {
      return super.toString();
   }

   /**
    * Find start and finish segments for specified route result point.
    * 
    * @param rsId
    *           Selected unwinding point id
    * @param up
    *           Whether to search for consecutive track feature.
    * @return int[] containing start and finish segment ids for specified unwinding point id
    */
   public int[] findRouteSegments(int rsId, boolean up) {
      // Returns the profile's tiles for the point. The documented content is the start and finish
      // segment ids.
      return this.routeLayers.getProfile().getTiles(rsId, up);
   }
}
