/*
 * Holds an effect's options and four float keyframe tracks, plus reader keys for the "ef" name and
 * the "nm"/"v" names.
 */
package unnamed;

public final class KeyframeSet
{
	public static final JsonReader.PrefKey EF_KEY = JsonReader.PrefKey.of("ef");
	public static final JsonReader.PrefKey NM_V_KEY = JsonReader.PrefKey.of("nm", "v");
	
	public EffectValue options;
	
	public FloatKeyframes keyTimes;
	
	public FloatKeyframes fromValues;
	
	public FloatKeyframes toValues;
	
	public FloatKeyframes interpolator;
}
