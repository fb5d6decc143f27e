/*
 * Checks under Robolectric that AndroidApplication.getInstance() is the running test application
 * and that this build reports itself as the guide, not the pro edition. It also checks that
 * setLocale changes the first locale of the resource configuration.
 */
package ru.sollenix.gymapplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidApplicationTest {

    @Test
    public void liteGuideIsNeverPro() {
        AndroidApplication app = AndroidApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertFalse(app.isProVersion());
        assertTrue(app.isGymGuide());
    }

    @Test
    public void setLocaleAppliesTheLanguageAndNullKeepsIt() {
        AndroidApplication app = AndroidApplication.getInstance();
        app.setLocale("ru");
        assertEquals("ru", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // A null locale is ignored, so the language set by the previous call stays in place.
        app.setLocale(null);
        assertEquals("ru", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
