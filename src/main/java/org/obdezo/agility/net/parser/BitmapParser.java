/*
 * Turns an image answer into a Bitmap, writes it to path in format and keeps it for getResult.
 * Stream input is read fully into bytes first, and string input is refused.
 */
package org.obdezo.agility.net.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.obdezo.agility.util.FileUtils;

/**
 * Decodes an image answer, saves it to a file in the given format and hands out the Bitmap
 * (null when the bytes are no image).
 */
public class BitmapParser implements IResponseParser<Bitmap> {

    private final String path;
    private final Bitmap.CompressFormat format;
    /**
     * null before parse and after a parse whose bytes did not decode.
     */
    private Bitmap result;

    public BitmapParser(String path, Bitmap.CompressFormat format) {
        this.path = path;
        this.format = format;
    }

    @Override
    public void parse(InputStream inputStream) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        // Copies 8 KB at a time until read returns -1, then decodes the whole array at once.
        while ((count = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        parse(out.toByteArray());
    }

    @Override
    public void parse(String responseStr) throws Exception {
        // Text cannot carry image bytes intact, so only the byte forms are accepted.
        throw new UnsupportedOperationException("an image comes as bytes");
    }

    @Override
    public void parse(byte[] responseByteArray) throws Exception {
        result = BitmapFactory.decodeByteArray(responseByteArray, 0, responseByteArray.length);
        // Only a decoded image is saved; an IOException from saving leaves parse, and
        // RequestManager turns it into onError.
        if (result != null) {
            FileUtils.save(path, result, format);
        }
    }

    @Override
    public Bitmap getResult() {
        return result;
    }
}
