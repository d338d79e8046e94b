/*
 * Checks that CircleTransform crops a 40 × 20 bitmap to a 20 × 20 circle taken from its middle.
 * Native graphics mode makes pixel reads reflect real drawing.
 */
package com.bradetro.vibolive.ui_extensions;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleTransformTest {

    @Test
    public void a_picture_is_cut_to_the_circle_in_its_middle() {
        Context context = RuntimeEnvironment.getApplication();
        // 40 x 20: blue edges 10 wide round a red middle square.
        Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        // Columns 10 to 29 form the centered 20 × 20 square that the crop should keep.
        for (int x = 10; x < 30; x++) {
            for (int y = 0; y < 20; y++) {
                wide.setPixel(x, y, Color.RED);
            }
        }

        Bitmap round = new CircleTransform(context).transform(Glide.get(context).getBitmapPool(), wide, 20, 20);

        assertEquals(20, round.getWidth());
        assertEquals(20, round.getHeight());
        // Pixels (1,10) and (18,10) lie inside the radius-10 circle centred at (10,10) and are
        // red, so the blue side strips were cut away.
        assertEquals(Color.RED, round.getPixel(1, 10));
        assertEquals(Color.RED, round.getPixel(18, 10));
        // Corner (0,0) is about 14.1 from the centre, outside the circle, so it is transparent.
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(0, Color.alpha(round.getPixel(19, 19)));
    }
}
