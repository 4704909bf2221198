/*
 * Turns the registered cells reported by TelephonyManager.getAllCellInfo into LogEventKey entries.
 * Each supported radio type (GSM, CDMA, LTE, WCDMA, and from Android Q also TD-SCDMA and NR) is
 * mapped onto the same six slots: type, MCC, MNC, cell id, area code and a last code slot. Without
 * fine-location permission, without a TelephonyManager, or when the query fails or returns null,
 * the result is an empty list rather than null.
 */
package unnamed;

import android.Manifest;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public final class CellInfoCollector {
	/**
	 * Walks the platform list once. Cells that are not registered or are of an unrecognised type
	 * are dropped, so the result may be shorter than the platform list.
	 */
	public static List<LogEventKey> collectCellInfo() {
		CoreApp app = (CoreApp) BaseApp.getInstance();
		List<LogEventKey> list = null;
		
		// getAllCellInfo needs ACCESS_FINE_LOCATION, so without it only a log line is written and
		// an empty list is returned.
		if (!PermissionUtils.isPermissionGranted(app, Manifest.permission.ACCESS_FINE_LOCATION)) {
			AppLog.logInfo(app, "no ACCESS_FINE_LOCATION permission to get all cell info");
		} else {
			TelephonyManager tm = app.getTelephonyManager();
			
			if (tm != null) {
				List<CellInfo> queryList;
				
				try {
					// The call can throw, for example a SecurityException. Any Throwable is logged
					// and treated like a null answer.
					queryList = tm.getAllCellInfo();
				} catch (Throwable e) {
					AppLog.logError(app, "failed to get all cell info", e);
					queryList = null;
				}
				
				if (queryList != null) {
					list = new ArrayList<>();
					
					for (CellInfo cellInfo : queryList) {
						LogEventKey key = null;
						
						// Only registered cells, the ones the device is attached to, are kept;
						// neighbour cells are skipped.
						if (cellInfo.isRegistered()) {
							if (cellInfo instanceof CellInfoGsm) {
								CellIdentityGsm cellIdentityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();
								Pair pair;
								
								// From Android P the codes come as strings. Each is parsed to an
								// int, and a missing or unparseable value becomes -1, so "310"
								// gives 310 and null gives -1. Older releases use the int getters
								// directly.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
									// MCC, or -1
									String mccText = PlatformApi.getGsmMcc(cellIdentityGsm);
									Integer mcc = mccText != null ? IntegerParser.parseIntOrNull(mccText) : null;
									if (mcc == null) {
										mcc = -1;
									}
									
									// MNC, or -1
									String mncText = PlatformApi.getGsmMnc(cellIdentityGsm);
									Integer mnc = mncText != null ? IntegerParser.parseIntOrNull(mncText) : null;
									if (mnc == null) {
										mnc = -1;
									}
									pair = new Pair<>(mcc, mnc);
								} else {
									pair = new Pair<>(cellIdentityGsm.getMcc(), cellIdentityGsm.getMnc());
								}
								
								// GSM fills the last slot with -1. The Number casts unwrap the
								// Integers that both branches put in the raw Pair.
								key = new LogEventKey(EventType.GSM, ((Number) pair.getFirst()).intValue(), ((Number) pair.getSecond()).intValue(), cellIdentityGsm.getCid(), cellIdentityGsm.getLac(), -1 /*psc*/);
							} else if (cellInfo instanceof CellInfoCdma) {
								CellIdentityCdma cellIdentityCdma = ((CellInfoCdma)cellInfo).getCellIdentity();
								// CDMA has no MCC, so -1 is used. System id, base station id and
								// network id fill the MNC, cell and area slots in that order.
								key = new LogEventKey(EventType.CDMA, -1 /*mcc*/, cellIdentityCdma.getSystemId(), cellIdentityCdma.getBasestationId(), cellIdentityCdma.getNetworkId(), -1 /*psc*/);
							} else if (cellInfo instanceof CellInfoLte) {
								CellIdentityLte cellIdentityLte = ((CellInfoLte) cellInfo).getCellIdentity();
								Pair pair;
								
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
									// MCC, or -1
									String mccText = PlatformApi.getLteMcc(cellIdentityLte);
									Integer mcc = mccText != null ? IntegerParser.parseIntOrNull(mccText) : null;
									if (mcc == null) {
										mcc = -1;
									}
									
									// MNC, or -1
									String mncText = PlatformApi.getLteMnc(cellIdentityLte);
									Integer mnc = mncText != null ? IntegerParser.parseIntOrNull(mncText) : null;
									if (mnc == null) {
										mnc = -1;
									}
									pair = new Pair<>(mcc, mnc);
								} else {
									pair = new Pair<>(cellIdentityLte.getMcc(), cellIdentityLte.getMnc());
								}
								
								// LTE puts 0, not -1, in the last slot, with cell identity and
								// tracking area code as cell and area.
								key = new LogEventKey(EventType.LTE, ((Number) pair.getFirst()).intValue(), ((Number) pair.getSecond()).intValue(), cellIdentityLte.getCi(), cellIdentityLte.getTac(), 0 /*psc*/);
							} else if (cellInfo instanceof CellInfoWcdma) {
								CellIdentityWcdma cellIdentityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
								Pair pair;
								
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
									// MCC, or -1
									String mccText = PlatformApi.getWcdmaMcc(cellIdentityWcdma);
									Integer mcc = mccText != null ? IntegerParser.parseIntOrNull(mccText) : null;
									if (mcc == null) {
										mcc = -1;
									}
									
									// MNC, or -1
									String mncText = PlatformApi.getWcdmaMnc(cellIdentityWcdma);
									Integer mnc = mncText != null ? IntegerParser.parseIntOrNull(mncText) : null;
									if (mnc == null) {
										mnc = -1;
									}
									pair = new Pair<>(mcc, mnc);
								} else {
									pair = new Pair<>(cellIdentityWcdma.getMcc(), cellIdentityWcdma.getMnc());
								}
								
								// WCDMA is the only branch outside the Q-only types that puts a
								// real value in the last slot: the primary scrambling code.
								key = new LogEventKey(EventType.WCDMA, ((Number) pair.getFirst()).intValue(), ((Number) pair.getSecond()).intValue(), cellIdentityWcdma.getCid(), cellIdentityWcdma.getLac(), cellIdentityWcdma.getPsc());
							} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
								
								// TD-SCDMA and NR cells are recognised only from Android Q,
								// through CompatAccessors. Other types on any release produce no
								// key.
								if (CompatAccessors.isTdscdmaCell(cellInfo)) {
									CellIdentityTdscdma cellIdentityTdscdma = CompatAccessors.asCellInfoTdscdma(cellInfo).getCellIdentity();
									
									// MCC, or -1
									String mccText = PlatformApi.getTdscdmaMcc(cellIdentityTdscdma);
									Integer mcc = mccText != null ? IntegerParser.parseIntOrNull(mccText) : null;
									if (mcc == null) {
										mcc = -1;
									}
									
									// MNC, or -1
									String mncText = PlatformApi.getTdscdmaMnc(cellIdentityTdscdma);
									Integer mnc = mncText != null ? IntegerParser.parseIntOrNull(mncText) : null;
									if (mnc == null) {
										mnc = -1;
									}
									
									key = new LogEventKey(
										EventType.TDSCDMA,
										mcc,
										mnc,
										cellIdentityTdscdma.getCid(),
										PlatformApi.getTdscdmaLac(cellIdentityTdscdma),
										-1 /*psc*/);
								} else if (CompatAccessors.isNrCell(cellInfo)) {
									CellIdentityNr cellIdentityNr = (CellIdentityNr) CompatAccessors.getCellIdentity(CompatAccessors.asCellInfoNr(cellInfo));

									// MCC, or -1
									String mccText = CompatAccessors.getMcc(cellIdentityNr);
									Integer mcc = mccText != null ? IntegerParser.parseIntOrNull(mccText) : null;
									if (mcc == null) {
										mcc = -1;
									}
									
									// MNC, or -1
									String mncText = CompatAccessors.getMnc(cellIdentityNr);
									Integer mnc = mncText != null ? IntegerParser.parseIntOrNull(mncText) : null;
									if (mnc == null) {
										mnc = -1;
									}
									
									// NR uses the NR cell identity and tracking area code, and its
									// physical cell id goes in the last slot.
									key = new LogEventKey(
										EventType.NR,
										mcc,
										mnc,
										cellIdentityNr.getNci(),
										CompatAccessors.getTac(cellIdentityNr),
										CompatAccessors.getPci(cellIdentityNr));
								}
							}
						}
						
						if (key != null) {
							list.add(key);
						}
					}
				} else {
					// A null answer from the platform also yields an empty list.
					list = java.util.Collections.EMPTY_LIST;
				}
			}
		}
		
		// No permission or no TelephonyManager leaves list null. An empty list is returned
		// instead, so callers never receive null.
		if (list == null) {
			list = java.util.Collections.EMPTY_LIST;
		}
		
		return list;
	}
}
