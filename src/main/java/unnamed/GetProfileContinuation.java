package unnamed;

@fme(c = "com.lorsaza.gphone.base.bluetooth.blBluetoothProfile", f = "blBluetoothProfile.kt", l = {669, 672, 673, 708}, m = "_GetProfile")
public final class GetProfileContinuation extends etf {
    public int label;
    public edn profile;
    public Object result;
    public final BluetoothProfileCache owner;
    public int state;

    public GetProfileContinuation(BluetoothProfileCache _this, hlj<? super GetProfileContinuation> continuation) {
        super((hlj) continuation);
        this.owner = _this;
    }

    @Override
    public final Object 譹(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this call as a resumption, so getProfile continues from this
        // saved state rather than starting anew.
        this.label |= Integer.MIN_VALUE;
        return BluetoothProfileCache.getProfile(this.owner, null, 0, null, this);
    }
}
