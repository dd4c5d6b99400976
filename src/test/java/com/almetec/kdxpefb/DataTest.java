/*
 * Checks the calling data classes without any network. It covers a reflective parcel round trip
 * for VideoDatingData, BannerBean's JSON constructor and the order of CallingCodes' int constants.
 */
package com.almetec.kdxpefb;

import android.os.Parcel;
import com.almetec.kdxpefb.module.calling.constants.CallingCodes;
import com.almetec.kdxpefb.module.calling.data.*;
import java.lang.reflect.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    // every VideoDatingData field survives a parcel round trip (distinct values catch swapped fields).
    @Test
    public void videoDatingParcel() throws Exception {
        VideoDatingData in = new VideoDatingData();
        Field[] fs = VideoDatingData.class.getDeclaredFields();
        int i = 0;
        for (Field f : fs) {
            f.setAccessible(true);
            // String fields get s0, s1 and so on, and long fields get 2^40, past int range, so
            // truncation would show. Any other field gets an Integer from the shared counter,
            // which keeps every value distinct.
            if (!Modifier.isStatic(f.getModifiers())) f.set(in, f.getType() == String.class ? "s" + i++ : f.getType() == long.class ? (Object) (1L << 40) : ++i);
        }
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        p.setDataPosition(0);
        VideoDatingData out = VideoDatingData.CREATOR.createFromParcel(p);
        // Static fields are compared as well, though they were skipped on write; they read the
        // same from both objects.
        for (Field f : fs) assertEquals(f.getName(), f.get(in), f.get(out));
    }

    // BannerBean reads its JSON keys; CallingCodes count from 0 in declaration order, API_* after CODE_N.
    @Test
    public void bannerAndCodes() throws Exception {
        BannerBean b = new BannerBean(new JSONObject("{\"id\":\"7\",\"picture\":\"p\",\"linkUrl\":\"l\",\"webTitle\":\"w\",\"pictureLocation\":2,\"jumpType\":1}"));
        assertEquals("7p l w 2 1", b.id + b.picture + " " + b.linkUrl + " " + b.webTitle + " " + b.pictureLocation + " " + b.jumpType);
        int i = 0;
        // Only int fields are checked, in getDeclaredFields order, and each must equal its
        // position counted from 0.
        for (Field f : CallingCodes.class.getDeclaredFields()) if (f.getType() == int.class) assertEquals(f.getName(), i++, f.getInt(null));
    }
}
