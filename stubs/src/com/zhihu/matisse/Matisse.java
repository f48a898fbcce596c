// Stand-in for com.zhihu.matisse.Matisse (Matisse is not served here): instead of its own gallery
// it opens the system's content picker, and turns the picked items back into file paths.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    /** Resolves content:// results; set by {@link #from(Activity)}. */
    private static Context appContext;

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        appContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(activity, mimeTypes);
    }

    /**
     * The file paths of the items in a picker result. An item the media store has no file for is
     * copied into the app's cache, and that copy's path is given.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = pathOf(uri);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    private static String pathOf(Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) || appContext == null) {
            return uri.getPath();
        }
        ContentResolver resolver = appContext.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                String path = cursor.getString(0);
                if (new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // the provider has no such column: copy the content below
        }
        File dir = new File(appContext.getCacheDir(), "picked");
        File copy = new File(dir, "picked_" + Math.abs(uri.toString().hashCode()));
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null || !dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return copy.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
