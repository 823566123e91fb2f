package unnamed;

public class MapLoader extends ProgressTask {

	private final String mapFileName;
	private final MapDataReader mapData;
	private final MapListener target;
	private final boolean addSurroundings;

	public MapLoader(final String mapName, final MapListener target,
			final Object surroundingArea) {
		this(mapName, target, surroundingArea, true);
	}

	public MapLoader(final String mapName, final MapListener target,
			final Object surroundingArea, boolean addSurroundings) {
		this.addSurroundings = addSurroundings;
		this.mapFileName = mapName;
		mapData = new MapDataReader(surroundingArea, AppController
				.getInstance().getCommandHandler().getConfig());
		this.target = target;
	}

	public boolean execute() throws ProblemException {
		final AppController context = AppController.getInstance();
		final AppSettings userSettings = context.getSession();
		final AbstractFileStore fs = context.getFileSystem();
		try {
			final Integer fileLength = fs.getSize(mapFileName);
			if (fileLength != null) {
				onIncrement(fileLength.intValue());
			}

			final byte[] key = userSettings.buildDeviceKey();
			final ProgressInputStream2 is = new ProgressInputStream2(new XorInputStream(fs.openInput(mapFileName), key), this);
			try {
				mapData.read(is, target, addSurroundings, 512);
			} finally {
				DataStreams.closeInputQuietly(is);
			}
			if (cancelled)
				return false;
		} catch (ProcessingException e) {
			handleError(ProblemException.createInfo(Messages.get(379)), userSettings);
			return false;
		} catch (DataLoadException e) {
			throw new ProblemException(Messages.get(737), e);
		} catch (OutOfMemoryError e) {
			throw new ProblemException(Messages.get(528), e);
		} catch (Throwable e) {
			handleError(e, userSettings);
			return false;
		}
		return true;
	}

	private final void handleError(final Throwable e,
			final AppSettings userSettings) throws ProblemException {
		try {
			AppController.getInstance().getFileSystem().isReadOnly(mapFileName);
			userSettings.getSearchStore().remove(mapFileName);
		} catch (WrappedIOException ioe) {
			//already handling an error, a cleanup failure is ignored
		}
		if (e instanceof ProblemException) {
			throw (ProblemException) e;
		} else {
			throw new ProblemException(Messages.get(754), e);
		}
	}

	public synchronized void cancel() {
		super.cancel();
		mapData.cancel();
	}
}
