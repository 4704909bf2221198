package unnamed

import kotlinx.coroutines.withContext
import org.json.JSONArray

suspend fun CellStateListener.checkCellInfo() {
    val loadedCells = withContext(CoroutineContexts.defaultContext) {
        CellInfoCollector.collectCellInfo()
    }

    val loadedCellsSize = loadedCells.size
    val cellsSize = cells.size
    // Only when the count is unchanged can the lists hold the same cells.
    if (loadedCellsSize == cellsSize) {
        // nothing changed when every known cell was loaded again
        var eqCount = 0
        cells.forEach { cell ->
            if (loadedCells.indexOf(cell) >= 0) {
                ++eqCount
            }
        }
        // Every known cell was found again, so only the update time "u" is written.
        if (eqCount == loadedCellsSize) {
            val editor = (settingsLazy.value as RemoteConfigHolder.AnalyticsInstance).getStore("CellStateListener").Editor()
            val now = System.currentTimeMillis()
            editor.putLong(now, "u")
            editor.commit(false)
            return
        }
    }

    // The cell list "c" and the time "u" are committed together, before the in-memory list is
    // replaced.
    val editor = (settingsLazy.value as RemoteConfigHolder.AnalyticsInstance).getStore("CellStateListener").Editor()
    val cellsJson = JSONArray()
    loadedCells.forEach {
        cellsJson.put(it.toJson())
    }
    editor.putObject(cellsJson, "c")

    val now = System.currentTimeMillis()
    editor.putLong(now, "u")
    editor.commit(false)

    cells.clear()
    cells.addAll(loadedCells)

    onCellsLoaded(loadedCells)
}
