/*
 * Checks AddressFormatter lookups in the app's resources. City codes are derived from a fix's
 * coordinates and address text. The directory's city and district names are listed, and codes,
 * full names and regions are resolved through it.
 */
package com.weibo.tqt.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddressFormatterTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void aFixMatchesTheNamedDistrictElseTheNearestPlaceWithin100Km() {
        // A district named in the address decides the code even when the coordinates are 0, 0.
        assertEquals("CHXX0201", AddressFormatter.getCityCode(res, 0, 0, "北京市海淀区中关村"));
        // no name in the address: the nearest place, 萧山 rather than 杭州
        assertEquals("CHXX0206", AddressFormatter.getCityCode(res, 30.17, 120.27, null));
        // An address naming no known place falls back to the nearest place to the coordinates.
        assertEquals("CHXX0116", AddressFormatter.getCityCode(res, 31.3, 121.5, "某地"));
        assertEquals("WMXX5999", AddressFormatter.getCityCode(res, 45.0, 90.0, "乌鲁木齐"));
    }

    @Test
    public void namesOfTheDirectory() {
        assertEquals(Arrays.asList("北京", "海淀", "朝阳"), AddressFormatter.getCityNames(res, true, "北京"));
        assertEquals(Arrays.asList("广州", "深圳"), AddressFormatter.getCityNames(res, true, "广东"));
        // District names take the form city.district, and the city itself appears as its own first
        // district.
        assertEquals(Arrays.asList("深圳.深圳", "深圳.南山"), AddressFormatter.getDistrictNames(res, true, "深圳"));
        assertEquals("CHXX0205", AddressFormatter.getCityCode(res, "深圳.南山"));
        assertEquals("CHXX0120", AddressFormatter.getCityCode(res, "深圳"));
        assertEquals("深圳.南山", AddressFormatter.getFullName(res, "CHXX0205", null));
        assertEquals("广东", AddressFormatter.getRegion(res, "CHXX0205"));
        // An unknown code returns the default passed in.
        assertEquals("fallback", AddressFormatter.getCityName(res, "CHXX9999", "fallback"));
    }
}
