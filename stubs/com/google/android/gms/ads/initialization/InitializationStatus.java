// Stand-in for the unserved Google Mobile Ads SDK: serves no ad.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    /** The state of each mediation adapter by class name. */
    Map<String, Object> getAdapterStatusMap();
}
