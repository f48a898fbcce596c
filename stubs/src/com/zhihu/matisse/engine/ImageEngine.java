// Stand-in for com.zhihu.matisse.engine.ImageEngine (Matisse is not served here): the loader that
// Matisse's own gallery draws thumbnails with. The stand-in uses the system's picker, which draws
// its own, so the type has no members.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
