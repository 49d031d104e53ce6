package com.thl.encodeutls.gifencoder;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes an animated GIF89a. Use: start(stream), setRepeat/setQuality, then for each picture
 * addFrame(bitmap) followed by setDelay(ms) for that picture, and finish().
 * <p>
 * A frame is written out when the next one is added or at finish(), with the delay in force at
 * that moment, so setDelay right after addFrame sets the delay of the frame just added (and of
 * later frames until it is set again). The first frame fixes the size of the animation; later
 * frames of another size are scaled to it.
 * <p>
 * Each frame gets its own 256-entry colour table, made by median cut over a histogram of the
 * frame's colours (5 bits per channel). Pixels with alpha below 128 become the transparent index;
 * a frame with such holes, or followed by a frame with holes, is cleared away before the next one
 * is drawn, so earlier pictures never show through.
 */
public class AnimatedGifEncoder {

    private static final int HIST_BITS = 5;
    private static final int HIST_SIZE = 1 << (3 * HIST_BITS);
    private static final int TRANSPARENT_INDEX = 255;

    private OutputStream out;
    private boolean started;
    private boolean headerWritten;
    private int width;
    private int height;
    private int repeat = -1;
    private int delay;
    private int sample = 10;

    // The frame waiting to be written
    private byte[] pendingIndices;
    private byte[] pendingPalette;
    private boolean pendingTransparent;

    // Work arrays, reused between frames
    private int[] pixels;
    private final int[] histCount = new int[HIST_SIZE];
    private final long[] histR = new long[HIST_SIZE];
    private final long[] histG = new long[HIST_SIZE];
    private final long[] histB = new long[HIST_SIZE];
    private final int[] lookup = new int[HIST_SIZE];

    /**
     * Starts a new file on the given stream; the stream is flushed, not closed, by finish().
     *
     * @return false if the stream is null
     */
    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        started = true;
        headerWritten = false;
        pendingIndices = null;
        return true;
    }

    /**
     * Number of times the animation plays again: 0 is forever, -1 (the default) plays it once
     * and writes no loop block. Takes effect when set before the first frame.
     */
    public void setRepeat(int iter) {
        repeat = iter;
    }

    /**
     * Delay of the frame just added and of the following ones, in milliseconds (stored in
     * hundredths of a second).
     */
    public void setDelay(int ms) {
        delay = Math.round(ms / 10.0f);
    }

    /**
     * Colour sampling interval: 1 reads every pixel to build the colour table, 10 (the default)
     * every tenth; larger is faster and coarser.
     */
    public void setQuality(int quality) {
        sample = Math.max(1, quality);
    }

    /**
     * Adds a picture as the next frame.
     *
     * @return false if the encoder is not started, the bitmap is unusable or writing failed
     */
    public boolean addFrame(Bitmap im) {
        if (!started || im == null || im.isRecycled() || im.getWidth() <= 0 || im.getHeight() <= 0) {
            return false;
        }
        try {
            if (!headerWritten) {
                width = im.getWidth();
                height = im.getHeight();
                pixels = new int[width * height];
                writeHeader();
                headerWritten = true;
            }
            Bitmap frame = im;
            if (im.getWidth() != width || im.getHeight() != height) {
                frame = Bitmap.createScaledBitmap(im, width, height, true);
            }
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            if (frame != im) {
                frame.recycle();
            }
            boolean transparent = hasTransparency();
            writePending(transparent);
            analyze(transparent);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the last frame and the trailer and flushes the stream.
     *
     * @return false if nothing was added or writing failed
     */
    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        if (!headerWritten) {
            return false;
        }
        try {
            writePending(false);
            out.write(0x3B);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            out = null;
            pixels = null;
        }
    }

    private void writeHeader() throws IOException {
        writeString("GIF89a");
        // Logical screen descriptor: no global colour table, 8 bits of colour resolution
        writeShort(width);
        writeShort(height);
        out.write(0x70);
        out.write(0); // background colour index
        out.write(0); // pixel aspect ratio
        if (repeat >= 0) {
            // Application extension that makes viewers loop the animation
            out.write(0x21);
            out.write(0xFF);
            out.write(11);
            writeString("NETSCAPE2.0");
            out.write(3);
            out.write(1);
            writeShort(repeat);
            out.write(0);
        }
    }

    /**
     * Writes the waiting frame. It is cleared away after showing (disposal 2) when it or the next
     * frame has holes, so no earlier picture shows through them; otherwise it is kept (disposal 1).
     */
    private void writePending(boolean nextTransparent) throws IOException {
        if (pendingIndices == null) {
            return;
        }
        int disposal = pendingTransparent || nextTransparent ? 2 : 1;
        // Graphic control extension
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        out.write((disposal << 2) | (pendingTransparent ? 1 : 0));
        writeShort(delay);
        out.write(pendingTransparent ? TRANSPARENT_INDEX : 0);
        out.write(0);
        // Image descriptor covering the whole screen, with a 256-entry local colour table
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0x80 | 7);
        out.write(pendingPalette);
        writeLzw(pendingIndices);
        pendingIndices = null;
        pendingPalette = null;
    }

    private boolean hasTransparency() {
        for (int pixel : pixels) {
            if ((pixel >>> 24) < 128) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the colour table of the current pixels and maps every pixel to it.
     */
    private void analyze(boolean transparent) {
        int count = width * height;

        Arrays.fill(histCount, 0);
        Arrays.fill(histR, 0);
        Arrays.fill(histG, 0);
        Arrays.fill(histB, 0);
        boolean sampled = false;
        for (int i = 0; i < count; i += sample) {
            sampled |= addToHistogram(pixels[i]);
        }
        if (!sampled) {
            // The sampled pixels were all transparent: read every one
            for (int i = 0; i < count; i++) {
                addToHistogram(pixels[i]);
            }
        }
        int[] palette = medianCut(transparent ? 255 : 256);
        int colors = palette.length;

        byte[] paletteBytes = new byte[256 * 3];
        for (int i = 0; i < colors; i++) {
            paletteBytes[i * 3] = (byte) (palette[i] >> 16);
            paletteBytes[i * 3 + 1] = (byte) (palette[i] >> 8);
            paletteBytes[i * 3 + 2] = (byte) palette[i];
        }

        Arrays.fill(lookup, -1);
        byte[] indices = new byte[count];
        for (int i = 0; i < count; i++) {
            int argb = pixels[i];
            if (transparent && (argb >>> 24) < 128) {
                indices[i] = (byte) TRANSPARENT_INDEX;
                continue;
            }
            int bin = binOf(argb);
            int index = lookup[bin];
            if (index < 0) {
                index = nearest(palette, binCenter(bin));
                lookup[bin] = index;
            }
            indices[i] = (byte) index;
        }
        pendingIndices = indices;
        pendingPalette = paletteBytes;
        pendingTransparent = transparent;
    }

    private boolean addToHistogram(int argb) {
        if ((argb >>> 24) < 128) {
            return false;
        }
        int bin = binOf(argb);
        histCount[bin]++;
        histR[bin] += (argb >> 16) & 0xFF;
        histG[bin] += (argb >> 8) & 0xFF;
        histB[bin] += argb & 0xFF;
        return true;
    }

    private static int binOf(int argb) {
        int shift = 8 - HIST_BITS;
        int r = ((argb >> 16) & 0xFF) >> shift;
        int g = ((argb >> 8) & 0xFF) >> shift;
        int b = (argb & 0xFF) >> shift;
        return (r << (2 * HIST_BITS)) | (g << HIST_BITS) | b;
    }

    /**
     * The colour in the middle of a histogram bin.
     */
    private static int binCenter(int bin) {
        int shift = 8 - HIST_BITS;
        int half = 1 << (shift - 1);
        int mask = (1 << HIST_BITS) - 1;
        int r = (((bin >> (2 * HIST_BITS)) & mask) << shift) + half;
        int g = (((bin >> HIST_BITS) & mask) << shift) + half;
        int b = ((bin & mask) << shift) + half;
        return (r << 16) | (g << 8) | b;
    }

    private static int component(int bin, int axis) {
        int mask = (1 << HIST_BITS) - 1;
        return (bin >> ((2 - axis) * HIST_BITS)) & mask;
    }

    private static int nearest(int[] palette, int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int dr = r - ((palette[i] >> 16) & 0xFF);
            int dg = g - ((palette[i] >> 8) & 0xFF);
            int db = b - (palette[i] & 0xFF);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /**
     * Median cut over the filled histogram bins: the box with the largest (pixel count x longest
     * side) is split at the median of its longest side until there are maxColors boxes or none
     * can be split. Each box gives the mean colour of its pixels.
     */
    private int[] medianCut(int maxColors) {
        int used = 0;
        for (int i = 0; i < HIST_SIZE; i++) {
            if (histCount[i] > 0) {
                used++;
            }
        }
        if (used == 0) {
            return new int[]{0};
        }
        int[] bins = new int[used];
        int n = 0;
        for (int i = 0; i < HIST_SIZE; i++) {
            if (histCount[i] > 0) {
                bins[n++] = i;
            }
        }

        // Boxes are ranges [start, end) of bins, with their split score and longest side
        int[] starts = new int[maxColors];
        int[] ends = new int[maxColors];
        long[] scores = new long[maxColors];
        int[] axes = new int[maxColors];
        int boxes = 1;
        starts[0] = 0;
        ends[0] = used;
        measure(bins, starts, ends, scores, axes, 0);
        int[] sorted = new int[used];
        int[] buckets = new int[(1 << HIST_BITS) + 1];

        while (boxes < maxColors) {
            int chosen = -1;
            long bestScore = 0;
            for (int k = 0; k < boxes; k++) {
                if (scores[k] > bestScore) {
                    bestScore = scores[k];
                    chosen = k;
                }
            }
            if (chosen < 0) {
                break;
            }
            int chosenAxis = axes[chosen];

            // Counting sort of the box's bins along the chosen side
            int start = starts[chosen];
            int end = ends[chosen];
            Arrays.fill(buckets, 0);
            for (int j = start; j < end; j++) {
                buckets[component(bins[j], chosenAxis) + 1]++;
            }
            for (int v = 1; v < buckets.length; v++) {
                buckets[v] += buckets[v - 1];
            }
            for (int j = start; j < end; j++) {
                sorted[start + buckets[component(bins[j], chosenAxis)]++] = bins[j];
            }
            System.arraycopy(sorted, start, bins, start, end - start);

            // Split where half of the box's pixels lie on each side, one bin at least per side
            long total = 0;
            for (int j = start; j < end; j++) {
                total += histCount[bins[j]];
            }
            long running = 0;
            int split = start + 1;
            for (int j = start; j < end - 1; j++) {
                running += histCount[bins[j]];
                split = j + 1;
                if (running * 2 >= total) {
                    break;
                }
            }
            starts[boxes] = split;
            ends[boxes] = end;
            ends[chosen] = split;
            measure(bins, starts, ends, scores, axes, chosen);
            measure(bins, starts, ends, scores, axes, boxes);
            boxes++;
        }

        int[] palette = new int[boxes];
        for (int k = 0; k < boxes; k++) {
            long count = 0, r = 0, g = 0, b = 0;
            for (int j = starts[k]; j < ends[k]; j++) {
                int bin = bins[j];
                count += histCount[bin];
                r += histR[bin];
                g += histG[bin];
                b += histB[bin];
            }
            palette[k] = (int) (((r / count) << 16) | ((g / count) << 8) | (b / count));
        }
        return palette;
    }

    /**
     * Finds the longest side of box k and its split score, pixel count x side length (0 when the
     * box holds a single bin).
     */
    private void measure(int[] bins, int[] starts, int[] ends, long[] scores, int[] axes, int k) {
        if (ends[k] - starts[k] < 2) {
            scores[k] = 0;
            return;
        }
        int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
        int[] max = {-1, -1, -1};
        long pixelsInBox = 0;
        for (int j = starts[k]; j < ends[k]; j++) {
            for (int axis = 0; axis < 3; axis++) {
                int c = component(bins[j], axis);
                if (c < min[axis]) min[axis] = c;
                if (c > max[axis]) max[axis] = c;
            }
            pixelsInBox += histCount[bins[j]];
        }
        int axis = 0;
        for (int a = 1; a < 3; a++) {
            if (max[a] - min[a] > max[axis] - min[axis]) axis = a;
        }
        axes[k] = axis;
        scores[k] = pixelsInBox * (max[axis] - min[axis] + 1);
    }

    /**
     * LZW compression of 8-bit indices into data sub-blocks (code size 8, codes of 9 to 12 bits,
     * the table restarted with a clear code when it is full).
     */
    private void writeLzw(byte[] indices) throws IOException {
        final int minCodeSize = 8;
        final int clear = 1 << minCodeSize;
        final int end = clear + 1;
        final int tableSize = 5003; // prime, more than the 4096 codes
        int[] keys = new int[tableSize];
        int[] codes = new int[tableSize];
        Arrays.fill(keys, -1);

        out.write(minCodeSize);
        BitWriter writer = new BitWriter(out);
        int codeSize = minCodeSize + 1;
        int nextCode = end + 1;
        writer.write(clear, codeSize);

        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int c = indices[i] & 0xFF;
            int key = (prefix << 8) | c;
            int slot = (key * 31 + c) % tableSize;
            if (slot < 0) slot += tableSize;
            int found = -1;
            while (keys[slot] != -1) {
                if (keys[slot] == key) {
                    found = codes[slot];
                    break;
                }
                slot = (slot + 1) % tableSize;
            }
            if (found >= 0) {
                prefix = found;
                continue;
            }
            writer.write(prefix, codeSize);
            if (nextCode < 4096) {
                keys[slot] = key;
                codes[slot] = nextCode++;
                if (nextCode > (1 << codeSize)) {
                    codeSize++;
                }
            } else {
                writer.write(clear, codeSize);
                Arrays.fill(keys, -1);
                codeSize = minCodeSize + 1;
                nextCode = end + 1;
            }
            prefix = c;
        }
        writer.write(prefix, codeSize);
        writer.write(end, codeSize);
        writer.finish();
        out.write(0); // block terminator
    }

    /**
     * Packs codes least significant bit first into sub-blocks of up to 255 bytes.
     */
    private static class BitWriter {
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int blockLength;
        private int bits;
        private int bitCount;

        BitWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int size) throws IOException {
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                put(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        void finish() throws IOException {
            if (bitCount > 0) {
                put(bits & 0xFF);
                bits = 0;
                bitCount = 0;
            }
            flushBlock();
        }

        private void put(int b) throws IOException {
            block[blockLength++] = (byte) b;
            if (blockLength == 255) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (blockLength > 0) {
                out.write(blockLength);
                out.write(block, 0, blockLength);
                blockLength = 0;
            }
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }
}
