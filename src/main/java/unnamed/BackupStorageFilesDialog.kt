/*
 * Shows a dialog that lists local storage backups. onCreate fills the adapter with one disabled
 * waiting row, and onCreateDialog then puts that adapter into an AlertDialog. onActivityCreated
 * starts watching the ViewModel's live data, which reads the backup list on the IO context. The
 * result goes to a DialogObserver, and onStart sets the buttons from inProgress.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.lorsaza.gphone.ap.io.LocalStorageBackupAgentSrvc
import com.lorsaza.gphone.ap.main.CoreApp
import com.lorsaza.gphone.aprofile.R

class BackupStorageFilesDialog: BaseDialogFragment3() {
    /**
     * Row ids are just their positions. isEnabled gives the one shared flag for every row, so the
     * whole list is clickable or none of it is.
     */
    class FileListAdapter(context: Context, resource: Int, textViewResourceId: Int, objects: List<CharSequence>): ArrayAdapter<CharSequence>(context, resource, textViewResourceId, objects){
        @JvmField var enabled = false

        override fun getItemId(position: Int) = position.toLong()

        override fun hasStableIds() = true

        override fun isEnabled(position: Int) = enabled
    }

    class StatusMessenger {
        companion object {
            /**
             * Shows status_failure as a snackbar on the activity's content view, and shows nothing
             * if that view is missing. With no activity, it shows a toast through the app instance
             * instead.
             */
            fun showFailure(activity: Activity?) {
                if (activity != null) {
                    val text = activity.getText(R.string.status_failure)
                    val view = activity.findViewById<View>(android.R.id.content)
                    if (view != null) {
                        StatusSnackbar(activity, view, text).snackbar.show()
                    }
                } else {
                    AppUtils.showToastFromResource(BaseApp.getInstance() as CoreApp, R.string.status_failure, 1)
                }
            }
        }
    }

    class BackupFilesViewModel: ViewModel() {
        /**
         * The listing runs on ioContext when the live data first becomes active. A null result
         * becomes an empty list, so observers never get null.
         */
        val dfFilesLiveData = liveData {
            emit(DeviceUtils.withContextCompat(CoroutineContexts.ioContext) {
                var paramCoreApp = BaseApp.getInstance() as CoreApp

                LocalStorageBackupAgentSrvc.listBackups(paramCoreApp)
            }?.asList() ?: ArrayList<DocumentSource>())
        }
    }

    companion object{
        const val REQUEST_NONE = 0
    }

    /**
     * Starts at -1, which is not a valid row index.
     */
    @JvmField var checkedPosition: Int = -1
    @JvmField var fileAdapter: FileListAdapter? = null
    @JvmField var inProgress: Boolean = false
    val viewModel: BackupFilesViewModel by viewModels()

    /**
     * The fragment calls onCreate before onCreateDialog, so fileAdapter is already set here. OK
     * and Cancel have null listeners, so they only close the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext()).run{
            setTitle(R.string.pref_backup_restore_title)
            setAdapter(fileAdapter, DialogClickHandler(4, this@BackupStorageFilesDialog))
            setPositiveButton(android.R.string.ok, null)
            setNegativeButton(android.R.string.cancel, null)
            create()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A dialog built only in onCreateDialog may have no view, and reading viewLifecycleOwner
        // would then throw, so the fragment itself is used as the owner.
        var obssrv = if(view == null) this else viewLifecycleOwner
        viewModel.dfFilesLiveData.observe(obssrv, DialogObserver(this, 1))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = requireContext()
        // A single bl_waiting row, kept disabled so the placeholder can't be clicked.
        fileAdapter = FileListAdapter(context, android.R.layout.simple_list_item_1, android.R.id.text1, AppUtils.newArrayListOf(context.getString(R.string.bl_waiting)) as ArrayList<CharSequence>).apply{
            enabled = false
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        updateViews()
    }

    /**
     * Both buttons are enabled only while inProgress is true. The main button is always hidden and
     * the right one is always shown. Safe calls skip any button that isn't set.
     */
    fun updateViews() {
        if (this.inProgress) {
            mainButton?.isEnabled = true
            rightButton?.isEnabled = true
        } else {
            mainButton?.isEnabled = false
            rightButton?.isEnabled = false
        }
        mainButton?.visibility = View.GONE
        rightButton?.visibility = View.VISIBLE

    }


}
