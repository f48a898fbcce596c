// Stand-in for com.zhihu.matisse.engine.impl.GlideEngine (Matisse is not served here): the Glide
// thumbnail loader handed to SelectionCreator.imageEngine; see ImageEngine.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
