/*
 * Fills a bare Layer with Banner objects at chosen levels and weights, then checks how levels are
 * stepped through and how a banner is drawn within a level by weight.
 */
package com.am.ammob.ads;

import static org.junit.Assert.*;

import com.am.ammob.ads.banner.Banner;

import org.junit.Test;

public class LayerTest {

    /**
     * The banner is added with only its level and weight set, which are the two values Layer
     * selection reads.
     */
    private static BaseBanner add(Layer layer, int level, double weight) {
        BaseBanner banner = new Banner();
        banner.setLevelId(level);
        banner.setWeight(weight);
        layer.addBanner(banner);
        return banner;
    }

    @Test
    public void levelsAreWalkedInOrderAndPickedByWeight() {
        Layer layer = new Layer(0);
        add(layer, 1, 0);
        add(layer, 3, 0);
        BaseBanner heavy = add(layer, 3, 2);
        BaseBanner last = add(layer, 5, 1);

        // The next level is the smallest level above the argument, even when the argument is not a
        // level itself (4 gives 5). Past the last level the result is null.
        assertEquals(Integer.valueOf(3), layer.getNextLevelId(1));
        assertEquals(Integer.valueOf(5), layer.getNextLevelId(4));
        assertNull(layer.getNextLevelId(5));
        // The previous level is found only from a level that exists and has one below it. So 5
        // gives 3, while 4, which is not a level, and 1, the lowest level, both give null.
        assertEquals(Integer.valueOf(3), layer.getPrevLevelId(5));
        assertNull(layer.getPrevLevelId(4));
        assertNull(layer.getPrevLevelId(1));
        assertEquals(Integer.valueOf(1), layer.getFirstLevelId());
        assertEquals(Integer.valueOf(5), layer.getLastLevelId());

        // Level 1 holds only a banner of weight 0, so no banner is picked from it.
        assertNull(layer.getFirstLevelBanner());
        // Level 3 has weights 0 and 2, so the weight-2 banner must win every one of the 20 draws.
        for (int i = 0; i < 20; i++) {
            assertSame(heavy, layer.getNextLevelBanner(1));
        }
        assertSame(heavy, layer.getPrevLevelBanner(5));
        assertSame(last, layer.getLastLevelBanner());
    }
}
