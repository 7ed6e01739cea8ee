/*
 * Checks under Robolectric that a ResizeLayout reports a size change to its listener as new width,
 * new height, old width, old height.
 */
package com.selnotro.chameleon.view;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResizeLayoutTest {
    @Test
    public void sizeChangeReachesTheListener() {
        ResizeLayout layout = new ResizeLayout(RuntimeEnvironment.getApplication(), null);
        final int[] seen = new int[4];
        layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                seen[0] = w;
                seen[1] = h;
                seen[2] = oldw;
                seen[3] = oldh;
            }
        });
        // The first layout gives 480 by 800 and the second shrinks it to 480 by 500, so the last
        // call seen holds 480, 500, 480, 800.
        layout.layout(0, 0, 480, 800);
        layout.layout(0, 0, 480, 500);
        assertArrayEquals(new int[] { 480, 500, 480, 800 }, seen);
    }
}
