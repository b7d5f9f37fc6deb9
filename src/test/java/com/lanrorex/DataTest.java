/*
 * Checks the local stores under Robolectric. ShopCarData must reject cart JSON that is missing a
 * field, has a price of the wrong type, or isn't JSON at all, with a toast for each. A second add
 * with the same id must replace the first entry. UserData must keep only the latest user in its
 * preferences file.
 */
package com.lanrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrorex.data.ShopCarData;
import com.lanrorex.data.UserData;
import com.lanrorex.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    /**
     * One built activity serves as the Context for both stores.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void cartNeedsEveryFieldAndKeepsOneEntryPerId() {
        for (String bad : new String[]{"{\"id\":\"1\",\"name\":\"a\",\"price\":1,\"kuaidi\":0}",
                "{\"id\":\"1\",\"name\":\"a\",\"price\":\"x\",\"kuaidi\":0,\"jpgpath\":\"a.png\"}", "not json"}) {
            assertFalse(ShopCarData.Add(bad, activity));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("数据错误"));
        }
        // Rejected adds leave nothing behind, and the cart starts this test empty.
        assertEquals(0, ShopCarData.getAll(activity).size());
        assertTrue(ShopCarData.Add("{\"id\":\"1\",\"name\":\"a\",\"price\":1,\"kuaidi\":0,\"jpgpath\":\"a.png\"}", activity));
        // Same id with a new price: the entry is replaced rather than counted twice, and the newer
        // price 5 is kept.
        assertTrue(ShopCarData.Add("{\"id\":\"1\",\"name\":\"a\",\"price\":5,\"kuaidi\":0,\"jpgpath\":\"a.png\"}", activity));
        assertEquals(1, ShopCarData.getAll(activity).size());
        assertEquals(5, ShopCarData.getAll(activity).get(0).getPrice());
    }

    @Test
    public void userDataKeepsOneUser() {
        for (String id : new String[]{"first", "second"}) {
            User user = new User();
            user.setId(id);
            UserData.Insert(user, activity);
        }
        assertEquals("second", UserData.getAll(activity).getId());
        // The preferences file holds a single key in all, so the first user isn't left behind
        // under another key.
        assertEquals(1, activity.getSharedPreferences("ssehomeuserinfo.dat", 0).getAll().size());
    }
}
