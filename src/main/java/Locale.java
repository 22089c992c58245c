/** Holds the shared Resources; setting resources to null releases its images. */
public final class Locale {
    public static Resources resources;

    /**
     * Built on first use, and built again as an empty cache after resources is set to null.
     */
    public static Resources getResources() {
        if (resources == null) {
            resources = new Resources();
        }
        return resources;
    }
}
