package com.appyet.context;

import android.app.Application;
import android.content.Intent;

import app.core.manager.ForumManager;
import app.core.manager.Settings;
import app.core.manager.ThemeManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

public class ApplicationContext extends Application {
	/**
	 * These are set in onCreate and are null before it. Each is shared by all screens of the
	 * process.
	 */
	public ForumManager forumManager;
	public Settings settings;
	public ThemeManager themeManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Fresco's Java decoders, so that images show without its native libraries
		ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
		config.experiment().setNativeCodeDisabled(true);
		// This must run before any layout with a SimpleDraweeView is inflated.
		Fresco.initialize(this, config.build(), null, false);
		forumManager = new ForumManager(this);
		settings = new Settings(this);
		themeManager = new ThemeManager(this);
	}

	/** Screens are opened from this context too, which Android allows only in a new task. */
	@Override
	public void startActivity(Intent intent) {
		// addFlags changes the caller's Intent in place, so the caller's Intent keeps the new-task
		// flag.
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
