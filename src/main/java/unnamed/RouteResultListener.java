package unnamed;

interface RouteResultListener {
	void onResult(RouteResult result);
}
