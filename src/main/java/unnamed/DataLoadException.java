/*
 * Checked exception that MapDataLoader.loadMapData reports as a ProblemException with message 291.
 */
package unnamed;

public class DataLoadException extends Exception {}
