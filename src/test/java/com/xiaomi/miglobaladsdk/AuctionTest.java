/*
 * Runs AuctionManager bid rounds for one placement with two bidders against LocalAdServer, whose
 * price for each dsp is set before the round. The tests check the ranked response, the display
 * notice the client then sends, and the failure path. bidRound parses a dsp config, starts the bid
 * and polls a flag that either callback sets. A failed round leaves the result null.
 */
package com.xiaomi.miglobaladsdk;

import com.xiaomi.miglobaladsdk.bid.AuctionManager;
import com.xiaomi.miglobaladsdk.bid.BidCallback;
import com.xiaomi.miglobaladsdk.bid.bean.BidResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import adserver.LocalAdServer;
import model.DspConfig;
import model.Item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A bid round of a placement with two bidders, through the auction server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AuctionTest {

    @Test
    public void bidRoundRanksTheHigherPriceFirst() throws Exception {
        BidResponse result = bidRound(true);

        // mi_1's 2.5 beats fb_1's 1.2, so it wins and heads the dsp list.
        assertEquals("mi_1", result.getWinBidder());
        assertEquals("mi_1", result.getDspList().get(0).getDsp());
        // Both bidders appear because each was given a price on the server.
        assertEquals(2, result.getDspList().size());
        assertEquals(2.5, result.getBids().get(0).getPrice(), 0.0);
    }

    @Test
    public void theShownWinnersPriceIsReportedInCents() throws Exception {
        BidResponse result = bidRound(true);
        LocalAdServer server = AdTestSupport.server();
        new AuctionManager().notifyDisplay(result, "mi_1", result.getWinBidder());
        // The notice is sent in the background, so the test polls until the server has recorded
        // one.
        AdTestSupport.waitFor(() -> !server.getNotices().isEmpty());
        // The winning 2.5 reaches the server as 250 cents.
        assertEquals(250.0, Double.parseDouble(server.getNotices().get(0).get("clearing_price_cents")), 0.0);
    }

    @Test
    public void aRequestThatCannotBeBuiltEndsTheRoundAsFailed() throws Exception {
        // Without http.agent the User-Agent header has no value, which the request builder refuses.
        assertNull(bidRound(false));
    }

    /** Runs a bid round of two bidders and waits for its end: the response, or null when it failed. */
    private static BidResponse bidRound(boolean withUserAgent) throws Exception {
        // Android's runtime sets http.agent, which the bid request sends as its User-Agent.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)");
        LocalAdServer server = AdTestSupport.server();
        if (!withUserAgent) {
            System.clearProperty("http.agent");
        }
        server.setBidPrice("fb_1", 1.2);
        server.setBidPrice("mi_1", 2.5);
        // One ad position holding both dsps, each with bid set to true; getAds returns their two
        // items in config order.
        List<Item> bidders = DspConfig.parse("{\"adPositions\":[{\"tagId\":\"1.436.9.1\",\"stopBid\":false,\"dsps\":["
                + "{\"dsp\":\"fb_1\",\"placementId\":\"123_456\",\"bid\":true},"
                + "{\"dsp\":\"mi_1\",\"placementId\":\"1.436.9.2\",\"bid\":true}]}]}")
                .getPlaces().get("1.436.9.1").getAds();

        AuctionManager auction = new AuctionManager();
        // The manager is given the placement's whole bidder list, not only the item the bid starts
        // from.
        auction.setConfigBeans(bidders);
        // One-element arrays let the anonymous callback hand its outcome back to this method.
        BidResponse[] result = new BidResponse[1];
        boolean[] done = {false};
        auction.bid(RuntimeEnvironment.getApplication(), bidders.get(0), new BidCallback() {
            @Override
            public void bidSuccess(BidResponse bidResponse) {
                result[0] = bidResponse;
                done[0] = true;
            }

            @Override
            public void bidFailed(int errorCode) {
                // A failure sets only the flag, which is why bidRound returns null for a failed
                // round.
                done[0] = true;
            }
        });
        // Ends on either callback, so success and failure both return here.
        AdTestSupport.waitFor(() -> done[0]);
        return result[0];
    }
}
