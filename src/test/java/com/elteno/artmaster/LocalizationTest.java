/*
 * Checks that collection titles and painter names follow the device language, set per test with a
 * Robolectric language qualifier. It also checks that the cached localization-ru.xml is reused
 * only while the stored localization version matches, and that a failed translation download
 * leaves the default strings and is retried on the next start. Each test starts the app again and
 * again, so state carries between starts only through the files directory and the shared
 * preferences.
 */
package com.elteno.artmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elteno.artmaster.model.AppModel;
import com.elteno.artmaster.model.collections.CollectionsModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;

public class LocalizationTest extends AppTest {

    /**
     * A fresh directory for each test, filled in to serve a content folder whose localization
     * version differs from the stored one.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    @Config(qualifiers = "ru")
    public void russianDeviceGetsTheRussianTitlesAndPainters() throws Exception {
        startApp();
        // The ru qualifier makes the Russian strings replace the English defaults that StartupTest
        // expects, for collection titles, picture titles and the author list alike.
        assertEquals("Мастера света", collection(0).title);
        assertEquals("Кувшинки", collection(0).pictures.get(0).title);
        assertEquals("Клод Моне", collection(0).pictures.get(0).author);
        assertTrue(CollectionsModel.getInstance().getAuthors().contains("Караваджо"));
    }

    @Test
    @Config(qualifiers = "ru")
    public void localizationLoaderReusesTheCacheWhileTheVersionMatches() throws Exception {
        startApp();
        Path cached = new File(AppModel.getFilesDir(), "localization-ru.xml").toPath();
        String served = new String(Files.readAllBytes(cached), StandardCharsets.UTF_8);
        // Editing the cached copy changes what is shown only if the next start reads the cache
        // instead of downloading, which the following assert proves.
        Files.write(cached, served.replace("Мастера света", "Из кэша").getBytes(StandardCharsets.UTF_8));
        startApp();
        assertEquals("Из кэша", collection(0).title);

        // A stored version that differs from the served one forces a download, which replaces the
        // edited cache and brings the served title back.
        AppModel.getPreferences().edit().putString("localization-ru.version", "old").commit();
        startApp();
        assertEquals("Мастера света", collection(0).title);
    }

    @Test
    @Config(qualifiers = "ru")
    public void localizationLoaderDownloadsAgainAfterAFailedDownload() throws Exception {
        startApp();
        for (String name : new String[] {"collections-loc.version", "collections-loc.xml"}) {
            Files.copy(new File("stubs/content", name).toPath(), new File(folder.getRoot(), name).toPath());
        }
        // The new folder serves unchanged collections but announces localization version new with
        // no localization-ru.xml, so the translation download fails.
        Files.write(folder.newFile("localization-ru.version").toPath(), "new".getBytes(StandardCharsets.UTF_8));
        server.stop();
        serve(folder.getRoot());
        Path cached = new File(AppModel.getFilesDir(), "localization-ru.xml").toPath();
        Files.write(cached, "<strings><string id=\"c1\">Из кэша</string></strings>".getBytes(StandardCharsets.UTF_8));
        startApp();
        // With the download failed, the mismatched cache is not used either, so the English title
        // stays.
        assertEquals("Masters of Light", collection(0).title);

        // Once the file is served, the next start downloads it, showing that the failure did not
        // record version new as already loaded.
        Files.copy(new File("stubs/content/localization-ru.xml").toPath(), new File(folder.getRoot(), "localization-ru.xml").toPath());
        startApp();
        assertEquals("Мастера света", collection(0).title);
    }

    @Test
    @Config(qualifiers = "de")
    public void unlistedLanguageKeepsTheDefaultStrings() throws Exception {
        startApp();
        // The served content has no German translation, so the English defaults remain.
        assertEquals("Masters of Light", collection(0).title);
    }
}
