// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (ShareSDK is not served here, and a share
// service is not rebuilt): sharing always fails, as there is no platform client to hand the post
// to; the listener, when one is set, hears onError on the main thread.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class Platform {

    /** The action code reported for a share. */
    private static final int ACTION_SHARE = 1;

    /** What to post; no client takes the post here, so nothing of it is kept. */
    public static class ShareParams {

        public void setImageData(Bitmap imageData) {
        }

        public void setShareType(int shareType) {
        }

        public void setTitle(String title) {
        }

        public void setText(String text) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setUrl(String url) {
        }
    }

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, ACTION_SHARE,
                        new UnsupportedOperationException("no " + name + " client to share with"));
            }
        });
    }
}
