/*
 * Asks bid adapters for tokens the same way a bid request would. Each adapter is found by mapping
 * a short DSP code to an adapter class name, created through the loader factory, and given a token
 * bean that holds only a placement id. The Facebook token is only required to be non-empty. The
 * Columbus token is Base64-decoded into UTF-8 JSON, and its tagid and model fields are checked.
 */
package com.xiaomi.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Base64;

import com.xiaomi.miglobaladsdk.bid.BidAdapter;
import com.xiaomi.miglobaladsdk.bid.BidAdapterUtil;
import com.xiaomi.miglobaladsdk.bid.bean.BidTokenBean;
import com.xiaomi.miglobaladsdk.loader.NativeAdLoaderFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** The bid adapters, found and asked as BidRequest does, give the tokens that go to the bid server. */
@RunWith(RobolectricTestRunner.class)
public class BidAdaptersTest {

    private static String token(String dsp, String placementId) {
        Context context = RuntimeEnvironment.getApplication();
        // The name from BidAdapterUtil is instantiated by NativeAdLoaderFactory and cast, so a
        // code that maps to a class not implementing BidAdapter fails here with
        // ClassCastException.
        BidAdapter adapter = (BidAdapter) NativeAdLoaderFactory.createInstance(BidAdapterUtil.getAdapterName(dsp));
        BidTokenBean bean = new BidTokenBean();
        // Only tagId is set on the bean; the adapter sees every other field at its default.
        bean.tagId = placementId;
        return adapter.getBiddingToken(context, bean);
    }

    @Test
    public void facebookAndColumbusGiveTokens() throws Exception {
        assertFalse(token("fbb_1", "81_82").isEmpty());
        // The decoded JSON must carry back the placement id given in the bean and the device's
        // Build.MODEL.
        JSONObject columbus = new JSONObject(new String(Base64.decode(token("mi_1", "1.900.8.84"), Base64.DEFAULT),
                StandardCharsets.UTF_8));
        assertEquals("1.900.8.84", columbus.getString("tagid"));
        assertEquals(android.os.Build.MODEL, columbus.getString("model"));
        // A token request without its bean gets none.
        assertNull(((BidAdapter) NativeAdLoaderFactory.createInstance(BidAdapterUtil.getAdapterName("mi")))
                .getBiddingToken(RuntimeEnvironment.getApplication(), null));
    }
}
