/*
 * Starts the app on the JVM: nativeLibraryDir is redirected before the app's own onCreate runs,
 * and Fresco is then initialized with native code disabled and buffer memory chunks. Calling
 * Fresco.initialize after super.onCreate makes this configuration the last one applied.
 */
package com.wellaren.forum.account;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.wellaren.context.ApplicationContext;

/**
 * The app as the JVM runs it: the image library's native code is for Android devices only, so its
 * loader gets a folder to look in and its pipeline keeps images in Java memory.
 */
public class TestApplicationContext extends ApplicationContext {
	@Override
	public void onCreate() {
		getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
		super.onCreate();
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
	}
}
