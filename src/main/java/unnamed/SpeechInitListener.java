/*
 * Handles the text-to-speech engine's init result for BgTtsSrvc. On success it sets initState to
 * 100 and fills BgTtsSrvc.availableLocales with the engine's languages sorted by display name. If
 * the engine lists no languages, it probes every JVM locale and keeps the distinct codes the
 * engine supports. On failure it sets 101, stores an empty array and logs. Either way it then
 * starts a TtsServiceNotifier through TaskRunner.runAsync, after availableLocales has been
 * written.
 */
package unnamed;

import android.speech.tts.TextToSpeech;

import androidx.collection.MutableScatterSet;
import androidx.collection.ScatterSetKt;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.BgTtsSrvc;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class SpeechInitListener implements TextToSpeech.OnInitListener {
    public final CoreApp app;
    public final BgTtsSrvc service;

    public SpeechInitListener(BgTtsSrvc bgTtsSrvc, CoreApp coreApp) {
        this.service = bgTtsSrvc;
        this.app = coreApp;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int i) {
        AtomicInteger atomicInteger = BgTtsSrvc.initState;
        // Status 0 is TextToSpeech.SUCCESS; any other status takes the failure branch.
        if (i == 0) {
            atomicInteger.set(100);
            TextToSpeech tts = BgTtsSrvc.tts;
            Locale[] locales;
            // A null engine yields an empty list even though init succeeded.
            if (tts == null) {
                locales = new Locale[0];
            } else {
                Collection available = null;
                try {
                    // An exception here leaves available null, which triggers the probe just like
                    // an empty result.
                    available = tts.getAvailableLanguages();
                } catch (Exception e) {
                }
                if (available == null || available.isEmpty()) {
                    // The engine did not report its languages, so probe every known locale
                    MutableScatterSet codes = ScatterSetKt.mutableScatterSetOf();
                    StringBuilder sb = new StringBuilder();
                    for (Locale locale : Locale.getAvailableLocales()) {
                        // A probe that throws counts as not supported.
                        int availability = TextToSpeech.LANG_NOT_SUPPORTED;
                        try {
                            availability = tts.isLanguageAvailable(locale);
                        } catch (Exception e) {
                        }
                        // The code depth follows the reported support: "en", "en_US" or
                        // "en_US_POSIX". Other results, such as missing data, are skipped. Because
                        // codes is a set, all locales reporting plain LANG_AVAILABLE for one
                        // language add a single "en".
                        if (availability == TextToSpeech.LANG_AVAILABLE) {
                            codes.add(locale.getLanguage());
                        } else if (availability == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                            // The builder is reused, so it is cleared before each code is built.
                            sb.setLength(0);
                            sb.append(locale.getLanguage());
                            sb.append('_');
                            sb.append(locale.getCountry());
                            codes.add(sb.toString());
                        } else if (availability == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                            sb.setLength(0);
                            sb.append(locale.getLanguage());
                            sb.append('_');
                            sb.append(locale.getCountry());
                            sb.append('_');
                            sb.append(locale.getVariant());
                            codes.add(sb.toString());
                        }
                    }
                    // Parsed Locales go into a second set so codes that parse to the same Locale
                    // appear once.
                    MutableScatterSet localeSet = ScatterSetKt.mutableScatterSetOf();
                    Object[] elements = codes.elements;
                    long[] metadata = codes.metadata;
                    int length = metadata.length - 2;
                    if (length >= 0) {
                        int group = 0;
                        // Walk the occupied slots of the set, one metadata group of 8 slots at a time
                        while (true) {
                            long j = metadata[group];
                            if ((~j << 7 & j & 0x8080808080808080L) != -9187201950435737472L) {
                                // 8 slots per group, 7 in the last group, matching the scatter-set
                                // slot walk.
                                int slots = 8 - (~(group - length) >>> 31);
                                for (int slot = 0; slot < slots; slot++) {
                                    if ((255 & j) < 128) {
                                        localeSet.add(AppUtils.parseLocale((String) elements[(group << 3) + slot]));
                                    }
                                    j >>= 8;
                                }
                                if (slots != 8) {
                                    break;
                                }
                            }
                            if (group == length) {
                                break;
                            }
                            group++;
                        }
                    }
                    // An empty set becomes null, so the branch below stores an empty array.
                    available = localeSet.getSize() != 0 ? localeSet.new SetWrapper() : null;
                }
                if (available != null && !available.isEmpty()) {
                    // Sorted by display name, the order in which the locale list shows them.
                    locales = (Locale[]) available.toArray(new Locale[0]);
                    Arrays.sort(locales, Comparator.comparing(AppLocale::getDisplayName));
                } else {
                    locales = new Locale[0];
                }
            }
            // The whole array is replaced rather than updated in place.
            BgTtsSrvc.availableLocales = locales;
        } else {
            atomicInteger.set(101);
            BgTtsSrvc.availableLocales = new Locale[0];
            AppLog.logInfo(this.app, "bgtts: failed to init tts!");
        }
        // Runs on both branches, after initState and availableLocales have been set.
        TaskRunner.runAsync(new TtsServiceNotifier());
    }
}
