/*
 * Finds the four corners of a paper sheet in a planar 8-bit image around a seed point. setImage
 * stores the image that detectCorners reads, so it must be called first. detectCorners cuts a
 * window around the seed and turns it into a rescaled gradient-magnitude map. It flood-fills the
 * flat region holding the seed, fills enclosed holes by flooding the outside, and hands the 0/255
 * mask to three corner strategies in order. The first strategy's corners are mapped back to image
 * pixels, ordered and pushed outward, and every call overwrites the buffers, bounds and window
 * kept in fields.
 */
package paper.corners;

import app.ar.blanksheet.BlanksheetAR;
import app.scan.corners.CornerDetector;
import app.scan.corners.FindCornersByConfidence;
import app.scan.corners.LineIntersectionCorners;
import app.scan.corners.PolygonCornerDetector;
import app.scan.corners.support.CornerFinder;
import app.scan.corners.support.PointAngleComparator;
import app.ar.error.ArException;
import app.ar.geometry.CropRect;
import app.ar.geometry.Point3;
import app.ar.holder.Holder;
import app.ar.holder.MatHolder;
import app.ar.core.timing.TimingLog;

import boofcv.alg.feature.detect.edge.GradientToEdgeFeatures;
import boofcv.alg.filter.binary.BinaryImageOps;
import boofcv.alg.filter.blur.BlurImageOps;
import boofcv.alg.filter.derivative.GradientSobel;
import boofcv.alg.misc.PixelMath;
import boofcv.core.image.border.FactoryImageBorderAlgs;
import boofcv.struct.image.GrayF32;
import boofcv.struct.image.GrayU8;
import boofcv.struct.image.Planar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

public class SheetCornerDetector implements CornerFinder {
    /**
     * Source image stored by setImage; every size and pixel read in detectCorners comes from it.
     */
    public Planar<GrayU8> image = null;
    /**
     * After the first fill, the padded crop of the segment mask; by the end of detectCorners, the
     * hole-filled sheet mask with values 0 or 255 that the strategies receive.
     */
    public GrayU8 segmented = null;

    public ArrayList<Point3> points = null;
    /**
     * Checked on each pass of both flood fills; detectCorners resets it to false on entry.
     */
    public boolean aborted = false;

    /**
     * Position in strategies of the strategy tried last; after a successful call it names the one
     * that found the corners.
     */
    public int strategyIndex = 0;
    public CornerDetector[] strategies;

    /**
     * Reused buffer: first the band average of the crop window, then blurred in place, then
     * overwritten with the gradient magnitude rescaled to 0..255.
     */
    public GrayF32 luma;
    public GrayF32 gradX;
    public GrayF32 gradY;

    /**
     * Full-image, dilated copy of the sheet mask, built only when the singleton reports ready.
     */
    public GrayU8 debugMask;
    public GrayU8 segmentMask;
    /**
     * Window around the seed in full-image coordinates, reused across calls.
     */
    public CropRect cropRect;

    public Point3[] corners;
    /**
     * Bounds of the accepted pixels in crop coordinates, later padded by 10; they place the
     * cropped mask and its corners back in the image.
     */
    public int minX, maxX, minY, maxY;

    public SheetCornerDetector() {
        init();
    }

    /**
     * Builds the strategy list in the order detectCorners tries them.
     */
    public void init() {
        strategies = new CornerDetector[]{
                new LineIntersectionCorners(),
                new PolygonCornerDetector(),
                new FindCornersByConfidence()};

        corners = new Point3[4];
        minX = minY = Integer.MAX_VALUE;
        maxX = maxY = -1;

        points = new ArrayList<Point3>();
    }

    /**
     * Read from the singleton on every call, so the flag can change between steps.
     */
    public final boolean isDebug() {
        return BlanksheetAR.getInstance().debug;
    }

    /**
     * Only MatHolder images are taken; their planar matrix is kept by reference.
     */
    public void setImage(Holder image) {
        int w = ((MatHolder) image).matrix.width;
        int h = ((MatHolder) image).matrix.height;
        if (image instanceof MatHolder) {
            this.image = ((MatHolder) image).matrix;
        } else {
            throw new Error("Image class : '" + image.getClass() + "' not yet supported !");
        }
        log("image", this.image);
        if (isDebug()) {
            log("lumi", luma);
        }
    }

    /**
     * x and y are the seed in full-image pixels; the corners are written into the caller's
     * four-slot array, and detection failures throw ArException.
     */
    public void detectCorners(int x, int y, Point3[] corners) {
        if (corners == null)
            throw new Error("corners must be an array of size 4");
        if (corners.length != 4)
            throw new Error("corners must be an array of size 4");

        aborted = false;
        if (cropRect == null) {
            cropRect = new CropRect();
        }
        // extract a rectangle, square, around x,y of size w = image.width/2, h = image.height/2
        int dx = this.image.getWidth() / 4;
        int dy = this.image.getHeight() / 4;
        int x0 = Math.max(0, x - dx);
        int y0 = Math.max(0, y - dy);
        int x1 = Math.min(this.image.getWidth(), x + dx);
        int y1 = Math.min(this.image.getHeight(), y + dy);
        cropRect.set(x0, y0, x1 - x0, y1 - y0);
        if (isDebug()) System.out.println("#--- Crop rect : " + cropRect.toString());

        // light intensity is the average of the image bands
        if (luma == null) {
            luma = new GrayF32(cropRect.width, cropRect.height);
        } else {
            luma.reshape(cropRect.width, cropRect.height);
        }
        float[] luma_value = luma.getData();
        for (int j = 0; j < cropRect.height; j++)
            for (int i = 0; i < cropRect.width; i++) {
                // Each band value is divided by three, so this is the band average only for
                // three-band images.
                int src_index = (cropRect.y + j) * image.getWidth() + (cropRect.x + i);
                int dst_index = j * cropRect.width + i;
                luma_value[dst_index] = (float) 0;
                for (int c = 0; c < image.getNumBands(); c++) {
                    byte data[] = image.getBand(c).getData();
                    luma_value[dst_index] += (data[src_index] & 0xFF) / 3.0f;
                }
            }
        GrayF32 raw_lumi = luma.clone();
        if (isDebug()) log("LUMI", luma);

        // adjust gradiant buffers sizes if required
        if (gradX == null) {
            gradX = luma.clone();
        } else {
            gradX.reshape(luma.width, luma.height);
        }
        if (gradY == null) {
            gradY = luma.clone();
        } else {
            gradY.reshape(luma.width, luma.height);
        }

        // 5 * image.width/1900 is just a good guess, it gives 2 for 800x600, 5 for 2048x1536..
        // the larger the sigma, the bigger the range of the blurring
        int sigma = (int) Math.max(2f, image.getWidth() * 5 / 1900f);

        // luminance_blur is the same object as luma, so the blur runs in place and the Sobel step
        // sees the blurred values.
        GrayF32 luminance_blur = luma;
        BlurImageOps.gaussian(luminance_blur, luminance_blur,
                -1, sigma, null);
        GradientSobel.process(luma, gradX, gradY,
                FactoryImageBorderAlgs.extend(luma));
        // luma now holds the absolute gradient intensity
        GradientToEdgeFeatures.intensityAbs(gradX, gradY, luma);

        if (isDebug()) log("lumi", luma);
        if (isDebug())
            System.out.println("#--- Using Gaussian sigma = " + sigma);


        // The range found here is what the rescale below maps onto 0..255.
        float max_intensity = 0;
        float min_intensity = Float.MAX_VALUE;
        float[] abs_grad_value = luma.getData();

        // in abs grad space!
        for (int i = 0; i < abs_grad_value.length; i++) {
            max_intensity = Math.max(max_intensity, abs_grad_value[i]);
            min_intensity = Math.min(min_intensity, abs_grad_value[i]);
        }

        // CHEAP, and ROUGH image segmentation
        if (segmentMask == null) {
            segmentMask = new GrayU8(luma.width, luma.height);
        } else {
            segmentMask.reshape(luma.width, luma.height);
        }

        byte[] seg_data = segmentMask.getData();
        // The bound matches luma's size because segmentMask was just reshaped to it. Example: with
        // a gradient range 4..54, a value of 9 maps to 255*5/50 = 25.5, just above the fill
        // threshold of 25.
        for (int i = 0; i < seg_data.length; i++) {

            // normalised between 0 - 255 !
            abs_grad_value[i] = 255 * (abs_grad_value[i] - min_intensity) / (max_intensity - min_intensity);
        }

        // reset minX etc. points
        minX = minY = Integer.MAX_VALUE;
        maxX = maxY = Integer.MIN_VALUE;

        // clear the segmentation mask
        int particle_num = segmentMask.getData().length;
        // The mask is reused across calls, so pixels accepted last time must be cleared first.
        for (int i = 0; i < particle_num; i++) {
            segmentMask.getData()[i] = 0;
        }

        // 'visited' marks the pixels already explored by the fill
        final GrayU8 visited = segmentMask.clone();

        // Prepare to capture pixels within the segmented object

        // 1. Create a stack and add starting point
        Stack<Point3> stack = new Stack<Point3>();
        TimingLog.timestamps.add(System.currentTimeMillis());
        // The seed is moved into crop coordinates; if its own rescaled gradient is 25 or more,
        // nothing is accepted and the call fails.
        stack.push(new Point3(x - cropRect.x, y - cropRect.y));
        int discovered = 0;
        int overflow = 0;
        int maxOverflow = segmentMask.getData().length; // max image size
        boolean background = false;

        // Used to gauge whether we're processing part of the large background gradient
        int miniX = Integer.MAX_VALUE;
        int miniY = Integer.MAX_VALUE;
        int maxiX = Integer.MIN_VALUE;
        int maxiY = Integer.MIN_VALUE;

        // Depth-first 4-connected fill: a pixel is accepted when its rescaled gradient is below
        // 25, and only accepted pixels push their neighbours.
        while (!stack.isEmpty() && !aborted) {
            Point3 point = stack.pop();

            int px = (int) point.x;
            int py = (int) point.y;

            // Bounds check
            if (px < 0 || px >= cropRect.width ||
                    py < 0 || py >= cropRect.height) continue;

            // Visited check
            if (visited.unsafe_get(px, py) == 255) continue;

            // Mark as visited
            visited.unsafe_set(px, py, 255);

            // stop if we're scanning backgound gradient
            miniX = Math.min(miniX, px);
            // The box grows with every visited pixel, rejected edge pixels included. Example: in a
            // 300x300 window, once it spans more than 150 in both x and y the region counts as
            // background and the call fails.
            miniY = Math.min(miniY, py);
            maxiX = Math.max(maxiX, px);
            maxiY = Math.max(maxiY, py);
            if ((maxiX - miniX) > cropRect.width * 0.5 &&
                    (maxiY - miniY) > cropRect.height * 0.5) {
                background = true;
                break;
            }

            // To many pixels visited?
            overflow++;
            if (overflow > maxOverflow) {
                if (isDebug()) {
                    System.out.println("#--- processSegmentation(): Problem ... too many pixels visited !");
                }
                throw new ArException();
            }

            // discovered more pixels
            float val = luma.unsafe_get(px, py);
            if (val < 25 && segmentMask.get(px, py) != 255) {
                minX = Math.min(px, minX);
                minY = Math.min(py, minY);
                maxX = Math.max(px, maxX);
                maxY = Math.max(py, maxY);

                segmentMask.unsafe_set(px, py, 255);

                stack.push(new Point3(px - 1, py + 0));
                stack.push(new Point3(px + 0, py - 1));
                stack.push(new Point3(px + 1, py + 0));
                stack.push(new Point3(px + 0, py + 1));
                discovered++;
            }
        }

        // A non-empty stack means the loop left early, through the background break or the aborted
        // flag.
        if (background || !stack.isEmpty()) {
            // aborted, or the fill ran into the background gradient
            segmented = null;
        } else {
            if (isDebug()) {
                final long delta = System.currentTimeMillis() - TimingLog.timestamps
                    .pop();
                System.out.println(String.format("# tictoc : %s - %d ms",
                        "Paper sheet", delta));
                System.out.println("Image prepared !");
                log("gradx,grady,lumi,segout", gradX, gradY, luma, segmentMask);
            }

            if (discovered == 0) {
                if (BlanksheetAR.getInstance().debug) {
                    log("no-pixel-found", luma, segmentMask);
                    System.out.println("# No pixel found.");
                }
                segmented = null;
            } else {
                // pad the bounds by 10 pixels
                minX = Math.max(0, minX - 10);
                minY = Math.max(0, minY - 10);
                maxX = Math.min(cropRect.width, maxX + 10);
                maxY = Math.min(cropRect.height, maxY + 10);

                if (isDebug())
                    System.out.println(String.format("#--- Bounds : %d, %d, %d, %d",
                            minX, minY, maxX, maxY));

                // Extract objects bounding box and mask
                final GrayU8 cropped = segmentMask.subimage(minX, minY, maxX, maxY);
                if (isDebug()) log("cropped", cropped);

                segmented = cropped;
            }
        }

        if (segmented == null) {
            if (isDebug())
                System.out.println(String.format("(%03d,%03d)", x, y));
            throw new ArException();
        }

        if (isDebug()) log("seg1", segmented);

        // map the outgoing mask
        final GrayU8 outgoing = segmented.clone();
        // Multiplying by zero gives an all-zero image of the same size; the second fill marks
        // outside pixels 255 here.
        PixelMath.multiply(outgoing, 0.0, outgoing);

        // Mark all pixels unvisited
        final GrayU8 visitedZ = segmented.clone();

        // find a pixel outside the segmented area to start the fill from
        Stack<Point3> stackZ = new Stack<Point3>();
        // Because the break leaves only the inner loop, the seed ends up at the first zero pixel
        // of the last row that has one; with no zero pixel it stays at (0,0).
        int refX = 0;
        int refY = 0;
        for (int j = 0; j < segmented.height; j++) {
            for (int i = 0; i < segmented.width; i++) {
                if (segmented.unsafe_get(i, j) == 0) {
                    refX = i;
                    refY = j;
                    break;
                }
            }
        }
        stackZ.add(new Point3(refX, refY));

        // Used to auto-cancel if we're processing part of the large background gradient

        int discoveredZ = 0;

        miniX = Integer.MAX_VALUE;
        miniY = Integer.MAX_VALUE;
        maxiX = Integer.MIN_VALUE;
        maxiY = Integer.MIN_VALUE;

        // The fill spreads over zero pixels from that seed, so zero holes enclosed by the region
        // are never reached and become part of the sheet after inversion.
        while (!stackZ.isEmpty()) {
            if (aborted) throw new ArException();
            Point3 pointZ = stackZ.pop();

            int pzx = (int) pointZ.x;
            int pzy = (int) pointZ.y;

            // Bounds check
            if (pzx < 0 || pzx >= segmented.width ||
                    pzy < 0 || pzy >= segmented.height) continue;

            if (visitedZ.unsafe_get(pzx, pzy) == 255) continue;

            // Mark as visited
            visitedZ.unsafe_set(pzx, pzy, 255);

            // stop if we're scanning the ultra large background gradient
            int signZ = 1;
            miniX = Math.min(miniX, pzx);
            miniY = Math.min(miniY, pzy);
            maxiX = Math.max(maxiX, pzx);
            maxiY = Math.max(maxiY, pzy);

            // The limit uses the window size, not the cropped mask size; an outside region
            // spreading past half the window in both axes fails the call.
            if ((maxiX - miniX) > cropRect.width * 0.5 &&
                    (maxiY - miniY) > cropRect.height * 0.5)
                throw new ArException();

            int valZ = segmented.unsafe_get(pzx, pzy);
            if (valZ == 0) {
                outgoing.unsafe_set(pzx, pzy, 255);

                stackZ.add(new Point3(pzx - signZ, pzy + 0));
                stackZ.add(new Point3(pzx + 0, pzy - signZ));
                stackZ.add(new Point3(pzx + signZ, pzy + 0));
                stackZ.add(new Point3(pzx + 0, pzy + signZ));
            }
            // To many pixels visited?
            discoveredZ++;
            if (discoveredZ > segmented.width * segmented.height) {
                if (isDebug()) {
                    System.out.println("#--- detectCorners(): Problem ... too many pixels visited !");
                    log("visited", visitedZ);
                }
                throw new ArException();
            }
        }
        // the sheet is everything the fill did not reach
        segmented = BinaryImageOps.invert(outgoing,
                (GrayU8) null);
        // Copies the 0/1 mask into full-image coordinates by adding the padded bounds and the
        // window origin, then dilates it ten times with 4-connectivity.
        if (BlanksheetAR.getInstance().ready) {
            debugMask = new GrayU8(image.getWidth(), image.getHeight());
            for (int j = 0; j < (maxY - minY); j++)
                for (int i = 0; i < (maxX - minX); i++) {
                    debugMask.unsafe_set((minX + i) + cropRect.x,
                            (minY + j) + cropRect.y,
                            segmented.unsafe_get(i, j));
                }

            debugMask = BinaryImageOps.dilate4(debugMask, 10, null);
        }

        // invert leaves the sheet as 1 and the rest as 0; scaling by 255 gives the 0/255 mask the
        // strategies receive.
        PixelMath.multiply(segmented, 255.0, segmented);

        if (isDebug()) {
            log("seg2", segmented);
        }

        // Clears cancel flags left from an earlier call before any strategy runs.
        for (CornerDetector strategy : strategies) {
            strategy.cancelled = false;
        }
        // try each strategy in turn until one finds the corners
        int index = 0;
        boolean found = false;
        for (CornerDetector strategy : strategies) {
            strategyIndex = index++;
            // Stops at the first strategy that succeeds, and strategyIndex records which one. If
            // none succeeds, the detection fails.
            if (strategy.detectCorners(segmented, corners)) {
                found = true;
                break;
            }
        }
        if (!found) {
            throw new ArException();
        }

        // Strategies work in cropped-mask coordinates; adding the padded bounds and the window
        // origin moves each corner to full-image pixels, which needs all four slots filled.
        for (Point3 point : corners) {
            point.setXY(cropRect.x + minX + point.x, cropRect.y + minY + point.y);
        }

        ArrayList<Point3> cloned = new ArrayList<Point3>();
        for (Point3 corner : corners) {
            cloned.add(corner);
        }

        // sort the corners by angle around their centre
        float mx = 0;
        float my = 0;
        for (Point3 corner : corners) {
            mx += corner.x;
            my += corner.y;
        }
        mx /= corners.length;
        my /= corners.length;
        Point3 centerorcenter = new Point3(mx, my);
        Collections.sort(cloned, new PointAngleComparator(centerorcenter));
        // Example: if cloned[0] is 300 from cloned[1] and 200 from cloned[3], the order becomes
        // 3,0,1,2, so the first edge, corners[0] to corners[1], is the shorter of the two at that
        // corner.
        if (cloned.get(0).distanceTo(cloned.get(1)) >
                cloned.get(0).distanceTo(cloned.get(3))) {
            corners[0] = cloned.get(3);
            corners[1] = cloned.get(0);
            corners[2] = cloned.get(1);
            corners[3] = cloned.get(2);
        } else {
            corners[0] = cloned.get(0);
            corners[1] = cloned.get(1);
            corners[2] = cloned.get(2);
            corners[3] = cloned.get(3);
        }

        // push every corner away from the centre so the sheet is not cropped later
        int margin = (int) Math.max(2f, image.getWidth() * 5 / 1900f);
        float cx = 0;
        float cy = 0;
        for (Point3 corner : corners) {
            cx += corner.x;
            cy += corner.y;
        }
        cx /= corners.length;
        cy /= corners.length;
        for (Point3 corner : corners) {
            float offX = corner.x - cx;
            float offY = corner.y - cy;
            float len = (float) Math.sqrt(Math.pow(offX, 2) + Math.pow(offY, 2)) + 1e-8f;
            corner.x += offX / len * margin;
            corner.y += offY / len * margin;
        }

        // start from the corner that ends the shortest edge
        int count = corners.length;
        // Ties keep the first shortest edge. Example: edge lengths 300, 200, 300, 210 from corners
        // 0..3 give start = 2 and order 2,3,0,1, so the shortest edge runs from corners[3] to
        // corners[0].
        int start = 0;
        float shortest = Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            int next = (i + 1) % count;
            float edge = corners[i].distanceTo(corners[next]);
            if (edge < shortest) {
                shortest = edge;
                start = next;
            }
        }
        // The copy holds the same Point3 objects, so only their order in the array changes.
        Point3[] copy = new Point3[count];
        for (int i = 0; i < count; i++) {
            copy[i] = corners[i];
        }
        corners[0] = copy[start];
        corners[1] = copy[(start + 1) % count];
        corners[2] = copy[(start + 2) % count];
        corners[3] = copy[(start + 3) % count];

        if (isDebug()) {
            System.out.println("#--- Detect page [ corners ] ");
            for (Point3 p3 : corners) {
                System.out.println("  - " + p3.toString());
            }
        }
    }

    /**
     * Passes the label and images to the singleton's dispatch.
     */
    public final void log(String method, Object... images) {
        BlanksheetAR.getInstance().dispatch(method, images);
    }

}
