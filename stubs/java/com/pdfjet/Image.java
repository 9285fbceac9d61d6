// Stand-in for PDFjet (com.pdfjet), handing on to Apache PDFBox: a PNG or JPEG image decoded with
// Android's BitmapFactory and embedded as a Flate-compressed RGB image (no java.awt), one point
// per pixel before scaling. Only the members this app calls.
package com.pdfjet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;

public class Image {

    private final PDImageXObject image;
    private final int width;
    private final int height;
    private double x;
    private double y;
    private float scaleX = 1f;
    private float scaleY = 1f;

    /** imageType is PDFjet's (1 = PNG); the data is decoded whatever it is. */
    public Image(PDF pdf, InputStream inputStream, int imageType) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        if (bitmap == null) {
            throw new IOException("image data could not be decoded");
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // RGB rows, transparent pixels laid over white
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(deflated);
        int[] pixels = new int[width];
        byte[] rgb = new byte[width * 3];
        for (int row = 0; row < height; row++) {
            bitmap.getPixels(pixels, 0, width, 0, row, width, 1);
            for (int i = 0; i < width; i++) {
                int p = pixels[i];
                int a = p >>> 24;
                rgb[3 * i] = (byte) over((p >> 16) & 0xff, a);
                rgb[3 * i + 1] = (byte) over((p >> 8) & 0xff, a);
                rgb[3 * i + 2] = (byte) over(p & 0xff, a);
            }
            out.write(rgb);
        }
        out.close();
        image = new PDImageXObject(pdf.document, new ByteArrayInputStream(deflated.toByteArray()),
                COSName.FLATE_DECODE, width, height, 8, PDDeviceRGB.INSTANCE);
    }

    private static int over(int channel, int alpha) {
        return (channel * alpha + 255 * (255 - alpha)) / 255;
    }

    /** Top-left corner. */
    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void scaleBy(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void drawOn(Page page) throws Exception {
        float w = width * scaleX;
        float h = height * scaleY;
        page.content().drawImage(image, (float) x, page.pdfY(y + h), w, h);
    }
}
