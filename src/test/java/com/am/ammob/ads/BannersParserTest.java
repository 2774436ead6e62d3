/*
 * Parses one rules JSON through TestSupport and checks where each banner lands and how its text is
 * filled. The same parser is then fed two more documents to show how later updates keep or replace
 * the current banners.
 */
package com.am.ammob.ads;

import static com.am.TestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannersParserTest {

    @Test
    public void rulesLandInTheirLayersAndLevelsWithTheirTextFilled() throws Exception {
        host(null);
        // The 'kwargs' resolve in sequence: KW1 becomes KW2, and KW2 becomes PLACE_FOR_APP_NAME,
        // which becomes "Host App". Because 'tt' is 1 the value is URL-encoded. 'ln' chooses the
        // layer, 'lvl' the level, and 'i' entries go to the interstitial layer.
        BannersParser parser = parse("{'st':30,'dur':0,'bs':{'s':["
                + "{'bid':1,'ln':0,'lvl':1,'tt':1,'t':'http://a/?n=KW1&m=PLACE_FOR_DEVICE_MODEL',"
                + "'kwargs':[{'k':'KW1','v':'KW2'},{'k':'KW2','v':'PLACE_FOR_APP_NAME'}]},"
                + "{'bid':2,'ln':2,'lvl':3,'tt':0,'t':'<p>PLACE_FOR_APP_NAME</p>'}],"
                + "'i':[{'bid':9,'lvl':2,'t':'i'}]}}");
        Layer layer0 = parser.getLayerPool().getCorrespondingLayer(0);
        BaseBanner first = layer0.getFirstLevelBanner();
        assertEquals(1, first.getBannerId());
        // The device model is URL-encoded in the same way, so any space in it becomes '+'.
        assertEquals("http://a/?n=Host+App&m=" + android.os.Build.MODEL.replace(' ', '+'), first.getText());
        assertEquals(30, layer0.getStatProb());

        Layer layer2 = parser.getLayerPool().getCorrespondingLayer(2);
        assertEquals(Integer.valueOf(3), layer2.getFirstLevelId());
        assertEquals("<p>Host App</p>", layer2.getFirstLevelBanner().getText());
        assertEquals(9, parser.getILayer().getMostProbabilityBanner(2).getBannerId());
        // A 'dur' of 0 in the rules gives a data update rate of 1200.
        assertEquals(1200, parser.getDataUpdateRate());

        // A bare {"sm":true} is accepted and changes nothing. The same banner instance is still
        // first in layer 0, and interstitial bid 9 is still found at level 2.
        assertTrue(parser.parse("{\"sm\":true}"));
        assertSame(first, parser.getLayerPool().getCorrespondingLayer(0).getFirstLevelBanner());
        assertEquals(9, parser.getILayer().getMostProbabilityBanner(2).getBannerId());

        // Rules without a standard list are rejected with false, yet layer 0 is emptied and the
        // interstitials are replaced. Bid 4 has no 'lvl', and it is found at level 1.
        assertFalse(parser.parse("{\"bs\":{\"i\":[{\"bid\":4}]}}"));
        assertNull(parser.getLayerPool().getCorrespondingLayer(0).getFirstLevelBanner());
        assertEquals(4, parser.getILayer().getMostProbabilityBanner(1).getBannerId());
    }
}
