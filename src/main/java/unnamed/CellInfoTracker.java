package unnamed;

public final class CellInfoTracker extends DelayedTask {
	
	@Override
	public final void onEvent(Object state) {
		// state must be a CellStateListener; any other type throws ClassCastException here.
		CellStateListener su = ((CellStateListener) state);
		CountryDetailLoader cl = new CountryDetailLoader(su, null);
		hdf.蘪(AdUnitIds.INSTANCE, CoroutineContexts.mainNowContext,
				null, cl, 2);
	}
	
    public CellInfoTracker(long timeTag, Object token) {
        super(timeTag, token);
    }
}
