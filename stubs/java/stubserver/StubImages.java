/*
 * Pictures of the server replacement (DouServer), drawn at run time with java.awt: the emoji pictures the rows
 * point at (one solid circle or square on a plain ground, its colours following the file name; PNG, or an
 * animated GIF of several frames, the shape in another place each frame) and
 * the cartoon the image-cartoon service makes of an uploaded picture (smoothed, posterized, dark edges).
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

class StubImages {
    private static final int FRAMES = 6;
    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();

    /** The picture of a file name such as t0_1_0.png or t0_1_0.gif; null for other names. */
    byte[] picture(String file) throws IOException {
        if (!file.matches("[\\w-]+\\.(png|gif)")) return null;
        byte[] data = cache.get(file);
        if (data == null) {
            int seed = file.substring(0, file.length() - 4).hashCode() * 0x9E3779B9;
            seed ^= seed >>> 15;
            data = file.endsWith(".gif") ? gif(seed) : png(shape(seed, 240, 0, 1));
            cache.put(file, data);
        }
        return data;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An endlessly looping GIF of FRAMES frames, 120 ms each. */
    private static byte[] gif(int seed) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            for (int f = 0; f < FRAMES; f++) {
                BufferedImage frame = shape(seed, 180, f, FRAMES);
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", "12");
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                if (f == 0) {
                    IIOMetadataNode extensions = new IIOMetadataNode("ApplicationExtensions");
                    IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                    loop.setAttribute("applicationID", "NETSCAPE");
                    loop.setAttribute("authenticationCode", "2.0");
                    loop.setUserObject(new byte[]{1, 0, 0});
                    extensions.appendChild(loop);
                    root.appendChild(extensions);
                }
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(frame, null, meta), null);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    /** One solid circle or square on a plain ground; over the frames it moves from left to right. */
    private static BufferedImage shape(int seed, int size, int frame, int frames) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((seed & 0xff) / 255f, 0.3f, 1f));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.getHSBColor(((seed >> 8) & 0xff) / 255f, 0.8f, 0.8f));
        int side = size / 2;
        int x = (size - side) * (frame + 1) / (frames + 1);
        if ((seed >> 16 & 1) == 0) {
            g.fillOval(x, (size - side) / 2, side, side);
        } else {
            g.fillRect(x, (size - side) / 2, side, side);
        }
        g.dispose();
        return image;
    }

    /** A cartoon of the uploaded picture as PNG, or null if the upload is not a picture. */
    static byte[] cartoon(byte[] upload) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(upload));
        if (source == null) return null;
        int w = source.getWidth();
        int h = source.getHeight();
        int[] px = source.getRGB(0, 0, w, h, null, 0, w);
        int[] smooth = new int[w * h];
        int[] gray = new int[w * h];
        // 3x3 box smoothing, then the luminance the edges are found in
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rs = 0, gs = 0, bs = 0, n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = x + dx, yy = y + dy;
                        if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
                        int c = px[yy * w + xx];
                        rs += (c >> 16) & 0xff;
                        gs += (c >> 8) & 0xff;
                        bs += c & 0xff;
                        n++;
                    }
                }
                smooth[y * w + x] = (rs / n) << 16 | (gs / n) << 8 | (bs / n);
                gray[y * w + x] = (rs * 299 + gs * 587 + bs * 114) / (1000 * n);
            }
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = smooth[y * w + x];
                // flat colours: the hue kept, saturation and brightness in five steps
                float[] hsb = Color.RGBtoHSB((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff, null);
                int rgb = Color.HSBtoRGB(hsb[0], Math.round(hsb[1] * 4) / 4f, Math.round(hsb[2] * 4) / 4f);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                // Sobel gradient of the luminance: strong edges are inked
                int gx = lum(gray, w, h, x + 1, y - 1) + 2 * lum(gray, w, h, x + 1, y) + lum(gray, w, h, x + 1, y + 1)
                        - lum(gray, w, h, x - 1, y - 1) - 2 * lum(gray, w, h, x - 1, y) - lum(gray, w, h, x - 1, y + 1);
                int gy = lum(gray, w, h, x - 1, y + 1) + 2 * lum(gray, w, h, x, y + 1) + lum(gray, w, h, x + 1, y + 1)
                        - lum(gray, w, h, x - 1, y - 1) - 2 * lum(gray, w, h, x, y - 1) - lum(gray, w, h, x + 1, y - 1);
                if (gx * gx + gy * gy > 120 * 120) {
                    r /= 5;
                    g /= 5;
                    b /= 5;
                }
                out.setRGB(x, y, r << 16 | g << 8 | b);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }

    private static int lum(int[] gray, int w, int h, int x, int y) {
        return gray[Math.min(h - 1, Math.max(0, y)) * w + Math.min(w - 1, Math.max(0, x))];
    }
}
