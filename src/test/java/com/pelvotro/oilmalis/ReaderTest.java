/*
 * Tests the reader's pager and buttons after reaching the reader through LaunchTest. Page content
 * is checked by comparing one pixel, at (5, 5), of the bitmap a page fragment shows with the same
 * pixel of the numbered asset decoded straight from the assets. Each position check first idles
 * the main looper, so the page label has caught up. The tests cover swiping, the back, next, start
 * and end buttons including their limits at both ends, and that home and back each finish the
 * reader while the home screen stays.
 */
package com.pelvotro.oilmalis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelvotro.oilmalis.util.Main2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /** The colour of the page that the pager holds at a position. */
    private static int shown(MainActivity reader, int position) {
        // FragmentPagerAdapter tags each fragment it adds as "android:switcher:<pager
        // id>:<position>". This lookup only finds pages the pager has already created, so asking
        // for a far-off position gives null and a NullPointerException.
        ImageView image = reader.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)
                .getView().findViewById(R.id.ImageViewA);
        // Assumes the page image is a BitmapDrawable at least 6 pixels wide and tall.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
    }

    private static int asset(MainActivity reader, int page) throws Exception {
        return BitmapFactory.decodeStream(reader.getAssets().open(page + ".jpg")).getPixel(5, 5);
    }

    private static void assertAt(MainActivity reader, int position, String label) {
        // Lets any work posted by a click or a page change run before the position and label are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position, ((ViewPager) reader.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(label, ((TextView) reader.findViewById(R.id.pageno)).getText().toString());
    }

    @Test
    public void pagerShowsNumberedPagesAndSwipingSetsTheLabel() throws Exception {
        MainActivity reader = LaunchTest.reader();
        assertAt(reader, 0, "1");
        assertEquals(asset(reader, 1), shown(reader, 0));
        // Makes sure pages 1 and 2 differ at this pixel; if they matched, the equality checks
        // would prove nothing.
        assertNotEquals(asset(reader, 2), shown(reader, 0));
        assertEquals(asset(reader, 2), shown(reader, 1));

        ((ViewPager) reader.findViewById(R.id.pager)).setCurrentItem(4);
        assertAt(reader, 4, "5");
        assertEquals(asset(reader, 5), shown(reader, 4));
    }

    @Test
    public void buttonsMoveThePagerWithinItsPages() {
        MainActivity reader = LaunchTest.reader();
        // Each pair is a button id and the expected position, and the label is always position +
        // 1. Back at 0 stays at 0 and next at 233 stays at 233, which shows 234 pages with the
        // buttons stopping at both ends.
        int[][] steps = {{R.id.back, 0}, {R.id.next, 1}, {R.id.next, 2}, {R.id.back, 1},
                {R.id.end, 233}, {R.id.next, 233}, {R.id.start, 0}};
        for (int[] step : steps) {
            reader.findViewById(step[0]).performClick();
            assertAt(reader, step[1], String.valueOf(step[1] + 1));
        }
    }

    @Test
    public void homeAndBackFinishTheReaderBackToTheHomeScreen() {
        Main2Activity home = LaunchTest.home();
        MainActivity reader = LaunchTest.reader(home);
        reader.findViewById(R.id.home).performClick();
        assertTrue(reader.isFinishing());

        // The first reader has finished, so a second one is opened from the same home screen to
        // test the back key on its own.
        reader = LaunchTest.reader(home);
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        // Both ways out must finish only the reader and return to the existing home screen, not a
        // new one.
        assertFalse(home.isFinishing());
    }
}
