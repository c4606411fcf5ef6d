/*
 * Test run against the replacement server. Starting the boot screen must fetch a bundle newer than
 * the shipped one, deploy it and reload the localised strings. Changing the language file on disk
 * first shows that the new string comes from a fresh read made by the update, not from the earlier
 * load.
 */
package com.garmerex.arc.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.garmerex.arc.hzd.BootActivity;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.util.lib.manager.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(ReplacementServerRunner.class)
public class StormUpdateManagerTest {

	/**
	 * Reads the timestamp from the manifest in cache storage, that is, from the bundle currently
	 * deployed.
	 */
	private static long localTimestamp() {
		return ContentSettings.getInstance().getBundleBuilder().buildManifest(Uri.parse("cache://manifest.json")).getTimestamp();
	}

	@Test
	public void newerBundleOnTheServerIsDeployedAtStartAndTheLanguageReloaded() throws Exception {
		assertEquals(1700000000L, localTimestamp());
		assertEquals("Info", LocalisationHelper.localise("_TAB_INFO"));
		// The language file on disk changes; the app only reads it again after an update
		File language = new File(ContentSettings.getInstance().getStoragePath(), "languages/usa_en.json");
		String shipped = FileManager.getInstance().readFile(language.getAbsolutePath());
		// Only the quoted value "Info" is replaced, so the key now maps to About and the rest of
		// the file stays as shipped.
		Files.write(language.toPath(), shipped.replace("\"Info\"", "\"About\"").getBytes(StandardCharsets.UTF_8));

		Robolectric.buildActivity(BootActivity.class).setup();
		// Waits up to 250 rounds of 20 ms, about five seconds, for the reload, draining the main
		// looper on each round.
		for (int i = 0; i < 250 && !"About".equals(LocalisationHelper.localise("_TAB_INFO")); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("About", LocalisationHelper.localise("_TAB_INFO"));
		assertEquals(1790000000L, localTimestamp());
	}
}
