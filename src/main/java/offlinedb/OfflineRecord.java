package offlinedb;

/**
 * One number's entry in the offline caller-ID database, as OCIService reads it.
 */
public final class OfflineRecord {
    public int positiveCount;
    public int neutralCount;
    public int negativeCount;
    public int category;
    public String title;
    public String description;
    public long timestamp;
}
