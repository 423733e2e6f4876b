/*
 * Finds residual directories on disk for query results and returns their paths relative to a file
 * cache root. collectResiduals walks the items and keeps those with size 0 and state 3 or 5. It
 * sends each one to one of two helpers, which add relative paths to a single shared result list.
 * An optional PathFilter drops the paths it matches. Only direct child directories are listed;
 * nothing is searched recursively.
 */
package com.xiaomi.mecloud.core.residual;

import android.text.TextUtils;

import com.xiaomi.mecloud.CloudQuery.QueryState;
import com.xiaomi.mecloud.CloudQuery.CleanItem;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

public class ResidualScanner {
    public static class DirectoryFilter implements java.io.FileFilter {
        @Override
        public boolean accept(File file) {
            return file.isDirectory();
        }
    }

    public static interface PathFilter {
        public boolean matches(String path);
    }

    // 按state 3/5收集存在的残留目录, 没有结果时返回null
    public static Collection collectResiduals(Collection roots, com.xiaomi.mecloud.core.base.FileCache fileCache, PathFilter filter) {

        String cacheRootPath = fileCache.getRootDir();
        // Adds one for the separator, so substring strips both root and slash: root "/r" gives 3,
        // and "/r/a/b" becomes "a/b".
        int pathLength = cacheRootPath.length() + 1;
        Collection result = new LinkedList();
        Iterator it = roots.iterator();
        while (it.hasNext()) {
            CleanItem item = (CleanItem)it.next();
            if (item.size != 0) {
                continue;
            }
            QueryState q = item.category;
            // 只处理state为3或5的项
            if (q.state != 3 && q.state != 5) {
                continue;
            }
            // 3: 检查拼出的目录是否存在, 5: 扫描子目录
            if (q.state == 3) {
                collectExistingDirs(fileCache, item.path, q.failed, result);
            } else if (q.state == 5) {
                String dir = cacheRootPath + File.separator + item.path;
                scanSubdirs(cacheRootPath, pathLength, dir, q.failed, result, filter);
            }
        }

        // Returns null rather than an empty collection when nothing was found.
        return result.isEmpty() ? null : result;
    }

    private static boolean collectExistingDirs(com.xiaomi.mecloud.core.base.FileCache fileCache, String basePath, Collection list, Collection result) {

        if (list == null || list.isEmpty()) {
            return false; // 因为state=3 但列表为空
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String name = (String)it.next();

            // The cache resolves each failed name against the item path. Only names whose resolved
            // path exists as a directory are kept, stored in their relative form.
            String subPath = fileCache.resolveNestedPath(basePath, name);
            if (TextUtils.isEmpty(subPath)) {
                continue;
            }
            String path = fileCache.buildPath(subPath);
            File one = new File(path);
            if (one.isDirectory()) {
                result.add(subPath);
            }
        }
        return true;
    }

    private static boolean scanSubdirs(String cacheRootPath, int pathLength, String dir, Collection list, Collection result, PathFilter filter) {

        if (list == null || list.isEmpty()) {
            return false; //因为state=5 但列表为空
        }
        boolean scanned = false;
        TreeSet tree = null;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String name = (String)it.next();
            // "."表示扫描dir本身下的子目录(排除列表中其他名字)
            if (name.compareTo(".") == 0) {
                scanned = true;
                continue;
            }
            // Names other than "." go into a TreeSet, which drops duplicates and visits them in
            // sorted order.
            if (tree == null) {
                tree = new TreeSet();
            }
            tree.add(name);
        }
        DirectoryFilter dFilter = new DirectoryFilter();
        // For names [".", "cache"], this lists the children of dir except "cache"; the loop below
        // then lists the children of dir/cache.
        if (scanned) {
            collectFiles(new File(dir), pathLength, dFilter, tree, result, filter);
        }
        if (tree == null) {
            return true;
        }
        it = tree.iterator();
        while (it.hasNext()) {
            String sub = dir + File.separator + (String)it.next();
            File subDir = new File(sub);
            // Named entries that are absent or not directories are skipped.
            if (!subDir.isDirectory()) {
                continue;
            }
            collectFiles(subDir, pathLength, dFilter, null, result, filter);
        }

        return true;
    }

    private static void collectFiles(File dir, int pathLength, DirectoryFilter dFilter, TreeSet exclude, Collection result, PathFilter filter) {
        // listFiles returns null when dir cannot be listed, which yields no paths.
        File[] files = dir.listFiles(dFilter);
        if (files == null) {
            return;
        }
        for (File one : files) {
            if (exclude != null) {
                // An entry only excludes a directory when it equals the directory's lowercased
                // name.
                if (exclude.contains(one.getName().toLowerCase())) {
                    continue;
                }
            }
            String path = one.getPath().substring(pathLength);
            if (!isExcluded(path, filter)) {
                result.add(path);
            }
        }
    }

    // 如果字符串符合filter就不要收录
    static private boolean isExcluded(String path, PathFilter filter) {
        // A null filter keeps every path.
        if (filter == null) {
            return false;
        }
        return filter.matches(path);
    }
}
