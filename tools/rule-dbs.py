#!/usr/bin/env python3
"""Writes the rule databases the service scans read (src/main/assets/data/*.zip, listed in
assets/version.ini): the tables and columns the code queries, with a few rules each, for the
folders and packages the scan tests make. Run from the project root: python3 tools/rule-dbs.py"""
import hashlib, os, sqlite3, tempfile, zipfile

SALT = "PLACEHOLDER"                       # com.xiaomi.util.Md5Util's salt
CACHE_APP = "com.example.cleaner.cachetest"  # installed app with cache folders
GONE_APP = "com.example.cleaner.gone"        # uninstalled app that left a folder
LEFTOVER = "GoneAppData"                     # its leftover folder on the storage root (basic rule)
LEFTOVER_ADVANCED = "GoneAppMedia"           # another of its folders, for the advanced scan
AD_FOLDER = "AdCacheTest"                    # an ad SDK folder on the storage root
OUT = "src/main/assets/data"


def md5(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def encode_path(path):  # Md5Util.encodePath
    return "+".join(md5(p.lower() + SALT) for p in path.strip("/").split("/"))


def build(name, zip_name, sql, rows=(), user_version=0):
    fd, tmp = tempfile.mkstemp(suffix=".db")
    os.close(fd)
    os.remove(tmp)
    db = sqlite3.connect(tmp)
    db.executescript("CREATE TABLE version(major INTEGER, minor INTEGER, build INTEGER, subcnt INTEGER);"
                     "INSERT INTO version VALUES(1,0,0,1);" + sql)
    for stmt, args in rows:
        db.execute(stmt, args)
    db.execute("PRAGMA user_version=%d" % user_version)
    db.commit()
    db.close()
    with zipfile.ZipFile(os.path.join(OUT, zip_name), "w", zipfile.ZIP_DEFLATED) as z:
        info = zipfile.ZipInfo(name, (2026, 1, 1, 0, 0, 0))
        info.compress_type = zipfile.ZIP_DEFLATED
        z.writestr(info, open(tmp, "rb").read())
    os.remove(tmp)


# Primary rules (PrimaryCache): app caches by salted package hash, ad folders by hashed path.
build("pathcleanefc.db", "pathcleanefc.zip", """
CREATE TABLE cache1(_id INTEGER PRIMARY KEY, pkgname INTEGER, itemname INTEGER, filepath INTEGER, alertinfo INTEGER,
  desc INTEGER, srsid INTEGER, isdeletedir INTEGER, contenttype INTEGER);
CREATE TABLE cache1_t_itemname(_id INTEGER PRIMARY KEY, val TEXT);
CREATE TABLE cache1_t_alertinfo(_id INTEGER PRIMARY KEY, val TEXT);
CREATE TABLE cache1_t_desc(_id INTEGER PRIMARY KEY, val TEXT);
CREATE TABLE cache1_t_filepath(_id INTEGER PRIMARY KEY, val TEXT);
CREATE TABLE cache1_t_pkgname(_id INTEGER PRIMARY KEY, val TEXT);
CREATE TABLE cache2(_id INTEGER PRIMARY KEY, pkgname TEXT, itemname TEXT, filepath TEXT, subpath TEXT, alertinfo TEXT,
  srsid INTEGER, desc TEXT, isdeletedir INTEGER, contenttype INTEGER);
CREATE TABLE cachew(pkgname TEXT);
CREATE TABLE appslow(pkgname TEXT);
CREATE TABLE advfolder(_id INTEGER PRIMARY KEY, path TEXT, describeinfo TEXT, srsid INTEGER);
""", [("INSERT INTO advfolder VALUES(1, ?, 'Ad cache', 1)", (encode_path(AD_FOLDER),))])

# Localized rule strings (strb_cache_q.db): tables <group>_<section>.
build("strb_cache_q.db", "strb_cache_q.zip", """
CREATE TABLE advfolder_describeinfo(_id INTEGER PRIMARY KEY, id INTEGER, lang TEXT, value TEXT);
INSERT INTO advfolder_describeinfo VALUES(1, 1, 'en', 'Ad cache');
""")

# Localized rule strings (strb_theres_q.db): the system-cache names and descriptions.
build("strb_theres_q.db", "strb_theres_q.zip", """
CREATE TABLE syscache_itemname(_id INTEGER PRIMARY KEY, id INTEGER, lang TEXT, value TEXT);
CREATE TABLE syscache_desc(_id INTEGER PRIMARY KEY, id INTEGER, lang TEXT, value TEXT);
CREATE TABLE syscache_alertinfo(_id INTEGER PRIMARY KEY, id INTEGER, lang TEXT, value TEXT);
INSERT INTO syscache_itemname VALUES(1, 1, 'en', 'Cache test app');
INSERT INTO syscache_desc VALUES(1, 1, 'en', 'Cache of the test app');
""")

# Tertiary rules (TertiaryCache): system caches by package, and the privacy tables.
build("pathcleane.db", "pathcleane.zip", """
CREATE TABLE syscache(desc TEXT, alertinfo TEXT, srsid INTEGER, type INTEGER, pkgname TEXT);
CREATE TABLE privacy_new(_id INTEGER PRIMARY KEY, tips TEXT, srsid INTEGER, checktype INTEGER, path TEXT,
  ispriority INTEGER, pkgname TEXT);
CREATE TABLE searchhistory(_id INTEGER PRIMARY KEY, authority TEXT, useless TEXT, pkgname TEXT);
""", [("INSERT INTO syscache VALUES('Cache of the test app', '', 1, 0, ?)", (CACHE_APP,))])

# Ignore rules and the junk engine's APK folders (clearpath_other_5.9.6.db).
build("clearpath_other_5.9.6.db", "clearpath_other.zip", """
CREATE TABLE ignorelist(type INTEGER, fixpath TEXT, regpath TEXT, isFile INTEGER, checktype INTEGER, displaytype INTEGER);
CREATE TABLE localpathlist(type INTEGER, path TEXT, level INTEGER, flag INTEGER);
""")

# High-frequency app-cache rules (CacheManager / PkgCacheStore): package md5 -> path ids; paths
# are ids of folder-name md5s joined by '+', then the plain rest.
build("pkgcache_hf.db", "pkgcache_hf.zip", """
CREATE TABLE pkgquery(pkgid INTEGER, pkg BLOB);
CREATE TABLE pkgquerydirs(pkg INTEGER, dirs TEXT);
CREATE TABLE pkgqueryredirs(pkg INTEGER, redirs TEXT);
CREATE TABLE pathquery(pathid INTEGER, pathtype INTEGER, path TEXT, cleantype INTEGER, cleantime INTEGER,
  cleanop INTEGER, contenttype INTEGER, privacytype INTEGER, isneedcheck INTEGER, cmtype INTEGER);
CREATE TABLE pathquerydir(_id INTEGER PRIMARY KEY, dir TEXT);
CREATE TABLE pathquerydirmd5(_id INTEGER PRIMARY KEY, dirmd5 BLOB);
CREATE TABLE langquery(pathid INTEGER, langnamedesc TEXT);
CREATE TABLE langqueryname(_id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE langquerydesc(_id INTEGER PRIMARY KEY, desc INTEGER, params TEXT);
CREATE TABLE langqueryformatdesc(_id INTEGER PRIMARY KEY, formatdesc TEXT);
CREATE TABLE langquerydescparam(_id INTEGER PRIMARY KEY, param TEXT);
CREATE TABLE langquerycontext(_id INTEGER PRIMARY KEY, langnamedesc TEXT);
INSERT INTO pkgquerydirs VALUES(1, '1,2');
INSERT INTO pathquery VALUES(1, 1, '1', 1, 0, 0, 0, 0, 0, 0);
INSERT INTO pathquery VALUES(2, 1, '2', 1, 0, 0, 0, 1, 0, 0);
""", [("INSERT INTO pkgquery VALUES(1, ?)", (bytes.fromhex(md5(CACHE_APP)),)),
      ("INSERT INTO pathquerydirmd5 VALUES(1, ?)", (bytes.fromhex(md5("Android")),)),
      ("INSERT INTO pathquerydirmd5 VALUES(2, ?)", (bytes.fromhex(md5("data")),)),
      ("INSERT INTO pathquerydir VALUES(1, ?)", ("1+2+%s/cache" % CACHE_APP,)),
      ("INSERT INTO pathquerydir VALUES(2, ?)", ("1+2+%s/files/history" % CACHE_APP,))], 1)

# High-frequency residual rules (ResidualLocalQuery): folder -> packages (dirquery, keyed by the
# text of the folder's md5), package -> folders (pkgquery, keyed by the package md5), names.
# cleantype 1 is what a basic scan reads, 2 what the advanced scan (FLAG_ALT_MODE) reads.
build("residual_hf.db", "residual_hf.zip", """
CREATE TABLE dirquery(dirid INTEGER, queryresult INTEGER, cleantype INTEGER, dirs TEXT, pkgs TEXT, repkgs TEXT,
  dir BLOB, contenttype INTEGER, cmtype INTEGER);
CREATE TABLE dirquery2(_id INTEGER PRIMARY KEY, dir BLOB);
CREATE TABLE pkgquery(pkgid INTEGER, dirs TEXT, pkg BLOB);
CREATE TABLE repkgquery(pkgid INTEGER, pkg TEXT, dirs TEXT);
CREATE TABLE langquery(dirid INTEGER, langnamealert TEXT);
CREATE TABLE langqueryname(_id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE langqueryalert(_id INTEGER PRIMARY KEY, alert TEXT);
INSERT INTO langquery VALUES(1, 'en:1,1');
INSERT INTO langquery VALUES(2, 'en:2,1');
INSERT INTO langqueryname VALUES(1, 'Gone app data');
INSERT INTO langqueryname VALUES(2, 'Gone app media');
INSERT INTO langqueryalert VALUES(1, 'Left by an app that is no longer installed');
""", [("INSERT INTO dirquery VALUES(1, 2, 1, NULL, ?, NULL, ?, 0, 0)", (md5(GONE_APP), md5(LEFTOVER).encode())),
      ("INSERT INTO dirquery VALUES(2, 2, 2, NULL, ?, NULL, ?, 0, 0)", (md5(GONE_APP), md5(LEFTOVER_ADVANCED).encode())),
      ("INSERT INTO dirquery2 VALUES(1, ?)", (LEFTOVER.encode(),)),
      ("INSERT INTO dirquery2 VALUES(2, ?)", (LEFTOVER_ADVANCED.encode(),)),
      ("INSERT INTO pkgquery VALUES(1, '1,2', ?)", (bytes.fromhex(md5(GONE_APP)),))], 1)
