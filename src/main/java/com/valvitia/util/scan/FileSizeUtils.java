/*
 * Measures directory trees on the device and copies files or whole trees between paths. Totals go
 * into a caller-supplied long[3] of bytes, directories and files. Most entry points call the
 * native scanner when NativeLoader can load it, and otherwise walk the tree with java.io.File.
 * Both kinds of scan go only two levels deep per pass: directories met at that depth are
 * collected, pushed onto a chunked stack, and each is rescanned in turn. An optional IProgressCtrl
 * is polled throughout so a scan or copy can stop early, and every listing handle must be closed
 * after use.
 */
package com.valvitia.util.scan;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;

import com.valvitia.junk.engine.JunkValueAccessor;
import com.valvitia.junk.scan.ScanController;
import com.valvitia.junk.scan.ScanTaskListener;
import com.valvitia.junk.util.FileCleaner;
import com.valvitia.junk.util.PathUtils;
import com.valvitia.util.INameFilter;
import com.valvitia.util.IPathScanCallback;
import com.xiaomi.util.IProgressCtrl;
import com.xiaomi.util.MiUiFailedException;
import com.valvitia.util.NativeHandle;
import com.valvitia.util.NativeHandleExt;
import com.valvitia.util.ScanEventSink;
import com.valvitia.util.ScanNative;
import com.valvitia.util.ScanOptions;
import com.valvitia.util.ScanProgressListener;
import com.xiaomi.nativeloader.NativeLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Count arrays passed through these methods share one layout: index 0 sums file sizes in bytes,
 * index 1 counts directories and index 2 counts files. The Java walkers return without counting
 * anything when the array is shorter than 3.
 */
public class FileSizeUtils {
   
	private static final boolean ASSERTIONS_OFF;

	static {
		ASSERTIONS_OFF = true;
	}

	/**
	 * Sums everything under the path without a listener, so the Java fallback in scanRoot counts
	 * every regular file it reaches.
	 */
	public static void computeSize(String in, long[] out, IProgressCtrl cb) {
		scanRoot(in, out, cb, null);
	}
	
	/**
	 * Java walk that counts every file. It makes a first pass two levels deep from dir, then
	 * rescans each deferred directory the same way until the stack is empty or progressCtrl asks
	 * to stop.
	 */
	@Deprecated
	public static void walkFile(File dir, long[] outCounts, IProgressCtrl progressCtrl, ForwardingListener listener) {
		ArrayList<String> dirs = new ArrayList<String>();
		// A depth limit of 2 covers dir's children and grandchildren; directories at the
		// grandchild level are counted but their contents are left in dirs for the loop below.
		walkCount(dir, 2, progressCtrl, outCounts, dirs, listener);
		if (progressCtrl != null && progressCtrl.isStop())
				return;

		// Moving the names onto the stack and clearing dirs lets the same list collect the next
		// pass's deferred directories; trimToSize releases the list's grown backing array.
		ForwardingStatListener dirQueue = new ForwardingStatListener();
		dirQueue.push(dirs);
		dirs.clear();
		dirs.trimToSize();
		// The stack pops the newest name first, so the rescans go depth-first through the deferred
		// directories.
		while (!dirQueue.isExhausted()) {
			String path = dirQueue.pop();
			if (TextUtils.isEmpty(path)) {
				continue;
			} else {
				walkCount(new File(path), 2, progressCtrl, outCounts, dirs, listener);
				// the directory was already counted when it was queued
				outCounts[1] -= 1;
				dirQueue.push(dirs);
				dirs.clear();
				dirs.trimToSize();
			}
			if (progressCtrl != null && progressCtrl.isStop())
				return;
		}
	}
	/**
	 * Returns the native call's result for the path when the library loads. If the call throws
	 * UnsatisfiedLinkError or any Exception, or the library is not available, it falls back to
	 * File.length(), which gives 0 for a missing file.
	 */
	public static long nativeLength(String fileName) {
	    if (NativeLoader.loadNativeLibrary(false)) {
		try {
			return ScanNative.b(fileName);
		} catch (UnsatisfiedLinkError e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	    }
	    return new File(fileName).length();
	}
	
	/**
	 * With the library loaded, the native result is returned as is. Otherwise walkTree sums the
	 * tree, and only files the NoOpFileListener accepts through shouldProcess are added to
	 * sizeCount[0].
	 */
	public static long sizeOf(String path) {
		if (!NativeLoader.loadNativeLibrary(false)) {
			long[] sizeCount = { 0, 0, 0 };
			walkTree(new File(path), sizeCount, null, new NoOpFileListener());
			return sizeCount[0];
		}
		else
			return ScanNative.e(path);
	}
	
	@Deprecated
	public static void walkFileSimple(File dir, long[] outCounts, IProgressCtrl progressCtrl) {
		walkFile(dir, outCounts, progressCtrl, null);
	}
	
	/**
	 * Lists the names directly inside dir as File objects. It returns null when the directory
	 * cannot be opened, and the listing handle is closed in every case.
	 */
	@Deprecated
	public static File[] listDirectory(String dir) {
		NativeDirHandle itemList = openDirectory(dir);
		try {
			return toFiles(dir, itemList);
		} finally {
			if (itemList != null)
				itemList.close();
		}
	}

	/**
	 * Same two-level pass and deferred-directory loop as walkFile, but built on walkDepth. Files
	 * are added to the totals only when the listener accepts them.
	 */
	@Deprecated
	public static void walkTree(File dir, long[] outCounts, IProgressCtrl progressCtrl, ForwardingListener listener) {
		ArrayList<String> dirs = new ArrayList<String>();
		walkDepth(dir, 2, progressCtrl, outCounts, dirs, listener);
		if (progressCtrl != null && progressCtrl.isStop())
				return;

		ForwardingStatListener dirQueue = new ForwardingStatListener();
		dirQueue.push(dirs);
		dirs.clear();
		dirs.trimToSize();
		while (!dirQueue.isExhausted()) {
			String path = dirQueue.pop();
			if (TextUtils.isEmpty(path)) {
				continue;
			} else {
				walkDepth(new File(path), 2, progressCtrl, outCounts, dirs, listener);
				// the directory was already counted when it was queued
				outCounts[1] -= 1;
				dirQueue.push(dirs);
				dirs.clear();
				dirs.trimToSize();
			}
			if (progressCtrl != null && progressCtrl.isStop())
				return;
		}
	}

	/**
	 * Recursive walk limited to depthLimit levels. Example with depthLimit 2 on a root holding
	 * file f and directory d, where d holds directory e: root counts as a directory and is listed
	 * at limit 1. f is counted at limit 1, and d is counted and listed at limit 1. e is then
	 * reached at limit 0, so it is counted and added to outDirs without being listed.
	 */
	@Deprecated
	public static void walkDepth(File dir, int depthLimit, IProgressCtrl progressCtrl,
			long[] outCounts, List<String> outDirs,
			ForwardingListener listener) {
		if (dir == null || !dir.exists() || outCounts.length < 3 || depthLimit < 0)
			return;

		if (progressCtrl != null && progressCtrl.isStop())
			return;

		if (null != listener)
			listener.onEnterPath(dir.getAbsolutePath());

		// count directory
		if (dir.isDirectory()) {
			outCounts[1]++;
			if (depthLimit > 0) {
				// The listing is filtered through the listener, wrapped in a ForwardingEntryFilter
				// even when the listener is null.
				NativeFileList itemList = openFiltered(dir.getPath(), listener);
				if (null != itemList) {
					try {
						final int itemCount = itemList.size();
						int dirCount = 0;
						// Files are handled as they are met and their slots cleared; directory
						// names are packed to the front. Example: [a.txt, d1, b.txt, d2] becomes
						// [d1, d2, null, null], and truncate then cuts it to [d1, d2].
						for (int i = 0; i < itemCount; i++) {
							if (progressCtrl != null && progressCtrl.isStop())
								return;

							String path = itemList.entryAt(i);
							File item = new File(PathUtils.withTrailingSeparator(dir.getPath()) + path);
							// files are handled right away
							if (!item.isDirectory()) {
								// A file's depth check passes because depthLimit is at least 1
								// here. Passing null for outDirs is harmless, since only
								// directories are ever added to that list.
								walkDepth(item, depthLimit - 1, progressCtrl, outCounts, null, listener);
								itemList.setEntry(i, null);
								continue;
							}

							// move directory names to the front of the list
							if (i != dirCount) {
								itemList.setEntry(dirCount, path);
								itemList.setEntry(i, null);
							}
							dirCount++;
						}
						// then descend into the directories
						if (dirCount > 0) {
							// Trimming to dirCount drops the cleared file slots, so the second
							// loop only sees directory names.
							itemList.truncate(dirCount);
							for (int i = 0; i < dirCount; i++) {
								if (progressCtrl != null && progressCtrl.isStop())
									return;

								File subDir = new File(PathUtils.withTrailingSeparator(dir.getPath()) + itemList.entryAt(i));
								// Deferred directories found below are appended to the caller's
								// outDirs, so one list gathers them from the whole pass.
								walkDepth(subDir, depthLimit - 1, progressCtrl, outCounts, outDirs, listener);
								itemList.setEntry(i, null);
							}
						}
					} finally {
						itemList.close();
					}
				}
			} else if (null != outDirs) {
				// depth exhausted: leave the directory for a later pass
				outDirs.add(dir.getPath());
			}
		} else if (dir.isFile()) {
			// onFile is called for every regular file before the listener decides whether the file
			// counts toward the totals.
			final String filename = dir.getPath();
			final long fileSize = dir.length();
			final long lastModifyTime = dir.lastModified(); // milliseconds
			if (listener != null)
				listener.onFile(filename, fileSize, lastModifyTime);
			// With a null listener no file is ever added to index 0 or 2; only directories are
			// counted.
			if (null != listener && listener.shouldProcess(filename, lastModifyTime)) {
				outCounts[2]++;
				outCounts[0] += dir.length();
			}
		}

	}
	/**
	 * Same shape as walkDepth, but the listing is unfiltered, no per-file callback is made and
	 * every regular file is counted.
	 */
	@Deprecated
	public static void walkCount(File dir, int depthLimit, IProgressCtrl progressCtrl,
			long[] countSize, List<String> outDirs,
			ForwardingListener listener) {
				if (dir == null || !dir.exists() || countSize.length < 3 || depthLimit < 0)
					return;
		
				if (progressCtrl != null && progressCtrl.isStop())
					return;
		
				if (null != listener)
					listener.onEnterPath(dir.getAbsolutePath());
		
				// count directory
				if (dir.isDirectory()) {
					countSize[1]++;
					if (depthLimit > 0) {
						// No filter is applied, so every entry that File.list or the native
						// listing returns is walked.
						NativeFileList itemList = openDirectory(dir.getPath());
						if (null != itemList) {
							try {
								final int itemCount = itemList.size();
								int dirCount = 0;
								for (int i = 0; i < itemCount; i++) {
									if (progressCtrl != null && progressCtrl.isStop())
										return;
									
									String path = itemList.entryAt(i);
									File item = new File(PathUtils.withTrailingSeparator(dir.getPath()) + path);
									// files are handled right away
									if (!item.isDirectory()) {
										walkCount(item, depthLimit - 1, progressCtrl, countSize, null, listener);
										itemList.setEntry(i, null);
										continue;
									}
									
									// move directory names to the front of the list
									if (i != dirCount) {
										itemList.setEntry(dirCount, path);
										itemList.setEntry(i, null);
									}
									dirCount++;
								}
								
								// then descend into the directories
								if (dirCount > 0) {
									itemList.truncate(dirCount);
									for (int i = 0; i < dirCount; i++) {
										if (progressCtrl != null && progressCtrl.isStop())
											return;
								
										File subDir = new File(PathUtils.withTrailingSeparator(dir.getPath()) + itemList.entryAt(i));
										walkCount(subDir, depthLimit - 1, progressCtrl, countSize, outDirs, listener);
										itemList.setEntry(i, null);
									}
								}
							} finally {
								itemList.close();
							}
						}
					}
					else if (null != outDirs)
						outDirs.add(dir.getPath());
				}
				else if (dir.isFile()) {
					// Each regular file adds one to index 2 and its length in bytes to index 0.
					countSize[2]++;
					countSize[0] += dir.length();
				}
		
			}

	
	/**
	 * Runs one native pass over name. Deferred directories go into dirs, and events are forwarded
	 * when an event sink is given. shouldScanSubDir and the excluded-name list are passed to the
	 * native call unchanged.
	 */
	public static void scanNative(String name, int depthLimit, IProgressCtrl progressCtrl, long[] outCounts, 
								List<String> dirs, ScanEventSink eventSink, boolean shouldScanSubDir,
                                List<String> arrExcludedDirName) {
		try {
			// The fully qualified name selects the package-level ForwardingVisitor, not the
			// array-backed list class of the same name nested below.
			ScanNative.b(name, depthLimit, progressCtrl, outCounts, dirs,
				null == eventSink ? null : new com.valvitia.util.scan.ForwardingVisitor(eventSink),
				shouldScanSubDir, arrExcludedDirName);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (NullPointerException e) {
			throw e;
		} catch (MiUiFailedException e) {
			throw e;
		} catch (UnsatisfiedLinkError e) {
			// A missing native library turns into an unchecked RuntimeException. Argument, null
			// and MiUiFailedException errors are rethrown as they are, and any other exception is
			// dropped, leaving outCounts with whatever was counted so far.
			throw new RuntimeException("");
		} catch (Exception e) {}
	}

	/**
	 * Passes false as the shouldScanSubDir argument and uses no event sink or exclusion list.
	 */
	public static void computeNative(String name, long[] outCounts, IProgressCtrl progressCtrl) {
		scanPathInternal(name, outCounts, progressCtrl, null, false, null);
	}
	
	/**
	 * Returns a new array holding the first newLength elements. It is used for shrinking lists and
	 * for copying a whole array at its own length.
	 */
	@SuppressLint("NewApi")
	private static String[] copyOf(String[] array, int newLength) {
		if (!ASSERTIONS_OFF && array.length <= newLength)
			throw new AssertionError();
		return Arrays.copyOf(array, newLength);
	}
	
	/**
	 * Single native pass over a list of roots. Progress and event callbacks are combined in one
	 * ForwardingCounterSink, and the final native argument is always false here.
	 */
	public static boolean scanPaths(List<String> paths, int depthLimit, boolean shouldDeleteMatched, boolean keepCursorsOpen, int maxDepth,
	boolean rootOnly, IProgressCtrl progressCtrl, long[] outCounts, long[] timeStatistics, List<String> items, List<String> unscanableDirs,
	ScanEventSink eventSink, ScanProgressListener progressListener, boolean shouldUseNormalScan) {
		// Argument, null and native failure exceptions are rethrown, a missing library becomes a
		// RuntimeException, and any other exception is dropped so the method returns false.
		try {
			return ScanNative.c(paths, depthLimit, shouldDeleteMatched, keepCursorsOpen,
				maxDepth, rootOnly, progressCtrl, outCounts, timeStatistics, items, unscanableDirs,
                    new ForwardingCounterSink(progressListener, eventSink), shouldUseNormalScan, false);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (NullPointerException e) {
			throw e;
		} catch (MiUiFailedException e) {
			throw e;
		} catch (UnsatisfiedLinkError e) {
			throw new RuntimeException("");
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Unfiltered listing of one directory; the same as openDirectory.
	 */
	public static NativeDirHandle openDir(String dirPath) {
		return openFiltered(dirPath, null, null);
	}
	
	/**
	 * Copies a single file to dst.
	 * @param dir source file
	 * @param dst target path
	 * @param cb  cancellation control
	 * @param listener  copy event listener
	 * @return 1 when the whole operation should end, otherwise 0
	 */
	private static int moveFile(File dir, String dst, IProgressCtrl cb, ForwardingTreeVisitor listener)
	{
	// Leaving this labelled block through break skips the copy and ends at return 0, while the
	// finally block still reports onFileEnd.
	Z_ROOT:
		{
			if(listener!=null)
				listener.onFileStart(dir.getPath(),dst);

			try{
				
				File file = new File(dst);
				
				// An existing target is handled by the listener's answer: DONE ends the whole
				// operation, DELETE removes the target before copying, and anything else keeps it
				// and skips this file. With no listener the answer is PROCEED, so existing targets
				// are never overwritten.
				if(file.exists())
				{
					int action;
					if(listener!=null)
						action = listener.decideFile(file);
					else
					action = ForwardingTreeVisitor.ACTION_PROCEED;
					
					if(ForwardingTreeVisitor.ACTION_DONE == action){
						return 1;
					}else if(ForwardingTreeVisitor.ACTION_DELETE != action){
						break Z_ROOT;
					}
					
					// The stop check comes after the decision but before deleting, so a cancelled
					// copy leaves an existing target untouched.
					if(cb!=null && cb.isStop()){
						return 1;
					}
					
					try{
						// Errors while deleting are ignored. Whether the delete worked is judged
						// only by the existence check below.
						FileCleaner.deleteQuietly(file, null);
					}catch(Exception e){
						
					}
					
					// When the target is still there, the listener's onDeleteFailed answer
					// decides: DONE ends everything, and any other answer skips just this file.
					if(file.exists()){
						return (listener!=null? listener.onDeleteFailed(file): ForwardingTreeVisitor.ACTION_PROCEED)==ForwardingTreeVisitor.ACTION_DONE? 1 : 0;
					}
				}

				if(cb!=null && cb.isStop()){
					return 1;
				}
				
				try{
					// A false result (copy failed or stopped) and a thrown exception or error all
					// go to onCopyFailed. Only a DONE answer from it ends the whole operation.
					boolean succeed = copyFile(dir, file, cb);
					if(!succeed)
					{
						return (listener!=null? listener.onCopyFailed(dir, file): ForwardingTreeVisitor.ACTION_PROCEED)==ForwardingTreeVisitor.ACTION_DONE? 1 : 0;
					}
				}catch (Exception e) {
					return (listener!=null? listener.onCopyFailed(dir, file): ForwardingTreeVisitor.ACTION_PROCEED)==ForwardingTreeVisitor.ACTION_DONE? 1 : 0;
				} catch(Throwable  e){
					return (listener!=null? listener.onCopyFailed(dir, file): ForwardingTreeVisitor.ACTION_PROCEED)==ForwardingTreeVisitor.ACTION_DONE? 1 : 0;
				}
				
			}finally{
				if(listener!=null)
					listener.onFileEnd(dir.getPath(),dst);
			}
			
		}//Z_ROOT
		
		return 0;
	}
	
	/**
	 * Copies src to dst in 4096-byte chunks, creating or truncating dst. It returns true only when
	 * every byte was written and flushed. An IOException or a stop request returns false, and dst
	 * keeps whatever bytes were written up to that point.
	 */
	private static boolean copyFile(File src, File dst, IProgressCtrl progressCtrl)  {
		if(progressCtrl!=null && progressCtrl.isStop())
			return false;
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		boolean succeed = false;
		try {
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dst);
			bis = new BufferedInputStream(fis);
			bos = new BufferedOutputStream(fos);
			
			byte[] buffer = new byte[4096];

			int len = 0;
			for(;;) {
				// Checking before every chunk lets a large copy stop within one buffer of a stop
				// request.
				if(progressCtrl!=null && progressCtrl.isStop())
					return false;

				len = bis.read(buffer);
				if (len == -1) {
					break;
				}
				bos.write(buffer, 0, len);
			}
			// The flush comes before succeed is set, so a write error while flushing still reports
			// failure.
			bos.flush();
			succeed = true;
		} catch (IOException e) {
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return succeed;
	}
	
	/**
	 * Receives the events of a copy operation. Methods returning int answer with one of the ACTION_ constants.
	 */
	public interface ForwardingTreeVisitor {
	
		/**
		 * PROCEED goes on with the next entry, DONE makes the copy methods return 1 so every
		 * caller up the tree stops, and DELETE is acted on only as a decideFile answer, where it
		 * removes the existing target first.
		 */
		public static final int ACTION_PROCEED = 0;
		public static final int ACTION_DELETE = 2;
		public static final int ACTION_DONE = 1;
		
		void onDirStart(String dir, String dst);
		
		/**
		 * Called when a file already exists at the target path.
		 */
		int decideFile(File existingEntry);
		
		int onMkdirFailed(File dst);

		int onListFailed(File dir);
		
		void onDirEnd(String dir, String dst);
		
		void onFileStart(String file, String dstFile);
		
		void onFileEnd(String file, String dstFile);

		/**
		 * Called when an existing target could not be deleted.
		 */
		int onDeleteFailed(File file);
		
		int onCopyFailed(File src, File dst);
		
		/**
		 * Answers PROCEED to every decision and ignores start and end events. A subclass that
		 * overrides nothing therefore keeps existing targets and skips entries that fail.
		 */
		public abstract class NoOpTreeVisitor implements ForwardingTreeVisitor{
			@Override
			public int decideFile(File existingEntry) {
				return ForwardingTreeVisitor.ACTION_PROCEED;
			}
			@Override
			public int onMkdirFailed(File dst) {
				return ForwardingTreeVisitor.ACTION_PROCEED;
			}
			@Override
			public int onListFailed(File dir) {
				return ForwardingTreeVisitor.ACTION_PROCEED;
			}
			@Override
			public int onDeleteFailed(File file) {
				return ForwardingTreeVisitor.ACTION_PROCEED;
			}
			@Override
			public int onCopyFailed(File src, File dst) {
				return ForwardingTreeVisitor.ACTION_PROCEED;
			}
			@Override
			public void onFileStart(String file, String dstFile) {
			}
			@Override
			public void onDirEnd(String dir, String dst) {
			}
			@Override
			public void onFileEnd(String file, String dstFile) {
			}
			@Override
			public void onDirStart(String dir, String dst) {
			}
		}
	}

	/**
	 * Copies the directory dir with its contents to dst.
	 * @param dir source directory
	 * @param dst target directory
	 * @param cb  cancellation control
	 * @param listener  copy event listener
	 * @return 1 when the whole operation should end, otherwise 0
	 */
    private static int moveDirectory(File dir, String dst, IProgressCtrl cb, ForwardingTreeVisitor listener){
            // onDirStart and the onDirEnd in the finally block are paired for every call,
            // including early returns.
            if(listener!=null)
                listener.onDirStart(dir.getPath(),dst);

            try{
                File file = new File(dst);

                // a file with the target name exists: ask the listener what to do
                if(file.exists() && !file.isDirectory())
                {
                // Reached only when a non-directory blocks the target path. An existing directory
                // is reused instead, and its contents are merged with what is copied.
                int action;
                if(listener!=null)
                action = listener.decideFile(file);
                else
                	action = ForwardingTreeVisitor.ACTION_PROCEED;
                if(ForwardingTreeVisitor.ACTION_DONE == action){
                	return 1;
                }else if(ForwardingTreeVisitor.ACTION_DELETE != action){
                    // Any answer other than DONE or DELETE skips this whole directory and its
                    // subtree, but lets the rest of the copy go on.
                    return 0;
                }

                if(cb!=null&&cb.isStop()){
                    return 1;
                }
                
                try{
                    // As in moveFile, success is judged afterwards by whether the path still
                    // exists.
                    FileCleaner.deleteWithCallback(file, null);
                }catch(Exception e){
                	
                }

                if(file.exists()){
                    return (listener!=null? listener.onDeleteFailed(file): ForwardingTreeVisitor.ACTION_PROCEED)==ForwardingTreeVisitor.ACTION_DONE? 1 : 0;
                }
                }

	                // mkdirs also creates any missing parents of the target. If it fails, the
	                // listener decides whether to stop everything or skip this directory.
	                if(!file.exists()){
		                if(cb!=null&&cb.isStop()){
		                	return 1;
		                }
		                if(!file.mkdirs())
		                {
	            		return (listener!=null? listener.onMkdirFailed(file): ForwardingTreeVisitor.ACTION_PROCEED)==ForwardingTreeVisitor.ACTION_DONE? 1 : 0;
		                }
	                }

                if(cb!=null&&cb.isStop()){
                	return 1;
                }
                
                // files are copied first, subdirectories are collected and handled afterwards
                NativeDirHandle dirFileHnd = FileSizeUtils.openDirectory(dir.getPath());

                if(dirFileHnd==null){
                    // listing may fail, e.g. for lack of permission
                    return (listener!=null? listener.onListFailed(dir): ForwardingTreeVisitor.ACTION_PROCEED)==ForwardingTreeVisitor.ACTION_DONE? 1 : 0;
                }

                    // Both roots end in a separator, so entry names can be appended straight onto
                    // them.
                    String srcRoot = PathUtils.withTrailingSeparator(dir.getPath());
                    String dstRoot = PathUtils.withTrailingSeparator(dst);

                        // Subdirectories are queued FIFO, so they are copied in listing order
                        // after all the files at this level.
                        Queue<String> dirQ = new LinkedList<String>();
                    try{
                        File file1 = null;
                        for(String _dirFileName:dirFileHnd){
                            if(cb!=null&&cb.isStop()){
                                return 1;
                            }

                            file1 = new File(srcRoot + _dirFileName);
                            if(file1.isDirectory()){
                                dirQ.offer(_dirFileName);
                            }else{
                                int _action = moveFile(file1, dstRoot+_dirFileName, cb, listener);
                                if(ForwardingTreeVisitor.ACTION_DONE==_action){
                                    return 1;
                                }
                            }
                        }
                    }finally{
                    // The listing is closed before descending, so only one listing handle is open
                    // at a time no matter how deep the tree is.
                    dirFileHnd.close();
                }

                        String subDirName = null;
                    while(true){

                        if(cb!=null&&cb.isStop()){
                            return 1;
                        }

                        subDirName = dirQ.poll();
                        // An empty queue means this subtree is finished, and 0 lets the parent go
                        // on with its next entry.
                        if(subDirName==null){
                            return 0;
                        }

                        // A DONE answer from anywhere inside the subtree comes back as 1 and is
                        // passed straight up.
                        int _action = moveDirectory(new File(srcRoot+subDirName), dstRoot+subDirName, cb, listener) ;
                        if(ForwardingTreeVisitor.ACTION_DONE==_action){
                            return 1;
                        }
                    }

        }finally{
            if(listener!=null)
            listener.onDirEnd(dir.getPath(),dst);
        }
    }

	/**
	 * Passes true as the shouldScanSubDir argument and uses no event sink or exclusion list.
	 */
	public static void scanPathSimple(String path, long[] outCounts, IProgressCtrl progressCtrl) {
		scanPathInternal(path, outCounts, progressCtrl, null, true, null);
	}


	/**
	 * scanConfig is passed to the native scan as its excluded-name list, with false as the
	 * shouldScanSubDir argument.
	 */
	public static void scanPathWith(String path, long[] outCounts, IProgressCtrl progressCtrl, ScanEventSink eventSink, List<String> scanConfig) {
		scanPathInternal(path, outCounts, progressCtrl, eventSink, false, scanConfig);
	}
	/**
	 * Without the native library, the whole tree is walked with walkTree, and the event sink is
	 * wrapped as its listener. With the library, one native pass collects deferred directories and
	 * each is then scanned from the stack until it is empty or a stop is requested.
	 */
	private static void scanPathInternal(String name, long[] outCounts, IProgressCtrl progressCtrl, ScanEventSink eventSink, boolean nativeMode, List<String> scanConfig) {
		if (!NativeLoader.loadNativeLibrary(false)) {
			walkTree(new File(name), outCounts, progressCtrl, new ForwardingNameListener(eventSink));
			return;
		}
	    ArrayList<String> dirs = new ArrayList<String>();
	    scanNative(name, 2, progressCtrl, outCounts, dirs, eventSink, nativeMode, scanConfig);
        if (progressCtrl != null && progressCtrl.isStop())
            return;
        ForwardingStatListener dirQueue = new ForwardingStatListener();
        dirQueue.push(dirs);
        dirs.clear();
        dirs.trimToSize();
        while (!dirQueue.isExhausted()) {
            String path = dirQueue.pop();
            if (TextUtils.isEmpty(path)) {
                continue; // empty directory, to be skipped
            }
            scanNative(path, 2, progressCtrl, outCounts, dirs, eventSink, nativeMode, scanConfig);
            // the directory was already counted when it was queued
            outCounts[1] -= 1;
            dirQueue.push(dirs);
            dirs.clear();
            dirs.trimToSize();
            if (progressCtrl != null && progressCtrl.isStop())
                break;
        }
	}
	
	/**
	 * Without the native library, each root is walked with walkFileSimple, the sinks and flags are
	 * ignored, and false is returned. Otherwise a native pass over all roots is followed by one
	 * pass for each deferred directory.
	 */
	public static boolean scanList(List<String> paths, boolean rootOnly, boolean shouldDeleteMatched, boolean keepCursorsOpen, int maxDepth, long[] outCounts, long[] timeStatistics, IProgressCtrl progressCtrl, List<String> outUnscannableDirs, ScanEventSink eventSink, ScanProgressListener progressListener) {

		if (!NativeLoader.loadNativeLibrary(false)) {
			for (String path : paths) {
				walkFileSimple(new File(path), outCounts, progressCtrl);
			}
			return false;
		}
	    boolean unreaded = false;
        ArrayList<String> dirs = new ArrayList<String>();
        // The result is true if any single pass returned true. The same outCounts and
        // timeStatistics arrays collect totals across every pass.
        unreaded |= scanPaths(paths, 2, shouldDeleteMatched, keepCursorsOpen, maxDepth, rootOnly, progressCtrl, outCounts, timeStatistics, dirs, outUnscannableDirs, eventSink, progressListener, false);
        if (progressCtrl != null && progressCtrl.isStop())
            return unreaded;
        ForwardingStatListener dirQueue = new ForwardingStatListener();
        dirQueue.push(dirs);
        dirs.clear();
        dirs.trimToSize();
        while (!dirQueue.isExhausted()) {
            String path = dirQueue.pop();
            if (TextUtils.isEmpty(path)) {
                continue; // empty directory, to be skipped
            }
            List<String> paths_sub = new ArrayList<String>();
            paths_sub.add(path);
            unreaded |= scanPaths(paths_sub, 2, shouldDeleteMatched, keepCursorsOpen, maxDepth, rootOnly, progressCtrl, outCounts, timeStatistics, dirs, outUnscannableDirs, eventSink, progressListener, false);
            // the directory was already counted when it was queued
            outCounts[1] -= 1;
            dirQueue.push(dirs);
            dirs.clear();
            dirs.trimToSize();
            if (progressCtrl != null && progressCtrl.isStop())
                break;
        }
        return unreaded;
	}

	/**
	 * Same loop as scanList, but built on scanListImpl, which passes shouldUseNormalScan through
	 * and does not rethrow argument, null or native failure exceptions.
	 */
	public static boolean scanListNative(List<String> paths, boolean rootOnly, boolean shouldDeleteMatched, boolean keepCursorsOpen, int maxDepth, long[] outCounts, long[] timeStatistics, IProgressCtrl progressCtrl, List<String> outUnscannableDirs, ScanEventSink eventSink, boolean shouldUseNormalScan) {

		if (!NativeLoader.loadNativeLibrary(false)) {
			for (String path : paths) {
				walkFileSimple(new File(path), outCounts, progressCtrl);
			}
			return false;
		}
	    boolean unreaded = false;
        ArrayList<String> dirs = new ArrayList<String>();
        unreaded |= scanListImpl(paths, 2, shouldDeleteMatched, keepCursorsOpen, maxDepth, rootOnly, progressCtrl, outCounts, timeStatistics, dirs, outUnscannableDirs, eventSink, false, shouldUseNormalScan);
        if (progressCtrl != null && progressCtrl.isStop())
            return unreaded;
        ForwardingStatListener dirQueue = new ForwardingStatListener();
        dirQueue.push(dirs);
        dirs.clear();
        dirs.trimToSize();
        while (!dirQueue.isExhausted()) {
            String path = dirQueue.pop();
            if (TextUtils.isEmpty(path)) {
                continue; // empty directory, to be skipped
            }
            List<String> paths_sub = new ArrayList<String>();
            paths_sub.add(path);
            unreaded |= scanListImpl(paths_sub, 2, shouldDeleteMatched, keepCursorsOpen, maxDepth, rootOnly, progressCtrl, outCounts, timeStatistics, dirs, outUnscannableDirs, eventSink, false, shouldUseNormalScan);
            // the directory was already counted when it was queued
            outCounts[1] -= 1;
            dirQueue.push(dirs);
            dirs.clear();
            dirs.trimToSize();
            if (progressCtrl != null && progressCtrl.isStop())
                break;
        }
        return unreaded;
	}
	
	/**
	 * Only a missing library escapes, as a RuntimeException. Argument, null and native failure
	 * exceptions are printed, every other exception is dropped, and in each of those cases the
	 * method returns false.
	 */
	public static boolean scanListImpl(List<String> paths, int depthLimit, boolean shouldDeleteMatched, boolean keepCursorsOpen,
	                                                int maxDepth, boolean rootOnly, IProgressCtrl progressCtrl, long[] outCounts, long[] timeStatistics, 
	                                                List<String> outSubDirs, List<String> outUnscannableDirs, ScanEventSink eventSink, boolean scanFlag, boolean shouldUseNormalScan) {
		try {
			return ScanNative.c(paths, depthLimit, shouldDeleteMatched, keepCursorsOpen,
																maxDepth, rootOnly, progressCtrl, outCounts, timeStatistics, outSubDirs, outUnscannableDirs,
																new ForwardingProgressSink(eventSink), scanFlag, shouldUseNormalScan);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (MiUiFailedException ex) {
			ex.printStackTrace();
		} catch (UnsatisfiedLinkError err) {
			throw new RuntimeException("");
		} catch (Exception err) {
		}
		return false;
	}

	/**
	 * Argument, null and native failure exceptions are rethrown and other exceptions dropped.
	 * UnsatisfiedLinkError is an Error, so no catch here matches it and it propagates unchanged.
	 */
	public static void scanRootNative(String path, int depthLimit, IProgressCtrl progressCtrl, long[] outCounts, List<String> dirs) {
		try {
			ScanNative.a(path, depthLimit, progressCtrl, outCounts, dirs);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (NullPointerException e) {
			throw e;
		} catch (MiUiFailedException e) {
			throw e;
		} catch (Exception e) {
		}
	}

	/**
	 * Without the library, this falls back to walkFile, which counts every file and reports paths
	 * to the listener. The native path never uses the listener.
	 */
	public static void scanRoot(String path, long[] outCounts, IProgressCtrl progressCtrl, ForwardingListener listener) {
		if (!NativeLoader.loadNativeLibrary(false)) {
			walkFile(new File(path), outCounts, progressCtrl, listener);
			return;
		}
	    ArrayList<String> dirs = new ArrayList<String>();
	    scanRootNative(path, 2, progressCtrl, outCounts, dirs);
        if (progressCtrl != null && progressCtrl.isStop())
            return;
        ForwardingStatListener dirQueue = new ForwardingStatListener();
        dirQueue.push(dirs);
        dirs.clear();
        dirs.trimToSize();
        while (!dirQueue.isExhausted()) {
            String subPath = dirQueue.pop();
            if (TextUtils.isEmpty(subPath)) {
                continue;
            }
            scanRootNative(subPath, 2, progressCtrl, outCounts, dirs);
            // the directory was already counted when it was queued
            outCounts[1] -= 1;
            dirQueue.push(dirs);
            dirs.clear();
            dirs.trimToSize();
            if (progressCtrl != null && progressCtrl.isStop())
                break;
        }
	}

	/**
	 * Returns false without the library or when the native call throws an exception that is
	 * dropped. IllegalArgumentException is among those dropped here.
	 */
	public static boolean scanCollect(String path, int depthLimit, IProgressCtrl progressCtrl, List<String> dirs, List<String> items) {
		boolean loaded = NativeLoader.loadNativeLibrary(false);
		boolean result = false;
		if (!loaded)
			return false;
		try {
			result = ScanNative.a(path, depthLimit, progressCtrl, dirs, items);
		} catch (NullPointerException e) {
			throw e;
		} catch (MiUiFailedException e) {
			throw e;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Does nothing without the library. Every exception and a missing native method are swallowed,
	 * so the caller sees only whatever the call wrote into outStatistics.
	 */
	public static void nativeScan(String path, IProgressCtrl progressCtrl, int maxCount,
			int maxDepth, int flags, List<String> whiteList, List<ScanOptions> blackList, int ScanReportMaxCount,
			IPathScanCallback reportCallback, long[] outStatistics) {
		if (!NativeLoader.loadNativeLibrary(false))
			return;
		try {
			ScanNative.b(path, progressCtrl, maxCount, maxDepth, flags, whiteList, blackList, ScanReportMaxCount,
					reportCallback,	outStatistics);
		} catch (UnsatisfiedLinkError e) {
		} catch (Exception ex) {
		}
			
	}

	/**
	 * Calls native code without loading the library first. If no native method is bound, the
	 * UnsatisfiedLinkError is turned into a RuntimeException.
	 */
	public static void nativeCollect(int[] filters, List<String> whiteList) {
		try {
			ScanNative.b(filters, whiteList);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (NullPointerException e) {
			throw e;
		} catch (UnsatisfiedLinkError e) {
			throw new RuntimeException("");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true only when the native call finishes without throwing. The accessor is always
	 * wrapped in a RegionConfigAdapter, even when it is null.
	 */
	public static boolean nativeCollectEx(int[] filters, List<String> whiteList, int cardinality,  int maxDepth,
			List<String> protectedPaths, List<String> reportRPTList, List<String> auRemnants, List<String> baseCatalog, ScanEventSink eventSink,
			boolean detectionMode, String forbiddenFilename, JunkValueAccessor accessor, List<String> reportedCleanTags, boolean adaptiveString) {
		try {
			if (!NativeLoader.loadNativeLibrary(false))
				return false;
			// Any maxDepth other than 65535 is passed through unchanged.
			if (maxDepth == 65535)
				maxDepth = 0;
			ScanNative.c(filters, whiteList, cardinality,  maxDepth, protectedPaths, reportRPTList,
					auRemnants, baseCatalog,
					null == eventSink ? null : new ForwardingDetailVisitor(eventSink),
					detectionMode, forbiddenFilename, new RegionConfigAdapter(accessor), reportedCleanTags, adaptiveString, false);
			return true;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (NullPointerException e) {
			throw e;
		} catch (UnsatisfiedLinkError e) {
			throw new RuntimeException("");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	public static boolean hasEntries(final String directory, int minItemCount) {
		return hasEntriesFiltered(directory, minItemCount, null);
	}

	/**
	 * Tells whether the directory holds at least minItemCount entries. With a minItemCount of 0
	 * and no filter, any directory that can be listed gives true.
	 */
	public static boolean hasEntriesFiltered(final String directory, int minItemCount, INameFilter filter) {
		// The native count is used only when there is no filter to apply.
		if (filter == null && NativeLoader.loadNativeLibrary(false))
			return ScanNative.b(directory, minItemCount);
		// File.list returns null when the path is not a directory or cannot be read, and that case
		// gives false.
		if (filter == null) {
			String[] items = new File(directory).list();
			return (items != null && items.length >= minItemCount);
		} else {
			String[] items = new File(directory).list(new DirectoryNameFilterAdapter(filter));
			return (items != null && items.length >= minItemCount);
		}
	}

	public static NativeDirHandle openDirectory(String dir) {
		return openFiltered(dir, null, null);
	}
	
	/**
	 * The snapshot array is passed to the native listing. The Java fallback does not use it.
	 */
	public static NativeDirHandle openDirectoryWith(String dir, long[] snapshot) {
		return openFiltered(dir, null, snapshot);
	}


	/**
	 * Entries are accepted or rejected through the given listener via a ForwardingEntryFilter.
	 */
	public static NativeDirHandle openFiltered(String path, ForwardingListener filter) {
		return openFiltered(path, new ForwardingEntryFilter(filter), null);
	}

	public static NativeDirHandle openWithFilter(String path, INameFilter filter) {
		return openFiltered(path, filter, null);
	}

	/**
	 * Every opener ends here. With the library, the native handle is wrapped in a
	 * ForwardingCallbackAdapter; without it, a File.list result is wrapped in ForwardingCounter.
	 * Null is returned when the listing fails, so callers must null-check and close what they get.
	 */
	public static NativeDirHandle openFiltered(String path, INameFilter filter, long[] snapshot) {
		if (NativeLoader.loadNativeLibrary(false)) {
			NativeHandleExt itemList = ScanNative.a(path, filter, snapshot);
			return itemList == null ? null : new ForwardingCallbackAdapter(itemList);
		}
		else {
			if (filter == null) {
				String[] items = new File(path).list();
				return null == items ? null : new ForwardingCounter(path, items);
			} else {
				String[] items =  new File(path).list(new FileNameFilterAdapter(filter));
				return null == items ? null : new ForwardingCounter(path, items);
			}
		}
	}

	/**
	 * Builds each File from the directory and the entry name at the same index, keeping the list's
	 * order.
	 */
	private static File[] toFiles(String directory, NativeFileList itemList) {
		if (directory == null || itemList == null)
			return null;
		final int itemCount = itemList.size();
		File[] files = new File[itemCount];
		for (int i = 0; i < itemCount; i++)
			files[i] = new File(directory, itemList.entryAt(i));
		return files;
	}
	/**
	 * Copies a file or a directory tree to dst.
	 * @param path source file or directory
	 * @param dst target path
	 * @param cb cancellation control
	 * @param listener copy event listener
	 */
	public static void moveTo(String path, String dst, IProgressCtrl cb, ForwardingTreeVisitor listener){

		 // Null arguments throw NullPointerException and empty ones IllegalArgumentException. A
		 // source that does not exist returns quietly with no listener calls.
		 if(path==null || dst==null)
			 throw new NullPointerException();
		
		if(path.equals("") || dst.equals(""))
			throw new IllegalArgumentException();
		
		File f1 = new File(path);
		if (!f1.exists())
			return;
		
		// The 0 or 1 result is dropped here. Nothing under path is removed; only existing targets
		// may be deleted.
		if(f1.isDirectory())
			moveDirectory(f1,dst,cb,listener);
		else
			moveFile(f1,dst,cb,listener);
	}
	
	/**
	 * A single native call with no depth passes or deferred-directory stack. Without the library,
	 * walkTree is used and the package-level ForwardingListener wraps the sink.
	 */
	public static void scanMedia(String path, IProgressCtrl cb, long countSize[],
			ScanEventSink eventSink, boolean shouldScanSubDir, List<String> _arrExcludedDirName){

		if (!NativeLoader.loadNativeLibrary(false)) {
			walkTree(new File(path), countSize, cb, new com.valvitia.util.scan.ForwardingListener(eventSink));
			return;
		}
		try {
			ScanNative.b(path, cb, countSize,
				null == eventSink ? null : new ForwardingNoteVisitor(eventSink),
				null == eventSink ? null : new ForwardingStatCounter(eventSink), shouldScanSubDir, _arrExcludedDirName);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (NullPointerException e) {
			throw e;
		} catch (MiUiFailedException e) {
			throw e;
		} catch (UnsatisfiedLinkError e) {
			throw new RuntimeException("");
		} catch (Exception e) {
		}
	}

	/**
	 * Progress control that stops a scan after a time limit; time in which the scan was paused is not counted.
	 */
	public static class PhoneInfo implements IProgressCtrl {
		/**
		 * May be null, in which case isStop depends only on the timeout and attach and detach do
		 * nothing.
		 */
		private ScanController controller;
		/**
		 * Budget in milliseconds of uptime. Time reported by the attached TimeAccumulator is taken
		 * off before comparing.
		 */
		public final long timeoutMs;
		// number of isStop() calls between two time checks
		private final int checkInterval;
		/**
		 * Once set by a timeout, it stays true until reset.
		 */
		private boolean stopped = false;
		/**
		 * Zero means timing is off; attach sets it to the current uptime.
		 */
		private long startTime = 0;
		private int observerId = -1;
		private TimeAccumulator timer = null;
		
		/**
		 * Counts isStop calls since the last time check.
		 */
		private int checkCount = 0;
		
		public PhoneInfo(ScanController controller, long timeoutMs, int checkInterval) {
			this.controller = controller;
			this.timeoutMs = timeoutMs;
			this.checkInterval = checkInterval;
		}
		
		/**
		 * Turns timing off until attach is called again. The registered observer and its collected
		 * total are left as they are.
		 */
		public void reset() {
			this.checkCount = 0;
			this.startTime = 0;
			this.stopped = false; 
		}

		/**
		 * Unregisters the observer and returns whether the timeout fired.
		 */
		public boolean detach() {
			if (null != controller) {
				final int id = this.observerId;
				this.observerId = -1;
				controller.removeObserver(id);
			}
			return this.stopped;
		}
		
		/**
		 * Starts the clock and registers a fresh TimeAccumulator with the controller, so paused
		 * time collected earlier is not carried over.
		 */
		public long attach() {
			if (null != controller) {
				this.timer = new TimeAccumulator();
				this.observerId = controller.addObserver(this.timer);
			}
			return this.startTime = SystemClock.uptimeMillis();
		}
		

		/**
		 * Reading the clock only on every (checkInterval + 1)th call keeps the check cheap.
		 * Example: with checkInterval 100, timeoutMs 5000, a start at 10000 and 2500 ms paused, a
		 * check at 17000 gives 7000 - 2500 = 4500, which is within the limit.
		 */
		@Override
		public boolean isStop() {
			if (this.stopped) 
				return true;
			if (this.startTime > 0 && ++this.checkCount > this.checkInterval) {
				this.checkCount = 0;

				final long accumulatedTime = this.timer != null ? this.timer.total() : 0;
				final long totalElapsedTime = (SystemClock.uptimeMillis() - startTime) - accumulatedTime;
				if (totalElapsedTime > this.timeoutMs) {
					this.stopped = true;
					return true;
				}
			}

			// When the timeout has not fired, the controller's own stop state decides.
			if (null == controller)
				return false;
			return controller.checkStop();
		}
	}

	/**
	 * Sums up the time in which the observed scan was paused.
	 */
	private static class TimeAccumulator implements ScanTaskListener {
		/**
		 * Sum of all closed intervals and directly reported amounts, in milliseconds.
		 */
		private long pausedTotal = 0;
		/**
		 * Uptime at which an open interval began, or 0 when none is open.
		 */
		private long pauseStart = 0;

		@Override
		public void onStart() {
		}

		/**
		 * Closes an open interval, so time up to the finish is included in the total.
		 */
		@Override
		public void onFinished() {
			if (pauseStart > 0) {
				pausedTotal += SystemClock.uptimeMillis() - pauseStart;
				pauseStart = 0;
			}
		}

		@Override
		public void onCancelled() {
		}

		@Override
		public void onError() {
		}

		public long total() {
			return pausedTotal;
		}

		/**
		 * A positive value is added straight to the total. Zero or a negative value opens an
		 * interval at the current uptime; a later call opens a new one in its place.
		 */
		@Override
		public void onProgress(long pausedMs) {
			if (pausedMs > 0) {
				pausedTotal += pausedMs;
				return;
			}
			pauseStart = SystemClock.uptimeMillis();
		}
	}
	
	@Deprecated
	/** Hears of each entry a listing finds: its path, size and count of entries below it. */
	public static interface EntryCallback {
		void onEntry(String path, long fileSize, long entryCount);
	}

	/**
	 * Receives the Java walkers' events. walkDepth calls onEnterPath for files as well as
	 * directories, and calls onFile before shouldProcess for each regular file.
	 */
	public static interface ForwardingListener {
		
		/**
		 * called for every path the walk visits
		 * @param dir absolute path
		 */
		public abstract void onEnterPath(String dir);
		
		/**
		 * called for each regular file found
		 * @param path
		 * @param size
		 * @param lastModifyTime
		 */
		public abstract void onFile(String path, long size, long lastModifyTime);
		
		/**
		 * @return whether the file is added to the totals
		 */
		public abstract boolean shouldProcess(String path, long lastModifyTime);
		
	}
	
	/**
	 * Receives one item per report from the sized scans, given its name, modification time and
	 * length.
	 */
	public static interface ForwardingEventAdapter {
		public abstract void onItem(String name, long modifiedSecs, long length);
	}

	/**
	 * Random-access list of entry names that the walkers edit in place: slots can be cleared,
	 * directory names moved forward and the tail cut off. close releases the backing storage.
	 */
	public static interface NativeFileList extends Iterable<String> {
		public abstract String entryAt(int index);
		public abstract void setEntry(int index, String value);
		public abstract void close();
		public abstract void truncate(int newCount);
		public abstract int size();
		
	}
	
	/**
	 * A directory listing that can also hand out its files and its subdirectories as separate
	 * lists. Each list taken is owned by the caller.
	 */
	public static interface NativeDirHandle extends NativeFileList {
		public abstract NativeFileList takeFiles();
		public abstract NativeFileList takeDirs();
	}
	
	/**
	 * Stack of pending directory paths, kept in chunks of at most 24 entries.
	 */
	private static class ForwardingStatListener {
		/**
		 * Chunks with the newest at the head; only the head chunk is ever added to or popped from.
		 */
		LinkedList<List<String>> pending = null;
		
		/**
		 * Fills the head chunk up to 24 names, then starts a new head chunk. Example: pushing 30
		 * names onto an empty stack gives a head chunk of 6 over a full chunk of 24, and the 30th
		 * name is popped first.
		 */
		public void push(List<String> names) {
			if (null == names || names.isEmpty())
				return;
			
			if (pending == null)
				pending = new LinkedList<List<String>>();
			
			ArrayList<String> target;
			if (!pending.isEmpty()) {
				target = (ArrayList<String>) pending.peek();
				if (target.size() >= 24) {
					target = new ArrayList<String>();
					pending.addFirst(target);
				}
			} else {
				target = new ArrayList<String>();
				pending.addFirst(target);
			}
			
			final Iterator<String> sub = names.iterator();
			while (sub.hasNext()) {
				if (target.size() >= 24) {
					target = new ArrayList<String>();
					pending.addFirst(target);
				}
				target.add(sub.next());
			}
		}
		
		/**
		 * A chunk emptied by pop is removed at once, so more than one chunk always means names are
		 * left.
		 */
		public boolean isExhausted() {
			if (pending == null || pending.isEmpty())
				return true;
			if (pending.size() > 1)
				return false;
			
			List<String> target = pending.peek();
			return (target == null || target.isEmpty());
		}
		
		/**
		 * Takes the last name of the head chunk, so the most recently pushed name comes out first.
		 */
		public String pop() {
			if (isExhausted())
				return null;
			
			final List<String> buffer = pending.peek();
			final int index = buffer.size() - 1;
			final String result = buffer.get(index);
			buffer.remove(index);
			if (buffer.isEmpty())
				pending.removeFirst();
			return result;
		}
	}
	
	/**
	 * Without the library, walkTree is used and the matching and item-listener arguments are
	 * ignored. With the library, it runs the two-level native pass and then the deferred-directory
	 * loop.
	 */
	public static void scanSized(String name, final long[] outCounts, IProgressCtrl progressCtrl, ScanEventSink eventSink, boolean minus, int counter,
					long matcher, final ForwardingEventAdapter listener) {
		if (!NativeLoader.loadNativeLibrary(false)) {
			walkTree(new File(name), outCounts, progressCtrl, new ForwardingCountListener(eventSink));
			return;
		}
	    ArrayList<String> dirs = new ArrayList<String>();
	    scanSizedNative(name, 2, progressCtrl, outCounts, dirs, eventSink, minus, counter, matcher, listener);
        if (progressCtrl != null && progressCtrl.isStop())
            return;
        ForwardingStatListener dirQueue = new ForwardingStatListener();
        dirQueue.push(dirs);
        dirs.clear();
        dirs.trimToSize();
        while (!dirQueue.isExhausted()) {
            String path = dirQueue.pop();
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            scanSizedNative(path, 2, progressCtrl, outCounts, dirs, eventSink, minus, counter, matcher, listener);
            // the directory was already counted when it was queued
            outCounts[1] -= 1;
            dirQueue.push(dirs);
            dirs.clear();
            dirs.trimToSize();
            if (progressCtrl != null && progressCtrl.isStop())
                break;
        }
	}
	
	/**
	 * The qualified ForwardingTreeVisitor and ForwardingCounter are package-level classes, not the
	 * copy-listener interface or the file-list class nested here. Both sink wrappers are created
	 * only when an event sink is given.
	 */
	public static void scanSizedNative(String name, int mayBeDepth, IProgressCtrl progressCtrl, long[] outCounts, List<String> dirs, ScanEventSink eventSink, boolean shouldScanSubDir, int arg, long matchMode, final ForwardingEventAdapter listener) {
		try {
			// Argument, null and MiUiFailedException errors pass through unchanged. Other
			// exceptions are dropped, leaving the counts partial.
			ScanNative.b(name, mayBeDepth, progressCtrl, outCounts, dirs,
				null == eventSink ? null : new com.valvitia.util.scan.ForwardingTreeVisitor(eventSink),
				null == eventSink ? null : new com.valvitia.util.scan.ForwardingCounter(eventSink), shouldScanSubDir, arg, matchMode,
				null == listener ? null : new com.valvitia.util.scan.ForwardingCallbackAdapter(listener));
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (NullPointerException e) {
			throw e;
		} catch (MiUiFailedException e) {
			throw e;
		} catch (UnsatisfiedLinkError e) {
			throw new RuntimeException("");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Unlike scanSizedNative, the second wrapper is created only when a progress listener is
	 * given, and it combines that listener with the event sink.
	 */
	public static void scanSizedRoot(String rootDir, int mayBeDepth, IProgressCtrl progressCtrl, final long[] outCounts, List<String> dirs, ScanEventSink eventSink, ScanProgressListener progressListener, boolean shouldScanSubDir, int scanMaxCount, long nCollectDirMatchMode, final ForwardingEventAdapter listener) {
		try {
			ScanNative.b(rootDir, mayBeDepth, progressCtrl, outCounts, dirs,
				null == eventSink ? null : new com.valvitia.util.scan.ForwardingTreeVisitor(eventSink),
				null == progressListener ? null : new com.valvitia.util.scan.ForwardingSizeSink(progressListener, eventSink),
				shouldScanSubDir, scanMaxCount, nCollectDirMatchMode,
				null == listener ? null : new com.valvitia.util.scan.ForwardingEventAdapter(listener));
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (NullPointerException e) {
			throw e;
		} catch (MiUiFailedException e) {
			throw e;
		} catch (UnsatisfiedLinkError e) {
			throw new RuntimeException("");
		} catch (Exception e) {
		}
	}

	/**
	 * Same driver as scanSized, but each pass goes through scanSizedRoot so a progress listener
	 * can be supplied.
	 */
	public static void scanSizedWithProgress(String name, final long[] outCounts, IProgressCtrl progressCtrl, ScanEventSink eventSink, ScanProgressListener progressListener,
					boolean shouldScanSubDir, int scanMaxCount, long nCollectDirMatchMode, final ForwardingEventAdapter listener) {
		if (!NativeLoader.loadNativeLibrary(false)) {
			walkTree(new File(name), outCounts, progressCtrl, new com.valvitia.util.scan.ForwardingStatListener(eventSink));
			return;
		}
	    ArrayList<String> dirs = new ArrayList<String>();
	    scanSizedRoot(name, 2, progressCtrl, outCounts, dirs, eventSink, progressListener, shouldScanSubDir, scanMaxCount, nCollectDirMatchMode, listener);
        if (progressCtrl != null && progressCtrl.isStop())
            return;
        ForwardingStatListener dirQueue = new ForwardingStatListener();
        dirQueue.push(dirs);
        dirs.clear();
        dirs.trimToSize();
        while (!dirQueue.isExhausted()) {
            String path = dirQueue.pop();
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            scanSizedRoot(path, 2, progressCtrl, outCounts, dirs, eventSink, progressListener, shouldScanSubDir, scanMaxCount, nCollectDirMatchMode, listener);
            // the directory was already counted when it was queued
            outCounts[1] -= 1;
            dirQueue.push(dirs);
            dirs.clear();
            dirs.trimToSize();
            if (progressCtrl != null && progressCtrl.isStop())
                break;
        }
	}

	/**
	 * Fills outTimes[i] with the modification time of paths.get(i) in milliseconds; outTimes must
	 * be at least as long as paths. The fallback uses File.lastModified, which gives 0 for a
	 * missing file.
	 */
	public static void readModified(List<String> paths, long[] outTimes) {
		if (!NativeLoader.loadNativeLibrary(false)) {
			for (int i = 0; i < paths.size(); i++)
				outTimes[i] = new File(paths.get(i)).lastModified();
			return;
		}
		ScanNative.e(paths, outTimes);
		// the native values are seconds
		for (int i = 0; i < paths.size(); i++) {
			// Only positive values are scaled, so 0 and negative results pass through. Example:
			// 1500 seconds becomes 1500000 milliseconds.
			if (outTimes[i] > 0)
				outTimes[i] *= 1000;
		}
	}

	/**
	 * Java-side directory handle built from a File.list result. The file and directory sublists
	 * are split off lazily by checking isDirectory on each name under dirPath.
	 */
	private static class ForwardingCounter extends ForwardingVisitor implements NativeDirHandle {
		private static final boolean ASSERTIONS_OFF;
		private String dirPath;
		private ForwardingVisitor fileNodes = null;
		private ForwardingVisitor dirNodes = null;
		
		static {
			ASSERTIONS_OFF = true;
		}
		
		/**
		 * The names are stored before the check, but an empty dirPath still fails construction
		 * with IllegalArgumentException.
		 */
		public ForwardingCounter(String dirPath, String[] nameList) {
			super(nameList);
			this.dirPath = dirPath;
			
			if (TextUtils.isEmpty(dirPath))
				throw new IllegalArgumentException();
		}

		/**
		 * Hands over the file list and drops this handle's reference to it, so the caller must
		 * close it. A second call rebuilds it from the names not in the directory list.
		 */
		@Override
		public NativeFileList takeFiles() {
			if (fileNodes != null) {
				final ForwardingVisitor output = fileNodes;
				fileNodes = null;
				return output;
			}
			
			splitEntries();
			final ForwardingVisitor output = fileNodes;
			if (output != null)
				fileNodes = null;
			return output;
		}
		
		/**
		 * Works like takeFiles for directories. After close, both return null because the names
		 * are gone.
		 */
		@Override
		public NativeFileList takeDirs() {
			if (dirNodes != null) {
				final ForwardingVisitor output = dirNodes;
				dirNodes = null;
				return output;
			}
			
			splitEntries();
			final ForwardingVisitor output = dirNodes;
			if (output != null)
				dirNodes = null;
			return output;
		}
		
		/**
		 * Closes any sublist not yet handed out, then releases this handle's own names.
		 */
		@Override
		public void close() {
			if (dirNodes != null) {
				dirNodes.close();
				dirNodes = null;
			}
			if (fileNodes != null) {
				fileNodes.close();
				fileNodes = null;
			}
			
			super.close();
		}
		
		/**
		 * Linear search, so rebuilding one list from the other costs the product of the two list
		 * sizes.
		 */
		private boolean containsName(String[] namePool, String fileName) {
			if (!ASSERTIONS_OFF && (namePool == null || fileName == null)) {
				throw new AssertionError();
			}
			for (String item : namePool) {
				if (item.equals(fileName))
					return true;
			}
			return false;
		}
		
		// splits the entries into files and directories; a list already taken is rebuilt from the other one
		private void splitEntries() {
			// With neither list present, both are built in one pass. With one list already
			// present, the other is rebuilt as every name the present list lacks. Example: items
			// [a, d] with directory list [d] gives a rebuilt file list of [a].
			if (dirNodes == null) {
				if (fileNodes== null) {
					if (items == null)
						return;
					List<String> buffer0 = new ArrayList<String>();
					List<String> buffer1 = new ArrayList<String>();
					
					for (String name : items) {
						if (new File(dirPath, name).isDirectory())
							buffer1.add(name);
						else
							buffer0.add(name);
					}
					
					fileNodes = new ForwardingVisitor(buffer0.toArray(new String[buffer0.size()]));
					dirNodes = new ForwardingVisitor(buffer1.toArray(new String[buffer1.size()]));
					
				} else {
					if (items == null)
						return;
					// An empty file list means every name is a directory, so the whole array is
					// copied.
					if (fileNodes.items == null || fileNodes.items.length == 0) {
						dirNodes = new ForwardingVisitor(copyOf(items, items.length));
					} else {
						List<String> buffer0 = new ArrayList<String>();
						for (String fileName : items) {
							if (!containsName(fileNodes.items, fileName))
								buffer0.add(fileName);
						}
						dirNodes = new ForwardingVisitor(buffer0.toArray(new String[buffer0.size()]));
					}
				}
			} else {
				if (fileNodes== null) {
					if (items == null)
						return;
					// An empty directory list means every name is a file, so the whole array is
					// copied.
					if (dirNodes.items == null || dirNodes.items.length == 0) {
						fileNodes = new ForwardingVisitor(copyOf(items, items.length));
					} else {
						List<String> buffer0 = new ArrayList<String>();
						for (String fileName : items) {
							if (!containsName(dirNodes.items, fileName))
								buffer0.add(fileName);
						}
						fileNodes = new ForwardingVisitor(buffer0.toArray(new String[buffer0.size()]));
					}
				}
			}
		}
	}
	
	/**
	 * Adapts a native handle to NativeFileList, passing each operation on to the handle. The
	 * constructor throws NullPointerException when no handle is given.
	 */
	static class ForwardingSizeSink implements NativeFileList {
		protected NativeHandle handle;
		public ForwardingSizeSink(NativeHandle handle) {
			super();
			if (handle == null)
				throw new NullPointerException();
			this.handle = handle;
		}

		@Override
		public String entryAt(int index) {
			return handle.a(index);
		}
		
		/**
		 * Drops the reference before passing close on to the handle, so a second close does
		 * nothing.
		 */
		@Override
		public void close() {
			final NativeHandle ref = handle;
			handle = null;
			if (ref != null)
				ref.b();
		}
		
		@Override
		public void truncate(int newCount) {
			handle.b(newCount);
		}

		@Override
		public int size() {
			return handle.a();
		}

		/**
		 * The iterator reads through this list and the handle.
		 */
		@Override
		public Iterator<String> iterator() {
			return new ChunkIterator(this, handle);
		}

		@Override
		public void setEntry(int index, String value) {
			handle.a(index, value);
		}
	}
	
	/**
	 * Native directory handle. Its file and directory lists are new wrappers around what the
	 * extended handle returns, and the ForwardingSizeSink constructor throws NullPointerException
	 * if that result is null.
	 */
	private static class ForwardingCallbackAdapter extends ForwardingSizeSink implements NativeDirHandle {
		private static final boolean ASSERTIONS_OFF;
		static {
			ASSERTIONS_OFF = true;
		}

		public ForwardingCallbackAdapter(NativeHandleExt itemList) {
			super(itemList);
		}
		
		@Override
		public NativeFileList takeFiles() {
			if (!ASSERTIONS_OFF && !(handle instanceof NativeHandleExt))
				throw new AssertionError();
			return new ForwardingSizeSink(((NativeHandleExt)handle).c());
		}

		@Override
		public NativeFileList takeDirs() {
			if (!ASSERTIONS_OFF && !(handle instanceof NativeHandleExt))
				throw new AssertionError();
			return new ForwardingSizeSink(((NativeHandleExt)handle).d());
		}
	}
	
	/**
	 * Array-backed NativeFileList used for Java listings and for split sublists. A null array
	 * throws NullPointerException at construction.
	 */
	static class ForwardingVisitor implements NativeFileList {
		protected String[] items;

		public ForwardingVisitor(String[] items) {
			super();
			if (items == null)
				throw new NullPointerException();
			this.items = items;
		}

		@Override
		public String entryAt(int index) {
			return items[index];
		}

		/**
		 * After close, the other methods have no array to work on, so the list must not be used
		 * again.
		 */
		@Override
		public void close() {
			items = null;
		}

		/**
		 * Only shrinks; a count equal to or above the current size leaves the array as it is.
		 */
		@Override
		public void truncate(int newCount) {
			if (items.length <= newCount)
				return;
			items = copyOf(items, newCount);
		}

		@Override
		public int size() {
			return items.length;
		}

		@Override
		public Iterator<String> iterator() {
			return new StringArrayIterator(this, items);
		}

		@Override
		public void setEntry(int index, String value) {
			items[index] = value;
		}
		}

}
