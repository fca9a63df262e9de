// Stand-in for the YoFi SDK server (not the maker's back end): the bytes of the files it serves.
package com.brinefen.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Files the stand-in serves by GET: the contact QR image, the update package, pro.jar. */
final class Blobs {
    private Blobs() {}

    /** A solid dark-grey square PNG, 8-bit grayscale, made here without AWT. */
    static byte[] solidPng(int size) {
        byte[] raw = new byte[size * (size + 1)];            // each row: filter byte 0, then pixels
        for (int y = 0; y < size; y++) {
            for (int x = 1; x <= size; x++) raw[y * (size + 1) + x] = (byte) 0x33;
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0}; // width, height, depth 8, gray, deflate, no filter, no interlace
        putInt(ihdr, 0, size);
        putInt(ihdr, 4, size);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /** Bytes standing for the game's update package: not an installable apk. */
    static byte[] apk(String version) {
        return ("YoFi SDK server stand-in: update package of com.talneto.sanguo " + version + "\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** Bytes standing for pro.jar: an empty zip archive (end-of-central-directory record only). */
    static byte[] emptyJar() {
        byte[] zip = new byte[22];
        zip[0] = 'P'; zip[1] = 'K'; zip[2] = 5; zip[3] = 6;
        return zip;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] sum = new byte[4];
        putInt(sum, 0, (int) crc.getValue());
        out.writeBytes(len);
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        out.writeBytes(sum);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24); b[at + 1] = (byte) (v >>> 16); b[at + 2] = (byte) (v >>> 8); b[at + 3] = (byte) v;
    }
}
