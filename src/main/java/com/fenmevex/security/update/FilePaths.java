/*
 * Static helpers for update INI data, plus FileInfo, a mutable record of one file's download
 * details filled from a data_info section. parseSwitch also serves as the integer parser for the
 * size, patch and status values. getBranch and both path helpers all return fileId unchanged.
 */
package com.fenmevex.security.update;

/**
 * Reads the update server's INI files: the [version] list and the per-file sections of
 * data_info.ini (suffix, size, md5, zip, zipmd5, patch).
 */
public class FilePaths {

    /** The data_switch value of the version list; 0 (no update) when missing or not a number. */
    public static int parseSwitch(String value) {
        if (StringUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // The value is trimmed first, so " 3 " gives 3, while "3a" or a number outside the int
            // range gives 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The data_info section that describes the download of fileId: the whole file's. Sections for
     * patches from a local version would need the patch tool, which this build has not.
     */
    public static String getBranch(ConfigData info, String fileId, String localVersion) {
        return fileId;
    }

    /**
     * getFilePath and getAltFilePath both return the same section name, which is fileId.
     */
    public static String getFilePath(ConfigData info, String fileId, String localVersion) {
        return getBranch(info, fileId, localVersion);
    }

    public static String getAltFilePath(ConfigData info, String fileId, String localVersion) {
        return getBranch(info, fileId, localVersion);
    }

    /** The status number of a package section ("status" key); 0 when there is none. */
    public static int checkStatus(ConfigData packageIni, String packageName) {
        // A null ini gives 0, and so does a missing or non-numeric status.
        if (packageIni == null) {
            return 0;
        }
        return parseSwitch(packageIni.getValue(packageName, "status"));
    }

    /**
     * Within this class, setSize keeps size, fileSize and expectedLength equal, and setZip keeps
     * compressed and isZip equal. Because the fields are public, direct writes elsewhere can make
     * them differ.
     */
    public static class FileInfo {
        public String path;
        public String url;
        public String suffix;
        public String md5;
        public String zipMd5;
        public String branch;
        public String version;
        public String fileName;
        public int size;
        public int fileSize;
        public int expectedLength;
        public boolean compressed;
        public boolean isZip;
        public int patchType;

        /**
         * Puts every field back to null, 0 or false.
         */
        public void reset() {
            path = null;
            url = null;
            suffix = null;
            md5 = null;
            zipMd5 = null;
            branch = null;
            version = null;
            fileName = null;
            setSize(0);
            setZip(false);
            patchType = 0;
        }

        public void init() {
            reset();
        }

        public int getSize() {
            return size;
        }

        /** Reads the keys a section gives; the others keep their value. */
        public void readFrom(ConfigData ini, String section) {
            if (ini == null || section == null) {
                return;
            }
            // branch is set even when the section is absent from the ini; every lookup then
            // returns null and the other fields keep their values.
            branch = section;
            String value = ini.getValue(section, "path");
            if (value != null) {
                // The path value fills both path and fileName.
                path = value;
                fileName = value;
            }
            value = ini.getValue(section, "url");
            if (value != null) {
                url = value;
            }
            value = ini.getValue(section, "suffix");
            if (value != null) {
                suffix = value;
            }
            value = ini.getValue(section, "md5");
            if (value != null) {
                md5 = value;
            }
            value = ini.getValue(section, "zipmd5");
            if (value != null) {
                zipMd5 = value;
            }
            value = ini.getValue(section, "size");
            if (value != null) {
                // A size that does not parse becomes 0, which fetchUrl treats as not checking the
                // length.
                setSize(parseSwitch(value));
            }
            value = ini.getValue(section, "zip");
            if (value != null) {
                // Only the exact value "1", after trimming, counts as zipped; "true" or "yes"
                // gives false.
                setZip("1".equals(value.trim()));
            }
            value = ini.getValue(section, "patch");
            if (value != null) {
                patchType = parseSwitch(value);
            }
        }

        public void load(ConfigData ini, String section) {
            // Resetting first means keys missing from this section end up null or 0, not left over
            // from a previous file.
            reset();
            readFrom(ini, section);
        }

        private void setSize(int value) {
            size = value;
            fileSize = value;
            expectedLength = value;
        }

        private void setZip(boolean value) {
            compressed = value;
            isZip = value;
        }
    }
}
