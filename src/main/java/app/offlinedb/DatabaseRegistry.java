/*
 * Keeps the offline caller-ID data as static state. initialize binds the application context and
 * loads the version and index of both sets, the reload methods refresh them after the files
 * change, and updateTimes derives lastUpdateTime from whichever version label parses. lookup picks
 * a number's data file by longest prefix, preferring the accumulative index, and reads the entry
 * from disk on every call. Updates run in a WorkManager worker; during one, UpdateApplier collects
 * changed files as PendingFile builders sorted into added, updated and deleted sets. initialize
 * must run before lookup or the applier, since both build paths from appContext.
 */
package app.offlinedb;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import cis.services.CisUtils;
import messages.Options;
import messages.Snapshot;
import messages.Stats;
import messages.StatsMap;
import messages.StatsMapBuilder;
import messages.TagList;
import offlinedb.OfflineRecord;
import ru.lanlaren.offlinecallerid.data.OCIUpdateWorker;

/**
 * The offline caller-ID database on disk (filesDir/ocidb): the stable set (stable/{version,index}
 * and stable/&lt;version&gt;/&lt;file&gt;) and the accumulative set laid over it
 * (accumulative/{version,index,&lt;file&gt;}). Data files hold the numbers that start with the
 * file's name (an E.164 prefix such as "+7495"); an entry's key is the number's digits.
 */
public final class DatabaseRegistry {
    /**
     * Set only by initialize; the reload methods return early while it is null.
     */
    public static Context appContext;
    public static String appPackage;
    public static boolean verbose;
    public static boolean debug;
    // package that receives ru.lanlaren.ocireset after a version change
    public static String resetPackage;

    public static final boolean defaultUpdateDb = true;
    public static final boolean defaultUpdateDbRequest = false;

    public static Options stableVersion;
    public static Options accumulativeVersion;
    public static TagList stableIndex;
    public static TagList accumulativeIndex;
    // the loaded stable index; null until a database has been downloaded
    public static TagList database;

    // time of the loaded data (ms, UTC), -1 without data: reviews older than it give way to it
    public static long lastUpdateTime = -1L;
    /**
     * Always set together with lastUpdateTime by updateTimes, so both hold the same value.
     */
    public static long cacheWindow = -1L;

    /**
     * One shared applier; its dir and its three sets must be assigned before applyEntry, which
     * adds to them without null checks.
     */
    public static final UpdateApplier updateApplier = new UpdateApplier();

    private static DatabaseRegistry instance;

    public static synchronized void initialize(Context context) {
        // The application context is kept so the static field does not hold an activity; the
        // fallback covers a context whose application context is null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Reference comparison: repeated calls with the same application return at once, so files
        // are reloaded only for a new context.
        if (instance != null && appContext == app) return;
        // a new application (process) starts from its own files
        appContext = app;
        resetPackage = appContext.getPackageName();
        instance = new DatabaseRegistry();
        // Both reloads end in updateTimes, and the second one sees both versions, so it settles
        // lastUpdateTime.
        reloadStable();
        reloadAccumulative();
    }

    public static DatabaseRegistry getInstance(Context context) {
        initialize(context);
        return instance;
    }

    public static DatabaseRegistry forContext(Context context) {
        return getInstance(context);
    }

    /**
     * Drops the downloaded database (the service was switched off).
     */
    public static synchronized void clear() {
        // Without a context nothing is deleted, and the reloads return early and leave the fields
        // as they were.
        if (appContext != null) CisUtils.deleteRecursively(CisUtils.getOcidbDir(appContext));
        reloadStable();
        reloadAccumulative();
    }

    /**
     * Starts an update now (the user asked for it).
     */
    public static void startUpdate(Context context, boolean manual) {
        // A manual request is enqueued as not automatic; the worker receives the flag as
        // is_automatic.
        enqueueUpdate(context, !manual);
    }

    public static void invalidate(Context context, boolean automatic) {
        enqueueUpdate(context, automatic);
    }

    private static void enqueueUpdate(Context context, boolean automatic) {
        initialize(context);
        Data data = new Data.Builder()
                .putString("action", "check_and_update")
                .putBoolean("is_automatic", automatic)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(OCIUpdateWorker.class).setInputData(data).build();
        // With KEEP and one unique name, a request made while one is queued or running is dropped,
        // so two updates never run at once.
        WorkManager.getInstance(appContext).enqueueUniqueWork("ociUpdateWorkerNow", ExistingWorkPolicy.KEEP, request);
    }

    public static boolean isAvailable() {
        return database != null;
    }

    public static String getLastUpdate() {
        if (appContext == null) return null;
        // The lastdate file wins; without it the stable version label stands in.
        String last = CisUtils.readTextFile(new File(CisUtils.getOcidbDir(appContext), "lastdate"));
        if (last == null && stableVersion != null) last = stableVersion.label;
        return last;
    }

    public static synchronized void reloadStable() {
        if (appContext == null) return;
        stableVersion = CisUtils.readDbVersionFile(appContext, true, false);
        // Without a version file the index is not read, so no version always means no index.
        stableIndex = stableVersion == null ? null : CisUtils.readDbIndexFile(appContext, true, false);
        // database mirrors the stable index, so isAvailable is true only while a stable set is
        // loaded, whatever the accumulative set holds.
        database = stableIndex;
        updateTimes();
    }

    public static synchronized void reloadAccumulative() {
        if (appContext == null) return;
        accumulativeVersion = CisUtils.readDbVersionFile(appContext, false, false);
        accumulativeIndex = accumulativeVersion == null ? null : CisUtils.readDbIndexFile(appContext, false, false);
        updateTimes();
    }

    private static void updateTimes() {
        long time = -1L;
        // Accumulative labels carry minutes, stable ones only a day; an accumulative label that
        // does not parse falls back to the stable day, and no parsable label leaves -1.
        if (accumulativeVersion != null) time = parseUtc(accumulativeVersion.label, "yyyy-MM-dd-HH-mm");
        if (time == -1L && stableVersion != null) time = parseUtc(stableVersion.label, "yyyy-MM-dd");
        lastUpdateTime = time;
        cacheWindow = time;
    }

    private static long parseUtc(String text, String pattern) {
        SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // SimpleDateFormat parses from the start of the text; a null label throws
            // NullPointerException, which is caught as no time.
            return fmt.parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1L;
        }
    }

    /**
     * "version, N numbers" for the update-finished notification; null without data.
     */
    public static String describeVersion() {
        // The accumulative version describes the data when present, because that set is laid over
        // the stable one.
        Options version = accumulativeVersion != null ? accumulativeVersion : stableVersion;
        if (version == null) return null;
        return version.label + ", " + version.numberCount;
    }

    public OfflineRecord lookup(String e164) {
        // Example: "+74951234567" gives the key 74951234567; a missing plus, a non-digit or more
        // digits than a long holds give no record.
        if (e164 == null || !e164.startsWith("+")) return null;
        long key;
        try {
            key = Long.parseLong(e164.substring(1));
        } catch (NumberFormatException e) {
            return null;
        }
        // the accumulative file of a number, where the accumulative index has one, replaces its stable one
        Snapshot file = null;
        Stats entry = null;
        // Once the accumulative index names a file for the number, the stable set is never
        // consulted, even when that file lacks the entry or cannot be read, so numbers deleted
        // there stay deleted.
        String name = fileFor(accumulativeIndex, e164);
        if (name != null) {
            file = CisUtils.readRegionFile(new File(CisUtils.getAccumulativeDir(appContext), name));
            if (file != null) entry = file.getStats().entries.get(key);
        }
        // The stable set needs its version, because its files live in that version's folder.
        if (name == null && stableVersion != null) {
            name = fileFor(stableIndex, e164);
            if (name != null) {
                file = CisUtils.readRegionFile(new File(CisUtils.getStableFile(appContext, stableVersion.label), name));
                if (file != null) entry = file.getStats().entries.get(key);
            }
        }
        if (entry == null) return null;
        OfflineRecord record = new OfflineRecord();
        record.positiveCount = entry.positiveCount;
        record.neutralCount = entry.neutralCount;
        record.negativeCount = entry.negativeCount;
        // Only the low 8 bits of flags form the category.
        record.category = entry.flags & 0xFF;
        // Title and description are indexes into the file's tag list; -1 or any index outside it
        // gives "".
        record.title = entry.titleIndex >= 0 && entry.titleIndex < file.tags.size() ? file.tags.get(entry.titleIndex) : "";
        record.description = entry.descriptionIndex >= 0 && entry.descriptionIndex < file.tags.size() ? file.tags.get(entry.descriptionIndex) : "";
        record.timestamp = entry.timestamp;
        return record;
    }

    /**
     * The longest file name of the index that starts the number.
     */
    static String fileFor(TagList index, String e164) {
        if (index == null) return null;
        String best = null;
        for (String name : index.tags) {
            // Example: with index names "+7" and "+7495", "+74951234567" picks "+7495"; of two
            // names of equal length the first one is kept.
            if (e164.startsWith(name) && (best == null || name.length() > best.length())) best = name;
        }
        return best;
    }

    /**
     * A data file being rebuilt from accumulative changes.
     */
    public static final class PendingFile {
        public final String name;
        public StatsMapBuilder builder;
        public List<String> items;
        public Snapshot original;
        public Snapshot result;

        PendingFile(String name, Snapshot original) {
            this.name = name;
            this.original = original;
            // The builder starts from the original entries and items from a copy of its tags, so
            // existing title and description indexes stay valid while new texts are appended.
            this.builder = (original != null ? original.getStats() : StatsMap.defaultInstance).toBuilder();
            this.items = original != null ? new ArrayList<>(original.tags) : new ArrayList<String>();
        }

        @Override
        public boolean equals(Object o) {
            // Equality and hash use the name alone, so each set holds at most one pending file per
            // data file.
            return o instanceof PendingFile && ((PendingFile) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }

    /**
     * Applies accumulative change entries (field 8 holds the number) to the files of dir: change
     * type 1 adds, 2 updates, 3 deletes the number. Files that come out empty go to deleted.
     */
    public static final class UpdateApplier {
        public File dir;
        public HashSet<PendingFile> added;
        public HashSet<PendingFile> updated;
        public HashSet<PendingFile> deleted;

        // version fields 5-7: this run added, updated, deleted numbers
        public boolean getFilesAdded() {
            return added != null && !added.isEmpty();
        }

        public boolean getFilesUpdated() {
            return updated != null && !updated.isEmpty();
        }

        public boolean getFilesDeleted() {
            return deleted != null && !deleted.isEmpty();
        }

        public void applyEntry(Stats entry, int changeType, String title, String description) {
            long number = entry.number;
            String e164 = "+" + number;
            String name = fileFor(accumulativeIndex, e164);
            if (name == null) name = fileFor(stableIndex, e164);
            // A number no index covers gets a new file named by its first five characters, e.g.
            // 74951234567 gives "+7495"; Math.min keeps a shorter number whole.
            if (name == null) name = e164.substring(0, Math.min(5, e164.length()));
            PendingFile pending = find(name);
            if (pending == null) {
                File file = new File(dir, name);
                // a file the accumulative folder lacks starts from the stable one it replaces
                if (!file.exists() && stableVersion != null) file = new File(CisUtils.getStableFile(appContext, stableVersion.label), name);
                // Whether an original was found decides whether the file is reported as updated or
                // as added.
                Snapshot original = file.exists() ? CisUtils.readRegionFile(file) : null;
                pending = new PendingFile(name, original);
                (original != null ? updated : added).add(pending);
            }
            if (changeType == 3) {
                pending.builder.removeEntries(number);
                // an emptied file that replaces a stable one stays, so that its numbers stay deleted
                if (pending.builder.getEntriesMap().isEmpty() && fileFor(stableIndex, e164) == null) {
                    added.remove(pending);
                    updated.remove(pending);
                    deleted.add(pending);
                }
                return;
            }
            Stats value = new Stats();
            value.timestamp = entry.timestamp;
            value.positiveCount = entry.positiveCount;
            value.neutralCount = entry.neutralCount;
            value.negativeCount = entry.negativeCount;
            // The bits of mask 0x300 are cleared before the entry is stored.
            value.flags = entry.flags & ~0x300;
            value.titleIndex = indexOf(pending.items, title);
            value.descriptionIndex = indexOf(pending.items, description);
            pending.builder.putEntries(number, value);
            // Puts the file back among added or updated when it sits in neither, as after an
            // earlier delete in this run moved it to deleted.
            if (!added.contains(pending) && !updated.contains(pending)) {
                (pending.original != null ? updated : added).add(pending);
            }
        }

        private PendingFile find(String name) {
            // All three sets are searched, so a file handled earlier in the run, even one marked
            // deleted, is reused rather than read again.
            for (HashSet<PendingFile> set : new HashSet[] {added, updated, deleted}) {
                for (PendingFile pending : set) {
                    if (pending.name.equals(name)) return pending;
                }
            }
            return null;
        }

        private static int indexOf(List<String> items, String text) {
            // A null text gives -1, which lookup turns into ""; an unknown text is appended, e.g.
            // items ["a"] and "b" give index 1.
            if (text == null) return -1;
            int i = items.indexOf(text);
            if (i >= 0) return i;
            items.add(text);
            return items.size() - 1;
        }
    }
}
