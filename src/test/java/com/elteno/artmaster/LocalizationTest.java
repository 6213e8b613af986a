package com.elteno.artmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elteno.artmaster.model.collections.CollectionsModel;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class LocalizationTest extends AppTest {

    @Test
    @Config(qualifiers = "ru")
    public void russianDeviceGetsTheRussianTitlesAndPainters() throws Exception {
        startApp();
        assertEquals("Мастера света", collection(0).title);
        assertEquals("Кувшинки", collection(0).pictures.get(0).title);
        assertEquals("Клод Моне", collection(0).pictures.get(0).author);
        assertTrue(CollectionsModel.getInstance().getAuthors().contains("Караваджо"));
    }

    @Test
    @Config(qualifiers = "de")
    public void unlistedLanguageKeepsTheDefaultStrings() throws Exception {
        startApp();
        assertEquals("Masters of Light", collection(0).title);
    }
}
