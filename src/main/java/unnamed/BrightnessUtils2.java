/*
 * Converts raw screen brightness levels to and from a 0..100 percent scale, and reads and writes
 * brightness and the auto-brightness adjustment in system settings. toPercent and fromPercent pick
 * one of four mappings: a square-root/log curve on 65535 steps on API 31+ with the new-brightness
 * flag, the same curve on 1023 steps when only the flag is on, a piecewise table from buildCurve
 * on MIUI with Android 9+, or a straight line. readBrightnessState gathers auto mode, raw level,
 * an adjustment in [-1, 1] and an optional system brightness. setAutoBrightness writes the
 * adjustment, then the matching raw level on API 28+, and the detail or raw setting on Samsung.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;

import java.util.Locale;

public final class BrightnessUtils2
{
	/**
	 * Null until hasDetailSetting first runs, then holds its answer so the settings lookup happens
	 * once; setting it back to null makes the next call probe again.
	 */
	public static Boolean cachedDetailSupport;
	
	
	/**
	\return (autoMode, brightnessValue, brightnessDrList, systemBrightness)
	*/
	public static Object[] readBrightnessState()
	{
		final CoreApp ctx = (CoreApp) BaseApp.getInstance();
		final ContentResolver cr = ctx.getContentResolver();
		boolean autoMode = false;
		// Auto mode is read only when auto brightness is reported available; a value of 1 means
		// automatic, and a missing or unreadable setting leaves it false.
		if (BrightnessHelper.isAutoBrightnessAvailable(ctx))
		{
			try
			{
				final int smv = Settings.System.getInt(cr, "screen_brightness_mode");
				autoMode = (smv == 1);
			}
			catch (Exception e)
			{
			}
		}
		
		int brightnessValue;
		try
		{
			brightnessValue = Settings.System.getInt(cr, "screen_brightness");
		}
		catch (Exception e)
		{
			// An unreadable raw level falls back to the minimum rather than failing the whole
			// read.
			brightnessValue = BrightnessHelper.getMinBrightness();
		}
		
		float brightnessDrList = 0f;
		// The adjustment stays 0, the middle of [-1, 1], unless auto brightness is available.
		if (canWriteSettings(ctx))
		{
			if (DeviceInfoUtils.isSamsung())
			{
				final ContentResolver cr2 = ctx.getContentResolver();
				final float cur;
				final float range;
				if (hasDetailSetting(ctx))
				{
					// A missing detail key defaults to 100, the midpoint of the 0..200 scale,
					// which yields an adjustment of 0.
					int detail = 100;
					try
					{
						detail = Settings.System.getInt(cr2, "auto_brightness_detail");
					}
					catch (Settings.SettingNotFoundException e)
					{
					}
					cur = detail;
					range = 200f;
				}
				else
				{
					int value;
					try
					{
						value = Settings.System.getInt(cr2, "screen_brightness");
					}
					catch (Exception e)
					{
						value = BrightnessHelper.getMinBrightness();
					}
					final int min = BrightnessHelper.getMinBrightness();
					final int max = BrightnessHelper.getMaxBrightness();
					cur = value - min;
					range = max - min;
				}
				// Maps cur/range from [0, 1] onto [-1, 1]: detail 150 gives 150/200*2-1 = 0.5, and
				// the raw minimum gives -1.
				brightnessDrList = ((cur / range) * 2f) + (-1f);
			}
			else
			{
				try
				{
					brightnessDrList = Settings.System.getFloat(cr, "screen_auto_brightness_adj", 0f);
				}
				catch (Exception e)
				{
				}
			}
		}
		
		// NaN marks the value as not read; only API 30 with the new curve fills it.
		float systemBrightness = Float.NaN;
		if (isSdk30WithCurve())
		{
			systemBrightness = BrightnessUtils.getSystemBrightness();
		}
		
		// Callers read by position: boxed Boolean auto mode, Integer raw level, Float adjustment,
		// Float system brightness.
		return new Object[] {autoMode, brightnessValue, brightnessDrList, systemBrightness};
	}
	
	/**
	 * True only on API 31+ with the new-brightness flag on; this check comes first in toPercent
	 * and fromPercent.
	 */
	public static boolean supportsNewCurve()
	{
		return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && isNewBrightnessEnabled());
	}
	
	/**
	 * Linear map from [-1, 1] to [0, 100]: -1 gives 0, 0 gives 50, 1 gives 100; nothing is
	 * clamped.
	 */
	public static float toPercentFromAdj(final float adj)
	{
		return ((adj - (-1f)) / 2f) * 100f;
	}
	
	/**
	\param brightness Brightness value in range [minimum-brightness-value, maximum-brightness-value]
	\return Brightness percent in range [0, 100]
	*/
	public static float toPercent(int brightness)
	{
		final int min = BrightnessHelper.getMinBrightness();
		final int max = BrightnessHelper.getMaxBrightness();
		float percent = 0f;
		
		if (supportsNewCurve())
		{
			final int minNits = BrightnessHelper.getMinBrightness();
			// On API 32 the top of the range is fixed at 158 instead of the helper's maximum.
			final int maxNits = (Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2) ? 158 : BrightnessHelper.getMaxBrightness();
			final float nitToPercent = (1 << 16) - 1;
			
			// normalized brightness in the [0, 12] range
			final float lcdBacklight = DeviceUtils.inverseLerp(minNits, maxNits, DeviceUtils.clamp(brightness, minNits, maxNits)) * 12;
			
			final float backlight;
			// The square-root piece and the log piece meet at 1, both giving 0.5, and 12 maps to
			// about 1.0. Example: a level a quarter of the way up gives 3, and 0.5599107 +
			// 0.17883277*ln(2.7153) is about 0.7386, so about 73.9%.
			if (lcdBacklight <= 1)
			{
				backlight = 0.5f * (float) Math.sqrt(lcdBacklight);
			}
			else
			{
				backlight = 0.5599107f + 0.17883277f * (float) Math.log(lcdBacklight - 0.28466892f);
			}
			
			final int scaledBacklight = AppUtils.roundFloat(DeviceUtils.lerp(0f, nitToPercent, backlight)); // [0..65535]
			percent = DeviceUtils.clamp(((float) scaledBacklight / nitToPercent) * 100f, 0f, 100f);
		}
		else if (isNewBrightnessEnabled())
		{
			// Same curve quantized to 1023 steps, without clamping the input first; the clamp
			// before returning bounds the result.
			final float normalizationFactor = (1 << 10) - 1;
			
			// normalized brightness in the [0, 12] range
			float normalizedBacklight = DeviceUtils.inverseLerp(min, max, brightness) * 12f;
			
			if (normalizedBacklight <= 1)
			{
				normalizedBacklight = 0.5f * (float) Math.sqrt(normalizedBacklight);
			}
			else
			{
				normalizedBacklight = 0.5599107f + 0.17883277f * (float) Math.log(normalizedBacklight - 0.28466892f);
			}
			
			final int scaledValue = Math.round(DeviceUtils.lerp(0f, normalizationFactor, normalizedBacklight)); // [0..1023]
			percent = ((float) scaledValue / normalizationFactor) * 100f;
		}
		else if (DeviceInfoUtils.isAndroid9OrNewer() && DeviceInfoUtils.isMiui())
		{
			final Pair<float[], int[]> curve = buildCurve(min, max);
			final float[] keys = (float[]) curve.first;
			final int[] values = (int[]) curve.second;
			// Finds the table segment whose raw values bracket brightness and passes the fraction
			// across it, with its two percent keys, to StringUtils.interpolate. This path returns
			// directly, skipping the final clamp; a level outside the table returns 0.
			for (int i = 1; i < values.length; ++i)
			{
				if ((brightness >= values[i - 1]) && (brightness <= values[i]))
				{
					return StringUtils.interpolate(keys[i], keys[i - 1], ((float) (brightness - values[i - 1])) / (values[i] - values[i - 1]), keys[i - 1]);
				}
			}
			return percent;
		}
		else
		{
			// Linear fallback: with min 1 and max 255, level 128 gives 127*100/254 = 50%.
			percent = ((float) (brightness - min)) * 100f / ((float) (max - min));
		}
		
		percent = DeviceUtils.clamp(percent, 0f, 100f);
		
		return percent;
	}
	
	/**
	\param percent Brightness value in range [0, 100]
	\return brightness value in range [minimum-brightness-value, maximum-brightness-value]
	*/
	public static int fromPercent(float percent)
	{
		final int min = BrightnessHelper.getMinBrightness();
		final int max = BrightnessHelper.getMaxBrightness();
		int brightness = 0;
		
		// Inverse of the curve in toPercent: squaring up to 0.5, exponential above, then divide by
		// 12 and interpolate across the nit range. Example: 50% gives about 1.0 before dividing,
		// so about 1/12 of the way from minNits to maxNits.
		if (supportsNewCurve())
		{
			final int minNits = BrightnessHelper.getMinBrightness();
			final int maxNits = (Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2) ? 158 : BrightnessHelper.getMaxBrightness();
			
			final int nitToPercent = (1 << 16) - 1;
			final int scaledValue = (int) (percent / 100f * nitToPercent); // [0..65535]
			float normalizedBacklight = DeviceUtils.inverseLerp(0f, nitToPercent, DeviceUtils.clamp(scaledValue, 0f, nitToPercent));
			if (normalizedBacklight <= 0.5f)
			{
				normalizedBacklight /= 0.5f;
				normalizedBacklight *= normalizedBacklight;
			}
			else
			{
				normalizedBacklight = 0.28466892f + (float) Math.exp((normalizedBacklight - 0.5599107f) / 0.17883277f);
			}
			
			// back from the [0, 12] range to [0, 1]
			normalizedBacklight /= 12;
			
			brightness = AppUtils.roundFloat(DeviceUtils.lerp(minNits, maxNits, normalizedBacklight));
			if (brightness < minNits)
			{
				brightness = minNits;
			}
			else if (brightness > maxNits)
			{
				brightness = maxNits;
			}
		}
		else if (isNewBrightnessEnabled())
		{
			final float normalizationFactor = (1 << 10) - 1;
			
			// Truncating to one of 1023 steps first means nearby percents can give the same level.
			final int scaledValue = (int) (percent * normalizationFactor / 100f); // [0..1023]
			float normalizedBacklight = DeviceUtils.inverseLerp(0f, normalizationFactor, scaledValue);
			if (normalizedBacklight <= 0.5f)
			{
				normalizedBacklight /= 0.5f;
				normalizedBacklight *= normalizedBacklight;
			}
			else
			{
				normalizedBacklight = 0.28466892f + (float) Math.exp((normalizedBacklight - 0.5599107f) / 0.17883277f);
			}
			
			// back from the [0, 12] range to [0, 1]
			normalizedBacklight /= 12f;
			
			brightness = Math.round(DeviceUtils.lerp(min, max, normalizedBacklight));
		}
		else if (DeviceInfoUtils.isAndroid9OrNewer() && DeviceInfoUtils.isMiui())
		{
			final Pair<float[], int[]> curve = buildCurve(min, max);
			final float[] keys = (float[]) curve.first;
			final int[] values = (int[]) curve.second;
			// Finds the percent segment and interpolates the raw value linearly, truncating. With
			// the 2048 table, 60% lies 0.4 of the way from 50 to 75, giving 460 + 0.4*547 = 678.
			// Percents outside [0, 100] return 0, and this path skips the final clamp.
			for (int i = 1; i < keys.length; ++i)
			{
				if (percent >= keys[i - 1] && percent <= keys[i])
				{
					return (int) (values[i - 1] + ((percent - keys[i - 1]) / (keys[i] - keys[i - 1])) * (values[i] - values[i - 1]));
				}
			}
			return brightness;
		}
		else
		{
			// Adding 0.5 rounds: 50% with min 1 and max 255 gives 50*254/100 + 1 + 0.5 = 128.5,
			// truncated to 128.
			brightness = (int) (percent * ((float) (max - min)) / 100f + ((float) min) + 0.5f);
		}
		
		if (brightness < min)
		{
			brightness = min;
		}
		else if (brightness > max)
		{
			brightness = max;
		}
		
		return brightness;
	}
	
	public static boolean hasDetailSetting(CoreApp ctx)
	{
		// Samsung devices answer true unless reading auto_brightness_detail throws
		// SettingNotFoundException; all other devices answer false.
		if (cachedDetailSupport == null)
		{
			if (DeviceInfoUtils.isSamsung())
			{
				cachedDetailSupport = Boolean.TRUE;
				try
				{
					Settings.System.getInt(ctx.getContentResolver(), "auto_brightness_detail");
				}
				catch (Settings.SettingNotFoundException e)
				{
					AppLog.logInfo(ctx, "failed to find auto_brightness_detail setting key from this Samsung device!");
					cachedDetailSupport = Boolean.FALSE;
				}
			}
			else
			{
				cachedDetailSupport = Boolean.FALSE;
			}
		}
		
		return cachedDetailSupport.booleanValue();
	}
	
	/**
	 * Picks a parallel percent-to-raw table by how close maxValue is to 4096, 2048 or 128 (within
	 * 512, 512 and 32); the first and last raw entries are minValue and maxValue. Any other
	 * maximum gets a two-point straight line.
	 */
	public static Pair<float[], int[]> buildCurve(int minValue, int maxValue)
	{
		if (Math.abs(maxValue - 4096) < 512)
		{
			final float[] bright = new float[]{0, 25, 38, 50, 75, 88, 100};
			final int[] brightValue = new int[]{minValue, 441, 562, 870, 1823, 2378, maxValue};
			return new Pair<float[], int[]>(bright, brightValue);
		}
		
		if (Math.abs(maxValue - 2048) < 512)
		{
			final float[] bright = new float[]{0, 25, 50, 75, 100};
			final int[] brightValue = new int[]{minValue, 213, 460, 1007, maxValue};
			return new Pair<float[], int[]>(bright, brightValue);
		}
		
		if (Math.abs(maxValue - 128) < 32)
		{
			final float[] bright = new float[]{0, 25, 50, 75, 100};
			final int[] brightValue = new int[]{minValue, 14, 28, 60, maxValue};
			return new Pair<float[], int[]>(bright, brightValue);
		}
		
		final float[] bright = new float[]{0, 100};
		final int[] brightValue = new int[]{minValue, maxValue};
		return new Pair<float[], int[]>(bright, brightValue);
	}
	
	/**
	 * True only on API 30 exactly with the flag on; readBrightnessState uses it to decide whether
	 * to read the system brightness.
	 */
	public static boolean isSdk30WithCurve()
	{
		return ((Build.VERSION.SDK_INT == Build.VERSION_CODES.R) && isNewBrightnessEnabled());
	}
	
	/**
	\return false if we can't set brightness
	*/
	public static boolean setBrightness(CoreApp ctx, ContentResolver cr, int brightness)
	{
		final int maxBrightness = BrightnessHelper.getMaxBrightnessSetting();
		
		// Only logs a diagnostic event; the value is still clamped and written.
		if ((maxBrightness > 255) && !(DeviceInfoUtils.isAndroid9OrNewer() && DeviceInfoUtils.isMiui()))
		{
			RunLogHelper.logEvent(ctx, "check why the max brightness is " + maxBrightness + ", greater than 255!");
		}
		
		final int min = BrightnessHelper.getMinBrightness();
		final int max = BrightnessHelper.getMaxBrightness();
		if (brightness < min)
		{
			brightness = min;
		}
		if (brightness > max)
		{
			brightness = max;
		}
		
		boolean result = true;
		try
		{
			// putInt reports false on failure; an exception is reported and also gives false.
			result = Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, brightness);
		}
		catch (Exception e)
		{
			BaseApp.reportException("set screen_brightness setting", e);
			result = false;
		}
		
		final float percent = toPercent(brightness);
		AppLog.logInfo(ctx, String.format(Locale.US, "set SCREEN_BRIGHTNESS setting: %d(%f%%)%s", brightness, percent, (result ? "" : ", error")));
		
		return result;
	}
	
	/**
	 * Unboxes the Boolean held by SdkCheck.sdkCheck; it selects among the curves in toPercent and
	 * fromPercent.
	 */
	public static boolean isNewBrightnessEnabled()
	{
		return (Boolean) SdkCheck.sdkCheck.getValue();
	}
	
	public static boolean canWriteSettings(Context context)
	{
		// Gives the same answer as isAutoBrightnessAvailable, and gates every adjustment read and
		// write here.
		if (!BrightnessHelper.isAutoBrightnessAvailable(context))
		{
			return false;
		}
		
		return true;
	}

    public static boolean setAutoBrightness(Context wnd, boolean needAuto, int brightness, float adj) {
        final CoreApp ctx = (CoreApp) wnd.getApplicationContext();
        ContentResolver cr = ctx.getContentResolver();
        // Starts true, so when auto is requested but canWriteSettings is false nothing is written
        // and true is returned.
        boolean updated = true;
        if (needAuto) {
            if (canWriteSettings(ctx)) {
                float level;
                // Clamps adj to [-1, 1]; the adjustment writes use level, not adj.
                if (adj < -1) {
                    level = -1;
                } else {
                    level = adj;
                }
                if (level > 1) {
                    level = 1;
                }
                // On API 26 Asus devices the level is remapped onto 0.4..1.6: -1 gives 0.4, 0
                // gives 1.0, 1 gives 1.6.
                if (Build.VERSION.SDK_INT == 26 && "asus".equalsIgnoreCase(Build.BRAND)) {
                    float percentage = toPercentFromAdj(level);
                    percentage = percentage / 100.0f;
                    float target = 0.4f + 1.2f * percentage;
                    AppLog.log(ctx, "convert auto brightness from " + level + " to " + target);
                    level = target;
                }

                // Write paths are tried in order: a root shell command, the system addon, then
                // Settings directly. The root command runs as a task, so success is assumed before
                // it finishes.
                if (PrefWnd.isRootAccessEnabled(ctx) && PrefWnd.getCachedFlag()) {
                    String typeKey = "screen_auto_brightness_adj";
                    String setCmd = String.format(Locale.US, "settings put system %s %f", typeKey, level);
                    new DeviceTasks.SetSystemSettingTask(ctx, typeKey).execute(new String[]{setCmd});
                    updated = true;
                } else if (AddonSettings.isSysAddonInstalled()) {
                    updated = AddonSettings.setSysSetting(level, "screen_auto_brightness_adj");
                } else {
                    try {
                        updated = Settings.System.putFloat(cr, "screen_auto_brightness_adj", level);
                    } catch (final Exception ex) {
                        int sdkVer = Build.VERSION.SDK_INT;
                        // Every failure sets updated false. Below API 23 an
                        // IllegalArgumentException goes unreported; from API 23 one about private
                        // secure settings is only logged, and anything else is reported.
                        if (sdkVer >= 23 || !(ex instanceof IllegalArgumentException)) {
                            String operation = "set brightness (SCREEN_AUTO_BRIGHTNESS_ADJ), " + level;
                            if (sdkVer >= 23 && ex instanceof IllegalArgumentException && null != ex.getMessage()
                                    && ex.getMessage().contains("You cannot change private secure settings")) {
                                AppLog.log(ctx, operation);
                            } else {
                                BaseApp.reportException(operation, ex);
                            }
                        }
                        updated = false;
                    }
                }
                float percentage = toPercentFromAdj(level);
                AppLog.log(ctx, String.format(Locale.US, "set SCREEN_AUTO_BRIGHTNESS_ADJ setting: %f(%f%%)%s"
                        , level, percentage, updated ? "" : ", error"));

                // From API 28 the raw level is written too, from the original adj: adj 0 gives
                // 50%, then fromPercent(50). A failed write makes the whole call return false.
                if (Build.VERSION.SDK_INT >= 28 && !setBrightness(ctx, cr, fromPercent(toPercentFromAdj(adj)))) {
                    updated = false;
                }

                if (DeviceInfoUtils.isSamsung()) {
                    ContentResolver samsungCr = ctx.getContentResolver();
                    boolean samsungUpdated;
                    if (hasDetailSetting(ctx)) {
                        // Maps adj -1..1 onto 0..200 rounded. For example, -1 gives 0, 0 gives 100
                        // and 1 gives 200. readBrightnessState reverses this.
                        int sysValue = (int) ((level - -1.0f) / 2.0f * 200.0f + 0.5f);
                        String typeKey = "auto_brightness_detail";
                        samsungUpdated = SysUtil.putSystemSetting(sysValue, ctx, typeKey, "set brightness");
                        percentage = toPercentFromAdj(adj);
                        AppLog.log(ctx, String.format(Locale.US, "set SAMSUNG_AUTO_BRIGHTNESS setting: %d(%f%%)%s"
                                , sysValue, percentage, samsungUpdated ? "" : ", error"));
                    } else {
                        // Without the detail key, adj maps linearly onto the raw range with
                        // rounding: adj 0 with min 1 and max 255 gives 0.5*254 + 1 + 0.5, so 128;
                        // setBrightness clamps out-of-range values.
                        int lowestLevel = BrightnessHelper.getMinBrightness();
                        samsungUpdated = setBrightness(ctx, samsungCr,
                                (int) ((adj - -1.0f) / 2.0f * (BrightnessHelper.getMaxBrightness() - lowestLevel) + lowestLevel + 0.5f));
                    }
                    if (!samsungUpdated) {
                        updated = false;
                    }
                }
            }
        } else {
            // With auto off only the raw level is written, and adj is ignored.
            updated = setBrightness(ctx, cr, brightness);
        }

        return updated;
    }
}
