/*
 * Builds the files for a served folder: UTF-8 text files, lowercase hex MD5 digests, single-entry
 * zips and SQLite files with a version table. serve builds the data file, zips it, and writes the
 * info and version files that describe it. Each of those files is written after the file whose
 * size or digest it records. await polls a condition until a wall-clock deadline.
 */
package com.fenmevex.security;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Files for the update-server stand-in's folder, and a bounded wait. */
public class TestFiles {

    /**
     * Creates any missing parent folders first and returns the file so callers can use it
     * directly.
     */
    public static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Two lowercase hex digits per byte, so a byte of -1 formats as ff and a 16-byte MD5
            // gives 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** A zip holding one entry with the content of source. */
    public static File zip(File zip, String entryName, File source) throws Exception {
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entryName));
            out.write(Files.readAllBytes(source.toPath()));
            out.closeEntry();
        }
        return zip;
    }

    /** An SQLite data file whose version table holds the given a.b.c.d version. */
    public static File sqliteWithVersion(File file, String version) {
        file.getParentFile().mkdirs();
        String[] v = version.split("\\.");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Fails if the file already holds a version table, so each call needs a new file.
        db.execSQL("CREATE TABLE version(major INTEGER, minor INTEGER, build INTEGER, subcnt INTEGER)");
        db.execSQL("INSERT INTO version VALUES(?,?,?,?)", new Object[]{v[0], v[1], v[2], v[3]});
        db.close();
        return file;
    }

    /** Lays out the server's folder root for version v of pathcleane.db, with the zip's MD5 as given (null: the right one). */
    public static void serve(File root, String v, String zipMd5) throws Exception {
        File db = sqliteWithVersion(new File(root, "build/pathcleane.db"), v);
        // The zip's single entry is named pathcleane.db.
        File zip = zip(new File(root, "data/pathcleane.zip"), "pathcleane.db", db);
        // The section records the zip's size, its MD5 (or the given value), and the MD5 of the
        // unzipped data file under zipmd5.
        serveInfo(root, v, "suffix=pathcleane.zip\nsize=" + zip.length()
                + "\nmd5=" + (zipMd5 != null ? zipMd5 : md5(zip)) + "\nzip=1\nzipmd5=" + md5(db) + "\n");
    }

    /** The version list naming version v of pathcleane, whose data_info.ini section is as given. */
    public static void serveInfo(File root, String v, String section) throws Exception {
        // Written first, because version_data.ini records this file's size and MD5.
        File info = write(new File(root, "data_info.ini"), "[global]\ndescription=rules\n[pathcleane]\n" + section);
        write(new File(root, "version_data.ini"),
                "[version]\ndata=" + v + "\ndata_switch=1\npathcleane=" + v + "\n[info]\npath=data_info.ini\nsize="
                        + info.length() + "\nmd5=" + md5(info) + "\n");
        write(new File(root, "versions.json"), "{\"upDatabase\": \"" + v + "\"}");
    }

    public static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        await("timed out", condition, timeoutMs);
    }

    /** The bounded wait, failing with the given message when the time is up. */
    public static void await(String message, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The deadline is in wall-clock time, and the condition is checked before the deadline, so
        // a condition already true returns at once.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(message);
            }
            // Polls every 20 ms.
            Thread.sleep(20);
        }
    }
}
