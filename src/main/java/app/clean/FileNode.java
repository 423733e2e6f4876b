/*
 * One node of the storage scan tree: a file, its directory children, its parent and a flag set
 * during scanning.
 */
package app.clean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class FileNode {
  public File file;
  public boolean hasJunk;
  public List<FileNode> children;
  public FileNode parent;

  public FileNode(File file) {
    this.file = file;
    hasJunk = false;
    children = new ArrayList<>();
    parent = null;
  }
}
