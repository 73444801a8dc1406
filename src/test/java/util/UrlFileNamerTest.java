/*
 * Checks that UrlFileNamer gives equal URL strings the same name, gives an image and its thumbnail
 * different names, and uses only lowercase hex digits.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UrlFileNamerTest {

    @Test
    public void sameUrlSameSafeNameAndImageAndThumbnailDiffer() {
        String image = "http://images.example.com/wallpapers/1.jpg";
        String thumb = "http://images.example.com/wallpapers/thumbs/1.jpg";
        // new String gives a distinct object with the same text, so this shows the name depends on
        // content, not identity.
        assertEquals(UrlFileNamer.toFileName(image), UrlFileNamer.toFileName(new String(image)));
        assertNotEquals(UrlFileNamer.toFileName(image), UrlFileNamer.toFileName(thumb));
        assertTrue(UrlFileNamer.toFileName(image).matches("[0-9a-f]+"));
    }
}
