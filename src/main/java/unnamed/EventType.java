package unnamed;

/**
 * Radio technology of a cell, the category of a LogEventKey; stored by name.
 */
public enum EventType {
    GSM, CDMA, TDSCDMA, WCDMA, LTE, NR
}
