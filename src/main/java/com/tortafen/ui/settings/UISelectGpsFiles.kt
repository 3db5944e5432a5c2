/*
 * Lets the user pick GPS log files and send them as email attachments. setupList fills gpsFiles
 * with every file from FilePaths.listLogFiles, each checked, and adds the default log file
 * unchecked when it exists. GpsFileAdapter displays them and shares the same list object. A row
 * tap flips both the row's check view and the checked flag in gpsFiles. The next button turns the
 * checked files into FileProvider content URIs and passes them to FeedbackHelper.sendEmailIntent,
 * and the screen closes when a result with request code 100 comes back.
 */
package com.tortafen.ui.settings

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.tortafen.ui.BaseActivity
import java.io.File
import app.res2.LayoutIds
import app.res2.ResourceIds
import app.res2.ResourceIds2
import app.util.FeedbackHelper
import app.util.FilePaths

// 挑選GPS檔案
class UISelectGpsFiles : BaseActivity() {

    /**
     * These lateinit fields are set in prepareLayout and read by setupList and bindClickListeners.
     * Both need prepareLayout to have run first, or the access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBtnNext: Button
    private lateinit var mListView: ListView
    private lateinit var mGpsFileAdapter: GpsFileAdapter

    /**
     * checked is mutable so that row taps can flip it in place.
     */
    data class FilePair(val file: File, var checked: Boolean)

    /**
     * This is the one record of the selection; the adapter holds this same list object, so changes
     * made here appear on the next redraw.
     */
    private val gpsFiles = ArrayList<FilePair>()
    private val nextClickListener = View.OnClickListener { view ->
        onNextClicked(view)
    }

    /**
     * Computed again on each access, so the path comes from FilePaths.getHciLogPath at the time of
     * the call.
     */
    private val defaultFile: File
        get() {
            val path = FilePaths.getHciLogPath(this)
            return File(path)
        }

    private fun onNextClicked(view: View) {
        val uriList = ArrayList<Uri>()
        // Only checked entries become attachments; when none are checked, sendEmailIntent is still
        // called, with an empty list.
        val selectedFiles = gpsFiles
            .filter { it.checked }
        for (info in selectedFiles) {
            // The authority is the package name plus .fileprovider. It must match a FileProvider
            // declared in the manifest, and each file must lie under one of that provider's
            // configured paths, or getUriForFile throws IllegalArgumentException.
            val uri = FileProvider.getUriForFile(
                this,
                packageName + ".fileprovider",
                info.file
            )
            uriList.add(uri)
        }
        FeedbackHelper.sendEmailIntent(
            this,
            arrayOf<String>(getString(ResourceIds2.uisettings_send_gps_recordings_email)),
            FeedbackHelper.buildEmailSubject(this),
            FeedbackHelper.buildDeviceInfo(this),
            uriList,
            true
        )
    }

    private fun setupList() {
        // The !! makes a null list or a null entry throw NullPointerException. For example, two
        // log files plus an existing default file give three rows, the first two checked and the
        // last one unchecked.
        val files = FilePaths.listLogFiles(this)!!
        for (file in files) {
            gpsFiles.add(FilePair(file!!, true))
        }
        val defFile = defaultFile
        if (defFile.exists()) {
            gpsFiles.add(FilePair(defFile, false))
        }
        mGpsFileAdapter = GpsFileAdapter(this, gpsFiles)
        mListView.setAdapter(mGpsFileAdapter)
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE)
        mListView.setOnItemClickListener { parent, view, position, id ->
            onFileItemClicked(parent, view, position, id)
        }
    }

    private fun onFileItemClicked(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val checkedView = view.findViewById<CheckedTextView>(ResourceIds.check_file)
        // The new state is read from the row's own view and copied into gpsFiles at the same
        // position; onNextClicked reads only gpsFiles, so this copy is what counts.
        val isChecked = !checkedView.isChecked()
        checkedView.setChecked(isChecked)
        gpsFiles[position].checked = isChecked
    }

    override fun prepareLayout() {
        mBtnNext = findViewById(ResourceIds.btn_next)
        mListView = findViewById(ResourceIds.list_gps_files)
    }

    override fun onRestoreExtras(extras: Bundle?) {}

    override fun bindClickListeners() {
        mBtnNext.setOnClickListener(nextClickListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 closes the screen; other request codes are ignored.
        if (requestCode == 100) {
            finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Fullscreen flags are applied again after every configuration change.
        BaseActivity.setFullscreenFlags(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMenuResId(0)
        setupList()
    }

    inner class GpsFileAdapter(context: Context, mFiles: ArrayList<FilePair>) : android.widget.BaseAdapter() {

        private val files: ArrayList<FilePair> = mFiles
        private val inflater: LayoutInflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater

        override fun getItem(position: Int): FilePair {
            return files.get(position)
        }

        override fun getCount(): Int {
            return files.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val view: View
            val holder: ViewHolder

            // New rows are inflated and get a ViewHolder stored in their tag; recycled rows reuse
            // that holder and skip findViewById.
            if (convertView == null) {
                view = inflater.inflate(LayoutIds.item_gps_file, null)
                holder = ViewHolder().apply {
                    nameView = view.findViewById(ResourceIds.text_file_name)
                    checkView = view.findViewById(ResourceIds.check_file)
                }
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }

            val info = getItem(position)

            holder.nameView?.let { nameView ->
                nameView.setText(info.file.name)
            }
            // The check state is always set from the model, so a recycled row never keeps the
            // previous row's tick.
            holder.checkView?.let { checkView ->
                checkView.setChecked(info.checked)
            }

            return view
        }
    }

    class ViewHolder {
        var nameView: TextView? = null
        var checkView: CheckedTextView? = null
    }

    override fun getLayoutId(): Int {
        return LayoutIds.ui_select_gps_files
    }

    override fun getActivityName(): String {
        return getString(ResourceIds2.uisettings_select_gps_recordings_title)
    }

    companion object {

        private var TAG8 = "UISelectGpsFiles"
    }
}
