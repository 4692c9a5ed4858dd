package cis.services

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.graphics.drawable.IconCompat

import app.util.AppUtils

import app.cis.description.CisDescription

import app.calldb.CisRecordStore

import prefs.PreferencesProvider

import ru.lanlaren.acontactnext.webservices.model.WSWebResponse
import ru.lanlaren.whosenumber.R
import ru.lanlaren.whosenumber.myApplication

import messages.Options
import messages.Snapshot
import messages.TagList

import app.permissions.ConfirmDialogClickListener
import settings.MnpServicesListener

import dialogs.CancelListener
import dialogs.DismissListener
import dialogs.MnpPositiveListener
import dialogs.NeverListener


import ui.ToastUtils

import numbers.NumberUtils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import java.util.Arrays
import java.util.Collections

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Volatile
@JvmField
var shortcutSaver: e0.c_2? = null
@Volatile
@JvmField
var shortcutListeners: ArrayList<Any?>? = null
@JvmField
var ocidbDir: File? = null
@JvmField
var stableDir: File? = null
@JvmField
var accumulativeDir: File? = null
@JvmField
var isEmulator: Boolean = false
@JvmField
var emulatorChecked = false

fun getShortcutSaver(context: Context): e0.c_2 {
    if (shortcutSaver == null) {
        try {
            shortcutSaver = Class.forName(
                "androidx.sharetarget.ShortcutInfoCompatSaverImpl", false, e0.c_2::class.java.classLoader
            ).getMethod("getInstance", Context::class.java).invoke(null, context) as e0.c_2?
        } catch (e: Exception) {
            // falls back to the plain saver below
        }
        if (shortcutSaver == null) {
            shortcutSaver = e0.c_2()
        }
    }
    return shortcutSaver!!
}

fun getStableDir(context: Context): File {
    if (stableDir == null)
        stableDir = File(getOcidbDir(context), "stable")
    return stableDir!!
}

fun optJsonString(json: JSONObject?, key: String): String? {
    // A missing key and an explicit JSON null both give null.
    if (json == null || json.isNull(key))
        return null
    return try {
        json.getString(key)
    } catch (e: JSONException) {
        Log.e("CIS_CSJsonUtils", e.toString())
        null
    }
}

fun getAccumulativeDir(context: Context): File {
    if (accumulativeDir == null)
        accumulativeDir = File(getOcidbDir(context), "accumulative")
    return accumulativeDir!!
}

fun handleCoroutineException(context: y3.k_2, ex: Throwable) {
    for (elem in v4.f_2.a as List<*>) {
        try {
            (elem as r4.b_2).A(context, ex)
        } catch (thrown: Throwable) {
            // A handler that rethrows the very exception it was given is reported with that
            // exception, not wrapped again.
            val handlerEx = if (ex == thrown) {
                ex
            } else {
                RuntimeException("Exception while trying to handle coroutine exception", thrown).apply {
                    k1.a_2.a(this, ex)
                }
            }
            val thread = Thread.currentThread()
            // Each failing handler is reported to the current thread's uncaught handler at once,
            // and the loop goes on to the next handler.
            thread.uncaughtExceptionHandler.uncaughtException(thread, handlerEx)
        }
    }
    // Failures here are swallowed so that the final report below still happens.
    try {
        k1.a_2.a(ex, v4.g_2(context))
    } catch (e: Throwable) {
    }
    val thread = Thread.currentThread()
    // The exception always reaches the current thread's uncaught handler at the end, whether or
    // not the handlers above ran.
    thread.uncaughtExceptionHandler.uncaughtException(thread, ex)
}

fun isNetworkAvailable(context: Context, isFirst: Boolean): Boolean {
    // Emulator detection runs once per process; later calls use the cached isEmulator.
    if (!emulatorChecked) {
        emulatorChecked = true
        val fp = Build.FINGERPRINT
        val model = Build.MODEL
        isEmulator = (fp.startsWith("google/sdk_gphone_") && fp.endsWith(":user/release-keys")
                && "Google" == Build.MANUFACTURER && Build.PRODUCT.startsWith("sdk_gphone_")
                && "google" == Build.BRAND && Build.MODEL.startsWith("sdk_gphone_"))
                || fp.startsWith("generic")
                || fp.startsWith("unknown")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for x86")
    }
    return if (isEmulator) {
        hasInternetCapability(context)
    } else if (isFirst) {
        try {
            Runtime.getRuntime().exec("ping -w 1 -c 1 8.8.8.8").waitFor() == 0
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

fun isNetworkConnected(context: Context?): Boolean {
    return try {
        // A null context throws here and is caught, so the result is false.
        val cm = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        (cm.activeNetworkInfo?.isConnected ?: false)
    } catch (e: Exception) {
        Log.e("CIS_CISWeb", e.toString())
        false
    }
}

fun hasInternetCapability(context: Context?): Boolean {
    if (context == null)
        return false
    try {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected) {
            val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
            // VALIDATED requires the system to have confirmed internet access. A network that is
            // connected but not validated (for example behind a sign-in portal) gives false.
            return capabilities != null
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
    } catch (e: Exception) {
        Log.e("CIS_CISWeb", e.toString())
    }
    return false
}

fun launchInScope(scope: q4.u_2, block: g4.p_2) {
    val ctx = AppUtils.newCoroutineContext(scope, y3.l_2.c)
    val coroutine: q4.a_2 = q4.c1_2(ctx, true)
    coroutine.X(1, coroutine, block)
}

fun hasDestinationWithId(destination: g1.e0_2, destinationId: Int): Boolean {
    val iterator = o4.h_2.S0(destination, g1.b_2.l).iterator()
    while (iterator.hasNext()) {
        // True as soon as any element of the sequence has the id; false for a sequence with no
        // match.
        if ((iterator.next() as g1.e0_2).j == destinationId) {
            return true
        }
    }
    return false
}

fun pushShortcut(context: Context, shortcutInfo: e0.b_2) {
    val maxShortcutCountPerActivity = if (Build.VERSION.SDK_INT >= 25) {
        context.getSystemService(ShortcutManager::class.java).maxShortcutCountPerActivity
    } else {
        // Below API 25 there is no ShortcutManager, so a limit of 5 is assumed.
        5
    }
    // A limit of 0 means no shortcuts are possible; nothing is pushed or reported.
    if (maxShortcutCountPerActivity == 0) {
        return
    }
    // On API 29 and below, icons of type 6 or 4 are decoded into a bitmap icon (6 becomes 5, 4
    // becomes 1). If the stream or the decode gives null, the icon is left as it was.
    if (Build.VERSION.SDK_INT <= 29) {
        val icon = shortcutInfo.f
        if (icon != null) {
            val iconType = icon.a
            if (iconType == 6 || iconType == 4) {
                val iconStream = icon.d(context)
                if (iconStream != null) {
                    val bitmap = BitmapFactory.decodeStream(iconStream)
                    if (bitmap != null) {
                        shortcutInfo.f = if (iconType == 6) {
                            IconCompat(5).apply { b = bitmap }
                        } else {
                            IconCompat(1).apply { b = bitmap }
                        }
                    }
                }
            }
        }
    }
    // From API 30 the platform call keeps within the limit itself.
    if (Build.VERSION.SDK_INT >= 30) {
        context.getSystemService(ShortcutManager::class.java).pushDynamicShortcut(shortcutInfo.a())
    } else if (Build.VERSION.SDK_INT >= 25) {
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        // While rate limited, the shortcut is neither added nor reported as used.
        if (shortcutManager.isRateLimitingActive) {
            return
        }
        val dynamicShortcuts = shortcutManager.dynamicShortcuts
        // At the limit, one existing shortcut, picked by e0.d_2.a, is removed first so that the
        // new one fits.
        if (dynamicShortcuts.size >= maxShortcutCountPerActivity) {
            shortcutManager.removeDynamicShortcuts(listOf(e0.d_2.a(dynamicShortcuts)))
        }
        e0.a_2.v(shortcutManager, listOf<ShortcutInfo>(shortcutInfo.a()))
    }
    getShortcutSaver(context)
    try {
        // the saver keeps no shortcuts of its own
        val savedShortcuts = ArrayList<e0.b_2>()
        if (savedShortcuts.size >= maxShortcutCountPerActivity) {
            var lowestRank = -1
            var lowestRankId: String? = null
            for (saved in savedShortcuts) {
                if (lowestRank < 0) {
                    lowestRankId = saved.b
                    lowestRank = 0
                }
            }
            Arrays.asList(lowestRankId)
        }
        Arrays.asList(shortcutInfo)
    } catch (e: Exception) {
        // saver failures are ignored
    } finally {
        val iterator = getShortcutListeners(context).iterator()
        if (iterator.hasNext()) {
            b6.b_2.x(iterator.next())
            Collections.singletonList(shortcutInfo)
            // registered listeners are not supported
            throw NullPointerException()
        }
        reportShortcutUsed(context, shortcutInfo.b)
    }
}

fun readDbIndexFile(context: Context, isStable: Boolean, isTemp: Boolean): TagList? {
    val file = getIndexFile(context, isStable, isTemp)
    // A missing file and an unreadable file both give null.
    if (!file.exists()) return null
    return try {
        val fileInput = FileInputStream(file)
        val serializedInput = s3.j_2(fileInput)
        val registry = s3.p_2.a()
        val parsed = s3.y_2.j(TagList.DEFAULT_INSTANCE, serializedInput, registry)
        s3.y_2.e(parsed)
        val index = parsed as TagList
        fileInput.close()
        index
    } catch (e: Exception) {
        Log.e("OCIDBUtils", "Internal: readDBIndexFile $isStable read index, Exception=${e.message}")
        null
    }
}

fun readDbVersionFile(context: Context, isStable: Boolean, isTemp: Boolean): Options? {
    val file = getVersionFile(context, isStable, isTemp)
    return if (file.exists()) {
        try {
            val fileInput = FileInputStream(file)
            val parsed = s3.y_2.j(Options.DEFAULT_INSTANCE, s3.j_2(fileInput), s3.p_2.a())
            s3.y_2.e(parsed)
            val version = parsed as Options
            fileInput.close()
            version
        } catch (e: Exception) {
            Log.e("OCIDBUtils", "Internal: readDBVersionFile $isStable read version, Exception=${e.message}")
            null
        }
    } else {
        null
    }
}

fun readRegionFile(file: File): Snapshot? {
    return try {
        val inputStream = BufferedInputStream(FileInputStream(file))
        val chunkBuffer = s3.h_2()
        val outputStream = BufferedOutputStream(chunkBuffer)
        // The file starts with 5 property bytes, then an 8-byte uncompressed size; saveRegionFile
        // writes the same layout.
        val buffer = ByteArray(5)
        if (inputStream.read(buffer, 0, 5) != 5) {
            throw Exception("input .lzma file is too short")
        } else {
            val lzmaDecoder = b.b_2()
            if (lzmaDecoder.b(buffer)) {
                var size = 0L
                for (j in 0..7) {
                    val read = inputStream.read()
                    if (read < 0) {
                        throw Exception("Can't read stream size")
                    }
                    // The size is little-endian: byte j is shifted by 8*j. For example, bytes 10
                    // 27 00 00 00 00 00 00 give 0x2710 = 10000.
                    size = size or (read.toLong() shl (8 * j))
                }
                if (lzmaDecoder.a(inputStream, outputStream, size)) {
                    outputStream.flush()
                    outputStream.close()
                    inputStream.close()
                    val byteOutput = synchronized(chunkBuffer) {
                        chunkBuffer.b()
                        val chunks = chunkBuffer.d
                        val total = if (chunks is Collection<*>) chunks.size else run {
                            var count = 0
                            for (chunk in chunks) count++
                            count
                        }
                        if (total == 0) s3.i_2.d
                        else s3.i_2.a(chunks.iterator(), total)
                    }
                    val codedInput = byteOutput.i()
                    val parsed = s3.y_2.j(Snapshot.DEFAULT_INSTANCE, codedInput, s3.p_2.a())
                    codedInput.a(0)
                    s3.y_2.e(parsed)
                    s3.y_2.e(parsed)
                    parsed as Snapshot
                } else throw Exception("Error in data stream")
            } else throw Exception("Incorrect stream properties")
        }
    } catch (e: Exception) {
        // Any failure (short header, bad properties, truncated data or parse error) is logged and
        // gives null rather than an exception.
        Log.e("OCIDBUtils", "readOCIRegionFile - read region exception=${e.message}")
        null
    }
}

fun readTextFile(file: File): String? {
    if (file.exists()) {
        try {
            val fileInput = FileInputStream(file)
            val reader = BufferedReader(InputStreamReader(fileInput))
            val builder = StringBuilder()
            while (true) {
                // Lines are joined with '\n' and there is no trailing newline, so "\r\n" endings
                // come back as '\n'. An empty file gives "".
                val line = reader.readLine() ?: return builder.toString()
                if (builder.isNotEmpty()) {
                    builder.append('\n')
                }
                builder.append(line)
            }
        } catch (e: Exception) {
            // A read error gives null, the same as a missing file.
            return null
        }
    }
    return null
}

fun setReloadFlag(context: Context, flag: Boolean) {
    PreferencesProvider.getPreferences(4, context, "cis").edit().let {
        it.putBoolean("RELOAD", flag)
        it.remove("RELOAD")
        it.commit()
    }
}

fun cleanupDbRecords(context: Context) {
    val dbHelper = CisRecordStore.getInstance(context)
    if (dbHelper.database == null || !dbHelper.database!!.isOpen) {
        // The database is reopened when it is missing or closed; it is checked again below because
        // reopening may fail.
        dbHelper.reopen()
    }
    if (dbHelper.database?.isOpen == true) {
        try {
            // Counts are compared as the text '0'. Only rows with all three counts zero and notes
            // beginning with the fixed prefix are deleted.
            dbHelper.database!!.execSQL(
                "delete from cis_records where di_positive_count = '0' and di_negative_count = '0' and " +
                        "di_neutral_count = '0' and di_notes like 'Необходимо обновление программы%'"
            )
        } catch (e: Exception) {
            Log.e("CIS_DBHelper", e.toString())
        }
    }

    // The clear-cache broadcast is sent even when the database could not be opened or the delete
    // failed.
    CisDescription.sendClearCacheBroadcast(context)
}

fun reportShortcutUsed(context: Context, str: String) {
    if (Build.VERSION.SDK_INT >= 25) {
        context.getSystemService(ShortcutManager::class.java).reportShortcutUsed(str)
    }
    val iterator = getShortcutListeners(context).iterator()
    if (iterator.hasNext()) {
        b6.b_2.x(iterator.next())
        Collections.singletonList(str)
        // registered listeners are not supported
        throw NullPointerException()
    }
}

fun showCisServicesDialog(
    context: Context,
    isInstalling: Boolean,
    onCancelClickListener: DialogInterface.OnClickListener?
) {
    val builder = AlertDialog.Builder(context)
    val message = StringBuilder()
    if (isInstalling) {
        // The summary is added only when no cancel listener is given, that is, when the dialog is
        // not opened from settings.
        if (onCancelClickListener == null) {
            message.append(context.getString(R.string.cis_summary)).append(".<br><br>")
        }
        val externalUrl = context.getString(R.string.enable_cis_service_callerid_mbagc_ru_url)
        val externalServiceName = context.getString(R.string.enable_cis_service_callerid_mbagc_ru_name)
        val externalServiceDesc = context.getString(R.string.enable_cis_service_callerid_mbagc_ru_desc)
        // replace is used rather than format, so every "%s" in the string becomes the link and no
        // other '%' is interpreted.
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
    // The "never" button is offered only when no cancel listener is given.
    if (onCancelClickListener == null) {
        builder.setNegativeButton(R.string.never, NeverListener(context, 0))
    }
    builder.setOnCancelListener(CancelListener(onCancelClickListener, context, 0))
    val dialog = builder.create()
    dialog.show()

    // The message view exists only after show(); setting LinkMovementMethod makes the <a> links in
    // the HTML message clickable.
    try {
        val message = dialog.findViewById<TextView>(android.R.id.message)
        if (message != null) {
            message.movementMethod = LinkMovementMethod.getInstance()
        }
    } catch (t: Exception) {
        Log.e("ServicesUtils", t.toString())
    }
}

fun showMnpServicesDialog(
    context: Context,
    isInstalling: Boolean,
    onCancelClickListener: MnpServicesListener?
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
    if (onCancelClickListener == null) {
        builder.setNegativeButton(R.string.never, NeverListener(context, 1))
    }
    builder.setOnCancelListener(CancelListener(onCancelClickListener, context, 1))
    val dialog = builder.create()
    dialog.show()

    try {
        val message = dialog.findViewById<TextView>(android.R.id.message)
        if (message != null)
            message.movementMethod = LinkMovementMethod.getInstance()
    } catch (t: Exception) {
        Log.e("ServicesUtils", t.toString())
    }
}

fun saveDbIndexFile(context: Context, isStable: Boolean, index: TagList) {
    try {
        val file = getIndexFile(context, isStable, false)
        if (!file.parentFile.exists()) file.parentFile.mkdirs()
        // The old file is deleted before writing. If the write fails, readDbIndexFile later finds
        // no file or a partial one and returns null.
        if (file.exists()) file.delete()
        val fileOutput = FileOutputStream(file)
        index.b().let {
            // The second argument is b() capped at 4096. For example, 1500 stays 1500 and 10000
            // becomes 4096.
            val byteOutputStream = s3.m_2(fileOutput, if (it > 4096) 4096 else it)
            index.d(byteOutputStream)
            if (byteOutputStream.h > 0) byteOutputStream.D()
        }
        fileOutput.flush()
        fileOutput.close()
    } catch (e: Exception) {
        Log.e("OCIDBUtils", "Internal: saveDBIndexFile $isStable save index, Exception=${e.message}")
    }
}

fun saveDbVersionFile(context: Context, isStable: Boolean, version: Options) {
    try {
        val file = getVersionFile(context, isStable, false)
        if (!file.parentFile.exists()) file.parentFile.mkdirs()
        // Same order as saveDbIndexFile: the directory is created, the old file deleted, then the
        // new one written. Errors are only logged.
        if (file.exists()) file.delete()
        val fileOutput = FileOutputStream(file)
        version.b().let {
            val byteOutputStream = s3.m_2(fileOutput, if (it > 4096) 4096 else it)
            version.d(byteOutputStream)
            if (byteOutputStream.h > 0) byteOutputStream.D()
        }
        fileOutput.flush()
        fileOutput.close()
    } catch (e: Exception) {
        Log.e("OCIDBUtils", "Internal: saveDBVersionFile $isStable save version, Exception=${e.message}")
    }
}

fun saveRegionFile(file: File, region: Snapshot): Boolean {
    return try {
        val outputStream = BufferedOutputStream(FileOutputStream(file))
        val inputStream = BufferedInputStream(ByteArrayInputStream(region.c()))
        val encoder = b.e_2()
        encoder.P = false
        val propertiesBuffer = encoder.X
        // The first property byte is F*45 + H. For example, F=2 and H=3 give 93.
        propertiesBuffer[0] = ((encoder.F * 45 + encoder.H).toByte())
        // Bytes 1..4 hold I, least significant byte first. For example, I=0x00800000 is written as
        // 00 00 80 00.
        for (k in 0..3) {
            propertiesBuffer[k + 1] = ((encoder.I shr 8 * k).toByte())
        }
        outputStream.write(propertiesBuffer, 0, 5)
        val uncompressedSize = region.b().toLong()
        // Sizes over 1048576 bytes are only logged; the file is still written.
        if (uncompressedSize > 1048576L) {
            Log.e("OCIDBUtils", "saveOCIRegionFile - uncompressed file size=${uncompressedSize}")
        }
        // The 8-byte little-endian size that readRegionFile reads back right after the 5 property
        // bytes.
        for (j in 0..7) {
            outputStream.write(uncompressedSize.ushr((8 * j)).toInt())
        }
        val finished = encoder.W
        val outSize = encoder.V
        val inSize = encoder.U
        encoder.Q = false
        try {
            encoder.l(inputStream, outputStream)
            do {
                encoder.b(inSize, outSize, finished)
            } while (!finished[0])
        } finally {
            val matchFinder = encoder.e
            if (matchFinder != null && encoder.Q) {
                matchFinder.b = null
                encoder.Q = false
            }
            encoder.f.a = null
        }
        outputStream.flush()
        outputStream.close()
        inputStream.close()
        true
    } catch (e: IOException) {
        Log.e("OCIDBUtils", "saveOCIRegionFile - save region exception=${e.message}")
        if (file.exists()) {
            file.delete()
        }
        false
    }
}

fun runSuspendOrThrow(
    handleMarkerCc: v4.t_2,
    suspendMarker: v4.t_2,
    function: g4.p_2
): Any? {
    val result = try {
        function.g(suspendMarker, handleMarkerCc)
    } catch (ex: Throwable) {
        q4.m_2(ex, false)
    }
    // A suspension is passed straight back to the caller.
    if (result === z3.a_2.COROUTINE_SUSPENDED) return z3.a_2.COROUTINE_SUSPENDED
    val processedResult = handleMarkerCc.L(result)
    if (processedResult === q4.v_2.d) {
        return z3.a_2.COROUTINE_SUSPENDED
    }
    // An exception thrown by function was carried as q4.m_2 and is rethrown here.
    if (processedResult is q4.m_2) {
        throw processedResult.a
    }
    // A q4.l0_2 holder is unwrapped to its value; anything else is returned as is.
    val holder = processedResult as? q4.l0_2
    return holder?.a ?: processedResult
}

fun allowLegacyTls() {
    // Only API 24 and below reach the code below.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) return
    // On Android 7.0 and older server certificates are checked against the platform trust store
    val trustManager: Array<TrustManager>? = null
    try {
        val ssl = SSLContext.getInstance("SSL").apply {
            init(null, trustManager, SecureRandom())
        }
        // This replaces the default factory for every later HttpsURLConnection in the process;
        // failures are ignored.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
    } catch (e: Exception) {
    }
}

fun writeTextFile(file: File, text: String) {
    if (!file.parentFile.exists()) file.parentFile.mkdirs()
    // The old file is deleted before writing. Write errors are ignored, and the platform default
    // charset (UTF-8 on Android) is used.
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

fun getReviewsUrl(): String = "https://" + "callerid.example" + "/" + "reviews"

// capacity: -2 buffered, -1 conflated, 0 rendezvous, Int.MAX_VALUE unlimited; overflow 1 suspends
fun createChannel(capacity: Int = 0, onBufferOverflow: Int = 1): s4.d_2 =
    when (capacity) {
        -2 ->
            if (onBufferOverflow == 1) s4.d_2(s4.g_2.b, null)
            else s4.o_2(1, onBufferOverflow, null)
        -1 -> {
            // Conflated capacity accepts only the default overflow value 1; anything else throws
            // IllegalArgumentException.
            require(onBufferOverflow == 1) {
                "CONFLATED capacity cannot be used with non-default onBufferOverflow"
            }
            s4.o_2(1, 2, null)
        }
        0 ->
            if (onBufferOverflow == 1) s4.d_2(0, null)
            else s4.o_2(1, onBufferOverflow, null)
        // Unlimited capacity ignores onBufferOverflow.
        Int.MAX_VALUE -> s4.d_2(Int.MAX_VALUE, null)
        else ->
            if (onBufferOverflow == 1) s4.d_2(capacity, null)
            else s4.o_2(capacity, onBufferOverflow, null)
    }

fun createDefaultContext(): q4.r0_2 =
    q4.r0_2(null)

fun createCoroutineScope(context: y3.k_2): v4.e_2 {
    // When the context has no element under q4.s_2.d, the one from createDefaultContext is added;
    // otherwise the context is used unchanged.
    return v4.e_2(if (context.l(q4.s_2.d) == null) context.w(createDefaultContext()) else context)
}

fun getShortcutListeners(context: Context): List<Any?> {
    if (shortcutListeners == null) {
        val listeners: ArrayList<Any?> = ArrayList()
        val packageManager = context.packageManager
        val intent = Intent("androidx.core.content.pm.SHORTCUT_LISTENER")
        intent.setPackage(context.packageName)
        packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA)
            .forEach { activity ->
                val info = activity.activityInfo ?: return@forEach
                val metadata = info.metaData ?: return@forEach
                val sharedShortcutListenerImpl =
                    metadata.getString("androidx.core.content.pm.shortcut_listener_impl")
                        ?: return@forEach
                try {
                    b6.b_2.x(
                        Class.forName(sharedShortcutListenerImpl, false, e0.c_2::class.java.classLoader)
                            .getMethod("getInstance", Context::class.java)
                            .invoke(null, context)
                    )
                    // Only the count of implementations that loaded is kept; every entry is null.
                    listeners.add(null)
                } catch (e: Exception) {
                }
            }
        // Checked again before assigning, so a list already stored by another caller is kept and
        // returned.
        if (shortcutListeners == null) {
            shortcutListeners = listeners
        }
    }
    return shortcutListeners!!
}

fun checkMnpSettings(context: Context) {
    // The flag is cleared when the checksum matches, the file is missing, or NumberUtils reports
    // disabled. Otherwise the dialog is shown on every call.
    if (AppUtils.getBooleanPref(context, "mnp_settings_check_correction19", true)) {
        if (NumberUtils.isEnabled(context)) {
            val file = File(AppUtils.getPrefsPath(context, "mnp.xml"))
            val crc32 = AppUtils.computeCrc32(file)
            if (file.exists()) {
                if (crc32 != 1846509001L)
                    showMnpServicesDialog(context, (crc32 == 1846509001L), null)
                else
                    AppUtils.setBooleanPref(context, "mnp_settings_check_correction19", false)
            } else
                AppUtils.setBooleanPref(context, "mnp_settings_check_correction19", false)
        } else
            AppUtils.setBooleanPref(context, "mnp_settings_check_correction19", false)
    }
}

suspend fun awaitChannelClose(producer: s4.r_2, handle: e2.b_2) {
    // This must run in the producer's own coroutine context, otherwise it fails fast with
    // IllegalStateException.
    check(coroutineContext[q4.s_2.d] === producer) {
        "awaitClose() can only be invoked from the producer context"
    }
    try {
        suspendCancellableCoroutine<Unit> { continuation ->
            (producer as s4.q_2).d(z0.k_2(6, continuation))
        }
    } finally {
        // handle.a() runs in finally, so it also runs when the wait is cancelled.
        handle.a()
    }
}

fun createUndeliveredHandler(
    handler: g4.l_2,
    value: Any?,
    context: y3.k_2
): g1.w0_2 = g1.w0_2(handler, value, context, 3)

fun callUndeliveredHandler(
    handler: g4.l_2,
    value: Any?,
    exception: s3.q0_2?
    ): s3.q0_2? {
    try {
        handler.h(value)
    } catch (t: Throwable) {
        // A new exception is created when there is none yet or when the existing one is already
        // caused by t. Otherwise t is passed to k1.a_2.a with the existing exception, which is
        // then returned.
        return if (exception == null || exception.cause === t)
            s3.q0_2("Exception in undelivered element handler for $value", t)
        else exception.apply {
            k1.a_2.a(this, t)
        }
    }
    return exception
}

fun checkCisSettings(context: Context) {
    // One-shot check: the flag is cleared in every handled branch. When the dialog is shown, the
    // flag stays set, the check repeats on the next call and checkMnpSettings is not reached.
    if (AppUtils.getBooleanPref(context, "cis_settings_check_correction35", true)) {
        val file = File(AppUtils.getPrefsPath(context, "cis.xml"))
        if (file.exists()) {
            val crc32 = AppUtils.computeCrc32(file)

            if (crc32 == 3512464377L
                || crc32 == 1736509457L
                || crc32 == 3013539801L
            ) {
                val isCisEnabled = NumberUtils.isEnabled(context)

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

                cleanupDbRecords(context)

                ToastUtils.makeText(
                    1, context,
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
                    1, context,
                    Html.fromHtml(
                        "<h2>" +
                                context.getString(R.string.cis_title) +
                                "</h2><br>" +
                                context.getString(R.string.cis_services_updated)
                    )
                ).show()
            } else if (crc32 == 2179951010L
                || (crc32 == 19196909L && !NumberUtils.isEnabled(context))
            ) {
                AppUtils.setBooleanPref(context, "cis_settings_check_correction35", false)
            } else {
                showCisServicesDialog(
                    context,
                    (crc32 == 19196909L),
                    null
                )
                return
            }
        }
    }
    checkMnpSettings(context)
}

fun checkRadix(int: Int) {
    val range: m4.a_2 = m4.c_2(2, 36, 1)
    // The lower bound 2 is checked directly; the upper bound comes from the range.
    if (2 > int || int > range.d) {
        throw IllegalArgumentException("radix $int was not in valid range ${m4.c_2(2, 36, 1)}")
    }
}

fun parseJsonArray(value: String?): JSONArray? {
    // Null or empty input gives null without logging; invalid JSON is logged and gives null.
    if (!TextUtils.isEmpty(value))
        try {
            return JSONArray(value)
        } catch (e: JSONException) {
            Log.e("CIS_CSJsonUtils", e.toString())
            return null
        }
    return null
}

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

fun deleteRecursively(file: File) {
    // Children are deleted first because a directory can only be deleted when empty. listFiles is
    // null for plain files, and failed deletes are ignored.
    file.listFiles()?.forEach { child -> deleteRecursively(child) }
    file.delete()
}

fun httpGet(urlInput: String, timeoutConnect: Int, timeoutRead: Int, headersJson: JSONObject?): WSWebResponse {
    var response: String? = null
    // If the request fails before a status is read, 204 and a null body are returned.
    var responseCode: Int = HttpURLConnection.HTTP_NO_CONTENT
    // патч для API < 25
    allowLegacyTls()
    var httpClient: HttpURLConnection? = null
    try {
        httpClient = URL(urlInput).openConnection() as HttpURLConnection
        // Zero or negative timeouts leave the connection defaults in place.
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
        // Extra headers are expected as {"headers": {"Name": "value"}}; a malformed "headers"
        // entry is logged and ignored.
        val headers = try {
            if (headersJson != null && !headersJson.isNull("headers"))
                headersJson.getJSONObject("headers")
            else
                null
        } catch (e: JSONException) {
            Log.e("CIS_CSJsonUtils", e.toString())
            null
        }
        headers?.names()?.let { tags ->
            for (num in 0 until tags.length()) {
                tags.getString(num).let {
                    // Headers with an empty name or empty value are skipped.
                    if (!TextUtils.isEmpty(it)) {
                        val header = optJsonString(headers, it)
                        if (!TextUtils.isEmpty(header))
                            httpClient.setRequestProperty(it, header)
                    }
                }
            }
        }
        responseCode = httpClient.responseCode
        // For status 300 and above the body is read from errorStream. If errorStream is null, the
        // exception is swallowed and the status is still returned with a null body.
        val inputStreamReader = InputStreamReader(
            if (responseCode > 299)
                httpClient.errorStream
            else
                httpClient.inputStream
        )
        val bufferedReader = BufferedReader(inputStreamReader)
        var str: String
        StringBuffer().let { result ->
            while (true) {
                val readLine = bufferedReader.readLine()
                str = readLine ?: break
                // Every line gets '\n' appended, so a non-empty body always ends with a newline.
                result.append(str).append('\n')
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

fun httpPost(_url: String, json: String?) {
    // патч для API < 25
    allowLegacyTls()
    var response: String? = null
    var responseCode: Int = HttpURLConnection.HTTP_NO_CONTENT
    var httpClient: HttpURLConnection? = null
    try {
        httpClient = URL(_url).openConnection() as HttpURLConnection
        // Fixed timeouts: 1 s to connect, 5 s to read.
        httpClient.connectTimeout = 1000
        httpClient.readTimeout = 5000
        httpClient.requestMethod = "POST"
        httpClient.setRequestProperty("User-Agent", "Apache-HttpClient/UNAVAILABLE (java 1.4)")
        httpClient.setRequestProperty("Accept-Charset", "UTF-8")
        httpClient.setRequestProperty("Content-Type", "application/json")
        httpClient.setRequestProperty("Accept", "application/json")

        if (json != null) {
            // doOutput must be set before outputStream is requested; without a body the request is
            // sent with no output.
            httpClient.doOutput = true
            httpClient.outputStream.use { os ->
                val data = json.toByteArray()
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
        var str: String
        StringBuffer().let { result ->
            while (true) {
                val readLine = bufferedReader.readLine()
                str = readLine ?: break
                result.append(str).append('\n')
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

fun findNavControllerById(activity: Activity, viewId: Int): g1.v_2 {
    val view: View = if (Build.VERSION.SDK_INT >= 28) {
        c0.c_2.a(activity, viewId) as View
    } else {
        val viewById: View? = activity.findViewById<View?>(viewId)
        // Below API 28, an unknown id throws IllegalArgumentException; a view without a controller
        // throws IllegalStateException.
        requireNotNull(viewById) { "ID does not reference a View inside this Activity" }
        viewById
    }
    return checkNotNull(findNavControllerOrNull(view)) { "Activity " + activity + " does not have a NavController set on " + viewId }
}

fun findNavControllerByView(view: View): g1.v_2 {
    return checkNotNull(findNavControllerOrNull(view)) { "View " + view + " does not have a NavController set" }
}

fun findNavControllerOrNull(view: View): g1.v_2? {
    val parents = o4.h_2.S0(view, g1.b_2.n)
    val controllers = o4.j_2(parents, g1.b_2.o, 1)
    val nonNullControllers = o4.d_2(controllers)
    val iterator = o4.c_2(nonNullControllers)
    // Returns the first non-null controller from the sequence, or null when there is none.
    return (if (!iterator.hasNext()) null else iterator.next()) as g1.v_2?
}

fun optJsonBoolean(json: JSONObject, key: String): Boolean {
    // A missing key or JSON null gives false; org.json also accepts the strings "true" and
    // "false".
    if (json.isNull(key))
        return false
    return try {
        json.getBoolean(key)
    } catch (e: JSONException) {
        Log.e("CIS_CSJsonUtils", e.toString())
        false
    }
}

fun getIndexFile(context: Context, isStable: Boolean, isTemp: Boolean): File {
    return if (isStable) {
        File(getStableDir(context), "index" + if (isTemp) ".tmp" else "")
    } else {
        File(getAccumulativeDir(context), "index" + if (isTemp) ".tmp" else "")
    }
}

fun getOcidbDir(context: Context): File {
    // The first context's filesDir is cached; for example, the stable temp index is
    // filesDir/ocidb/stable/index.tmp.
    if (ocidbDir == null) ocidbDir = File(context.filesDir, "ocidb")
    return ocidbDir!!
}

fun getVersionFile(context: Context, isStable: Boolean, isTemp: Boolean): File {
    return if (isStable) {
        File(getStableDir(context), "version" + if (isTemp) ".tmp" else "")
    } else {
        File(getAccumulativeDir(context), "version" + if (isTemp) ".tmp" else "")
    }
}

fun getStableFile(context: Context, region: String): File {
    return File(getStableDir(context), region)
}

fun optJsonInt(json: JSONObject?, key: String, defValue: Int): Int {
    if (json != null) {
        if (!json.isNull(key)) {
            return try {
                // org.json truncates fractional numbers and parses numeric strings; for example
                // 3.9 gives 3 and "12" gives 12.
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
 * 0 is returned when json is null, the key is missing or the value is not numeric.
 */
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
