/*
 * Stand-in for the native file library libixiaomifileu, which can't be had: the directory listing
 * and walking calls of com.xiaomi.util.NativeHelper, NativeResultSet and NativeIndexedSet, written
 * from their Java callers (FileScanner and the scan tasks of com.xiaomi.cache). Built at build time
 * by tools/resources.sh with gcc; tests load it through java.library.path.
 */
#include <jni.h>
#include <dirent.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

/* A list of names, optionally with the folder they were listed from; dirs marks the folders. */
typedef struct {
    char *base;
    char **names;
    char *dirs;
    int count;
    int cap;
} NameSet;

static jfieldID handleField;
static jmethodID listAdd, isStop, filterAccept, resultSetCtor, indexedSetCtor;
static jclass resultSetClass, indexedSetClass;

static char *join(const char *dir, const char *name) {
    size_t a = strlen(dir), b = strlen(name);
    char *p = malloc(a + b + 2);
    memcpy(p, dir, a);
    if (a > 0 && dir[a - 1] == '/') {
        a--;
    }
    p[a] = '/';
    memcpy(p + a + 1, name, b + 1);
    return p;
}

static void add(NameSet *s, const char *name, char dir) {
    if (s->count == s->cap) {
        s->cap = s->cap ? s->cap * 2 : 16;
        s->names = realloc(s->names, sizeof(char *) * s->cap);
        s->dirs = realloc(s->dirs, s->cap);
    }
    s->dirs[s->count] = dir;
    s->names[s->count++] = name ? strdup(name) : NULL;
}

static void freeSet(NameSet *s) {
    for (int i = 0; i < s->count; i++) {
        free(s->names[i]);
    }
    free(s->names);
    free(s->dirs);
    free(s->base);
    free(s);
}

static NameSet *getSet(JNIEnv *env, jobject self) {
    return (NameSet *) (intptr_t) (*env)->GetLongField(env, self, handleField);
}

static int isDir(const char *path) {
    struct stat st;
    return stat(path, &st) == 0 && S_ISDIR(st.st_mode);
}

static int stopped(JNIEnv *env, jobject ctrl) {
    return ctrl != NULL && (*env)->CallBooleanMethod(env, ctrl, isStop);
}

static void addToList(JNIEnv *env, jobject list, const char *value) {
    if (list == NULL) {
        return;
    }
    jstring s = (*env)->NewStringUTF(env, value);
    (*env)->CallBooleanMethod(env, list, listAdd, s);
    (*env)->DeleteLocalRef(env, s);
}

/* Lists the entries of a folder (without "." and ".."), through the name filter when one is given. */
static NameSet *listDir(JNIEnv *env, const char *path, jobject filter) {
    DIR *d = opendir(path);
    if (d == NULL) {
        return NULL;
    }
    NameSet *s = calloc(1, sizeof(NameSet));
    s->base = strdup(path);
    jstring jdir = filter ? (*env)->NewStringUTF(env, path) : NULL;
    struct dirent *e;
    while ((e = readdir(d)) != NULL) {
        if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) {
            continue;
        }
        char *child = join(path, e->d_name);
        jboolean dir = isDir(child);
        free(child);
        if (filter != NULL) {
            jstring jname = (*env)->NewStringUTF(env, e->d_name);
            jboolean ok = (*env)->CallBooleanMethod(env, filter, filterAccept, jdir, jname, dir);
            (*env)->DeleteLocalRef(env, jname);
            if (!ok) {
                continue;
            }
        }
        add(s, e->d_name, dir);
    }
    closedir(d);
    if (jdir) {
        (*env)->DeleteLocalRef(env, jdir);
    }
    return s;
}

static jobject newSet(JNIEnv *env, jclass cls, jmethodID ctor, NameSet *s) {
    return (*env)->NewObject(env, cls, ctor, (jlong) (intptr_t) s);
}

/* NativeHelper.a(String, INameFilter): the names in a folder, or null when it can't be listed. */
static jobject openNames(JNIEnv *env, jclass cls, jstring jpath, jobject filter) {
    if (jpath == NULL) {
        return NULL;
    }
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    NameSet *s = listDir(env, path, filter);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return s ? newSet(env, indexedSetClass, indexedSetCtor, s) : NULL;
}

/*
 * Counts like FileScanner.scanDepth: total[0] bytes, [1] folders, [2] files; folders below the
 * level limit are counted and handed to the queue instead of being listed.
 */
static void scanDepth(JNIEnv *env, const char *path, int level, jobject ctrl, jlong *total, jobject queue) {
    struct stat st;
    if (level < 0 || stat(path, &st) != 0 || stopped(env, ctrl)) {
        return;
    }
    if (S_ISDIR(st.st_mode)) {
        total[1]++;
        if (level == 0) {
            addToList(env, queue, path);
            return;
        }
        NameSet *s = listDir(env, path, NULL);
        if (s == NULL) {
            return;
        }
        for (int i = 0; i < s->count && !stopped(env, ctrl); i++) {
            char *child = join(path, s->names[i]);
            scanDepth(env, child, level - 1, ctrl, total, queue);
            free(child);
        }
        freeSet(s);
    } else if (S_ISREG(st.st_mode)) {
        total[2]++;
        total[0] += st.st_size;
    }
}

static void scanTotals(JNIEnv *env, jclass cls, jstring jpath, jint level, jobject ctrl, jlongArray jtotal, jobject queue) {
    if (jpath == NULL || jtotal == NULL || (*env)->GetArrayLength(env, jtotal) < 3) {
        return;
    }
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    jlong *total = (*env)->GetLongArrayElements(env, jtotal, NULL);
    scanDepth(env, path, level, ctrl, total, queue);
    (*env)->ReleaseLongArrayElements(env, jtotal, total, 0);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
}

/*
 * Walks the folders below path down to the level: each one goes to folders (the callers test them
 * for emptiness), those at the level limit also go to deeper, unlisted. Answers whether no file
 * was met and the walk wasn't stopped; with no list to fill it ends at the first file.
 */
static int collect(JNIEnv *env, const char *path, int depth, int level, jobject ctrl, jobject folders, jobject deeper, int *found) {
    if (stopped(env, ctrl)) {
        return 0;
    }
    if (depth > 0) {
        addToList(env, folders, path);
        if (depth >= level) {
            addToList(env, deeper, path);
            return 1;
        }
    }
    NameSet *s = listDir(env, path, NULL);
    if (s == NULL) {
        return 1;
    }
    int ok = 1;
    for (int i = 0; i < s->count && ok; i++) {
        char *child = join(path, s->names[i]);
        if (s->dirs[i]) {
            ok = collect(env, child, depth + 1, level, ctrl, folders, deeper, found);
        } else {
            *found = 1;
            if (folders == NULL && deeper == NULL) {
                ok = 0;
            }
        }
        free(child);
    }
    freeSet(s);
    return ok;
}

static jboolean collectFolders(JNIEnv *env, jclass cls, jstring jpath, jint level, jobject ctrl, jobject folders, jobject deeper) {
    if (jpath == NULL) {
        return JNI_FALSE;
    }
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int found = 0;
    int ok = collect(env, path, 0, level, ctrl, folders, deeper, &found);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ok && !found;
}

/* NativeResultSet: a() size, a(i) get, a(i, s) set, b(n) truncate, b() release. */
static jint setSize(JNIEnv *env, jobject self) {
    NameSet *s = getSet(env, self);
    return s ? s->count : 0;
}

static jstring setGet(JNIEnv *env, jobject self, jint i) {
    NameSet *s = getSet(env, self);
    if (s == NULL || i < 0 || i >= s->count || s->names[i] == NULL) {
        return NULL;
    }
    return (*env)->NewStringUTF(env, s->names[i]);
}

static void setPut(JNIEnv *env, jobject self, jint i, jstring value) {
    NameSet *s = getSet(env, self);
    if (s == NULL || i < 0 || i >= s->count) {
        return;
    }
    free(s->names[i]);
    s->names[i] = NULL;
    if (value != NULL) {
        const char *v = (*env)->GetStringUTFChars(env, value, NULL);
        s->names[i] = strdup(v);
        (*env)->ReleaseStringUTFChars(env, value, v);
    }
}

static void setTruncate(JNIEnv *env, jobject self, jint n) {
    NameSet *s = getSet(env, self);
    while (s != NULL && s->count > n && s->count > 0) {
        free(s->names[--s->count]);
    }
}

static void setRelease(JNIEnv *env, jobject self) {
    NameSet *s = getSet(env, self);
    if (s != NULL) {
        (*env)->SetLongField(env, self, handleField, 0);
        freeSet(s);
    }
}

/* NativeIndexedSet.c() / d(): the files, or the folders (as marked when listed), of a listing as a new set. */
static jobject split(JNIEnv *env, jobject self, int wantDirs) {
    NameSet *s = getSet(env, self);
    if (s == NULL) {
        return NULL;
    }
    NameSet *out = calloc(1, sizeof(NameSet));
    for (int i = 0; i < s->count; i++) {
        if (s->names[i] == NULL) {
            continue;
        }
        if (s->dirs[i] == wantDirs) {
            add(out, s->names[i], s->dirs[i]);
        }
    }
    return newSet(env, resultSetClass, resultSetCtor, out);
}

static jobject takeFiles(JNIEnv *env, jobject self) {
    return split(env, self, 0);
}

static jobject takeDirs(JNIEnv *env, jobject self) {
    return split(env, self, 1);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    jclass helper = (*env)->FindClass(env, "com/xiaomi/util/NativeHelper");
    jclass rs = (*env)->FindClass(env, "com/xiaomi/util/NativeResultSet");
    jclass is = (*env)->FindClass(env, "com/xiaomi/util/NativeIndexedSet");
    if (helper == NULL || rs == NULL || is == NULL) {
        return JNI_ERR;
    }
    resultSetClass = (*env)->NewGlobalRef(env, rs);
    indexedSetClass = (*env)->NewGlobalRef(env, is);
    handleField = (*env)->GetFieldID(env, rs, "longHandle", "J");
    resultSetCtor = (*env)->GetMethodID(env, rs, "<init>", "(J)V");
    indexedSetCtor = (*env)->GetMethodID(env, is, "<init>", "(J)V");
    listAdd = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/List"), "add", "(Ljava/lang/Object;)Z");
    isStop = (*env)->GetMethodID(env, (*env)->FindClass(env, "com/xiaomi/util/IProgressCtrl"), "isStop", "()Z");
    filterAccept = (*env)->GetMethodID(env, (*env)->FindClass(env, "com/valvitia/util/INameFilter"), "accept",
            "(Ljava/lang/String;Ljava/lang/String;Z)Z");
    JNINativeMethod helperMethods[] = {
        {"a", "(Ljava/lang/String;Lcom/valvitia/util/INameFilter;)Lcom/xiaomi/util/NativeIndexedSet;", (void *) openNames},
        {"a", "(Ljava/lang/String;ILcom/xiaomi/util/IProgressCtrl;Ljava/util/List;Ljava/util/List;)Z", (void *) collectFolders},
        {"a", "(Ljava/lang/String;ILcom/xiaomi/util/IProgressCtrl;[JLjava/util/List;)V", (void *) scanTotals},
    };
    JNINativeMethod setMethods[] = {
        {"a", "()I", (void *) setSize},
        {"a", "(I)Ljava/lang/String;", (void *) setGet},
        {"a", "(ILjava/lang/String;)V", (void *) setPut},
        {"b", "(I)V", (void *) setTruncate},
        {"b", "()V", (void *) setRelease},
    };
    JNINativeMethod indexedMethods[] = {
        {"c", "()Lcom/xiaomi/util/NativeResultSet;", (void *) takeFiles},
        {"d", "()Lcom/xiaomi/util/NativeResultSet;", (void *) takeDirs},
    };
    if ((*env)->RegisterNatives(env, helper, helperMethods, 3) != 0
            || (*env)->RegisterNatives(env, rs, setMethods, 5) != 0
            || (*env)->RegisterNatives(env, is, indexedMethods, 2) != 0) {
        return JNI_ERR;
    }
    return JNI_VERSION_1_6;
}
