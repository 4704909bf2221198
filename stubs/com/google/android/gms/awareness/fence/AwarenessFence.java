// Stand-in for the unserved Play Services Awareness API: fences are registered and their state reported in this process; no context is sensed.
package com.google.android.gms.awareness.fence;

public abstract class AwarenessFence {
}
