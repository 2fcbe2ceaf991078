package com.dravevel.app.snvolunteers;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CompressImageTest {
    final DartSide dart = new DartSide();

    @Test
    public void compressImageWritesAJpegIntoTheCache() throws Exception {
        File png = new File(dart.app.getFilesDir(), "photo.png");
        // An 8×8 solid red bitmap is enough to give a decodable image.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        dart.launch();
        // The reply is a path string, opened here as a File to check where it landed.
        File jpeg = new File((String) dart.call("compressImage", Collections.singletonMap("path", "file://" + png.getPath())));
        assertEquals(dart.app.getCacheDir(), jpeg.getParentFile());
        assertTrue(jpeg.getName().startsWith("1"));
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        // Every JPEG file begins with the bytes FF D8, so the first two bytes show that the output
        // is a JPEG and not the original PNG.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{bytes[0], bytes[1]});
    }

    @Test
    public void aFileWithoutAnImageGivesEmpty() throws Exception {
        File text = new File(dart.app.getFilesDir(), "note.txt");
        Files.write(text.toPath(), "no image".getBytes("UTF-8"));
        dart.launch();
        // BitmapFactory can't decode plain text, so compressImage gives "" instead of a path.
        assertEquals("", dart.call("compressImage", Collections.singletonMap("path", text.getPath())));
    }
}
