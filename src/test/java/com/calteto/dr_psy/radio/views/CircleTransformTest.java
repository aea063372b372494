/*
 * Checks that CircleTransform crops a 60×40 picture to its centred 40×40 square and masks it to a
 * circle, leaving the corners transparent.
 */
package com.calteto.dr_psy.radio.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleTransformTest {

    @Test
    public void cropsTheCentredSquareToACircle() {
        // The centred square spans x 10 to 49, so the red band at x 0 to 9 must not appear in the
        // result.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        for (int x = 0; x < 10; x++) { // a band left of the centred square
            for (int y = 0; y < 40; y++) {
                picture.setPixel(x, y, Color.RED);
            }
        }

        Bitmap round = new CircleTransform().transform(picture);
        assertEquals(40, round.getWidth());
        assertEquals(40, round.getHeight());
        assertEquals(Color.BLUE, round.getPixel(20, 20));
        // Output x 5 maps to source x 15 inside the square, 15 px from the circle's centre at
        // (20,20), so it stays blue.
        assertEquals(Color.BLUE, round.getPixel(5, 20));
        // (1,1) lies about 27 px from the centre, beyond the 20 px radius, so it must be fully
        // transparent.
        assertEquals(0, Color.alpha(round.getPixel(1, 1)));
        assertEquals(new CircleTransform().key(), new CircleTransform().key());
    }
}
