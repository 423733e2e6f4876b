/*
 * Walks external storage depth first, builds a FileNode tree and collects the directories whose
 * whole subtree holds only directories. A node is marked when it contains a file or another
 * non-directory entry, cannot be listed, lies too deep, or has a marked child. Each unmarked child
 * of a marked node is reported unless its path matches the skip list. The scan runs once per
 * instance, and the result list is reused after that.
 */
package app.clean;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageScanner {
  private FileNode rootNode;
  private static final String EXTERNAL_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
  /**
   * Paths are relative to the storage root, and matching ignores case.
   */
  private static List<String> SKIP_PATHS = new ArrayList<>();

  private List<String> junkPaths;
  private int junkCount = 0;
  private boolean scanned;

  public StorageScanner(Context context) {
    rootNode = new FileNode(new File(EXTERNAL_ROOT));
    // Making the root its own parent leaves no node in the tree with a null parent.
    rootNode.parent = rootNode;
    junkPaths = new ArrayList<>();
  }

  /**
   * Later calls return the same list without scanning again.
   */
  public List<String> scan(Context context) {
    if (!scanned) {
      scanDirectory(rootNode);
      scanned = true;
    }
    return junkPaths;
  }

  private void scanDirectory(FileNode node) {
    if (node == null || node.file == null) {
      node.hasJunk = true;
      return;
    }
    File[] files = node.file.listFiles();
    if (null == files) {
      node.hasJunk = true;
      return;
    }
    // 因为是深度优先遍历所以树的高度不能太高
    String currentPath = node.file.getAbsolutePath();
    // Depth counts the separators in the absolute path. With root /storage/emulated/0,
    // /storage/emulated/0/a has depth 4 and is scanned. /storage/emulated/0/a/b has depth 5, so it
    // is marked and never reported, and neither are its subfolders.
    if (currentPath == null || depth(currentPath) > 4) {
      node.hasJunk = true;
      return;
    }
    for (File file : files) {
      FileNode fileNode = new FileNode(file);
      fileNode.parent = node;
      if (file.isFile()) {
        node.hasJunk = true;
      } else if (file.isDirectory()) {
        node.children.add(fileNode);
      } else {
        node.hasJunk = true;
      }
    }
    // Children are scanned before their flags are read, so each child's flag already reflects its
    // whole subtree.
    for (FileNode childNode : node.children) {
      scanDirectory(childNode);
    }
    for (FileNode childNode : node.children) {
      if (childNode.hasJunk) {
        node.hasJunk = true;
      }
    }
    // Only the topmost unmarked directory is reported. An unmarked child of an unmarked parent is
    // left for the level above, and an unmarked root is never reported.
    if (node.hasJunk) {
      for (FileNode childNode : node.children) {
        if (!childNode.hasJunk) {
          junkCount++;
          String path = childNode.file.getAbsolutePath();
          // Every node lies under the root, so cutting off the root prefix gives a path such as
          // /DCIM/Thumbs for the skip check, while the absolute path is what gets stored.
          String relativePath = path.substring(EXTERNAL_ROOT.length());
          if (!isSkipped(SKIP_PATHS, relativePath)) {
            junkPaths.add(path);
          }
        }
      }
    }
  }

  /**
   * Counts separator characters: /a/b gives 2.
   */
  private int depth(String path) {
    String separator = File.separator;
    int index = path.indexOf(separator, 0);
    int depth = 0;
    while (index != -1 && index < path.length()) {
      ++depth;
      index = path.indexOf(File.separator, ++index);
    }
    return depth;
  }

  /**
   * A path matches when it equals an entry or is the ancestor of an entry, ignoring case. /DCIM
   * and /Android/data are skipped, but /Music/x is not, since no entry starts with /music/x/.
   */
  private boolean isSkipped(List<String> skipDirs, String path) {
    path = path.toLowerCase();
    if (skipDirs.contains(path)) {
      return true;
    }
    if (!path.endsWith("/")) {
      path += "/";
    }
    for (String dir : skipDirs) {
      String lowerDir = dir.toLowerCase();
      if (lowerDir.startsWith(path) || (lowerDir + "/").equals(path)) {
        return true;
      }
    }
    return false;
  }

  static {
    SKIP_PATHS.add("/100tv");
    SKIP_PATHS.add("/ABBYY");
    SKIP_PATHS.add("/Android");
    SKIP_PATHS.add("/Android/data");
    SKIP_PATHS.add("/Android/data/com.android.camera");
    SKIP_PATHS.add("/BaiDuNetdisk");
    SKIP_PATHS.add("/DCIM");
    SKIP_PATHS.add("/DCIM/100ANDRO");
    SKIP_PATHS.add("/DCIM/100_CFV5");
    SKIP_PATHS.add("/DCIM/Camera");
    SKIP_PATHS.add("/DCIM/Screenshots");
    SKIP_PATHS.add("/Download");
    SKIP_PATHS.add("/HJApp");
    SKIP_PATHS.add("/LEWA");
    SKIP_PATHS.add("/MIUI");
    SKIP_PATHS.add("/MIUI/Gallery");
    SKIP_PATHS.add("/MIUI/Transfer");
    SKIP_PATHS.add("/MIUI/backup");
    SKIP_PATHS.add("/MIUI/browser");
    SKIP_PATHS.add("/MIUI/contactphoto");
    SKIP_PATHS.add("/MIUI/music");
    SKIP_PATHS.add("/MIUI/notes");
    SKIP_PATHS.add("/MIUI/ringtone");
    SKIP_PATHS.add("/MIUI/sound_recorder");
    SKIP_PATHS.add("/MIUI/theme");
    SKIP_PATHS.add("/MIUI/wallpaper");
    SKIP_PATHS.add("/MIUI/weather");
    SKIP_PATHS.add("/Music");
    SKIP_PATHS.add("/NaviOne");
    SKIP_PATHS.add("/Ringtones");
    SKIP_PATHS.add("/SF_IV_DATA");
    SKIP_PATHS.add("/Starbucks");
    SKIP_PATHS.add("/ThunderDownload");
    SKIP_PATHS.add("/TouchChina");
    SKIP_PATHS.add("/Youban");
    SKIP_PATHS.add("/ZeptoLab");
    SKIP_PATHS.add("/adobe");
    SKIP_PATHS.add("/alibaba");
    SKIP_PATHS.add("/backups");
    SKIP_PATHS.add("/baidu");
    SKIP_PATHS.add("/baiduyouliao");
    SKIP_PATHS.add("/bluetooth");
    SKIP_PATHS.add("/chinamobile-SH");
    SKIP_PATHS.add("/chouti");
    SKIP_PATHS.add("/diandian");
    SKIP_PATHS.add("/djbox");
    SKIP_PATHS.add("/downloaded_rom");
    SKIP_PATHS.add("/dxy");
    SKIP_PATHS.add("/hotelmanager");
    SKIP_PATHS.add("/jsmcc");
    SKIP_PATHS.add("/mapbar");
    SKIP_PATHS.add("/media");
    SKIP_PATHS.add("/mi_dirve");
    SKIP_PATHS.add("/mi_drive");
    SKIP_PATHS.add("/movies");
    SKIP_PATHS.add("/netease");
    SKIP_PATHS.add("/podinns");
    SKIP_PATHS.add("/rm");
    SKIP_PATHS.add("/sina");
    SKIP_PATHS.add("/suning.ebuy");
    SKIP_PATHS.add("/tencent");
    SKIP_PATHS.add("/tiexue");
    SKIP_PATHS.add("/tongbanjie");
    SKIP_PATHS.add("/wengweng");
    SKIP_PATHS.add("/womai");
    SKIP_PATHS.add("/xueba");
    SKIP_PATHS.add("/yixin");

  }
}
