/*
 * Loads a stored map file and streams its contents to a MapListener. execute opens the file
 * through an XOR-keyed, progress-counting stream and hands it to an inner MapLoader, mapData,
 * whose load parses the chunked format. The file is read as a header, a set number of layers, an
 * optional trip chunk with derived route data, and then further layer chunks up to an end chunk.
 * The inherited cancelled flag is checked between chunks, and cancel forwards to mapData. On most
 * failures execute deletes the file and drops it from the search store.
 */
package unnamed;

import java.io.IOException;

public class MapLoader extends ProgressTask
{
	/**
	 * Passed to the listener with onProgress and onMap, and cast to WaypointList when the map
	 * carries a trip.
	 */
	private final Object descriptor;
	/**
	 * Zero disables the expiry check in load.
	 */
	private final long serverTime;

	private String mapName;

	private String mapFileName;
	/**
	 * Set only by the constructors that take a map name; execute delegates all parsing to it.
	 */
	private MapLoader mapData;
	private MapListener target;
	private boolean addSurroundings;

	public MapLoader()
	{
		this.descriptor = null;
		this.serverTime = 0;
	}

	public MapLoader(Object descriptor)
	{
		this.descriptor = descriptor;
		this.serverTime = 0;
	}

	public MapLoader(Object descriptor, long serverTime)
	{
		this.descriptor = descriptor;
		this.serverTime = serverTime;
	}

	public MapLoader(final String mapName, final MapListener target,
			final Object surroundingArea) {
		this(mapName, target, surroundingArea, true);
	}

	public MapLoader(final String mapName, final MapListener target,
			final Object surroundingArea, boolean addSurroundings) {
		this.descriptor = null;
		this.serverTime = 0;
		this.addSurroundings = addSurroundings;
		this.mapFileName = mapName;
		// The inner loader gets the surrounding area as its descriptor and the current server
		// time, so load rejects expired maps.
		mapData = new MapLoader(surroundingArea, AppController
				.getInstance().getCommandHandler().getServerTime());
		this.target = target;
	}

	public boolean execute() throws ProblemException {
		final AppController context = AppController.getInstance();
		final AppSettings userSettings = context.getSession();
		final AbstractFileStore fs = context.getFileSystem();
		try {
			// The size is reported to progress only when the file system knows it; a null size
			// skips this.
			final Integer fileLength = fs.getSize(mapFileName);
			if (fileLength != null) {
				onIncrement(fileLength.intValue());
			}

			final byte[] key = userSettings.buildDeviceKey();
			// Stream order: the file input, then XOR with the device key, then progress counting
			// that reports to this task.
			final LoadProgressInputStream is = new LoadProgressInputStream(new XorInputStream(fs.openInput(mapFileName), key), this);
			try {
				mapData.load(is, target, addSurroundings, 512);
			} finally {
				// Closed even when load throws.
				DataStreams.closeInputQuietly(is);
			}
			if (cancelled)
				return false;
		} catch (ProcessingException e) {
			// An expired map is reported with an info message, and the file is deleted by
			// handleError.
			handleError(ProblemException.createInfo(Messages.get(379)), userSettings);
			return false;
		} catch (DataLoadException e) {
			// Too old a version or bad counts keep the file and surface as a ProblemException with
			// their own message, as does running out of memory below.
			throw new ProblemException(Messages.get(737), e);
		} catch (OutOfMemoryError e) {
			throw new ProblemException(Messages.get(528), e);
		} catch (Throwable e) {
			// Any other failure, including a wrong archive id raised as IOException, deletes the
			// file.
			handleError(e, userSettings);
			return false;
		}
		return true;
	}

	/**
	 * Removes the file and its search-store entry, ignoring a WrappedIOException from that
	 * cleanup. It always ends by throwing: a ProblemException passes through unchanged, and
	 * anything else is wrapped with a generic message.
	 */
	private final void handleError(final Throwable e,
			final AppSettings userSettings) throws ProblemException {
		try {
			AppController.getInstance().getFileSystem().delete(mapFileName);
			userSettings.getSearchStore().removeMap(mapFileName);
		} catch (WrappedIOException ioe) {
			//already handling an error, a cleanup failure is ignored
		}
		if (e instanceof ProblemException) {
			throw (ProblemException) e;
		} else {
			throw new ProblemException(Messages.get(754), e);
		}
	}

	/**
	 * Returns the general trip type from the trip properties, or 0 when absent or when the load
	 * stops early. cancelled is cleared first, so only cancel calls made during this load stop it.
	 */
	public byte load(LoadProgressInputStream input, MapListener target, boolean addSurroundings, int bufferSize)
			throws IOException, DataLoadException, ProcessingException
	{
		this.cancelled = false;
		byte result = 0;

		// Dane
		final ChunkedDataReader reader = new ChunkedDataReader(input, bufferSize);

		// Identyfikator archiwum
		final int chunkId = reader.readChunkId();
		// A first chunk id other than the archive id fails with IOException.
		if (chunkId != 1296126000)
			throw new IOException();

		// Wersja
		final short mapVersion = reader.readShort();
		// Versions below 262 are rejected.
		if (mapVersion < 262)
			throw new DataLoadException();

		// Liczba warstw
		final int layersNumber = reader.readUnsignedByte();

		final MapState map = new MapState();

		// Nazwa
		this.mapName = reader.readUTF();
		map.setProviderName(this.mapName);

		// Skipped flag
		reader.readBoolean();

		// Sąsiedztwo
		map.setNeighbourhood(reader.readBoolean());

		// Centrum
		if (map.isNeighbourhood())
		{
			map.setCenterPoint(GeoPoint.read(reader));
		}

		map.setEuropean(reader.readBoolean());

		// Ważność
		map.setExpirationTime(reader.readLong());
		// Checked only when a server time was given; an expired map raises ProcessingException.
		if (serverTime != 0 && !map.isValidAt(serverTime))
		{
			throw new ProcessingException();
		}

		// Wielkość w bajtach
		final int streamLength = reader.readInt();
		// Gives the progress stream the declared total so it can report a fraction.
		input.setTotalLength(streamLength);

		// With no listener the stream is consumed chunk by chunk until the end-chunk id, and 0 is
		// returned.
		if (target == null)
		{
			// Skip to the end chunk
			while (reader.readChunkId() != 1162823201)
			{
				if (this.cancelled)
					return result;
			}
			return result;
		}

		if (this.cancelled)
		{
			target.onDone();
			return result;
		}

		target.onProgress(streamLength, this.descriptor);

		// Warstwy
		for (int i = 0; i < layersNumber; ++i)
		{
			// Each of the header's layer count seeks to the next layer chunk before reading it.
			reader.seekToChunk(1279351122);
			this.readLayer(reader, map);
			if (this.cancelled)
			{
				target.onDone();
				return result;
			}
		}

		// Dane o trasie
		if (reader.peekChunkId() == 1414678864)
		{
			// The base layer is the first road layer readLayer added; its segments locate the
			// trip's warnings.
			final RoadLayer baseLayer = map.getBaseLayer();
			final IndexedSearch baseSegments = baseLayer.getLayer();

			// Consumes the peeked trip chunk id.
			reader.readChunkId();
			final Route trip = readTrip(reader);
			trip.computeBbox(baseSegments);

			reader.seekToChunk(1414682196);
			trip.setTravelTime(reader.readInt());

			// The trip property chunk is optional; an InstantiationException while reading it
			// leaves the trip fields unset.
			if (reader.peekChunkId() == 1414680658)
			{
				reader.readChunkId();
				try
				{
					final PropertyBag props = PropertyBag.load(reader);

					// General trip type
					Byte tripType = props.getByte("general.trip.type");
					trip.setGeneralTripType(tripType);
					if (tripType != null)
						result = tripType.byteValue();

					trip.setCost(props.getInteger("cost"));

					trip.setDepartureTime(props.getLong("departure.time"));
					trip.setArrivalTime(props.getLong("arrival.time"));

					trip.setConsumption(props.getString("fuel.consumption"));
					trip.setDescription(props.getString("desc"));

					trip.setProviderName(props.getString("trip.provider"));
				}
				catch (InstantiationException inex)
				{
					;
				}
			}

			// Route data is derived only after the trip and its properties are complete.
			map.selectSegments(trip.segmentTypes);
			map.setCoords(computeWarningPositions(trip, baseSegments));
			map.setOnRoadWarnings(getOnRoadWarnings(trip));

			map.setPublicTransportOrders(getPublicTransportOrders(trip));

			map.setRoute(new TripRoute((WaypointList) this.descriptor, trip));
		}

		// Deklarcja sąsiedztwa
		target.onMap(map, this.descriptor);

		// Segmenty tras
		while (!this.cancelled)
		{
			// end chunk finishes with onStop; a layer chunk is read only when addSurroundings is
			// set and is then announced with onStart; any other chunk id is consumed and skipped.
			switch (reader.peekChunkId())
			{
				case 1162823201:
					target.onStop();
					return result;

				case 1279351122:
					reader.readChunkId();

					if (addSurroundings)
						this.readLayer(reader, map);

					target.onStart();
					break;

				default:
					reader.readChunkId();
					break;
			}
		}

		// Reached only when the loop stops on cancellation.
		target.onDone();

		return result;
	}

	/**
	 * Layer type 1 goes to the top layers, 0 to the road layers (the first becomes the base
	 * layer), 2 to the bottom layers, and 3 to the overlays. Any other type reads nothing more,
	 * and a null layer is skipped.
	 */
	private void readLayer(ChunkedDataReader reader, MapState map) throws IOException, DataLoadException
	{
		final short layerType = reader.readShort();

		if (layerType == 1)
		{
			final IndexedSearch layer = this.readCityLayer(reader);
			if (layer != null)
				map.addTopLayer(layer);
		}
		else if (layerType == 0)
		{
			final RoadLayer layer = this.readRouteInfo(reader);
			if (layer != null)
			{
				map.addRouteLayer(layer);
				if (map.getBaseLayer() == null)
					map.setBaseLayer(layer);
			}
		}
		else if (layerType == 2)
		{
			final IndexedSearch layer = this.readPoiLayer(reader);
			if (layer != null)
				map.addBottomLayer(layer);
		}
		else if (layerType == 3)
		{
			final SettingsSource layer = this.readThemedLayer(reader);
			if (layer != null)
				map.addOverlay(layer);
		}
	}

	/**
	 * The spatial index chunk is optional; when present it is built over the given layer.
	 */
	private void readIndex(ChunkedDataReader reader, IndexedSearch layer) throws IOException, DataLoadException
	{
		if (reader.peekChunkId() == 1230516273)
			layer.setIndex(new PackedRTree(reader.readShortArray(), layer));
	}

	/**
	 * A negative count fails. Category and icon ids are filled only for version 2 and up, and
	 * coordinates are stored as fixed-point ints.
	 */
	private IndexedSearch readPoiLayer(ChunkedDataReader reader) throws IOException, DataLoadException
	{
		final short version = reader.readShort();
		final int size = reader.readInt();
		if (size < 0)
			throw new DataLoadException();

		JunctionTable layer = new JunctionTable(size);

		GeoPoint gp;
		for (int i = 0; i < size; ++i)
		{
			final PoiPoint poi = (PoiPoint) MapPoint.readPoint(reader, version);
			if (version >= 2)
				layer.categoryIds[i] = poi.getCategoryId();
			if (version >= 2)
				layer.iconIds[i] = poi.getSubcategoryId();
			layer.names[i] = poi.getPoiName();

			gp = new GeoPoint(poi);
			layer.latitudes[i] = (int) FixedPoint.toFixed(gp.latitude);
			layer.longitudes[i] = (int) FixedPoint.toFixed(gp.longitude);
		}

		this.readIndex(reader, layer);
		return layer;
	}

	/**
	 * Every attribute comes from one property bag; a failure to build it becomes a
	 * DataLoadException.
	 */
	private SettingsSource readThemedLayer(ChunkedDataReader reader)
		throws IOException, DataLoadException
	{
		try
		{
			final PropertyBag props = PropertyBag.load(reader);

			final String[] areaNames = props.getStringArray("arn");
			final LongIndexedSource dayColors = new IntArrayLongSource(props.getIntArray("col.day"));
			final LongIndexedSource nightColors = new IntArrayLongSource(props.getIntArray("col.ngt"));

			final LongIndexedSource types = new LongArrayData(props.getLongArray("typ"));
			final LongIndexedSource levels = new ShortArrayLongSource(props.getShortArray("lev"));

			IndexedSearch layer = new SizedRecordSource(props);
			this.readIndex(reader, layer);

			return new ThemedElementList(layer, new ArrayNameList(areaNames), dayColors, nightColors, types, levels);
		}
		catch (InstantiationException ex)
		{
			throw new DataLoadException();
		}
	}

	/**
	 * A count of -1 means no paths, or an empty path slot; below -1 fails. Flagged entries of type
	 * 20 to 22 add to counts[2], 24 to counts[1] and 25 to counts[0]. A type-30 entry in path 0
	 * takes one from counts[1], and a qualifying one adds its schedule code to counts[0] and one
	 * to counts[1], so a single qualifying entry in path 0 leaves counts[1] unchanged.
	 */
	private Route readTrip(ChunkedDataReader reader) throws IOException
	{
		final Route trip = new Route();

		trip.segmentTypes = reader.readShortArray();
		trip.flagBits = reader.readByteArray();

		final short length = reader.readShort();
		if (length < -1)
			throw new IOException();
		if (length != -1)
		{
			trip.paths = new VariantValue[length][];

			for (int i = 0; i < length; ++i)
			{
				final short entriesLength = reader.readShort();
				if (entriesLength < -1)
					throw new IOException();
				if (entriesLength != -1)
				{
					final VariantValue[] entries = new VariantValue[entriesLength];

					for (int j = 0; j < entriesLength; ++j)
					{
						entries[j] = VariantValue.read(reader);
						if (entries[j].isFlaggedType())
						{
							switch (entries[j].getType())
							{
								case 20:
								case 21:
								case 22:
									++trip.counts[2];
									break;

								case 24:
									++trip.counts[1];
									break;

								case 25:
									++trip.counts[0];
									break;
							}
						}
						else if (entries[j].isType30())
						{
							final RouteStop order = entries[j].toProperties();

							if (i == 0)
								--trip.counts[1];
							if ((order.getVehicleType() != 6)
									&& (order.getOrderType() == 0))
							{
								trip.counts[0] += entries[j].toProperties().getScheduleCode();
								++trip.counts[1];
							}

						}
					}

					trip.paths[i] = entries;
				}
				else
				{
					trip.paths[i] = null;
				}
			}

			trip.distances = new float[length];
			for (int i = 0; i < length; ++i)
			{
				// Stored ints are thousandths: 2500 becomes 2.5.
				trip.distances[i] = reader.readInt() / 1000.0f;
			}

			// Odległości pozostałe od mety
			trip.lengths = new float[length];
			if (length > 0)
				trip.lengths[length - 1] = trip.distances[length - 1];
			// Walking backwards, each path with a turn-type entry adds the following distance
			// once. Example: distances 1, 2, 3 with a turn only in path 1 give lengths[2]=3,
			// lengths[1]=3+2=5, lengths[0]=3+1=4.
			float distanceInKM = 0.0f;

			for (int i = length - 2; i >= 0; --i)
			{
				final VariantValue[] navigationEntries = trip.paths[i];

				if (navigationEntries != null)
				{
					for (int j = 0; j < navigationEntries.length; j++)
					{
						if (navigationEntries[j].isTurnType() == false)
						{
							continue;
						}
						else
						{
							distanceInKM += trip.distances[i + 1];
							break;
						}
					}
				}

				trip.lengths[i] = distanceInKM + trip.distances[i];
			}

			// Wysokości
			trip.altitudes = new float[length];
			for (int i = 0; i < length; ++i)
			{
				trip.altitudes[i] = reader.readInt() / 1000.0f;
			}
		}

		return trip;
	}

	private IndexedSearch readCityLayer(ChunkedDataReader reader) throws IOException, DataLoadException
	{
		// A negative count fails; the centres are paired with the name array read next.
		final int citiesNumber = reader.readInt();
		if (citiesNumber < 0)
			throw new DataLoadException();
		final GeoPoint[] cityCenters = new GeoPoint[citiesNumber];
		for (int j = 0; j < citiesNumber; ++j)
		{
			cityCenters[j] = GeoPoint.read(reader);
		}

		IndexedSearch layer = new CityElements(cityCenters, reader.readStringArray());
		this.readIndex(reader, layer);

		return layer;
	}

	/**
	 * Returns null as soon as cancelled is seen between chunks, and readLayer then adds nothing.
	 * The name counts are unsigned shorts, so a stored -1 means 65535.
	 */
	private RoadLayer readRouteInfo(ChunkedDataReader reader) throws IOException, DataLoadException
	{
        if (this.cancelled)
        {
            return null;
        }

		reader.seekToChunk(1380925764);
		String[] routeNames = new String[reader.readShort() & 0xFFFF];

		for (int i = 0; i < routeNames.length; ++i)
		{
			routeNames[i] = reader.readUTF();
		}
		final TextSource routes = new ArrayNameList(routeNames);

        if (this.cancelled)
        {
            return null;
        }

		reader.seekToChunk(1380865357);
		String[] routeNumbersArray = new String[reader.readShort() & 0xFFFF];

		for (int i = 0; i < routeNumbersArray.length; ++i)
		{
			routeNumbersArray[i] = reader.readUTF();
		}
		final TextSource routeNumbers = new ArrayNameList(routeNumbersArray);

        if (this.cancelled)
        {
            return null;
        }

		reader.seekToChunk(1129271089);

		final int[] bb = reader.readIntArray();
		final byte[] coordinates = reader.readByteArray();
		final float precision = reader.readFloat();

        if (this.cancelled)
        {
            return null;
        }

		// An empty bag is used when the optional property chunk is absent.
		PropertyBag props = new PropertyBag();
		if (reader.peekChunkId() == 1296389185)
		{
			try
			{
				props = PropertyBag.load(reader);
			}
			catch (InstantiationException ex)
			{
				throw new DataLoadException();
			}
		}

        if (this.cancelled)
        {
            return null;
        }

		reader.seekToChunk(1381258055);

		final short[] rsTable = reader.readShortArray();

		final PackedFeatures segments = new PackedFeatures(rsTable, coordinates, precision);

		final BoundingBox bounds = new BoundingBox(bb);

		this.readIndex(reader, segments);

		return new RoadLayer(routes, routeNumbers, segments, bounds, new IndexedPropertyArray(segments.getCount(), props));
	}

	/**
	 * Forwarded so a load running on the inner loader stops too.
	 */
	public synchronized void cancel() {
		super.cancel();
		if (mapData != null)
			mapData.cancel();
	}

	/**
	 * Collects flagged entries from all paths in order: null when there are no paths, an empty
	 * array when none match.
	 */
	private static VariantValue[] getOnRoadWarnings(final Route trip)
	{
		if (trip.paths == null)
			return null;

		java.util.Vector radarsReliabilities = new java.util.Vector();

		for (int i = 0; i < trip.paths.length; ++i)
		{
			final VariantValue[] entries = trip.paths[i];
			if ((entries == null) || (entries.length == 0))
				continue;

			for (int j = 0; j < entries.length; ++j)
			{
				if ((entries[j] != null) && entries[j].isFlaggedType())
					radarsReliabilities.addElement(entries[j]);
			}
		}

		final VariantValue[] result = new VariantValue[radarsReliabilities.size()];
		radarsReliabilities.copyInto(result);

		return result;
	}

	/**
	 * Same walk as getOnRoadWarnings, collecting type-30 entries instead.
	 */
	private static VariantValue[] getPublicTransportOrders(final Route trip)
	{
		if (trip.paths == null)
			return null;

		java.util.Vector publicTransportOrders = new java.util.Vector();

		for (int i = 0; i < trip.paths.length; ++i)
		{
			final VariantValue[] entries = trip.paths[i];
			if ((entries == null) || (entries.length == 0))
				continue;

			for (int j = 0; j < entries.length; ++j)
			{
				if ((entries[j] != null) && entries[j].isType30())
					publicTransportOrders.addElement(entries[j]);
			}
		}

		final VariantValue[] result = new VariantValue[publicTransportOrders.size()];
		publicTransportOrders.copyInto(result);

		return result;
	}

	/**
	 * For each path, the points of segment segmentTypes[i] are walked to place each flagged entry
	 * at its distance along the segment. The target is routeSegmentLength minus the entry's value,
	 * measured from the segment start.
	 */
	private static GeoPoint[] computeWarningPositions(Route trip, IndexedSearch routeSegments)
	{
		if (trip.paths == null)
			return null;

		java.util.Vector warnings = new java.util.Vector();
		ManeuverInfo rs = new ManeuverInfo();
		double[] buf1 = new double[2];
		double[] buf2 = new double[2];

		for (int i = 0; i < trip.paths.length; ++i)
		{
			final VariantValue[] entries = trip.paths[i];
			if ((entries == null) || (entries.length == 0))
				continue;

			routeSegments.put(trip.segmentTypes[i], rs);
			double routeSegmentLength = 0.0;
			double currentSegmentsLength = 0.0;
			int navEntryIndex = 0;

			NumericSource pd = rs.getPoints();
			boolean firstPoint = true;
			boolean hasMoreWarnings = true;

			while (pd.isReady() && hasMoreWarnings)
			{
				pd.process(buf2);

				if (!firstPoint)
				{
					// Example: a 4 km target over pieces of 3 km then 2 km: 4 > 3 adds 3 to the
					// running length; 4-3=1 ≤ 2 gives factor 0.5, the midpoint.
					final double segmentLength = GeoMath.distanceKm(buf1[1], buf1[0], buf2[1], buf2[0]);
					do
					{
						final double warningDistanceOnSegment = (routeSegmentLength - entries[navEntryIndex].getFloatValue()) - currentSegmentsLength;
						if (segmentLength >= warningDistanceOnSegment)
						{
							// radar point found
							final double scalingFactor = warningDistanceOnSegment / segmentLength;
							final GeoPoint warningPos = new GeoPoint(buf1[1] + (buf2[1] - buf1[1]) * scalingFactor, buf1[0] + (buf2[0] - buf1[0]) * scalingFactor);
							warnings.addElement(warningPos);

							// fetch the next entry which may be a radar:
							++navEntryIndex;

							hasMoreWarnings = (navEntryIndex < entries.length);

							while (hasMoreWarnings)
							{
								if (entries[navEntryIndex].isFlaggedType())
									break;

								++navEntryIndex;
								hasMoreWarnings = (navEntryIndex < entries.length);
							}

							// if there are no more radar records, end of computation
							if (!hasMoreWarnings)
								break;
						}
						else
						{
							// the segment did not contain a radar post, go to the next one
							currentSegmentsLength += segmentLength;
							break;
						}
					} while (true);
				}
				else
				{
					// first point of the segment
					firstPoint = false;

					// search the first radar on the current segment
					while (hasMoreWarnings)
					{
						if (entries[navEntryIndex].isFlaggedType())
							break;

						++navEntryIndex;
						hasMoreWarnings = (navEntryIndex < entries.length);
					}

					if (!hasMoreWarnings)
						continue;

					routeSegmentLength = trip.getAltitude(i) + entries[navEntryIndex].getFloatValue();
				}

				buf1[0] = buf2[0];
				buf1[1] = buf2[1];
			}

			// When the points run out with entries still pending, one position is added at the
			// last point read.
			if (hasMoreWarnings)
			{
				// anchor the trailing radar at the end-point of the last segment
				warnings.addElement(new GeoPoint(buf2[1], buf2[0]));
			}
		}

		final GeoPoint[] radarPositions = new GeoPoint[warnings.size()];
		warnings.copyInto(radarPositions);

		return radarPositions;
	}
}
