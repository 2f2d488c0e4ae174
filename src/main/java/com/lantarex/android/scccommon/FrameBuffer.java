/*
 * Keeps annotation strokes over a fixed background bitmap and serves the composited image as a
 * capture source for screen sharing. initialize must run first: it allocates a transparent stroke
 * layer and an output bitmap the same size as the background. Strokes are recorded per user in a
 * list, each tagged with that user's current stroke number, and redraw draws them onto the stroke
 * layer. renderBitmap paints the background and then the stroke layer into the output, which
 * capture hands to the frame config. free recycles the bitmaps and makes the buffer inactive
 * again.
 */
package com.lantarex.android.scccommon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;

import com.lantarex.android.common.android.screensharing.FrameConfig;
import com.lantarex.android.common.android.screensharing.capture.CaptureSource;
import com.lantarex.android.sortedmap.ByteString;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.tuple.Quadruple;

import java.util.LinkedList;
import java.util.TreeMap;

public class FrameBuffer implements CaptureSource {
    public enum AnnotationTool {
        POINT,
        LINE,
        ELLIPSE,
        RECTANGLE,
        ERASE
    }

    /**
     * Each entry holds the user, that user's stroke number when it was added, the tool and its
     * drawing parameters; list order is drawing order, so later strokes paint over earlier ones.
     */
    private LinkedList<Quadruple<ByteString, Integer, AnnotationTool, Bundle>> strokes = new LinkedList();
    /**
     * Per user, the number of finished stroke groups; the same value is also the tag given to
     * strokes while they are being added.
     */
    private TreeMap<ByteString, Integer> strokeCounts = new TreeMap();

    private Bitmap baseBitmap;
    private Bitmap strokeBitmap;
    private Canvas strokeCanvas;
    private Bitmap outputBitmap;
    private Canvas outputCanvas;
    private Paint paint;
    private AnnotationTool currentTool;
    private ByteString currentUser;

    private boolean active = false;

    public boolean isActive() {
        return active;
    }

    public void initialize(Bitmap background) {
        baseBitmap = background;
        strokeBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
        // Colour 0 is fully transparent, so only drawn strokes cover the background when the
        // layers are composited.
        strokeBitmap.eraseColor(0);
        strokeCanvas = new Canvas(strokeBitmap);

        outputBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
        outputCanvas = new Canvas(outputBitmap);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        outputCanvas.drawBitmap(background, 0, 0, paint);

        active = true;
    }

    public void setCurrentUser(ByteString user) {
        currentUser = user;
        // A new user starts at count 0, but an existing count is left alone, so a returning user
        // keeps their undo history.
        if (strokeCounts.get(user) == null) {
            strokeCounts.put(user, 0);
        }
    }

    /**
     * Closes the current user's stroke group: every addStroke since setCurrentUser carries the old
     * number, so one undo removes them all together. Example: with count 2, three addStroke calls
     * are tagged 2, and afterwards the count is 3.
     */
    public void finishStroke() {
        Integer strokes = strokeCounts.get(currentUser);
        strokeCounts.put(currentUser, strokes + 1);
        currentUser = null;
        redraw(true);
    }

    public void addStroke(AnnotationTool tool, Bundle params) {
        currentTool = tool;
        strokes.add(new Quadruple<>(currentUser, strokeCounts.get(currentUser), tool, params));
    }

    /**
     * Removes the user's newest stroke group. With count 3, the entries tagged 2 are dropped and
     * the count becomes 2; an unknown user or a count of 0 returns false and changes nothing. It
     * returns true only when no strokes from anyone remain, and in that case no redraw happens
     * here.
     */
    public boolean undoUserStroke(ByteString user) {
        if (strokeCounts.get(user) == null) {
            return false;
        }

        int numStrokes = strokeCounts.get(user) - 1;
        if (numStrokes < 0) {
            return false;
        }

        int i = 0;
        while (i < strokes.size()) {
            Quadruple<ByteString, Integer, AnnotationTool, Bundle> stroke = strokes.get(i);
            if (stroke.getFirst().equals(user) && stroke.getSecond() == numStrokes) {
                strokes.remove(i);
                // Step back so the following increment revisits the index that the next entry
                // shifted into after the removal.
                i--;
            }
            i++;
        }

        strokeCounts.put(user, numStrokes);

        if (strokes.isEmpty()) {
            return true;
        }

        redraw(true);
        return false;
    }

    /**
     * Uses the same object lock as free, so compositing cannot interleave with releasing the
     * bitmaps.
     */
    public synchronized Bitmap renderBitmap() {
        if (active) {
            outputCanvas.drawBitmap(baseBitmap, 0, 0, paint);
            outputCanvas.drawBitmap(strokeBitmap, 0, 0, paint);
        }
        return outputBitmap;
    }

    public void redraw(boolean redrawAll) {
        // A full redraw clears the stroke layer and replays the whole list in order; otherwise
        // only the last stroke is drawn on top of the existing layer.
        if (currentTool == AnnotationTool.LINE || redrawAll) {
            strokeBitmap.eraseColor(0);
            for (Quadruple<ByteString, Integer, AnnotationTool, Bundle> stroke : strokes) {
                drawStroke(stroke.getThird(), stroke.getFourth());
            }
        } else {
            drawStroke(strokes.getLast().getThird(), strokes.getLast().getFourth());
        }
    }

    private void drawStroke(AnnotationTool tool, Bundle params) {
        // Missing keys fall back to width 3 and black; missing coordinates read as 0 through
        // Bundle.getInt.
        paint.setStrokeWidth(params.getInt("weight", 3));
        paint.setColor(params.getInt("color", Color.BLACK));

        switch (tool) {
            case POINT:
                strokeCanvas.drawPoint(params.getInt("x"), params.getInt("y"), paint);
                break;
            case LINE:
                strokeCanvas.drawLine(params.getInt("x1"), params.getInt("y1"), params.getInt("x2"), params.getInt("y2"), paint);
                break;
            case ELLIPSE:
                strokeCanvas.drawOval(new RectF(params.getInt("x1"), params.getInt("y1"), params.getInt("x2"), params.getInt("y2")), paint);
                break;
            case RECTANGLE:
                strokeCanvas.drawRect(params.getInt("x1"), params.getInt("y1"), params.getInt("x2"), params.getInt("y2"), paint);
                break;
            case ERASE:
                // CLEAR with FILL wipes the rectangle on the stroke layer back to transparent,
                // which exposes the background. The paint is restored afterwards because every
                // later stroke shares it.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setStyle(Paint.Style.FILL);

                strokeCanvas.drawRect(params.getInt("x1"), params.getInt("y1"), params.getInt("x2"), params.getInt("y2"), paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                paint.setStyle(Paint.Style.STROKE);
                break;
        }
    }

    @Override
    public void capture(FrameConfig config) {
        // While inactive, the config is left untouched.
        if (active) {
            Bitmap bitmap = renderBitmap();
            config.configure(bitmap, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public void releaseFrame(FrameConfig config) {
    }

    @Override
    public void release() {
    }

    public synchronized void free() {
        if (active) {
            active = false;
            strokes.clear();
            strokeCounts.clear();
            strokeCanvas.setBitmap(null);
            outputCanvas.setBitmap(null);

            // The background passed to initialize is recycled here, so the caller must not use it
            // after free.
            baseBitmap.recycle();
            baseBitmap = null;

            strokeBitmap.recycle();
            strokeBitmap = null;

            outputBitmap = null;
        } else {
            Logger.debug(this, "Annotation provider already freed.");
        }
    }

    @Override
    public boolean isActivityBased() {
        return false;
    }
}
