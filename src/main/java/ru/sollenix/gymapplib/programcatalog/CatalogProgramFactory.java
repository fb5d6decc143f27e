/*
 * Lazily parses the bundled catalog JSON with Gson into one MockProgramObject, held by a singleton
 * that is created eagerly. The fetch method is synchronized, so concurrent first calls parse the
 * asset only once and later calls return the cached object. A read failure throws
 * IllegalStateException and leaves the cache empty, so the next call tries to read the asset
 * again.
 */
package ru.sollenix.gymapplib.programcatalog;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import ru.sollenix.gymapplib.AndroidApplication;

/**
 * Reads the bundled program catalog from assets/program_catalog.json once and hands out the
 * same object afterwards. Screens call it often, also from worker threads.
 */
public class CatalogProgramFactory {

    static final String CATALOG_ASSET = "program_catalog.json";

    private static final CatalogProgramFactory INSTANCE = new CatalogProgramFactory();

    private MockProgramObject mockProgramObject;

    public static CatalogProgramFactory getInstance() {
        return INSTANCE;
    }

    public synchronized MockProgramObject fetchMockProgramObject() {
        if (mockProgramObject == null) {
            try (Reader reader = new InputStreamReader(
                    AndroidApplication.getAppContext().getAssets().open(CATALOG_ASSET), "UTF-8")) {
                mockProgramObject = new Gson().fromJson(reader, MockProgramObject.class);
            } catch (IOException e) {
                throw new IllegalStateException("Program catalog " + CATALOG_ASSET + " is not readable", e);
            }
        }
        return mockProgramObject;
    }
}
