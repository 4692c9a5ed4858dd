/*
 * Keeps an offline database held in local files up to date from a remote service in two layers: a
 * stable layer replaced by full downloads, and an accumulative layer of update files applied on
 * top of it. runUpdate is the entry point. It asks the server whether each layer has something new
 * and downloads the version, index and data files into directories from CisUtils. It reports
 * progress through setForeground, which either makes a WorkManager worker a foreground task or
 * posts a plain notification. State is shared through the companion: appContext set by
 * getInstance, the versions and indexes held by DatabaseRegistry, preference flags, and marker
 * files such as tempstabledb, processed, lastdate and lastcheck. getInstance must run before the
 * other methods, because they read appContext through !!; checkVersionChange runs after runUpdate
 * to announce a new version.
 */
package app.offlinedb

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.preference.PreferenceManager
import android.text.Html
import android.text.TextUtils
import android.util.Log
import app.calldb.ColumnDef
import app.calls.CallUtils
import app.cis.description.ChannelHelper
import cis.services.CisUtils
import app.support.NotificationHelper
import app.util.AppUtils
import androidx.work.ForegroundInfo
import messages.Options
import messages.Snapshot
import messages.TagList
import ru.lanlaren.offlinecallerid.data.OCIUpdateWorker
import ru.lanlaren.whosenumber.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashSet
import java.util.Locale
import java.util.TimeZone

/**
 * Holds no instance state; all behaviour sits in the companion, and an instance only serves as the
 * handle that getInstance returns.
 */
class OfflineDbManager {

    /**
     * Its fields are plain mutable statics with no locking; only getInstance is synchronized.
     */
    companion object {
        /**
         * Set lazily by getInstance; null here means getInstance has not run yet.
         */
        @JvmField
        var instance: OfflineDbManager? = null

        /**
         * Stored by the first getInstance call; every notification, preference and file lookup
         * below reads it through !!, so calling those methods before getInstance throws
         * NullPointerException.
         */
        @JvmField
        var appContext: Context? = null

        @JvmField
        var updateRunning = false

        /**
         * Judges staleness from the loaded labels alone. When an accumulative version exists, its
         * label alone decides, and the stable label is consulted only when there is none. A label
         * that fails to parse, or having no loaded version at all, counts as expired.
         */
        @JvmStatic
        fun isExpired(): Boolean {
            val accumulativeVersion = DatabaseRegistry.accumulativeVersion
            if (accumulativeVersion != null) {
                // Accumulative labels are parsed as minute-precise timestamps in UTC.
                val fmt = SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US)
                fmt.timeZone = TimeZone.getTimeZone("UTC")
                val c = Calendar.getInstance()
                try {
                    c.time = fmt.parse(accumulativeVersion.label)
                    // One hour of grace: a label of 10:00 UTC stays fresh until 11:00 UTC and
                    // counts as expired from then on.
                    c.add(Calendar.HOUR, 1)
                    return c.time.before(Calendar.getInstance().time)
                } catch (e: ParseException) {
                    return true
                }
            }

            val stableVersion = DatabaseRegistry.stableVersion
            if (stableVersion != null) {
                // Stable labels carry only a day, which parses as midnight UTC of that day.
                val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                fmt.timeZone = TimeZone.getTimeZone("UTC")
                val c = Calendar.getInstance()
                try {
                    c.time = fmt.parse(stableVersion.label)
                    // One day plus one hour: a stable label for day D stays fresh until 01:00 UTC
                    // on day D+1, which is 25 hours after its midnight.
                    c.add(Calendar.DAY_OF_MONTH, 1)
                    c.add(Calendar.HOUR, 1)
                    return c.time.before(Calendar.getInstance().time)
                } catch (e: ParseException) {
                    return true
                }
            }

            // Neither layer is loaded, so an update is due.
            return true
        }

        @JvmStatic
        fun buildUrl(url: String): String {
            // A single leading slash is dropped to avoid a doubled slash, so "/getstableindex" and
            // "getstableindex" give the same URL.
            // The system property "whosenumber.offlinedb_url" points the base at another server
            // (a local test server); without it the base stays the one below.
            val base = System.getProperty("whosenumber.offlinedb_url", "https://api.example/reviews/")!!.trimEnd('/') + "/"
            // trimEnd has already removed every trailing slash from the base, so the base ends in
            // exactly one slash. Only one leading slash of url is removed, so a path that starts
            // with two slashes keeps one.
            return if (url.startsWith("/")) {
                base + url.substring(1)
            } else {
                "$base$url"
            }
        }

        /**
         * Checks every path built from a name supplied by the server. Both sides are
         * canonicalised, which resolves ".." segments and symbolic links before the prefix test.
         * The separator added to dir rejects a sibling whose name merely starts with the
         * directory's name, and it also rejects dir itself. With dir /d, the name ../x resolves to
         * /x and is refused, while ok gives /d/ok. An I/O error while canonicalising counts as
         * outside.
         */
        private fun isInsideDir(dir: File, file: File): Boolean {
            return try {
                file.canonicalPath.startsWith(dir.canonicalPath + File.separator)
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Returns 0 on failure, 2 when a full download waits for the user's confirmation and 1 otherwise.
         */
        @JvmStatic
        fun runUpdate(db: DatabaseRegistry?, worker: OCIUpdateWorker?, quiet: Boolean): Int {
            // Decides the work in two steps: first whether a full stable download is needed, then
            // whether the accumulative layer should be refreshed. A missing stable version forces
            // both. worker may be null, and progress then goes to a plain notification.
            val stableVersion = DatabaseRegistry.stableVersion
            var fullUpdate = stableVersion == null
            var addUpdate = fullUpdate

            if (!fullUpdate) {
                // The answer's constraint is compared like a status code and its name like the
                // response text. Null or 204 aborts with 0. 200 with "1" asks for a full update
                // plus an accumulative one, and 200 with "0" asks for the accumulative one only.
                // Any other status or text leaves both off, so the method only records lastcheck
                // and returns 1.
                val hasUpdateResponse = checkForUpdate(stableVersion!!.label, true)
                if (hasUpdateResponse == null) return 0
                if (204 == hasUpdateResponse.constraint) return 0
                if (200 == hasUpdateResponse.constraint) {
                    if ("1" == hasUpdateResponse.name) {
                        fullUpdate = true
                        addUpdate = true
                    } else if ("0" == hasUpdateResponse.name) {
                        addUpdate = true
                    }
                }
            }

            // Full update: the stable layer is replaced as a whole, and the accumulative layer is
            // wiped after the switch-over.
            if (fullUpdate) {
                val sizeResponse = CallUtils.fetchUrl(buildUrl("getstabledbsize"))
                if (sizeResponse == null) return 0
                if (204 == sizeResponse.constraint) return 0
                // Only a 200 answer whose text parses as a Long gives a size. Any other status,
                // unparseable text or a literal 0 leaves 0, which aborts before anything is
                // downloaded.
                val fullUpdateDbSize: Long = if (200 == sizeResponse.constraint) {
                    try {
                        sizeResponse.name.toLong()
                    } catch (e: Exception) {
                        0L
                    }
                } else {
                    0L
                }
                if (fullUpdateDbSize == 0L) return 0
                // Stored before the quiet check because the confirmation notification below reads
                // the size back from preferences.
                PreferenceManager.getDefaultSharedPreferences(appContext!!.applicationContext)
                    .edit()
                    .putLong("oci_full_update_db_size", fullUpdateDbSize)
                    .commit()

                // A quiet run never starts a full download on its own. Unless
                // oci_full_update_db_enabled is already true, it sets oci_full_update_db_request,
                // posts a Yes/No notification and returns 2 without downloading. It returns 2 even
                // when no NotificationManager is available.
                if (quiet &&
                    !PreferenceManager.getDefaultSharedPreferences(appContext!!.applicationContext)
                        .getBoolean("oci_full_update_db_enabled", false)
                ) {
                    PreferenceManager.getDefaultSharedPreferences(appContext!!.applicationContext)
                        .edit()
                        .putBoolean("oci_full_update_db_request", true)
                        .commit()

                    val notificationManager = appContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                    if (notificationManager != null) {
                        val builder: Notification.Builder
                        // From Android O on, a channel is required. If getDownloadChannel finds
                        // none, one is created with vibration, lights, badge and sound turned off,
                        // and it is registered before use.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            var channel: NotificationChannel? = NotificationHelper.getDownloadChannel(notificationManager)
                            if (channel == null) {
                                val name: CharSequence = appContext!!.getString(R.string.oci_download_updates)
                                channel = NotificationHelper.createDownloadChannel(name.toString())
                                channel.description = name.toString()
                                NotificationHelper.disableChannelVibration(channel)
                                ChannelHelper.disableLights(channel)
                                NotificationHelper.hideChannelBadge(channel)
                                ChannelHelper.clearSound(channel)
                                notificationManager.createNotificationChannel(channel)
                            }
                            builder = NotificationHelper.createDownloadBuilder(appContext!!)
                        } else {
                            builder = Notification.Builder(appContext!!)
                        }

                        builder.setSmallIcon(R.drawable.ic_baseline_cloud_download_24)
                        builder.setOngoing(true)
                        builder.setContentTitle(Html.fromHtml(appContext!!.getString(R.string.oci_db_updating)))

                        var dbSize = PreferenceManager.getDefaultSharedPreferences(appContext!!.applicationContext)
                            .getLong("oci_full_update_db_size", 0L)
                        // Rounds the stored size up to whole mebibytes for display, treating it as
                        // bytes. 5,000,000 gives 4 after the division and 5 after the increment;
                        // exactly 1,048,576 shows as 2. With no stored size, the text shows 40.
                        if (dbSize == 0L) {
                            dbSize = 40L
                        } else {
                            dbSize /= 1048576L
                            dbSize += 1L
                        }
                        builder.setContentText(Html.fromHtml(appContext!!.getString(R.string.oci_full_update_request, dbSize.toString())))

                        builder.setStyle(
                            Notification.BigTextStyle().bigText(
                                Html.fromHtml(
                                    appContext!!.getString(R.string.oci_full_update_request, dbSize.toString())
                                )
                            )
                        )
                        builder.setCategory(Notification.CATEGORY_SERVICE)
                        builder.setPriority(Notification.PRIORITY_DEFAULT)
                        // Auto-cancel removes the notification once its content intent fires, even
                        // though it is also marked ongoing.
                        builder.setAutoCancel(true)

                        // The three intents share request code 0 and FLAG_CANCEL_CURRENT but
                        // differ in action. That makes them distinct PendingIntents, so creating
                        // one does not cancel the others. Each opens MainActivity in a fresh task.
                        val intentRequest = Intent("oci_update_db_request")
                        intentRequest.component = ComponentName(appContext!!.applicationContext.packageName, "ru.lanlaren.whosenumber.MainActivity")
                        intentRequest.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        val piRequest: PendingIntent = PendingIntent.getActivity(appContext!!, 0, intentRequest, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                        val intentStart = Intent("oci_update_db_start")
                        intentStart.component = ComponentName(appContext!!.applicationContext.packageName, "ru.lanlaren.whosenumber.MainActivity")
                        intentStart.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        val piStart: PendingIntent = PendingIntent.getActivity(appContext!!, 0, intentStart, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                        val intentLater = Intent("oci_update_db_later")
                        intentLater.component = ComponentName(appContext!!.applicationContext.packageName, "ru.lanlaren.whosenumber.MainActivity")
                        intentLater.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        val piLater: PendingIntent = PendingIntent.getActivity(appContext!!, 0, intentLater, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                        // Tapping the body sends the request action; the Yes button sends the
                        // start action and the No button sends the later action.
                        builder.setContentIntent(piRequest)
                        builder.addAction(android.R.drawable.ic_media_play, appContext!!.getString(android.R.string.yes), piStart)
                        builder.addAction(android.R.drawable.ic_media_pause, appContext!!.getString(android.R.string.no), piLater)

                        // Posted under REVIEW_NOTIFICATION_ID, not the UPDATE_NOTIFICATION_ID that
                        // setForeground uses for progress.
                        notificationManager.notify(AppUtils.REVIEW_NOTIFICATION_ID, builder.build())
                    }
                    return 2
                }

                val downloadingText: String = appContext!!.getString(R.string.oci_downloading_data)
                var notificationCounter = 0
                // Progress for the version and index steps shows counters of 0 and 0, because
                // these steps have no item count.
                setForeground(worker, AppUtils.buildUpdateNotification(appContext!!, downloadingText, "version", 0, 0))

                // The version and then the index are fetched into temporary files. Each failure
                // deletes the temporary files fetched so far and returns 0, and the loaded stable
                // layer is left untouched because nothing has been saved yet.
                val versionFile = CisUtils.getVersionFile(appContext!!, true, true)
                if (!CallUtils.downloadFile(versionFile, buildUrl("getstableversion"))) return 0

                val version = CisUtils.readDbVersionFile(appContext!!, true, true)
                // A version file that cannot be read is removed, so the next run downloads it
                // again.
                if (version == null) {
                    versionFile.delete()
                    return 0
                }

                setForeground(worker, AppUtils.buildUpdateNotification(appContext!!, downloadingText, "index", 0, 0))

                val indexFile = CisUtils.getIndexFile(appContext!!, true, true)
                if (!CallUtils.downloadFile(indexFile, buildUrl("getstableindex"))) {
                    versionFile.delete()
                    return 0
                }

                val index = CisUtils.readDbIndexFile(appContext!!, true, true)
                if (index == null) {
                    versionFile.delete()
                    indexFile.delete()
                    return 0
                }

                // Data files go into a directory named after the new version label, so they sit
                // beside the current stable directory until the switch-over below.
                val versionDir = CisUtils.getStableFile(appContext!!, version.label)
                val totalFiles = index.tags.size

                // An interrupted download of the same version is resumed
                var resumeDownload = false
                // tempstabledb holds the label of the stable download in progress. If it holds the
                // same label, files already on disk are kept. If it holds another label, that
                // partial directory and the marker are removed, and a fresh marker is written
                // below.
                val downloadedVersion = CisUtils.readTextFile(File(CisUtils.getOcidbDir(appContext!!), "tempstabledb"))
                if (downloadedVersion != null) {
                    if (downloadedVersion == version.label) {
                        resumeDownload = true
                    } else {
                        CisUtils.deleteRecursively(CisUtils.getStableFile(appContext!!, downloadedVersion))
                        File(CisUtils.getOcidbDir(appContext!!), "tempstabledb").delete()
                    }
                }

                if (!resumeDownload) {
                    // Written before the first data file, so an interruption at any later point
                    // leaves a marker for the next run.
                    CisUtils.writeTextFile(File(CisUtils.getOcidbDir(appContext!!), "tempstabledb"), version.label)
                }

                // Starting 500 ms in the past makes the first file report at once; after that the
                // notification refreshes at most every 500 ms, however many files there are. Every
                // progress loop below uses the same pattern.
                var lastNotificationTime = System.currentTimeMillis() - 500L

                for (tag in index.tags) {
                    notificationCounter++
                    val now = System.currentTimeMillis()
                    if (now - lastNotificationTime >= 500L) {
                        setForeground(worker, AppUtils.buildUpdateNotification(appContext!!, downloadingText, tag, notificationCounter, totalFiles))
                        lastNotificationTime = now
                    }

                    val file = File(versionDir, tag)
                    // A name that escapes versionDir aborts the whole download with 0. The marker
                    // and the files fetched so far stay on disk for a later resume.
                    if (!isInsideDir(versionDir, file)) {
                        versionFile.delete()
                        indexFile.delete()
                        return 0
                    }
                    // When resuming, a file already present is skipped; otherwise the file is
                    // downloaded and overwrites any copy. The name is sent raw except for "+",
                    // which is escaped to %2B so that form decoding on the server does not turn it
                    // into a space. On failure the partial file is removed along with the
                    // temporary version and index.
                    if ((!resumeDownload || !file.exists()) &&
                        !CallUtils.downloadFile(file, buildUrl("getstablefile") + "?file=" + tag.replace("+", "%2B") + "&version=" + version.label)
                    ) {
                        versionFile.delete()
                        indexFile.delete()
                        file.delete()
                        return 0
                    }
                }

                // Switch-over order: the marker goes first, then the temporary files. Next the new
                // index and version are saved as the stable ones, and only after that is the
                // previous stable directory deleted.
                File(CisUtils.getOcidbDir(appContext!!), "tempstabledb").delete()

                versionFile.delete()
                indexFile.delete()

                CisUtils.saveDbIndexFile(appContext!!, true, index)
                CisUtils.saveDbVersionFile(appContext!!, true, version)

                // Skipped on a first install, where no stable version existed.
                if (stableVersion != null) CisUtils.deleteRecursively(CisUtils.getStableFile(appContext!!, stableVersion.label))

                // The stable registry is reloaded. The accumulative directory is then wiped and
                // reloaded, so no accumulative data from before the full download remains.
                DatabaseRegistry.reloadStable()
                CisUtils.deleteRecursively(CisUtils.getAccumulativeDir(appContext!!))
                DatabaseRegistry.reloadAccumulative()

                // Both preference flags are cleared, so the next quiet run asks again before
                // another full download.
                PreferenceManager.getDefaultSharedPreferences(appContext!!.applicationContext)
                    .edit()
                    .putBoolean("oci_full_update_db_enabled", false)
                    .commit()
                PreferenceManager.getDefaultSharedPreferences(appContext!!.applicationContext)
                    .edit()
                    .putBoolean("oci_full_update_db_request", false)
                    .commit()
            }

            if (addUpdate) {
                // accumulative update
                val accumulativeVersion = DatabaseRegistry.accumulativeVersion
                // With no accumulative version there is no local layer yet, so files are fetched
                // without asking the server. Otherwise null or 204 aborts with 0, and only 200
                // with "1" goes on; any other answer skips ahead to lastcheck.
                var hasAccumulativeUpdate = accumulativeVersion == null
                if (accumulativeVersion != null) {
                    val versionResponse = checkForUpdate(accumulativeVersion.label, false)
                    if (versionResponse == null) return 0
                    if (204 == versionResponse.constraint) return 0
                    if (200 == versionResponse.constraint && "1" == versionResponse.name) {
                        hasAccumulativeUpdate = true
                    }
                }

                if (hasAccumulativeUpdate) {
                    // Names of the update files that were already applied, stored with Java serialization
                    val processedFile = File(CisUtils.getAccumulativeDir(appContext!!), "processed")
                    var processed: HashSet<String>
                    // A missing file, or any failure while reading or casting it, gives an empty
                    // set, and the check below turns an empty set into a reset of the layer.
                    if (!processedFile.exists()) {
                        processed = HashSet()
                    } else {
                        try {
                            FileInputStream(processedFile).use { fileStream ->
                                val objectStream = ObjectInputStream(fileStream)
                                @Suppress("UNCHECKED_CAST")
                                val stored = objectStream.readObject() as Set<String>
                                objectStream.close()
                                processed = HashSet(stored)
                            }
                        } catch (e: Exception) {
                            Log.e("OCIDBUtils", "Internal: readUpdateDBProcessedFile  Exception=" + e.message)
                            processed = HashSet()
                        }
                    }

                    val accumulativeDir = CisUtils.getAccumulativeDir(appContext!!)
                    // needsReset starts true and is cleared only when a current index with tags
                    // exists. The scan sets it back as soon as a listed file is missing or empty.
                    // Empty names are skipped, and names that resolve outside the directory are
                    // skipped rather than counted as damage.
                    var needsReset = true
                    val currentIndex = DatabaseRegistry.accumulativeIndex
                    if (currentIndex != null && currentIndex.tags != null) {
                        val total = currentIndex.tags.size
                        var lastTime = System.currentTimeMillis() - 500L
                        var counter = 0
                        needsReset = false
                        for (name in currentIndex.tags) {
                            if (TextUtils.isEmpty(name)) continue
                            counter++
                            val now = System.currentTimeMillis()
                            if (now - lastTime >= 500L) {
                                setForeground(worker, AppUtils.buildUpdateNotification(appContext!!, appContext!!.getString(R.string.oci_data_verification), name, counter, total))
                                lastTime = now
                            }
                            val file = File(accumulativeDir, name)
                            if (!isInsideDir(accumulativeDir, file)) continue
                            if (!file.exists() || file.length() == 0L) {
                                needsReset = true
                                break
                            }
                        }
                    }
                    // An empty processed set also forces a reset, so the layer is rebuilt whenever
                    // there is no record of applied updates.
                    if (!needsReset && processed.size == 0) {
                        needsReset = true
                    }

                    // Reset: the files listed in the old index that lie inside the directory are
                    // deleted. So are the accumulative index, version and processed files. The
                    // registry is reloaded and the processed set emptied, so the download below
                    // starts with no index, version or record of applied updates.
                    if (needsReset || DatabaseRegistry.accumulativeVersion == null) {
                        val oldIndex = DatabaseRegistry.accumulativeIndex
                        if (oldIndex != null && oldIndex.tags != null) {
                            val total = oldIndex.tags.size
                            var lastTime = System.currentTimeMillis() - 500L
                            var counter = 0
                            for (name in oldIndex.tags) {
                                if (TextUtils.isEmpty(name)) continue
                                counter++
                                val now = System.currentTimeMillis()
                                if (now - lastTime >= 500L) {
                                    setForeground(worker, AppUtils.buildUpdateNotification(appContext!!, appContext!!.getString(R.string.oci_data_correction), name, counter, total))
                                    lastTime = now
                                }
                                val file = File(accumulativeDir, name)
                                if (isInsideDir(accumulativeDir, file) && file.exists()) {
                                    file.delete()
                                }
                            }
                        }
                        val oldIndexFile = CisUtils.getIndexFile(appContext!!, false, false)
                        if (oldIndexFile.exists()) {
                            oldIndexFile.delete()
                        }
                        val oldVersionFile = CisUtils.getVersionFile(appContext!!, false, false)
                        if (oldVersionFile.exists()) {
                            oldVersionFile.delete()
                        }
                        val oldProcessedFile = File(CisUtils.getAccumulativeDir(appContext!!), "processed")
                        if (oldProcessedFile.exists()) {
                            oldProcessedFile.delete()
                        }
                        DatabaseRegistry.reloadAccumulative()
                        processed = HashSet()
                    }

                    val updatesText: String = appContext!!.getString(R.string.oci_download_updates)
                    setForeground(worker, AppUtils.buildUpdateNotification(appContext!!, updatesText, "version", 0, 0))

                    // Follows the same version-then-index sequence as the stable path, using the
                    // accumulative temporary files. Each failure cleans up what was fetched and
                    // returns 0 before anything is applied.
                    val accVersionFile = CisUtils.getVersionFile(appContext!!, false, true)
                    if (!CallUtils.downloadFile(accVersionFile, buildUrl("getaccumulativeversion"))) return 0

                    val newVersion = CisUtils.readDbVersionFile(appContext!!, false, true)
                    if (newVersion == null) {
                        accVersionFile.delete()
                        return 0
                    }

                    setForeground(worker, AppUtils.buildUpdateNotification(appContext!!, updatesText, "index", 0, 0))

                    val accIndexFile = CisUtils.getIndexFile(appContext!!, false, true)
                    if (!CallUtils.downloadFile(accIndexFile, buildUrl("getaccumulativeindex"))) {
                        accVersionFile.delete()
                        return 0
                    }

                    val newIndex = CisUtils.readDbIndexFile(appContext!!, false, true)
                    if (newIndex == null) {
                        accVersionFile.delete()
                        accIndexFile.delete()
                        return 0
                    }

                    // Sorts names into pending. An existing file already in processed is skipped,
                    // an existing unprocessed file is queued as it is, and a missing file is
                    // downloaded and then queued. For names a, b and c, where a exists and is
                    // processed, b exists but is unprocessed and c is missing, c is fetched and
                    // pending becomes b, c.
                    val updatesDir = CisUtils.getAccumulativeDir(appContext!!)
                    val totalUpdates = newIndex.tags.size
                    val pending = ArrayList<String>()
                    var lastDownloadTime = System.currentTimeMillis() - 500L
                    var downloadCounter = 0
                    for (name in newIndex.tags) {
                        downloadCounter++
                        val now = System.currentTimeMillis()
                        if (now - lastDownloadTime >= 500L) {
                            setForeground(worker, AppUtils.buildUpdateNotification(appContext!!, updatesText, name, downloadCounter, totalUpdates))
                            lastDownloadTime = now
                        }
                        val file = File(updatesDir, name)
                        // An escaping name aborts with 0. Files downloaded earlier in this loop
                        // stay on disk, and the next run queues them because they are not in
                        // processed.
                        if (!isInsideDir(updatesDir, file)) {
                            accVersionFile.delete()
                            accIndexFile.delete()
                            return 0
                        }
                        if (file.exists()) {
                            if (!processed.contains(name)) {
                                pending.add(name)
                            }
                        } else {
                            // Unlike the stable request, no version parameter is sent; "+" is
                            // escaped the same way.
                            if (!CallUtils.downloadFile(file, buildUrl("getaccumulativefile") + "?file=" + name.replace("+", "%2B"))) {
                                accVersionFile.delete()
                                accIndexFile.delete()
                                file.delete()
                                return 0
                            }
                            pending.add(name)
                        }
                    }
                    // The temporary version and index files are no longer needed; newVersion and
                    // newIndex stay in memory for building the files saved below.
                    accVersionFile.delete()
                    accIndexFile.delete()

                    val pendingCount = pending.size
                    var lastApplyTime = System.currentTimeMillis() - 500L
                    // The shared applier gets fresh added, updated and deleted sets and the
                    // directory. applyEntry fills these sets, and the fields are cleared again at
                    // the end of a completed pass.
                    val applier = DatabaseRegistry.updateApplier
                    applier.added = HashSet()
                    applier.updated = HashSet()
                    applier.deleted = HashSet()
                    applier.dir = updatesDir
                    var applyCounter = 0
                    // Files are applied in index order, which pending keeps. A queued file that is
                    // gone by now is skipped and stays out of processed.
                    for (i in 0 until pending.size) {
                        val name = pending[i]
                        applyCounter++
                        val now = System.currentTimeMillis()
                        if (now - lastApplyTime >= 500L) {
                            setForeground(worker, AppUtils.buildUpdateNotification(appContext!!, appContext!!.getString(R.string.oci_applying_updates), name, applyCounter, pendingCount))
                            lastApplyTime = now
                        }
                        val file = File(updatesDir, name)
                        // A name is marked processed before its content is read, so a file that
                        // readRegionFile cannot parse is not queued again on later runs.
                        if (file.exists()) {
                            processed.add(name)
                            val updateFile = CisUtils.readRegionFile(file)
                            if (updateFile != null) {
                                // Each stats entry is one change. For flags 0x2A5, masking with
                                // 0x300 leaves 0x200, which is 512, so the change type is 2.
                                for (entry in Collections.unmodifiableMap(updateFile.getStats().entries).values) {
                                    // Bits 8-9 of the flags select the change type; 0x100 entries are skipped
                                    val changeType = when (entry.flags and 0x300) {
                                        0 -> 1
                                        512 -> 2
                                        768 -> 3
                                        else -> 0
                                    }
                                    if (changeType == 0) {
                                        continue
                                    }
                                    val titleIndex = entry.titleIndex
                                    // The title and description are looked up in the file's tags
                                    // by index; a negative index means none and passes null.
                                    val title = if (titleIndex >= 0) updateFile.tags[titleIndex] else null
                                    val descriptionIndex = entry.descriptionIndex
                                    applier.applyEntry(entry, changeType, title, if (descriptionIndex >= 0) updateFile.tags[descriptionIndex] else null)
                                }
                            }
                        }
                    }

                    // The new accumulative index starts from the previous index's names. The
                    // deleted, added and updated sets then remove and add names, and the result
                    // carries the downloaded version's label.
                    val indexBuilder = TagList.defaultInstance.toBuilder()
                    val versionName = newVersion.label
                    indexBuilder.setLabel(versionName)
                    val files = HashSet<String>()
                    val previousIndex = DatabaseRegistry.accumulativeIndex
                    if (previousIndex != null && previousIndex.tags != null) {
                        files.addAll(previousIndex.tags)
                    }

                    val deletedCount = applier.deleted.size
                    var lastDeleteTime = System.currentTimeMillis() - 500L
                    var deleteCounter = 0
                    // Deletions run first, so a name that also appears among the added or updated
                    // entries ends up in the index if its save succeeds.
                    for (entry in applier.deleted) {
                        val name = entry.name
                        deleteCounter++
                        val now = System.currentTimeMillis()
                        if (now - lastDeleteTime >= 500L) {
                            setForeground(worker, AppUtils.buildUpdateNotification(appContext!!, appContext!!.getString(R.string.oci_deleting_data), name, deleteCounter, deletedCount))
                            lastDeleteTime = now
                        }
                        val file = File(updatesDir, entry.name)
                        if (isInsideDir(updatesDir, file) && file.exists()) {
                            file.delete()
                        }
                        files.remove(entry.name)
                    }

                    val addedCount = applier.added.size
                    var lastAddTime = System.currentTimeMillis() - 500L
                    var addCounter = 0
                    for (entry in applier.added) {
                        val name = entry.name
                        addCounter++
                        val now = System.currentTimeMillis()
                        if (now - lastAddTime >= 500L) {
                            setForeground(worker, AppUtils.buildUpdateNotification(appContext!!, appContext!!.getString(R.string.oci_adding_data), name, addCounter, addedCount))
                            lastAddTime = now
                        }
                        // Each added entry's builder and items become one Snapshot. The builder,
                        // items and original are then set to null, so only result still refers to
                        // the data.
                        val fileBuilder = Snapshot.defaultInstance.toBuilder()
                        val entries = entry.builder!!.build()
                        fileBuilder.setStats(entries)
                        val items = entry.items
                        fileBuilder.addAllTags(items!!)
                        entry.result = fileBuilder.build()
                        entry.builder = null
                        entry.items = null
                        entry.original = null
                        val file = File(updatesDir, entry.name)
                        // The old file is deleted before saving. If the name escapes the directory
                        // or the save fails, the name is taken out of the index instead.
                        val inside = isInsideDir(updatesDir, file)
                        if (inside && file.exists()) {
                            file.delete()
                        }
                        if (inside && CisUtils.saveRegionFile(file, entry.result!!)) {
                            files.add(entry.name)
                        } else {
                            files.remove(entry.name)
                        }
                    }

                    val updatedCount = applier.updated.size
                    var lastUpdateTime = System.currentTimeMillis() - 500L
                    var updateCounter = 0
                    for (entry in applier.updated) {
                        val name = entry.name
                        updateCounter++
                        val now = System.currentTimeMillis()
                        if (now - lastUpdateTime >= 500L) {
                            setForeground(worker, AppUtils.buildUpdateNotification(appContext!!, appContext!!.getString(R.string.oci_updating_data), name, updateCounter, updatedCount))
                            lastUpdateTime = now
                        }
                        // Updated entries are built and saved the same way as added ones,
                        // replacing the file with the entry's built content.
                        val fileBuilder = Snapshot.defaultInstance.toBuilder()
                        val entries = entry.builder!!.build()
                        fileBuilder.setStats(entries)
                        val items = entry.items
                        fileBuilder.addAllTags(items!!)
                        entry.result = fileBuilder.build()
                        entry.builder = null
                        entry.items = null
                        entry.original = null
                        val file = File(updatesDir, entry.name)
                        val inside = isInsideDir(updatesDir, file)
                        if (inside && file.exists()) {
                            file.delete()
                        }
                        if (inside && CisUtils.saveRegionFile(file, entry.result!!)) {
                            files.add(entry.name)
                        } else {
                            files.remove(entry.name)
                        }
                    }

                    indexBuilder.addAllTags(files)

                    // The number and review counts come from the downloaded version file, the
                    // per-run file counts from the applier, and fileCount from the size of the
                    // index just built.
                    val versionBuilder = Options.defaultInstance.toBuilder()
                    versionBuilder.setLabel(newVersion.label)
                    versionBuilder.setFilesAdded(applier.filesAdded)
                    versionBuilder.setNumberCount(newVersion.numberCount)
                    versionBuilder.setTextReviewCount(newVersion.textReviewCount)
                    versionBuilder.setFilesUpdated(applier.filesUpdated)
                    versionBuilder.setFilesDeleted(applier.filesDeleted)
                    versionBuilder.setRatingOnlyCount(newVersion.ratingOnlyCount)
                    val fileCount = indexBuilder.build().tags.size
                    versionBuilder.setFileCount(fileCount)
                    CisUtils.saveDbIndexFile(appContext!!, false, indexBuilder.build())
                    CisUtils.saveDbVersionFile(appContext!!, false, versionBuilder.build())

                    // The processed set replaces the old file through Java serialization. A
                    // failure is only logged; if the file is then missing or unreadable on the
                    // next run, the reset path above runs.
                    try {
                        val file = File(CisUtils.getAccumulativeDir(appContext!!), "processed")
                        if (!file.parentFile.exists()) {
                            file.parentFile.mkdirs()
                        }
                        if (file.exists()) {
                            file.delete()
                        }
                        val stream = FileOutputStream(file)
                        val objectStream = ObjectOutputStream(stream)
                        objectStream.writeObject(processed)
                        objectStream.close()
                        stream.close()
                    } catch (e: Exception) {
                        Log.e("OCIDBUtils", "Internal: saveUpdateDBProcessedFile Exception=" + e.message)
                    }
                    // The applier's fields are cleared before the registry reloads the new
                    // accumulative index and version.
                    applier.dir = null
                    applier.added = null
                    applier.updated = null
                    applier.deleted = null
                    DatabaseRegistry.reloadAccumulative()
                    // lastdate records when an accumulative pass finished. This formatter has no
                    // time zone set, so the time is written in the device's default zone.
                    CisUtils.writeTextFile(
                        File(CisUtils.getOcidbDir(appContext!!), "lastdate"),
                        SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US).format(Calendar.getInstance().time)
                    )
                }
            }

            // lastcheck is written on every run that reaches this point, including runs where the
            // server reported nothing new; every early return of 0 or 2 leaves it unchanged.
            CisUtils.writeTextFile(
                File(CisUtils.getOcidbDir(appContext!!), "lastcheck"),
                SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US).format(Calendar.getInstance().time)
            )
            return 1
        }

        /**
         * Creates the instance lazily under a lock. The context from the first call is stored as
         * passed, and later calls never replace it.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): OfflineDbManager {
            if (instance == null) {
                instance = OfflineDbManager()
                appContext = context
            }
            return instance!!
        }

        /**
         * With no worker, the notification is posted directly under UPDATE_NOTIFICATION_ID, so
         * each call replaces the previous progress text. With a worker, it becomes the worker's
         * ForegroundInfo, typed as data sync from Android Q on, and get() blocks the calling
         * thread until WorkManager has applied it. Any Throwable is logged and swallowed, so the
         * update goes on.
         */
        @JvmStatic
        fun setForeground(worker: OCIUpdateWorker?, notification: Notification?) {
            if (worker == null) {
                if (notification != null) {
                    val notificationManager = appContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                    notificationManager?.notify(AppUtils.UPDATE_NOTIFICATION_ID, notification)
                }
            } else {
                try {
                    val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ForegroundInfo(AppUtils.UPDATE_NOTIFICATION_ID, notification!!, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                    } else {
                        ForegroundInfo(AppUtils.UPDATE_NOTIFICATION_ID, notification!!)
                    }
                    worker.setForegroundAsync(info).get()
                } catch (throwable: Throwable) {
                    Log.e("FgLW", "Something bad happened", throwable)
                }
            }
        }

        /**
         * Meant to run after runUpdate with the label seen before it. A result of 2 passes through
         * untouched, since that run downloaded nothing. Otherwise the current label, taken from
         * the accumulative version first and then the stable one, is compared with startedVersion.
         */
        @JvmStatic
        fun checkVersionChange(db: DatabaseRegistry?, startedVersion: String?, updateResult: Int, worker: OCIUpdateWorker?): Int {
            if (updateResult != 2) {
                val currentVersion = if (DatabaseRegistry.accumulativeVersion != null) {
                    DatabaseRegistry.accumulativeVersion!!.label
                } else if (DatabaseRegistry.stableVersion != null) {
                    DatabaseRegistry.stableVersion!!.label
                } else {
                    null
                }

                // The comparison is a plain string comparison. With the fixed-width patterns that
                // isExpired parses, string order follows time order, and a stable day label that
                // is a prefix of an accumulative label sorts before it. A null startedVersion
                // counts as older than any label.
                if (currentVersion != null && (startedVersion == null || currentVersion.compareTo(startedVersion) > 0)) {
                    // A reset broadcast goes only to the registered package. A failure to send it
                    // is logged, and the summary still follows.
                    if (DatabaseRegistry.resetPackage != null) {
                        val intentSet = Intent("ru.lanlaren.ocireset")
                        intentSet.setPackage(DatabaseRegistry.resetPackage)
                        intentSet.putExtra("command", "reset")
                        try {
                            appContext!!.sendBroadcast(intentSet)
                        } catch (e: Exception) {
                            Log.e("OCINumberInfoDB", e.toString())
                        }
                    }

                    // The new version is logged at error level; the finished notification appears
                    // only when describeVersion returns text.
                    val versionInfo = DatabaseRegistry.describeVersion()
                    Log.e("OCINumberInfoDB", "DB Update to version $currentVersion ($versionInfo)")

                    if (versionInfo != null) {
                        setForeground(
                            worker,
                            AppUtils.buildUpdateNotification(
                                appContext!!,
                                appContext!!.getString(R.string.oci_db_management_update_finished),
                                appContext!!.getString(R.string.oci_db_management_update_result, versionInfo),
                                0, 0
                            )
                        )
                    }
                }
            }
            // Returns the update result unchanged.
            return updateResult
        }

        /**
         * Chooses the stable or the accumulative query endpoint and appends the label without
         * encoding. The ColumnDef that comes back may be null, and runUpdate checks for that
         * before reading it.
         */
        @JvmStatic
        fun checkForUpdate(version: String?, fullUpdate: Boolean): ColumnDef? {
            return CallUtils.fetchUrl(
                buildUrl(if (fullUpdate) "hasnewstableversion" else "hasnewaccumulativeversion") + "?version=" + version
            )
        }
    }
}
