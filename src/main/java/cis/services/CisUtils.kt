/*
 * Collects helpers for the CIS and MNP features: cached data directories under the app files
 * directory, reading and writing protobuf index, version and region files, JSON lookups that fall
 * back to defaults instead of throwing, connectivity checks, plain HTTP GET and POST, and the
 * settings-check dialogs. The directory getters store their File in the mutable fields.
 * getOcidbDir feeds getStableDir and getAccumulativeDir, and those two feed getIndexFile,
 * getVersionFile and getStableFile. checkCisSettings hands off to checkMnpSettings unless it shows
 * its own dialog. Most I/O helpers catch exceptions, log them and return null, false or nothing.
 */
package cis.services

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast


import app.util.AppUtils

import app.cis.description.CisDescription

import app.calldb.CisRecordStore

import androidx.navigation.NavController
import androidx.navigation.Navigation

import prefs.PreferencesProvider

import ru.lanlaren.acontactnext.webservices.model.WSWebResponse
import ru.lanlaren.whosenumber.R
import ru.lanlaren.whosenumber.myApplication

import messages.Options
import messages.Snapshot
import messages.TagList

import app.permissions.ConfirmDialogClickListener

import dialogs.CancelListener
import dialogs.DismissListener
import dialogs.MnpPositiveListener
import dialogs.NeverListener


import toast.ToastUtils

import mnp.MNPDescription

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager



import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import org.tukaani.xz.LZMA2Options
import org.tukaani.xz.LZMAInputStream
import org.tukaani.xz.LZMAOutputStream

object CisUtils {
    /**
     * Cached "ocidb" root. It stays null until getOcidbDir first runs, then is reused for every
     * later call whatever Context is passed.
     */
    @JvmField
    var ocidbDir: File? = null
    /**
     * Cached "stable" subdirectory of the root, filled on the first getStableDir call.
     */
    @JvmField
    var stableDir: File? = null
    /**
     * Cached "accumulative" subdirectory of the root, filled on the first getAccumulativeDir call.
     */
    @JvmField
    var accumulativeDir: File? = null
    /**
     * Result of the one-time build-property check in isNetworkAvailable. It only holds a real
     * answer once emulatorChecked is true.
     */
    @JvmField
    var isEmulator: Boolean = false
    /**
     * Guards the emulator check so the Build properties are inspected once per process rather than
     * on every isNetworkAvailable call.
     */
    @JvmField
    var emulatorChecked = false

    @JvmStatic
    fun getStableDir(context: Context): File {
        // The directory is built lazily from getOcidbDir, so the first call fixes the path for the
        // rest of the process.
        if (stableDir == null)
            stableDir = File(getOcidbDir(context), "stable")
        return stableDir!!
    }

    /**
     * Returns null for a null object, a missing key or an explicit JSON null. getString coerces
     * non-string values, so {"a":5} with key "a" yields "5" rather than null.
     */
    @JvmStatic
    fun optJsonString(json: JSONObject?, key: String): String? {
        if (json == null || json.isNull(key))
            return null
        return try {
            json.getString(key)
        } catch (e: JSONException) {
            Log.e("CIS_CSJsonUtils", e.toString())
            null
        }
    }

    /**
     * Same lazy caching as getStableDir, for the "accumulative" sibling directory under the ocidb
     * root.
     */
    @JvmStatic
    fun getAccumulativeDir(context: Context): File {
        if (accumulativeDir == null)
            accumulativeDir = File(getOcidbDir(context), "accumulative")
        return accumulativeDir!!
    }

    /**
     * When usePing is true on a device, reachability means a single ping with a one-second
     * deadline exiting with code 0. Otherwise, and always on an emulator, the answer comes from
     * hasInternetCapability, so no process is spawned there.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context, usePing: Boolean): Boolean {
        if (!emulatorChecked) {
            emulatorChecked = true
            val fingerprint = Build.FINGERPRINT
            val model = Build.MODEL
            // Two ways to match: either all six properties follow the sdk_gphone pattern together,
            // or any one of the four generic fingerprint/model markers is present.
            isEmulator = (fingerprint.startsWith("google/sdk_gphone_") && fingerprint.endsWith(":user/release-keys")
                    && "Google" == Build.MANUFACTURER && Build.PRODUCT.startsWith("sdk_gphone_")
                    && "google" == Build.BRAND && Build.MODEL.startsWith("sdk_gphone_"))
                    || fingerprint.startsWith("generic")
                    || fingerprint.startsWith("unknown")
                    || model.contains("google_sdk")
                    || model.contains("Emulator")
                    || model.contains("Android SDK built for x86")
        }
        return if (isEmulator) {
            hasInternetCapability(context)
        } else if (usePing) {
            // waitFor blocks the calling thread until ping exits, which the -w 1 deadline bounds
            // to roughly a second.
            try {
                // The host can be pointed at this machine with -Dwhosenumber.ping_host; the default stays the code's.
                Runtime.getRuntime().exec("ping -w 1 -c 1 " + System.getProperty("whosenumber.ping_host", "8.8.8.8")).waitFor() == 0
            } catch (e: InterruptedException) {
                Log.e("CIS_CISWeb", e.toString())
                false
            } catch (e: IOException) {
                Log.e("CIS_CISWeb", e.toString())
                false
            }
        } else {
            hasInternetCapability(context)
        }
    }

    /**
     * Looks only at the active network's connected state, not at validated internet access. A null
     * context makes the !! throw, which the catch turns into false.
     */
    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean {
        return try {
            val cm = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            (cm.activeNetworkInfo?.isConnected ?: false)
        } catch (e: Exception) {
            Log.e("CIS_CISWeb", e.toString())
            false
        }
    }

    /**
     * Needs both a connected active network and NET_CAPABILITY_VALIDATED. A network that is
     * connected but that the system has not confirmed as reaching the internet (for example behind
     * a captive portal) gives false.
     */
    @JvmStatic
    fun hasInternetCapability(context: Context?): Boolean {
        if (context == null)
            return false
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected) {
                val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                return capabilities != null
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
        } catch (e: Exception) {
            Log.e("CIS_CISWeb", e.toString())
        }
        return false
    }

    /**
     * isStable picks the stable or accumulative directory, and isTemp picks "index.tmp" over
     * "index". A missing file or any parse failure returns null, so callers cannot tell "absent"
     * from "corrupt".
     */
    @JvmStatic
    fun readDbIndexFile(context: Context, isStable: Boolean, isTemp: Boolean): TagList? {
        val file = getIndexFile(context, isStable, isTemp)
        if (!file.exists()) return null
        return try {
            val fileInput = FileInputStream(file)
            // use closes the stream whether or not parseFrom throws.
            fileInput.use { TagList.defaultInstance.parserForType.parseFrom(it) }
        } catch (e: Exception) {
            Log.e("OCIDBUtils", "Internal: readDBIndexFile $isStable read index, Exception=${e.message}")
            null
        }
    }

    /**
     * Mirror of readDbIndexFile for the Options version file, with the same null results on a
     * missing file or a parse error.
     */
    @JvmStatic
    fun readDbVersionFile(context: Context, isStable: Boolean, isTemp: Boolean): Options? {
        val file = getVersionFile(context, isStable, isTemp)
        return if (file.exists()) {
            try {
                val fileInput = FileInputStream(file)
                fileInput.use { Options.defaultInstance.parserForType.parseFrom(it) }
            } catch (e: Exception) {
                Log.e("OCIDBUtils", "Internal: readDBVersionFile $isStable read version, Exception=${e.message}")
                null
            }
        } else {
            null
        }
    }

    /**
     * Reads the .lzma layout written by saveRegionFile: 5 property bytes, an 8-byte little-endian
     * uncompressed size, then the compressed Snapshot protobuf. A short header, bad properties or
     * a decode error all end in the catch and return null.
     */
    @JvmStatic
    fun readRegionFile(file: File): Snapshot? {
        return try {
            val inputStream = BufferedInputStream(FileInputStream(file))
            inputStream.use {
                val buffer = ByteArray(5)
                if (inputStream.read(buffer, 0, 5) != 5) {
                    throw Exception("input .lzma file is too short")
                } else {
                    // Byte 0 packs lc, lp and pb (below 9*5*5); bytes 1..4 hold the dictionary size,
                    // least significant byte first.
                    var dictSize = 0
                    // Worked example: bytes 1..4 of 00 00 80 00 give 0x80 shl 16 = 0x00800000, the
                    // dictionary size saveRegionFile sets.
                    for (k in 0..3) {
                        dictSize = dictSize or ((buffer[k + 1].toInt() and 0xFF) shl (8 * k))
                    }
                    // The 93 written by saveRegionFile passes this check, since it is below the
                    // limit of 225.
                    if ((buffer[0].toInt() and 0xFF) < 9 * 5 * 5) {
                        var size = 0L
                        // The size is rebuilt one byte at a time, least significant first. An end
                        // of stream before all eight bytes are read aborts with an exception.
                        for (j in 0..7) {
                            val read = inputStream.read()
                            if (read < 0) {
                                throw Exception("Can't read stream size")
                            }
                            size = size or (read.toLong() shl (8 * j))
                        }
                        // The decoder takes the raw properties byte and dictionary size directly,
                        // because the header has already been consumed from the stream.
                        val lzmaDecoder = LZMAInputStream(inputStream, size, buffer[0], dictSize)
                        val parsed = Snapshot.defaultInstance.parserForType.parseFrom(lzmaDecoder)
                        lzmaDecoder.close()
                        parsed
                    } else throw Exception("Incorrect stream properties")
                }
            }
        } catch (e: Exception) {
            Log.e("OCIDBUtils", "readOCIRegionFile - read region exception=${e.message}")
            null
        }
    }

    /**
     * Lines are joined with '\n' and no trailing newline is added, so "a\r\nb\n" becomes "a\nb".
     * An empty existing file gives "". A missing file or a read error gives null. Bytes are
     * decoded with the platform default charset.
     */
    @JvmStatic
    fun readTextFile(file: File): String? {
        if (file.exists()) {
            try {
                val fileInput = FileInputStream(file)
                val reader = BufferedReader(InputStreamReader(fileInput))
                val builder = StringBuilder()
                reader.use {
                    while (true) {
                        // The return inside use exits the whole function, and use still closes the
                        // reader first.
                        val line = reader.readLine() ?: return builder.toString()
                        if (builder.isNotEmpty()) {
                            builder.append('\n')
                        }
                        builder.append(line)
                    }
                }
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }

    /**
     * Edits the RELOAD key in the "cis" preferences, opened in multi-process mode. commit() writes
     * synchronously before returning. checkCisSettings always calls this twice in a row.
     */
    @JvmStatic
    fun setReloadFlag(context: Context, flag: Boolean) {
        PreferencesProvider.getPreferences(Context.MODE_MULTI_PROCESS, context, "cis").edit().let {
            it.putBoolean("RELOAD", flag)
            it.remove("RELOAD")
            it.commit()
        }
    }

    /**
     * Reopens the record store if its database is missing or closed. Then it deletes records whose
     * three counters are all '0' and whose notes start with the prefix in the query.
     */
    @JvmStatic
    fun cleanupDbRecords(context: Context) {
        val recordStore = CisRecordStore.getInstance(context)
        if (recordStore.database == null || !recordStore.database!!.isOpen) {
            recordStore.reopen()
        }
        if (recordStore.database?.isOpen == true) {
            try {
                recordStore.database!!.execSQL(
                    "delete from cis_records where di_positive_count = '0' and di_negative_count = '0' and " +
                            "di_neutral_count = '0' and di_notes like 'Необходимо обновление программы%'"
                )
            } catch (e: Exception) {
                Log.e("CIS_DBHelper", e.toString())
            }
        }

        // The clear-cache broadcast is sent even when the database could not be opened or the
        // delete failed.
        CisDescription.sendClearCacheBroadcast(context)
    }

    /**
     * isInstalling chooses between the offer-to-add text and the correction text. A null
     * onCancelClickListener marks an unsolicited prompt: it adds the summary line, labels the
     * neutral button "later" and adds a "never" button. The 0 passed to the listeners tells this
     * dialog apart from the MNP dialog, which passes 1.
     */
    @JvmStatic
    fun showCisServicesDialog(
        context: Context,
        isInstalling: Boolean,
        onCancelClickListener: DialogInterface.OnClickListener?
    ) {
        val builder = AlertDialog.Builder(context)
        val message = StringBuilder()
        if (isInstalling) {
            if (onCancelClickListener == null) {
                message.append(context.getString(R.string.cis_summary)).append(".<br><br>")
            }
            val externalUrl = context.getString(R.string.enable_cis_service_callerid_mbagc_ru_url)
            val externalServiceName = context.getString(R.string.enable_cis_service_callerid_mbagc_ru_name)
            val externalServiceDesc = context.getString(R.string.enable_cis_service_callerid_mbagc_ru_desc)
            // A literal replace rather than String.format, so every "%s" in the resource string
            // becomes the same link markup.
            message.append(
                context.getString(R.string.add_ext_cis_services_query_intro).replace(
                    "%s",
                    "<a href='$externalUrl'>$externalServiceName</a> ($externalServiceDesc)"
                )
            )
                .append("<br><br>").append(context.getString(R.string.add_ext_cis_services_query))
                .append("<br>&#8226; <a href='")
                .append(context.getString(R.string.enable_cis_service_callfilter_app_url)).append("'>")
                .append(context.getString(R.string.enable_cis_service_callfilter_app_name))
                .append("</a><br>(")
                .append(context.getString(R.string.enable_cis_service_callfilter_app_desc))
                .append(")<br>?<br><br>").append("<small>")
                .append(context.getString(R.string.add_ext_cis_services)).append("<br><br>")
                .append(context.getString(R.string.enable_cis_service_hint)).append("</small>")
        } else {
            message.append(context.getString(R.string.cis_default_services_set_correct_message))
                .append("<br><br>")
                .append(context.getString(R.string.cis_default_services_set_correct_query))
        }
        // The positive label is "add" when installing and "install" otherwise.
        // ConfirmDialogClickListener receives the caller's cancel listener so it can act on it.
        builder.setTitle(R.string.cis_title)
            .setMessage(Html.fromHtml(message.toString()))
            .setCancelable(false)
            .setPositiveButton(
                if (isInstalling) R.string.add else R.string.install,
                ConfirmDialogClickListener(context, isInstalling, onCancelClickListener)
            )
            .setNeutralButton(
                if (onCancelClickListener == null) R.string.later else R.string.cancel,
                DismissListener(0)
            )
        // Only unsolicited prompts get a "never" button, since a caller-driven dialog already has
        // its own cancel path.
        if (onCancelClickListener == null) {
            builder.setNegativeButton(R.string.never, NeverListener(context, 0))
        }
        // The cancel listener is attached in both modes.
        builder.setOnCancelListener(CancelListener(onCancelClickListener, context, 0))
        val dialog = builder.create()
        dialog.show()

        // The message TextView only exists after show(). Without LinkMovementMethod, the anchors
        // rendered by Html.fromHtml show up but cannot be tapped.
        try {
            val messageView = dialog.findViewById<TextView>(android.R.id.message)
            if (messageView != null) {
                messageView.movementMethod = LinkMovementMethod.getInstance()
            }
        } catch (t: Exception) {
            Log.e("ServicesUtils", t.toString())
        }
    }

    /**
     * Same structure as showCisServicesDialog with id 1, but without a substituted link. The
     * positive listener is MnpPositiveListener, which does not receive the caller's cancel
     * listener.
     */
    @JvmStatic
    fun showMnpServicesDialog(
        context: Context,
        isInstalling: Boolean,
        onCancelClickListener: DialogInterface.OnClickListener?
    ) {
        val builder = AlertDialog.Builder(context)
        val message = StringBuilder()
        if (isInstalling) {
            if (onCancelClickListener == null) {
                message.append(context.getString(R.string.mnp_summary)).append(".<br><br>")
            }
            message.append(context.getString(R.string.add_ext_mnp_services_query_intro))
                .append("<br><br>")
                .append(context.getString(R.string.add_ext_mnp_services_query)).append("<br>" +
                        "<small>")
                .append(context.getString(R.string.add_ext_mnp_services)).append("<br><br>")
                .append(context.getString(R.string.enable_mnp_service_hint)).append("</small>")
        } else {
            message.append(context.getString(R.string.mnp_default_services_set_correct_message))
                .append("<br><br>")
                .append(context.getString(R.string.mnp_default_services_set_correct_query))
        }
        builder.setTitle(R.string.mnp_title)
            .setMessage(Html.fromHtml(message.toString()))
            .setCancelable(false)
            .setPositiveButton(
                if (isInstalling) R.string.add else R.string.install,
                MnpPositiveListener(context, isInstalling)
            )
            .setNeutralButton(
                if (onCancelClickListener == null) R.string.later else R.string.cancel,
                DismissListener(1)
            )
        // As in the CIS dialog, the "never" button appears only when no cancel listener was
        // supplied.
        if (onCancelClickListener == null) {
            builder.setNegativeButton(R.string.never, NeverListener(context, 1))
        }
        builder.setOnCancelListener(CancelListener(onCancelClickListener, context, 1))
        val dialog = builder.create()
        dialog.show()

        // Link clicks are enabled after show() for the same reason as in the CIS dialog.
        try {
            val messageView = dialog.findViewById<TextView>(android.R.id.message)
            if (messageView != null)
                messageView.movementMethod = LinkMovementMethod.getInstance()
        } catch (t: Exception) {
            Log.e("ServicesUtils", t.toString())
        }
    }

    /**
     * Always writes the non-temporary index path. It creates the parent directory, deletes any old
     * file, then writes. Failures are only logged, so the caller gets no signal.
     */
    @JvmStatic
    fun saveDbIndexFile(context: Context, isStable: Boolean, index: TagList) {
        try {
            val file = getIndexFile(context, isStable, false)
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            if (file.exists()) file.delete()
            val fileOutput = FileOutputStream(file)
            fileOutput.use {
                index.writeTo(fileOutput)
                fileOutput.flush()
            }
        } catch (e: Exception) {
            Log.e("OCIDBUtils", "Internal: saveDBIndexFile $isStable save index, Exception=${e.message}")
        }
    }

    /**
     * Same create, delete, write sequence as saveDbIndexFile, applied to the Options version file.
     */
    @JvmStatic
    fun saveDbVersionFile(context: Context, isStable: Boolean, version: Options) {
        try {
            val file = getVersionFile(context, isStable, false)
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            if (file.exists()) file.delete()
            val fileOutput = FileOutputStream(file)
            fileOutput.use {
                version.writeTo(fileOutput)
                fileOutput.flush()
            }
        } catch (e: Exception) {
            Log.e("OCIDBUtils", "Internal: saveDBVersionFile $isStable save version, Exception=${e.message}")
        }
    }

    /**
     * Returns true once the snapshot is fully written. On an IOException the partial file is
     * removed and false is returned, so readRegionFile never sees a truncated file left by this
     * path.
     */
    @JvmStatic
    fun saveRegionFile(file: File, region: Snapshot): Boolean {
        return try {
            val outputStream = BufferedOutputStream(FileOutputStream(file))
            outputStream.use {
                val uncompressedSize = region.serializedSize.toLong()
                // A snapshot over 1048576 bytes uncompressed is only logged. It is still
                // compressed and saved.
                if (uncompressedSize > 1048576L) {
                    Log.e("OCIDBUtils", "saveOCIRegionFile - uncompressed file size=${uncompressedSize}")
                }
                // LZMAOutputStream writes the .lzma header that readRegionFile reads back: 5 property
                // bytes (lc 3, lp 0, pb 2 give 93; the dictionary size 0x00800000 as 00 00 80 00), then
                // the 8-byte little-endian uncompressed size.
                val options = LZMA2Options()
                options.dictSize = 0x00800000
                val encoder = LZMAOutputStream(outputStream, options, uncompressedSize)
                region.writeTo(encoder)
                // finish() flushes the end of the LZMA stream without closing it. Closing is left
                // to use on the outer stream.
                encoder.finish()
                outputStream.flush()
                true
            }
        } catch (e: IOException) {
            Log.e("OCIDBUtils", "saveOCIRegionFile - save region exception=${e.message}")
            if (file.exists()) {
                file.delete()
            }
            false
        }
    }

    /**
     * Returns at once on API levels above 24 (N). On older levels it installs a process-wide
     * default SSLSocketFactory, which affects every HttpsURLConnection opened afterwards, not only
     * this class's. Setup errors are silently ignored.
     */
    @JvmStatic
    fun allowLegacyTls() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) return
        // On Android 7.0 and older server certificates are checked against the platform trust store
        val trustManager: Array<TrustManager>? = null
        try {
            val ssl = SSLContext.getInstance("SSL").apply {
                init(null, trustManager, SecureRandom())
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
        } catch (e: Exception) {
        }
    }

    /**
     * The existing file is removed before writing. Text is encoded with the platform default
     * charset, and any write error is swallowed, so the caller cannot detect failure.
     */
    @JvmStatic
    fun writeTextFile(file: File, text: String) {
        if (!file.parentFile.exists()) file.parentFile.mkdirs()
        if (file.exists()) file.delete()
        try {
            val fileOutput = FileOutputStream(file)
            val outputStreamWriter = OutputStreamWriter(fileOutput)
            outputStreamWriter.write(text)
            outputStreamWriter.flush()
            outputStreamWriter.close()
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    // The system property "whosenumber.reviews_url" points the reviews server elsewhere (a local
    // test server); the code's URL is the default.
    fun getReviewsUrl(): String = System.getProperty("whosenumber.reviews_url", "https://" + "callerid.example" + "/" + "reviews")

    /**
     * Skipped entirely once the "mnp_settings_check_correction19" flag is false. The flag defaults
     * to true, so the check runs on a fresh install.
     */
    @JvmStatic
    fun checkMnpSettings(context: Context) {
        // The flag is cleared when the checksum matches, the file is missing, or the MNP service is
        // disabled. Otherwise the dialog is shown on every call.
        if (AppUtils.getBooleanPref(context, "mnp_settings_check_correction19", true)) {
            if (MNPDescription.isServiceAllowed(context)) {
                val file = File(AppUtils.getPrefsPath(context, "mnp.xml"))
                // The checksum covers the whole mnp.xml preferences file and is compared against a
                // single expected value.
                val crc32 = AppUtils.computeCrc32(file)
                if (file.exists()) {
                    if (crc32 != 2452089103L)
                        showMnpServicesDialog(context, (crc32 == 2452089103L), null)
                    else
                        AppUtils.setBooleanPref(context, "mnp_settings_check_correction19", false)
                } else
                    AppUtils.setBooleanPref(context, "mnp_settings_check_correction19", false)
            } else
                AppUtils.setBooleanPref(context, "mnp_settings_check_correction19", false)
        }
    }

    /**
     * The "cis_settings_check_correction35" flag gates the check, and the CRC32 of cis.xml chooses
     * a branch. The first three checksums copy cis.xml back in a way that depends on whether the
     * service is allowed. The next checksum copies with true. The last known checksums only clear
     * the flag. Any other checksum shows a dialog and returns. That last path leaves the flag set,
     * so the dialog repeats on every call until one of the other branches runs.
     */
    @JvmStatic
    fun checkCisSettings(context: Context) {
        if (AppUtils.getBooleanPref(context, "cis_settings_check_correction35", true)) {
            val file = File(AppUtils.getPrefsPath(context, "cis.xml"))
            if (file.exists()) {
                val crc32 = AppUtils.computeCrc32(file)

                if (crc32 == 3512464377L
                    || crc32 == 1736509457L
                    || crc32 == 3013539801L
                ) {
                    val isCisEnabled = CisDescription.isServiceAllowed(context)

                    // The flag is cleared before the copy and cleanup, so a failure later in this
                    // branch does not repeat the check.
                    AppUtils.setBooleanPref(context, "cis_settings_check_correction35", false)
                    if (isCisEnabled) {
                        myApplication.copyCisXml(context, false)
                        setReloadFlag(context, true)
                        setReloadFlag(context, false)
                    } else {
                        myApplication.copyCisXml(context, true)
                        setReloadFlag(context, false)
                        setReloadFlag(context, true)
                    }

                    // Records left with empty counters and the fixed notes prefix are purged after
                    // the settings change, and a clear-cache broadcast follows.
                    cleanupDbRecords(context)

                    ToastUtils.makeText(
                        Toast.LENGTH_LONG, context,
                        Html.fromHtml(
                            "<h2>" +
                                    context.getString(R.string.cis_title) +
                                    "</h2><br>" +
                                    context.getString(R.string.cis_services_updated)
                        )
                    ).show()
                } else if (crc32 == 3323888113L) {
                    AppUtils.setBooleanPref(context, "cis_settings_check_correction35", false)
                    myApplication.copyCisXml(context, true)
                    setReloadFlag(context, false)
                    setReloadFlag(context, true)

                    cleanupDbRecords(context)

                    ToastUtils.makeText(
                        Toast.LENGTH_LONG, context,
                        Html.fromHtml(
                            "<h2>" +
                                    context.getString(R.string.cis_title) +
                                    "</h2><br>" +
                                    context.getString(R.string.cis_services_updated)
                        )
                    ).show()
                } else if (crc32 == 1295645012L
                    || (crc32 == 2104738109L && !CisDescription.isServiceAllowed(context))
                ) {
                    // These checksums need no copy and no prompt, so only the flag is cleared.
                    AppUtils.setBooleanPref(context, "cis_settings_check_correction35", false)
                } else {
                    // isInstalling is true only for the checksum that, with the service enabled,
                    // did not match the previous branch. That case gets the add-services text;
                    // every other unknown checksum gets the correction text.
                    showCisServicesDialog(
                        context,
                        (crc32 == 2104738109L),
                        null
                    )
                    // Returning here skips the MNP check, so only one dialog appears per call.
                    return
                }
            }
        }
        // Reached when the flag was already cleared, cis.xml is missing, or a non-dialog branch
        // ran.
        checkMnpSettings(context)
    }

    /**
     * Null or "" gives null without logging. Malformed text such as "[1," is logged and also gives
     * null. "[1,2]" yields a two-element array.
     */
    @JvmStatic
    fun parseJsonArray(value: String?): JSONArray? {
        if (!TextUtils.isEmpty(value))
            try {
                return JSONArray(value)
            } catch (e: JSONException) {
                Log.e("CIS_CSJsonUtils", e.toString())
                return null
            }
        return null
    }

    /**
     * Same contract as parseJsonArray, for objects: "{}" yields an empty object, and "" or invalid
     * text yields null.
     */
    @JvmStatic
    fun parseJsonObject(value: String?): JSONObject? {
        if (!TextUtils.isEmpty(value))
            try {
                return JSONObject(value)
            } catch (e: JSONException) {
                Log.e("CIS_CSJsonUtils", e.toString())
                return null
            }
        return null
    }

    /**
     * Depth-first: children are deleted before their parent, so each directory is empty when its
     * own delete runs. listFiles returns null for a plain file, which ends the recursion. Failed
     * deletes are ignored.
     */
    @JvmStatic
    fun deleteRecursively(file: File) {
        file.listFiles()?.forEach { child -> deleteRecursively(child) }
        file.delete()
    }

    /**
     * The result keeps the code 204 and a null body if anything fails before the status is read.
     * Timeouts of 0 or less keep the connection defaults. Bodies of 4xx and 5xx responses are read
     * from errorStream and returned. Every line, including the last, is followed by '\n'.
     */
    @JvmStatic
    fun httpGet(urlInput: String, timeoutConnect: Int, timeoutRead: Int, headersJson: JSONObject?): WSWebResponse {
        var response: String? = null
        var responseCode: Int = HttpURLConnection.HTTP_NO_CONTENT
        // патч для API < 25
        allowLegacyTls()
        var httpClient: HttpURLConnection? = null
        try {
            httpClient = URL(urlInput).openConnection() as HttpURLConnection
            if (timeoutConnect > 0)
                httpClient.connectTimeout = timeoutConnect
            if (timeoutRead > 0)
                httpClient.readTimeout = timeoutRead
            httpClient.requestMethod = "GET"
            httpClient.setRequestProperty(
                "User-Agent", "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 " +
                        "(KHTML, like Gecko) Chrome/120.0.6099.144 Mobile Safari/537.36"
            )
            httpClient.setRequestProperty("Accept-Charset", "UTF-8")
            // headersJson is expected as {"headers":{"Name":"value"}}. A missing or non-object
            // "headers" entry just means no extra headers.
            val headers = try {
                if (headersJson != null && !headersJson.isNull("headers"))
                    headersJson.getJSONObject("headers")
                else
                    null
            } catch (e: JSONException) {
                Log.e("CIS_CSJsonUtils", e.toString())
                null
            }
            // Names or values that are empty are skipped. Non-string values are sent in their
            // coerced string form, so a value of 5 becomes "5".
            headers?.names()?.let { names ->
                for (i in 0 until names.length()) {
                    names.getString(i).let {
                        if (!TextUtils.isEmpty(it)) {
                            val header = optJsonString(headers, it)
                            if (!TextUtils.isEmpty(header))
                                httpClient.setRequestProperty(it, header)
                        }
                    }
                }
            }
            // Reading responseCode sends the request, so every header must be set before this
            // line.
            responseCode = httpClient.responseCode
            val inputStreamReader = InputStreamReader(
                if (responseCode > 299)
                    httpClient.errorStream
                else
                    httpClient.inputStream
            )
            val bufferedReader = BufferedReader(inputStreamReader)
            StringBuffer().let { result ->
                while (true) {
                    val line = bufferedReader.readLine() ?: break
                    result.append(line).append('\n')
                }
                response = result.toString()
            }
            bufferedReader.close()
        } catch (e: Exception) {
        } finally {
            if (httpClient != null)
                httpClient.disconnect()
        }
        return WSWebResponse(responseCode, response)
    }

    /**
     * Uses a fixed 1 s connect timeout and 5 s read timeout and sends JSON headers. A null json
     * sends the request without a body. The body is read the same way as in httpGet, and
     * exceptions are swallowed.
     */
    @JvmStatic
    fun httpPost(url: String, json: String?) {
        // патч для API < 25
        allowLegacyTls()
        var response: String? = null
        var responseCode: Int = HttpURLConnection.HTTP_NO_CONTENT
        var httpClient: HttpURLConnection? = null
        try {
            httpClient = URL(url).openConnection() as HttpURLConnection
            httpClient.connectTimeout = 1000
            httpClient.readTimeout = 5000
            httpClient.requestMethod = "POST"
            httpClient.setRequestProperty("User-Agent", "Apache-HttpClient/UNAVAILABLE (java 1.4)")
            httpClient.setRequestProperty("Accept-Charset", "UTF-8")
            httpClient.setRequestProperty("Content-Type", "application/json")
            httpClient.setRequestProperty("Accept", "application/json")

            if (json != null) {
                // doOutput must be enabled before outputStream is requested. The stream is closed
                // by use before responseCode is read.
                httpClient.doOutput = true
                httpClient.outputStream.use { os ->
                    val data = json.toByteArray()
                    // toByteArray() encodes the JSON as UTF-8, matching the Accept-Charset header.
                    os.write(data, 0, data.size)
                }
            }

            responseCode = httpClient.responseCode
            val inputStreamReader = InputStreamReader(
                if (responseCode > 299)
                    httpClient.errorStream
                else
                    httpClient.inputStream
            )
            val bufferedReader = BufferedReader(inputStreamReader)
            StringBuffer().let { result ->
                while (true) {
                    val line = bufferedReader.readLine() ?: break
                    result.append(line).append('\n')
                }
                response = result.toString()
            }
            bufferedReader.close()
        } catch (e: Exception) {
        } finally {
            if (httpClient != null)
                httpClient.disconnect()
        }

        WSWebResponse(responseCode, response)
    }

    @JvmStatic
    fun findNavControllerByView(view: View): NavController {
        return Navigation.findNavController(view)
    }

    /**
     * A missing key or JSON null gives false. getBoolean also accepts the strings "true" and
     * "false" in any case, so "TRUE" yields true, while "yes" throws and is logged as false.
     */
    @JvmStatic
    fun optJsonBoolean(json: JSONObject, key: String): Boolean {
        if (json.isNull(key))
            return false
        return try {
            json.getBoolean(key)
        } catch (e: JSONException) {
            Log.e("CIS_CSJsonUtils", e.toString())
            false
        }
    }

    /**
     * Example: isStable true and isTemp true resolve to files/ocidb/stable/index.tmp. isStable
     * false and isTemp false resolve to files/ocidb/accumulative/index.
     */
    @JvmStatic
    fun getIndexFile(context: Context, isStable: Boolean, isTemp: Boolean): File {
        return if (isStable) {
            File(getStableDir(context), "index" + if (isTemp) ".tmp" else "")
        } else {
            File(getAccumulativeDir(context), "index" + if (isTemp) ".tmp" else "")
        }
    }

    /**
     * The root of every path here. Because it is cached, changing it means clearing ocidbDir and
     * both subdirectory fields as well.
     */
    @JvmStatic
    fun getOcidbDir(context: Context): File {
        if (ocidbDir == null) ocidbDir = File(context.filesDir, "ocidb")
        return ocidbDir!!
    }

    /**
     * Same naming scheme as getIndexFile with the base name "version", e.g.
     * files/ocidb/stable/version.tmp.
     */
    @JvmStatic
    fun getVersionFile(context: Context, isStable: Boolean, isTemp: Boolean): File {
        return if (isStable) {
            File(getStableDir(context), "version" + if (isTemp) ".tmp" else "")
        } else {
            File(getAccumulativeDir(context), "version" + if (isTemp) ".tmp" else "")
        }
    }

    /**
     * region is used directly as a file name inside the stable directory, with no extension added.
     */
    @JvmStatic
    fun getStableFile(context: Context, region: String): File {
        return File(getStableDir(context), region)
    }

    /**
     * getInt coerces numbers and numeric strings, so 3.9 gives 3 and "12" gives 12. A null object,
     * a missing key, JSON null or text like "abc" all yield defValue.
     */
    @JvmStatic
    fun optJsonInt(json: JSONObject?, key: String, defValue: Int): Int {
        if (json != null) {
            if (!json.isNull(key)) {
                return try {
                    json.getInt(key)
                } catch (e: JSONException) {
                    Log.e("CIS_CSJsonUtils", e.toString())
                    defValue
                }
            }
        }
        return defValue
    }

    /**
     * Falls back to 0 for a null object, a missing key or an unparseable value, so a stored 0 and
     * a failed lookup look the same to the caller.
     */
    @JvmStatic
    fun optJsonLong(json: JSONObject?, key: String): Long {
        if (json != null) {
            if (!json.isNull(key)) {
                return try {
                    json.getLong(key)
                } catch (e: JSONException) {
                    Log.e("CIS_CSJsonUtils", e.toString())
                    0L
                }
            }
        }
        return 0
    }
}
