package app.clean.model;

/** An installed app's own cache (type 4); CleanController clears it through the package manager. */
public class AppCacheTarget extends ScanItem {
}
