package com.zenvibex.minuum.service;

import com.zenvibex.disambigtools.DisambigTools;
import com.zenvibex.disambigtools.Disambiguator;
import com.zenvibex.disambigtools.KeyboardLayout;
import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.BoolSetting;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.analytics.CompositeTracker;

import java.io.File;
import java.util.Map;

// This task shuts down the old engine and builds the new one.
class DisambiguatorBuilder implements Runnable {
	final DisambiguationService ds;

	public DisambiguatorBuilder(DisambiguationService ds) {
		this.ds = ds;
	}

	@Override
	public void run() {
		// Only true when the keyboard service and input controller both exist and the controller
		// is two-dimensional.
		boolean vHack = ds.app.getKeyboardService() != null && ds.app.getKeyboardService().getInputController() != null
				&& ds.app.getKeyboardService().getInputController().isTwoDimensional();
		// A false result skips the rebuild entirely, and the current engine stays in place.
		if (!ds.rebuildCache(vHack)) {
			return;
		}
		// The disambiguation engine is unavailable while it is rebuilt.
		BoolSetting.DISAMBIGUATOR_BOOTING.setValue(true);
		// Cleared before the old engine is freed, so isReady() never reports a deleted engine.
		ds.ready = false;
		if (ds.engine != null) {
			MinuumLogger.instance.info("Freeing old disambiguator.");
			ds.engine.delete();
			ds.engine = null;
		}
		long start = System.currentTimeMillis();
		try {
			ds.engine = new Disambiguator(ds.getCacheDir().getAbsolutePath());
			for (Map.Entry<String, KeyboardLayout> entry : ds.cache.entrySet()) {
				KeyboardLayout currentLayout = entry.getValue();
				MinuumLogger.instance.info("Building disambiguator for language: " + currentLayout.getLang() + "layout: " + currentLayout.getLayoutId());
				File languagePath = ds.getCacheFile(currentLayout);
				String mainVerPath = (new File(languagePath, "main.ver")).getAbsolutePath();
				String mainDbPath = (new File(languagePath, "main.db")).getAbsolutePath();
				String refVerPath = (new File(languagePath, "reference.ver")).getAbsolutePath();
				String refDbPath = (new File(languagePath, "reference.db")).getAbsolutePath();
				String nGramPath = (new File(languagePath, "ngrams")).getAbsolutePath();
				// The config is recreated for every layout, so only the last layout's config
				// survives the loop.
				ds.engineConfig = DisambigTools.createSimpleParams(0.057692308f, 0.0076923077f, ds.scale, 0.003f, 0.000f,
						DisambiguationService.getBoost(), AppSettings.getTightWeight());
				ds.engineConfig.setNResults(10);
				ds.engineConfig.setEmojiSynonyms(AppSettings.isEmojiSynonyms());
				ds.engine.addLanguageModule(currentLayout, mainVerPath, mainDbPath, refVerPath, refDbPath, nGramPath);
			}
		} catch (Exception e) {
			MinuumLogger.instance.errorAll("Disambiguator failed to boot: Exception thrown \"", e.getMessage(), "\"");
			CompositeTracker.getInstance().trackException(e, e.getMessage());
			// On failure no engine is kept and ready stays false.
			if (ds.engine != null) {
				ds.engine.delete();
				ds.engine = null;
			}
			BoolSetting.DISAMBIGUATOR_BOOTING.setValue(false);
			return;
		}
		// A shutdown requested during the build throws the new engine away, and ready stays false.
		if (ds.shutdownRequested) {
			ds.engine.delete();
			ds.engine = null;
		} else {
			MinuumLogger.instance.info("Took " + (System.currentTimeMillis() - start) + "ms to build disambiguator");
			ds.ready = true;
			// Posted only after ready is true.
			ds.uiHandler.sendEmptyMessage(3);
			MinuumLogger.instance.info("Now loaded ... " + ds.isReady() + " disambig " + ds);
		}
		BoolSetting.DISAMBIGUATOR_BOOTING.setValue(false);
	}
}
