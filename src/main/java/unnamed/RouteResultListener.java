/*
 * Single-method callback through which a Route result is delivered.
 */
package unnamed;

interface RouteResultListener {
	void onResult(Route result);
}
