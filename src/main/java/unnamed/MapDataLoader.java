/*
 * Base network task that feeds downloaded map data into a MapLoader and writes the map request.
 * Incoming bytes can be copied to storage and into a Sha1Digest-backed stream, both teed off the
 * same chain, before a progress wrapper is given this task. The request is one int followed by a
 * property bag of layer bits and POI, landscape, fuel and trip settings, all read from the
 * session.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class MapDataLoader extends NetworkTask {

    /**
     * Returns true on success or on a ProcessingException. Returns false whenever cancelled is set
     * at the end, because the return in the outer finally overrides both the normal result and any
     * exception in flight. When digest is non-null, its first slot receives the digest bytes.
     */
    protected boolean loadMapData(AppSettings userSettings, OutputStream mapStorage, DataInputStream data, QuadTileKey descriptor, byte[][] digest, MapListener target) throws IOException, ProblemException {
        try {
            DigestOutputStream digestStream = null;
            InputStream dataIn = null;

            if (mapStorage != null) {
                dataIn = new TeeInputStream(data, mapStorage);
            } else {
                dataIn = data;
            }

            if (digest != null) {
                digestStream = new DigestOutputStream(new Sha1Digest());
                dataIn = new TeeInputStream(dataIn, digestStream);
            }

            LoadProgressInputStream progressStream = new LoadProgressInputStream(dataIn, this);
            // From here the raw stream is reached only through progressStream, which the inner
            // finally closes, so the outer handlers' closes of data no longer target it.
            data = null;

            MapLoader deserializer = null;
            try {
                deserializer = new MapLoader(descriptor);
                deserializer.load(progressStream,
                        target,
                        true,
                        512);
            } catch (OutOfMemoryError e) {
                if (deserializer != null) {
                    deserializer.cancel();
                }
                cancel();
                throw e;
            } finally {
                // Runs on success and failure alike, so the digest covers whatever bytes were read
                // before the stop.
                if (digestStream != null) {
                    digestStream.close();
                    digest[0] = digestStream.getBytes();
                }
                DataStreams.closeInputQuietly(progressStream);
            }
            return true;
        } catch (ProcessingException e) {
            DataStreams.closeInputQuietly(data);
            return true;
        } catch (DataLoadException e) {
            throw new ProblemException(Messages.get(291));
        } catch (OutOfMemoryError e) {
            DataStreams.closeInputQuietly(data);
            throw new ProblemException(Messages.get(756));
        } catch (WrappedIOException e) {
            DataStreams.closeInputQuietly(data);
            throw e;
        } finally {
            DataStreams.closeInputQuietly(data);
            if (cancelled) {
                return false;
            }
        }
    }

    /**
     * Removes the named map from the store and ignores a WrappedIOException from the removal.
     */
    protected void loadMapFile(String mapFileName, MapListStore mapListStore) {
        try {
            mapListStore.removeMap(mapFileName);
        } catch (WrappedIOException e) {
            // ignore
        }
    }

    void writeRequest(DataOutputStream dos, PropertyBag overloadedAdditionalProperties) throws IOException {
        AppSettings userSettings = AppController.getInstance().getSession();

        // Layer bits 0 to 4 are always requested; 0x20 is added when landscape is enabled (default
        // true), giving 63.
        int layers = 31;
        if (userSettings.getUserPointsRegistry().getBoolean("map.landscape.enabled", true)) {
            layers |= 0x20;
        }

        DataStreams.writeInt(dos, -1);

        PropertyBag tripProps = new PropertyBag();
        tripProps.putAll(buildFuelProperties(userSettings.getUserPointsRegistry()));

        PropertyBag mapProps = new PropertyBag();
        mapProps.put("layr", layers);
        mapProps.put("poi.prop", (ResourceLoader) buildPoiProperties(userSettings));
        mapProps.put("lnd.prop", (ResourceLoader) buildLandscapeProperties(userSettings));
        mapProps.put("fuel", (ResourceLoader) tripProps);
        // A caller-supplied bag replaces the computed trip properties, which also skips
        // buildTripProperties' side effects of saving the profile store and setting trip dates.
        mapProps.put("trip.ops", (overloadedAdditionalProperties != null ? (ResourceLoader) overloadedAdditionalProperties : (ResourceLoader) buildTripProperties(userSettings)));

        PropertyBag.log("map req: ", mapProps);

        mapProps.save(dos);
    }

    private PropertyBag buildTripProperties(AppSettings userSettings) {
        // The stored trip type is a long narrowed to int, defaulting to 0. Each of its segment
        // forms adds values to properties and dates, and a failed profile save is only printed.
        int tripId = (int) userSettings.getUserPointsRegistry().getLong("user.trip_type", 0L);
        EditorForm[] forms = userSettings.getTripType().getTripSegments(tripId);
        PropertyBag properties = new PropertyBag();
        PropertyBag dates = new PropertyBag();
        FormItemFactory factory = new FormItemFactory(userSettings);
        for (int i = 0; i < forms.length; i++) {
            factory.loadValues(forms[i], properties, dates);
        }
        try {
            userSettings.getProfileStore().save();
        } catch (WrappedIOException e) {
            e.printStackTrace();
        }
        userSettings.getPreferenceStore();
        userSettings.getTripSettingsStore().setDates(dates);
        return properties;
    }

    private PropertyBag buildPoiProperties(AppSettings userSettings) {
        PropertyBag result = new PropertyBag();
        PoiCategorySettings poiSettings = userSettings.getRouteStore();
        boolean includeAllCategories = false;
        // Categories are always filtered: inc.all is false and only the ids of the selected
        // subcategories are sent.
        result.put("inc.all", false);
        StoredRecord[] subCategories = poiSettings.getSelectedSubCategories();
        int[] selectedSubCatsIds = new int[subCategories.length];
        for (int i = 0; i < subCategories.length; i++) {
            selectedSubCatsIds[i] = subCategories[i].getId();
        }
        result.put("sub.ids", selectedSubCatsIds);
        result.put("pri.nam", userSettings.getMapStore().getFilters());
        return result;
    }

    private PropertyBag buildLandscapeProperties(AppSettings userSettings) {
        PropertyBag result = new PropertyBag();
        userSettings.getFeatureBuffer().onResult(result, false);
        return result;
    }

    private PropertyBag buildFuelProperties(SettingsStore registry) {
        PropertyBag result = new PropertyBag();
        // Each consumption value falls back to its default when unset; for example, fc.it is 9.0
        // when fuel.consumption.max is absent.
        result.put("fc.it", registry.getFloat("fuel.consumption.max", 9.0F));
        result.put("fc.oot", registry.getFloat("fuel.consumption.min", 6.0F));
        result.put("fc.oh", registry.getFloat("fuel.consumption.hws", 8.0F));
        return result;
    }
}
