/*
 * Turns an animated image resource, read through an ImageIO reader, into registered per-frame
 * textures plus per-frame delays in milliseconds, and tracks the current frame. The constructor
 * starts load as a background task. load composites each image onto a full-size pixel canvas,
 * applying the frame offsets and disposal rules, then queues uploadFrames on the client thread
 * with the finished pixel arrays. loaded turns true only after uploadFrames fills both lists;
 * until then getFrame returns null and advance does nothing.
 */
package ru.seltaro.crystallvisual.render;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

import ru.seltaro.crystallvisual.CrystallVisual;
import strings.StringDecoder;

public final class GifTexture {

    private final class_2960 location;
    /**
     * uploadFrames fills the frame ids and their delays together, so index i of one list matches
     * index i of the other.
     */
    private final List<class_2960> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    /**
     * Path prefix for frame ids: a location string hashing to -12345 gives dynamic/gif_12345, with
     * frames at dynamic/gif_12345/0, /1 and so on.
     */
    private final String cacheDir;

    private int currentFrame;
    private long lastFrameTime;
    /**
     * Set on the client thread after upload and read by draw code, hence volatile; it stays false
     * if loading fails or no image is decoded.
     */
    private volatile boolean loaded;

    public GifTexture(class_2960 location) {
        this.location = location;
        this.cacheDir = "dynamic/gif_" + Math.abs(location.toString().hashCode());
        CompletableFuture.runAsync(this::load);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public class_2960 getFrame() {
        if (frames.isEmpty()) {
            return null;
        }
        // floorMod keeps the index in range: with 4 frames, a currentFrame of 6 maps to 2.
        return frames.get(Math.floorMod(currentFrame, frames.size()));
    }

    public void advance() {
        if (!loaded || frames.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        int index = Math.floorMod(currentFrame, delays.size());
        // Moves at most one frame per call: with a 100 ms delay, a call 250 ms after the last
        // switch advances once and restarts the timer from now.
        if (now - lastFrameTime >= delays.get(index)) {
            currentFrame = (index + 1) % frames.size();
            lastFrameTime = now;
        }
    }

    // Decodes all frames off-thread, then uploads them as textures on the client thread
    private void load() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }

        Optional<class_3298> resourceOptional = client.method_1478().method_14486(location);
        if (resourceOptional.isEmpty()) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(4356), location);
            return;
        }

        List<int[]> decodedFrames = new ArrayList<>();
        List<Integer> decodedDelays = new ArrayList<>();

        try (InputStream inputStream = resourceOptional.get().method_14482();
             ImageInputStream imageStream = ImageIO.createImageInputStream(inputStream)) {
            Iterator<ImageReader> iterator = ImageIO.getImageReadersByFormatName(StringDecoder.decode(4357));
            if (!iterator.hasNext()) {
                return;
            }

            ImageReader reader = iterator.next();
            reader.setInput(imageStream, false);

            int width = reader.getWidth(0);
            int height = reader.getHeight(0);
            // Passing true makes the reader scan the whole stream to count images; the size of
            // image 0 sets the shared canvas.
            int imageCount = reader.getNumImages(true);
            int[] canvas = new int[width * height];
            // Canvas copy taken just before a frame that uses the snapshot disposal name; it
            // replaces the canvas once that frame is recorded.
            int[] backup = null;

            for (int i = 0; i < imageCount; i++) {
                IIOMetadata metadata = reader.getImageMetadata(i);
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(StringDecoder.decode(4358));
                IIOMetadataNode graphicControl = (IIOMetadataNode) root.getElementsByTagName(StringDecoder.decode(4359)).item(0);
                IIOMetadataNode imageDescriptor = (IIOMetadataNode) root.getElementsByTagName(StringDecoder.decode(4360)).item(0);

                String disposalMethod = graphicControl != null
                        ? graphicControl.getAttribute(StringDecoder.decode(4361))
                        : StringDecoder.decode(1449);
                // The parsed delay times 10, with a floor of 20 ms: 5 gives 50 ms, 0 or 1 gives 20
                // ms; a frame without the control node gets 100 ms.
                int delay = graphicControl != null
                        ? Math.max(Integer.parseInt(graphicControl.getAttribute(StringDecoder.decode(4362))) * 10, 20)
                        : 100;
                int left = imageDescriptor != null
                        ? Integer.parseInt(imageDescriptor.getAttribute(StringDecoder.decode(4363)))
                        : 0;
                int top;
                top = imageDescriptor != null
                        ? Integer.parseInt(imageDescriptor.getAttribute(StringDecoder.decode(4364)))
                        : 0;

                if (StringDecoder.decode(4365).equals(disposalMethod)) {
                    backup = canvas.clone();
                }

                BufferedImage image = reader.read(i);
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();

                // Draw the non-transparent pixels of this frame onto the full-size canvas
                for (int y = 0; y < imageHeight; y++) {
                    for (int x = 0; x < imageWidth; x++) {
                        int canvasX = x + left;
                        int canvasY = y + top;
                        // Pixels past the right or bottom edge are dropped rather than wrapping
                        // into the next row.
                        if (canvasX >= width || canvasY >= height) {
                            continue;
                        }

                        int argb = image.getRGB(x, y);
                        int alpha = (argb >> 24) & 0xFF;
                        // Fully transparent pixels keep whatever earlier frames left on the
                        // canvas, so a partial frame builds on the image before it.
                        if (alpha > 0) {
                            canvas[canvasY * width + canvasX] = argb;
                        }
                    }
                }

                int[] frame = canvas.clone();
                decodedFrames.add(frame);
                decodedDelays.add(delay);

                // For this disposal name, the frame's rectangle is reset to zero after recording,
                // so the next frame starts without it.
                if (StringDecoder.decode(4366).equals(disposalMethod)) {
                    for (int y = 0; y < imageHeight; y++) {
                        for (int x = 0; x < imageWidth; x++) {
                            int canvasX = x + left;
                            int canvasY = y + top;
                            if (canvasX < width && canvasY < height) {
                                canvas[canvasY * width + canvasX] = 0;
                            }
                        }
                    }
                } else if (StringDecoder.decode(4365).equals(disposalMethod) && backup != null) {
                    // Puts back the pre-frame snapshot, discarding everything this frame drew.
                    canvas = backup;
                }
            }

            reader.dispose();
            // Texture creation is queued on the client thread through execute; only plain pixel
            // arrays and delays cross threads.
            client.execute(() -> uploadFrames(client, width, height, decodedFrames, decodedDelays));
        } catch (Exception error) {
            // Any read or parse failure, including a non-numeric attribute, is logged and leaves
            // the texture unloaded.
            CrystallVisual.LOGGER.error(StringDecoder.decode(4367), location, error);
        }
    }

    private void uploadFrames(class_310 client, int width, int height, List<int[]> decodedFrames, List<Integer> decodedDelays) {
        frames.clear();
        delays.clear();

        for (int i = 0; i < decodedFrames.size(); i++) {
            int[] framePixels = decodedFrames.get(i);
            class_1011 image = new class_1011(width, height, true);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    image.method_61941(x, y, framePixels[y * width + x]);
                }
            }

            class_2960 frameId = class_2960.method_60655(StringDecoder.decode(26), cacheDir + "/" + i);
            class_1043 texture = new class_1043(image);
            texture.method_4527(true, false);
            client.method_1531().method_4616(frameId, texture);
            frames.add(frameId);
            delays.add(decodedDelays.get(i));
        }

        currentFrame = 0;
        lastFrameTime = System.currentTimeMillis();
        // A resource with zero decoded images leaves loaded false, so the renderer keeps skipping
        // it.
        loaded = !frames.isEmpty();
    }
}
