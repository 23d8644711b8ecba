/*
 * Checks CountryMaster's lookup of a country by dial prefix against the application's country
 * list: known prefixes give their ISO codes, an unknown prefix gives null, and the default
 * country's dial code is 1.
 */
package app.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountryMasterTest {

    @Test
    public void findsCountryByDialPrefix() {
        CountryMaster master = CountryMaster.getInstance(RuntimeEnvironment.getApplication());
        // A prefix shared by several countries gives the first in list order.
        assertEquals("US", master.findByDialPrefix("1").getIsoCode());
        assertEquals("GB", master.findByDialPrefix("44").getIsoCode());
        assertEquals("BY", master.findByDialPrefix("375").getIsoCode());
        // No listed country uses 999, so the lookup gives null.
        assertNull(master.findByDialPrefix("999"));
        assertEquals("1", master.getDefaultCountry().getDialCode());
    }
}
