// Decompiled library internals and the merged library tail cut from OfflineDbManager.kt when it was pointed at
// the public APIs of WorkManager, protobuf-lite and org.tukaani:xz. Kept for reference; out of the build (out-of-build.txt).

import c1.m_2
import g1.e0_2
import g1.g0_2
import g1.u0_2
import g1.w_2
import app.runtime.n0_2
import i2.t_2
import k1.e_2
import messages.DbEntries
import messages.DbFile
import messages.DbFileBuilder
import messages.DbIndex
import messages.DbIndexBuilder
import messages.DbVersion
import messages.DbVersionBuilder
import n.b0_2
import n.o_2
import o0.k1_2

import s1.g_2
import s3.f0_2
import s3.f_2
import s3.j_2
import s3.p_2
import s3.y_2

class OfflineDbManager : b0_2, e_2, r1.e_2, o1.a_2, f_2 {

                    c.time = fmt.parse(dbVersion.d)

                    c.time = fmt.parse(dbVersion2.d)

                "https://api.example/reviews/" + url.substring(1)

                "https://api.example/reviews/$url"

                val hasUpdateResponse = checkForUpdate(stableVersion!!.d, true)

                        builder.setContentText(Html.fromHtml(appContext!!.getString(R.string.oci_full_update_request)))

                val syncDir = CisUtils.getStableFile(appContext!!, version.d)
                val totalFiles = (index.e as f0_2<*>).d.size

                    if (downloadedVersion == version.d) {

                    CisUtils.writeTextFile(File(CisUtils.getOcidbDir(appContext!!), "tempstabledb"), version.d)

                for (tag in index.e) {

                        !CallUtils.downloadFile(file, buildUrl("getstablefile") + "?file=" + tag.replace("+", "%2B") + "&version=" + version.d)

                if (resumeDownload) File(CisUtils.getOcidbDir(appContext!!), "tempstabledb").delete()

                if (stableVersion != null) CisUtils.deleteRecursively(CisUtils.getStableFile(appContext!!, stableVersion.d))

                    val versionResponse = checkForUpdate(accumulativeVersion.d, false)

                            val stream = FileInputStream(processedFile)
                            val input = j_2(stream)
                            val registry = p_2.a()
                            val parsed = y_2.j(DbIndex.f, input, registry)
                            y_2.e(parsed)
                            stream.close()

                    if (currentIndex != null && currentIndex.e != null) {
                        val total = (currentIndex.e as f0_2<*>).d.size

                        for (name in currentIndex.e) {

                        if (oldIndex != null && oldIndex.e != null) {
                            val total = (oldIndex.e as f0_2<*>).d.size

                            for (name in oldIndex.e) {

                    val totalUpdates = (newIndex.e as f0_2<*>).d.size

                    for (name in newIndex.e) {

                            val dbFile = CisUtils.readDbFile(file)

                                for (entry in Collections.unmodifiableMap(dbFile.getEntries().d).values) {

                                    val changeType = when (entry.h and 0x300) {

                                    val firstIndex = entry.i
                                    val first = if (firstIndex >= 0) (dbFile.e as f0_2<*>).d[firstIndex] as String else null
                                    val secondIndex = entry.j

                                    applier.applyEntry(entry, changeType, first, if (secondIndex >= 0) (dbFile.e as f0_2<*>).d[secondIndex] as String else null)

                    val indexBuilder = DbIndex.f.k() as DbIndexBuilder
                    val versionName = newVersion.d
                    indexBuilder.c()
                    (indexBuilder.d as DbIndex).d = versionName

                    if (previousIndex != null && previousIndex.e != null) {
                        files.addAll(previousIndex.e)

                        val name = entry.b as String

                        val file = File(updatesDir, entry.b as String)

                        files.remove(entry.b as String)

                        val name = entry.b as String

                        val fileBuilder = DbFile.f.k() as DbFileBuilder
                        val entries = entry.builder.a() as DbEntries
                        fileBuilder.c()
                        (fileBuilder.d as DbFile).d = entries

                        fileBuilder.c()
                        val builtFile = fileBuilder.d as DbFile
                        val fileItems = builtFile.e
                        if (!(fileItems as s3.c_2<*>).c) {
                            builtFile.e = y_2.i(fileItems)
                        }
                        s3.b_2.a(items, builtFile.e)
                        entry.result = fileBuilder.a() as DbFile

                        val file = File(updatesDir, entry.b as String)

                        if (inside && CisUtils.writeDbFile(file, entry.result)) {
                            files.add(entry.b as String)

                            files.remove(entry.b as String)

                        val name = entry.b as String

                        val fileBuilder = DbFile.f.k() as DbFileBuilder
                        val entries = entry.builder.a() as DbEntries
                        fileBuilder.c()
                        (fileBuilder.d as DbFile).d = entries

                        fileBuilder.c()
                        val builtFile = fileBuilder.d as DbFile
                        val fileItems = builtFile.e
                        if (!(fileItems as s3.c_2<*>).c) {
                            builtFile.e = y_2.i(fileItems)
                        }
                        s3.b_2.a(items, builtFile.e)
                        entry.result = fileBuilder.a() as DbFile

                        val file = File(updatesDir, entry.b as String)

                        if (inside && CisUtils.writeDbFile(file, entry.result)) {
                            files.add(entry.b as String)

                            files.remove(entry.b as String)

                    indexBuilder.c()
                    val builtIndex = indexBuilder.d as DbIndex
                    val indexItems = builtIndex.e
                    if (!(indexItems as s3.c_2<*>).c) {
                        builtIndex.e = y_2.i(indexItems)
                    }
                    s3.b_2.a(files, builtIndex.e)

                    val versionBuilder = DbVersion.l.k() as DbVersionBuilder
                    versionBuilder.c()
                    (versionBuilder.d as DbVersion).d = newVersion.d
                    versionBuilder.c()
                    (versionBuilder.d as DbVersion).h = applier.firstVersionFlag
                    versionBuilder.c()
                    (versionBuilder.d as DbVersion).e = newVersion.e
                    versionBuilder.c()
                    (versionBuilder.d as DbVersion).f = newVersion.f
                    versionBuilder.c()
                    (versionBuilder.d as DbVersion).i = applier.secondVersionFlag
                    versionBuilder.c()
                    (versionBuilder.d as DbVersion).j = applier.thirdVersionFlag
                    versionBuilder.c()
                    (versionBuilder.d as DbVersion).k = newVersion.k

                    val fileCount = ((indexBuilder.d as DbIndex).e as f0_2<*>).d.size
                    versionBuilder.c()
                    (versionBuilder.d as DbVersion).g = fileCount
                    CisUtils.saveDbIndexFile(appContext!!, false, indexBuilder.a() as DbIndex)
                    CisUtils.saveDbVersionFile(appContext!!, false, versionBuilder.a() as DbVersion)

                        y1.h_2(10101, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, notification)

                        y1.h_2(10101, 0, notification)

                    val params = worker.b
                    val foregroundUpdater = params.f
                    val workId = params.a
                    val updater = foregroundUpdater as t_2
                    val workerContext = worker.a
                    val future = j2.j_2()
                    val task = k1_2(updater, future, workId, info, workerContext, 1)
                    updater.a.a(task)

                    future.get()

                    DatabaseRegistry.accumulativeVersion!!.d

                    DatabaseRegistry.stableVersion!!.d


        @JvmStatic
        fun triggerName(tableName: String, type: String): String {
            // Backticks quote the name as an SQL identifier. Example: ("WorkSpec", "INSERT") gives
            // `room_table_modification_trigger_WorkSpec_INSERT`.
            return "`room_table_modification_trigger_${tableName}_$type`"
        }

        @JvmStatic
        fun getCachedHelper(refHolder: n0_2, db: SQLiteDatabase): s1.c_2 {
            var database = refHolder.b as s1.c_2?
            if (database == null || database.c != db) {
                database = s1.c_2(db)
                refHolder.b = database
            }
            return database
        }

        @JvmStatic
        fun lastEntry(graph: g0_2): e0_2 {
            val iterator = o4.h_2.S0(graph.i(graph.n, true), g1.b_2.m).iterator()
            // An empty sequence throws. Otherwise the whole sequence is walked and its last
            // element is returned.
            if (!iterator.hasNext()) throw NoSuchElementException("Sequence is empty.")
            var obj: Any?
            do {
                obj = iterator.next()
            } while (iterator.hasNext())
            return obj as e0_2
        }

        @JvmStatic
        fun createEntry(
            context: Context?,
            destination: e0_2,
            arguments: Bundle?,
            hostLifecycleState: m_2,
            viewModel: w_2?
        ): g1.k_2 {
            // Each entry gets a fresh random id and no saved state.
            val id = UUID.randomUUID().toString()
            return createEntryWithId(context, destination, arguments, hostLifecycleState, viewModel, id, null)
        }

        @JvmStatic
        fun createEntryWithId(
            context: Context?,
            destination: e0_2,
            arguments: Bundle?,
            hostLifecycleState: m_2,
            viewModel: u0_2?,
            id: String,
            savedState: Bundle?
        ): g1.k_2 {
            return g1.k_2(context, destination, arguments, hostLifecycleState, viewModel, id, savedState)
        }

        @JvmStatic
        fun restoreState(savedState: Bundle?, immutableSavedState: Bundle?): c1.f0_2 {
            return when {
                savedState == null -> {
                    if (immutableSavedState == null) {
                        c1.f0_2()
                    } else {
                        val map = HashMap<String, Any?>()
                        for (key in immutableSavedState.keySet()) {
                            @Suppress("DEPRECATION")
                            map[key] = immutableSavedState.get(key)
                        }
                        c1.f0_2(map)
                    }
                }
                else -> {
                    val loader = c1.f0_2::class.java.classLoader!!
                    // The class loader must be set before parcelables are read. keys and values
                    // are parallel lists and must both be present and equal in length.
                    savedState.classLoader = loader
                    val keys: ArrayList<*>? = savedState.getParcelableArrayList<Parcelable>("keys")
                    val values: ArrayList<*>? = savedState.getParcelableArrayList<Parcelable>("values")
                    if (keys == null || values == null || keys.size != values.size) {
                        throw IllegalStateException("Invalid bundle passed as restored state")
                    }
                    // LinkedHashMap keeps the saved key order. The immutable-bundle path above
                    // uses a HashMap, which does not keep order.
                    val map = LinkedHashMap<String, Any?>()
                    for (i in keys.indices) {
                        val key = keys[i] as String
                        map[key] = values[i]
                    }
                    c1.f0_2(map)
                }
            }
        }

        @JvmStatic
        fun createLine(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }
    }

    override fun a(menu: o_2?, allMenusAreClosing: Boolean) {}

    override fun b(bytes: ByteArray?, offset: Int, length: Int): ByteArray {
        // The end index is exclusive: offset 2 and length 3 copy bytes 2, 3 and 4.
        return Arrays.copyOfRange(bytes, offset, length + offset)
    }

    override fun c(db: s1.c_2?) {
        // Only rows whose last_enqueue_time is 0 change; all other rows keep their value.
        db!!.j("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0")
    }

    override fun d(configuration: r1.d_2): r1.f_2 {
        return g_2(configuration.a, configuration.b, configuration.c, configuration.d, configuration.e)


    override fun h() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun j(code: Int, data: Any?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 are logged as errors, with data cast to Throwable. Every other code
        // logs at debug level, with an empty message if the code is unmapped, such as 9.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
    }

    fun wrapKeyListener(listener: KeyListener?): KeyListener? {
        return listener
    }

    override fun p(menu: o_2?): Boolean {
        return false
    }

    fun wrapInputConnection(connection: InputConnection?, info: EditorInfo?): InputConnection? {
        return connection
    }

    fun setEnabled(enabled: Boolean) {}
