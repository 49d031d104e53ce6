/*
 * Decodes a whole GIF held in memory into a linked list of full-screen bitmaps with their delays.
 * run() buffers the stream into data, then decode() walks the blocks with the shared cursor pos. A
 * graphic control extension sets disposal, transparency and delay for the next image. Each image
 * descriptor is LZW-decoded and drawn onto the persistent canvas after the previous frame is
 * undone as its disposal asks, and the canvas is then copied into a new GifFrame. next() and
 * getDelays() walk that list, so they belong after run() has reported the end.
 */
package com.thl.encodeutls.gifdecoder;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF (87a/89a) from a stream into full-size frames. Run it on a worker thread: run()
 * reads the whole stream, builds every frame as the picture a viewer shows at that moment
 * (disposal methods, transparency and interlacing applied) and reports through the GifAction:
 * parseOk(true, index) after each frame, then parseOk(true, -1) when all are decoded, or
 * parseOk(false, -1) when the data is not a readable GIF. Frames already decoded are kept when a
 * damaged file ends early.
 */
public class GifDecoder implements Runnable {

    /**
     * The LZW dictionary of a GIF is limited to 12-bit codes, which is 4096 entries.
     */
    private static final int MAX_CODES = 4096;

    private InputStream in;
    private final GifAction action;

    /**
     * The whole file is held here and read through pos; every read helper advances pos, and a read
     * past the end yields 0 instead of failing.
     */
    private byte[] data;
    private int pos;

    private int width;
    private int height;
    /**
     * Opaque ARGB values, 256 entries long when present so any byte index can be looked up; null
     * when the file has no global table.
     */
    private int[] globalTable;

    // Graphic control extension of the next image
    private int disposal;
    private boolean transparency;
    private int transIndex;
    private int delay;

    // Canvas state between frames
    private int[] canvas;
    /**
     * Copy of the canvas taken before a disposal-3 image is drawn, put back before the following
     * image.
     */
    private int[] savedCanvas;
    private int lastDisposal;
    /**
     * Area of the previous image, cleared to transparent before the next image when that previous
     * image had disposal 2.
     */
    private int lastX, lastY, lastW, lastH;

    private GifFrame firstFrame;
    private GifFrame lastFrame;
    private GifFrame currentFrame;
    private int frameCount;

    public GifDecoder(InputStream in, GifAction action) {
        this.in = in;
        this.action = action;
    }

    @Override
    public void run() {
        boolean ok;
        try {
            // Reading everything first lets the parser move pos freely, and a truncated file
            // simply reads as zeros.
            data = readAll(in);
            ok = decode();
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            in = null;
            // The large buffers are dropped once decoding ends; the frames keep their own bitmaps.
            data = null;
            canvas = null;
            savedCanvas = null;
        }
        if (action != null) {
            // Sent once, after all per-frame reports, whether decoding succeeded or not.
            action.parseOk(ok, -1);
        }
    }

    /**
     * 帧数
     */
    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Returns the next frame, the first one on the first call and again after the last one.
     */
    public GifFrame next() {
        // Starts over at the first frame before any frame has been returned and after the last
        // one; it returns null while the list is empty.
        if (currentFrame == null || currentFrame.nextFrame == null) {
            currentFrame = firstFrame;
        } else {
            currentFrame = currentFrame.nextFrame;
        }
        return currentFrame;
    }

    /**
     * 每一帧的延时 in milliseconds, in frame order.
     */
    public int[] getDelays() {
        // frameCount matches the list length because addFrame updates both together.
        int[] delays = new int[frameCount];
        int i = 0;
        for (GifFrame frame = firstFrame; frame != null; frame = frame.nextFrame) {
            delays[i++] = frame.delay;
        }
        return delays;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private boolean decode() {
        if (!readHeader()) {
            return false;
        }
        // One canvas for the logical screen, reused across frames so each frame shows what earlier
        // frames left behind.
        canvas = new int[width * height];
        while (pos < data.length) {
            int code = readByte();
            if (code == 0x2C) { // image descriptor
                if (!readImage()) {
                    break;
                }
            } else if (code == 0x21) { // extension
                int label = readByte();
                if (label == 0xF9) {
                    readGraphicControl();
                } else {
                    skipBlocks();
                }
            } else if (code == 0x3B) { // trailer
                break;
            } else if (code != 0x00) { // stray padding is tolerated, anything else ends the file
                break;
            }
        }
        return frameCount > 0;
    }

    private boolean readHeader() {
        if (data.length < 13) {
            return false;
        }
        // Only the GIF prefix is checked, so both version strings are accepted.
        String id = new String(data, 0, 6);
        if (!id.startsWith("GIF")) {
            return false;
        }
        pos = 6;
        width = readShort();
        height = readShort();
        int packed = readByte();
        readByte(); // background colour index
        readByte(); // pixel aspect ratio
        if (width <= 0 || height <= 0) {
            return false;
        }
        if ((packed & 0x80) != 0) {
            // The low three bits give the size as 2 << n entries, e.g. n = 0 gives 2 colours and n
            // = 7 gives 256.
            globalTable = readColorTable(2 << (packed & 7));
            return globalTable != null;
        }
        return true;
    }

    private void readGraphicControl() {
        // The declared block size is honoured by resetting pos afterwards, so a block longer than
        // the four fields read here is skipped whole.
        int size = readByte();
        int start = pos;
        int packed = readByte();
        disposal = (packed >> 2) & 7;
        transparency = (packed & 1) != 0;
        // The file stores hundredths of a second, so 10 becomes 100 ms.
        delay = readShort() * 10;
        transIndex = readByte();
        pos = start + size;
        // Consumes the block terminator together with any further sub-blocks.
        skipBlocks();
    }

    private boolean readImage() {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = readByte();
        boolean interlaced = (packed & 0x40) != 0;
        int[] table = globalTable;
        if ((packed & 0x80) != 0) {
            // A local table replaces the global one for this image only.
            table = readColorTable(2 << (packed & 7));
        }
        if (table == null || pos >= data.length) {
            return false;
        }
        int minCodeSize = readByte();
        // readBlocks moves pos past all of the image data, so the main loop resumes at the next
        // block even when decoding stops early.
        byte[] indices = decodePixels(minCodeSize, readBlocks(), iw * ih);
        if (indices == null) {
            return false;
        }

        // Undo the previous frame as its disposal method asks.
        if (lastDisposal == 2) {
            // Disposal 2 clears the previous image's area to transparent, and disposal 3 restores
            // the canvas saved before it; other values leave the previous image in place.
            clearRect(lastX, lastY, lastW, lastH);
        } else if (lastDisposal == 3 && savedCanvas != null) {
            System.arraycopy(savedCanvas, 0, canvas, 0, canvas.length);
        }
        if (disposal == 3) {
            // The copy has to be taken before this image is drawn, so that the next image can roll
            // back to it.
            if (savedCanvas == null) {
                savedCanvas = new int[canvas.length];
            }
            System.arraycopy(canvas, 0, savedCanvas, 0, canvas.length);
        }

        drawPixels(indices, table, ix, iy, iw, ih, interlaced);
        // createBitmap copies the pixel array, so later drawing on canvas leaves earlier frames
        // unchanged.
        Bitmap image = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
        addFrame(new GifFrame(image, delay));

        lastDisposal = disposal;
        lastX = ix;
        lastY = iy;
        lastW = iw;
        lastH = ih;
        // A graphic control extension applies to one image only.
        disposal = 0;
        transparency = false;
        delay = 0;
        if (action != null) {
            // Index of the frame just added, counted from 0.
            action.parseOk(true, frameCount - 1);
        }
        return true;
    }

    private void addFrame(GifFrame frame) {
        if (firstFrame == null) {
            firstFrame = frame;
        } else {
            lastFrame.nextFrame = frame;
        }
        lastFrame = frame;
        frameCount++;
    }

    private void clearRect(int x, int y, int w, int h) {
        // Clipped to the canvas because an image rectangle may reach beyond the logical screen.
        int right = Math.min(width, x + w);
        int bottom = Math.min(height, y + h);
        for (int row = Math.max(0, y); row < bottom; row++) {
            for (int col = Math.max(0, x); col < right; col++) {
                canvas[row * width + col] = 0;
            }
        }
    }

    private void drawPixels(byte[] indices, int[] table, int ix, int iy, int iw, int ih, boolean interlaced) {
        int pass = 0;
        int step = 8;
        int line = 0;
        for (int i = 0; i < ih; i++) {
            int row = i;
            if (interlaced) {
                // Rows come in four passes: every 8th from 0, every 8th from 4, every 4th from 2,
                // every 2nd from 1.
                if (line >= ih) {
                    // Example for 10 rows: the rows are drawn as 0, 8, then 4, then 2, 6, then 1,
                    // 3, 5, 7, 9.
                    pass++;
                    switch (pass) {
                        case 1:
                            line = 4;
                            break;
                        case 2:
                            line = 2;
                            step = 4;
                            break;
                        default:
                            line = 1;
                            step = 2;
                            break;
                    }
                }
                row = line;
                line += step;
            }
            int y = iy + row;
            // Rows and columns outside the logical screen are dropped rather than wrapped.
            if (y < 0 || y >= height) {
                continue;
            }
            int src = i * iw;
            for (int col = 0; col < iw; col++) {
                int x = ix + col;
                if (x < 0 || x >= width) {
                    continue;
                }
                int index = indices[src + col] & 0xFF;
                // A transparent pixel leaves the canvas untouched, so whatever lies beneath shows
                // through.
                if (transparency && index == transIndex) {
                    continue;
                }
                if (index < table.length) {
                    canvas[y * width + x] = table[index];
                }
            }
        }
    }

    /**
     * LZW decoding of one image's data into colour indices; pixels the data does not reach stay 0.
     */
    private static byte[] decodePixels(int minCodeSize, byte[] block, int pixelCount) {
        // A starting size above 11 would make the first codes wider than 12 bits, so such data is
        // rejected.
        if (minCodeSize < 1 || minCodeSize > 11) {
            return null;
        }
        byte[] pixels = new byte[pixelCount];
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];

        // Example: minCodeSize 2 gives clear code 4, end code 5, first free code 6 and 3-bit
        // codes.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int available = clear + 2;
        int codeSize = minCodeSize + 1;
        int mask = (1 << codeSize) - 1;
        int oldCode = -1;
        int first = 0;
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }

        int bits = 0;
        int bitCount = 0;
        int bytePos = 0;
        int out = 0;
        while (out < pixelCount) {
            // Codes are packed least significant bit first across bytes; when the data runs out,
            // the pixels decoded so far are returned.
            while (bitCount < codeSize) {
                if (bytePos >= block.length) {
                    return pixels;
                }
                bits |= (block[bytePos++] & 0xFF) << bitCount;
                bitCount += 8;
            }
            int code = bits & mask;
            bits >>>= codeSize;
            bitCount -= codeSize;

            if (code == clear) {
                codeSize = minCodeSize + 1;
                mask = (1 << codeSize) - 1;
                available = clear + 2;
                oldCode = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            // The first code after a clear has to be a literal, which is output directly.
            if (oldCode == -1) {
                if (code >= clear) {
                    break;
                }
                pixels[out++] = suffix[code];
                oldCode = code;
                first = code;
                continue;
            }
            // A code above the next free slot cannot have been defined yet, so decoding stops
            // there.
            if (code > available) {
                break; // broken data
            }
            int inCode = code;
            int top = 0;
            if (code == available) {
                // The code being defined right now: the previous string plus its own first byte.
                stack[top++] = (byte) first;
                code = oldCode;
            }
            // Follows the prefix chain back to a root code, pushing the bytes in reverse order;
            // popping the stack then emits them in order.
            while (code > clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[top++] = (byte) first;

            if (available < MAX_CODES) {
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // Codes widen once the next free code no longer fits, e.g. with 3-bit codes,
                // reaching 8 switches to 4 bits. At 4096 the width stays 12 and no entries are
                // added until a clear code arrives.
                if ((available & mask) == 0 && available < MAX_CODES) {
                    codeSize++;
                    mask = (1 << codeSize) - 1;
                }
            }
            // The code as read becomes the prefix of the next entry, not the value rewritten for
            // the not-yet-defined case.
            oldCode = inCode;
            // Output stops at pixelCount, and the rest of an overlong string is dropped.
            while (top > 0 && out < pixelCount) {
                pixels[out++] = stack[--top];
            }
        }
        return pixels;
    }

    private int[] readColorTable(int entries) {
        // A truncated table gives null, which fails the header or the image.
        if (pos + entries * 3 > data.length) {
            return null;
        }
        int[] table = new int[256];
        for (int i = 0; i < entries; i++) {
            int r = data[pos++] & 0xFF;
            int g = data[pos++] & 0xFF;
            int b = data[pos++] & 0xFF;
            // Every entry is opaque; transparency comes only from skipping pixels while drawing.
            table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    /**
     * Joins the data sub-blocks that follow into one array.
     */
    private byte[] readBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (pos < data.length) {
            int size = readByte();
            if (size == 0) {
                break;
            }
            // A sub-block that claims more bytes than remain is cut to the bytes that exist.
            int len = Math.min(size, data.length - pos);
            out.write(data, pos, len);
            pos += len;
        }
        return out.toByteArray();
    }

    private void skipBlocks() {
        while (pos < data.length) {
            int size = readByte();
            if (size == 0) {
                break;
            }
            pos += size;
        }
    }

    private int readByte() {
        // Returning 0 past the end also reads as a block terminator, so the block loops stop on
        // truncated files.
        return pos < data.length ? data[pos++] & 0xFF : 0;
    }

    private int readShort() {
        // GIF stores 16-bit values low byte first.
        return readByte() | (readByte() << 8);
    }
}
