/*
 * Stand-in for libobjectbox-jni-linux-arm64.so, ObjectBox's JNI library for Linux arm64, which no
 * served package holds (io.objectbox:objectbox-linux has the x64 one only). ObjectBox's
 * NativeLibraryLoader finds this file through java.library.path when the machine is an arm64 one;
 * on x86_64 it unpacks and loads the real library instead.
 * A thin layer: JNI_OnLoad binds each native method of io.objectbox.BoxStore, Transaction and Cursor
 * that the app reaches to a function below that forwards the call, with the same arguments, to the
 * static method of the same signature in io.objectbox.stub.NativeStore (stubs/src), which is the
 * store. A native that is not listed stays unbound and throws UnsatisfiedLinkError when called.
 */
#include <jni.h>

#define UNUSED __attribute__((unused))
#define UNPAREN(...) __VA_ARGS__

enum { C_STORE, C_TX, C_CURSOR };
static const char *const classes[] = { "io/objectbox/BoxStore", "io/objectbox/Transaction", "io/objectbox/Cursor" };

#define S "Ljava/lang/String;"

/* X(class, native method, JNI signature, NativeStore method, C return type, JNI call kind,
 *   parameters after env and this/class, arguments) */
#define NATIVES(X) \
  X(C_STORE, nativeGetVersion, "()" S, storeGetVersion, jobject, Object, (), ()) \
  X(C_STORE, nativeCreateWithFlatOptions, "([B[B)J", storeCreate, jlong, Long, \
    (, jbyteArray options, jbyteArray model), (, options, model)) \
  X(C_STORE, nativeRegisterEntityClass, "(J" S "Ljava/lang/Class;)I", storeRegisterEntityClass, jint, Int, \
    (, jlong store, jstring name, jclass type), (, store, name, type)) \
  X(C_STORE, nativeBeginTx, "(J)J", storeBeginTx, jlong, Long, (, jlong store), (, store)) \
  X(C_STORE, nativeBeginReadTx, "(J)J", storeBeginReadTx, jlong, Long, (, jlong store), (, store)) \
  X(C_STORE, nativeDelete, "(J)V", storeDelete, void, Void, (, jlong store), (, store)) \
  X(C_TX, nativeIsReadOnly, "(J)Z", txIsReadOnly, jboolean, Boolean, (, jlong tx), (, tx)) \
  X(C_TX, nativeCreateCursor, "(J" S "Ljava/lang/Class;)J", txCreateCursor, jlong, Long, \
    (, jlong tx, jstring name, jclass type), (, tx, name, type)) \
  X(C_TX, nativeCommit, "(J)[I", txCommit, jobject, Object, (, jlong tx), (, tx)) \
  X(C_TX, nativeAbort, "(J)V", txAbort, void, Void, (, jlong tx), (, tx)) \
  X(C_TX, nativeDestroy, "(J)V", txDestroy, void, Void, (, jlong tx), (, tx)) \
  X(C_TX, nativeRecycle, "(J)V", txRecycle, void, Void, (, jlong tx), (, tx)) \
  X(C_TX, nativeRenew, "(J)V", txRenew, void, Void, (, jlong tx), (, tx)) \
  X(C_TX, nativeIsActive, "(J)Z", txIsActive, jboolean, Boolean, (, jlong tx), (, tx)) \
  X(C_TX, nativeIsRecycled, "(J)Z", txIsRecycled, jboolean, Boolean, (, jlong tx), (, tx)) \
  X(C_TX, nativeIsOwnerThread, "(J)Z", txIsOwnerThread, jboolean, Boolean, (, jlong tx), (, tx)) \
  X(C_CURSOR, nativeSetBoxStoreForEntities, "(JLjava/lang/Object;)V", cursorSetBoxStoreForEntities, void, Void, \
    (, jlong cursor, jobject store), (, cursor, store)) \
  X(C_CURSOR, nativePropertyId, "(J" S ")I", cursorPropertyId, jint, Int, \
    (, jlong cursor, jstring name), (, cursor, name)) \
  X(C_CURSOR, nativeDestroy, "(J)V", cursorDestroy, void, Void, (, jlong cursor), (, cursor)) \
  X(C_CURSOR, nativeRenew, "(J)J", cursorRenew, jlong, Long, (, jlong cursor), (, cursor)) \
  X(C_CURSOR, nativeGetEntity, "(JJ)Ljava/lang/Object;", cursorGetEntity, jobject, Object, \
    (, jlong cursor, jlong key), (, cursor, key)) \
  X(C_CURSOR, nativeFirstEntity, "(J)Ljava/lang/Object;", cursorFirstEntity, jobject, Object, \
    (, jlong cursor), (, cursor)) \
  X(C_CURSOR, nativeNextEntity, "(J)Ljava/lang/Object;", cursorNextEntity, jobject, Object, \
    (, jlong cursor), (, cursor)) \
  X(C_CURSOR, nativeCount, "(JJ)J", cursorCount, jlong, Long, (, jlong cursor, jlong max), (, cursor, max)) \
  X(C_CURSOR, nativeDeleteEntity, "(JJ)Z", cursorDeleteEntity, jboolean, Boolean, \
    (, jlong cursor, jlong key), (, cursor, key)) \
  X(C_CURSOR, nativeDeleteAll, "(J)V", cursorDeleteAll, void, Void, (, jlong cursor), (, cursor)) \
  X(C_CURSOR, collect400000, "(JJII" S "I" S "I" S "I" S ")J", cursorCollect400000, jlong, Long, \
    (, jlong cursor, jlong key, jint flags, jint i1, jstring s1, jint i2, jstring s2, jint i3, jstring s3, \
     jint i4, jstring s4), \
    (, cursor, key, flags, i1, s1, i2, s2, i3, s3, i4, s4)) \
  X(C_CURSOR, collect313311, "(JJII" S "I" S "I" S "I[BIJIJIJIIIIIIIFID)J", cursorCollect313311, jlong, Long, \
    (, jlong cursor, jlong key, jint flags, jint i1, jstring s1, jint i2, jstring s2, jint i3, jstring s3, \
     jint i4, jbyteArray b4, jint i5, jlong l5, jint i6, jlong l6, jint i7, jlong l7, jint i8, jint n8, \
     jint i9, jint n9, jint i10, jint n10, jint i11, jfloat f11, jint i12, jdouble d12), \
    (, cursor, key, flags, i1, s1, i2, s2, i3, s3, i4, b4, i5, l5, i6, l6, i7, l7, i8, n8, i9, n9, i10, n10, \
     i11, f11, i12, d12)) \
  X(C_CURSOR, collect002033, "(JJIIJIJIFIFIFIDIDID)J", cursorCollect002033, jlong, Long, \
    (, jlong cursor, jlong key, jint flags, jint i1, jlong l1, jint i2, jlong l2, jint i3, jfloat f3, \
     jint i4, jfloat f4, jint i5, jfloat f5, jint i6, jdouble d6, jint i7, jdouble d7, jint i8, jdouble d8), \
    (, cursor, key, flags, i1, l1, i2, l2, i3, f3, i4, f4, i5, f5, i6, d6, i7, d7, i8, d8)) \
  X(C_CURSOR, collect004000, "(JJIIJIJIJIJ)J", cursorCollect004000, jlong, Long, \
    (, jlong cursor, jlong key, jint flags, jint i1, jlong l1, jint i2, jlong l2, jint i3, jlong l3, \
     jint i4, jlong l4), \
    (, cursor, key, flags, i1, l1, i2, l2, i3, l3, i4, l4))

#define INDEX(cls, name, sig, stub, ret, kind, params, args) I_##stub,
enum { NATIVES(INDEX) NATIVE_COUNT };

static jclass stub_class;
static jmethodID stub_methods[NATIVE_COUNT];

#define RETURN_Object(call) return call;
#define RETURN_Long(call) return call;
#define RETURN_Int(call) return call;
#define RETURN_Boolean(call) return call;
#define RETURN_Void(call) call;

#define FORWARD(cls, name, sig, stub, ret, kind, params, args) \
  static ret JNICALL stub(JNIEnv *env, jobject self UNUSED UNPAREN params) { \
    RETURN_##kind((*env)->CallStatic##kind##Method(env, stub_class, stub_methods[I_##stub] UNPAREN args)) \
  }
NATIVES(FORWARD)

#define ENTRY(cls, name, sig, stub, ret, kind, params, args) { cls, #name, sig, #stub, (void *) stub },
static const struct { int cls; const char *name, *sig, *stub; void *fn; } natives[] = { NATIVES(ENTRY) };

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved UNUSED) {
  JNIEnv *env;
  if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
  jclass stub = (*env)->FindClass(env, "io/objectbox/stub/NativeStore");
  if (stub == NULL) return JNI_ERR;
  stub_class = (*env)->NewGlobalRef(env, stub);
  jclass targets[3];
  for (int c = 0; c < 3; c++) {
    targets[c] = (*env)->FindClass(env, classes[c]);
    if (targets[c] == NULL) return JNI_ERR;
  }
  for (int i = 0; i < NATIVE_COUNT; i++) {
    stub_methods[i] = (*env)->GetStaticMethodID(env, stub_class, natives[i].stub, natives[i].sig);
    if (stub_methods[i] == NULL) return JNI_ERR;
    JNINativeMethod method = { (char *) natives[i].name, (char *) natives[i].sig, natives[i].fn };
    if ((*env)->RegisterNatives(env, targets[natives[i].cls], &method, 1) != JNI_OK) return JNI_ERR;
  }
  return JNI_VERSION_1_6;
}
