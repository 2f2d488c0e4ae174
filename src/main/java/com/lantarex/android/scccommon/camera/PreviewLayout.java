package com.lantarex.android.scccommon.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Black container stacking the stream surface, an annotation overlay that starts invisible, and a
 * centered message that starts gone. Subclasses supply the ratio tolerance and minimum height.
 */
public abstract class PreviewLayout extends RelativeLayout {
    public SurfaceView streamSurface;
    ImageView annotationOverlay;
    TextView messageView;
    
    public PreviewLayout(Context context) {
        this(context, null);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Surface and overlay share this one params object, so the size that fitSurfaceToBounds
        // sets on the surface applies to the overlay as well.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        streamSurface = new SurfaceView(context);
        streamSurface.setLayoutParams(params);
        streamSurface.setTag("insight_stream_surface");
        streamSurface.setId(1);
        addView(streamSurface);

        annotationOverlay = new ImageView(context);
        annotationOverlay.setLayoutParams(params);
        annotationOverlay.setTag("insight_annotation_overlay");
        annotationOverlay.setBackgroundColor(Color.BLACK);
        annotationOverlay.setVisibility(View.INVISIBLE);
        addView(annotationOverlay);

        messageView = new TextView(context);
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textAppearanceLarge, value, true);
        messageView.setTextAppearance(context, value.resourceId);
        messageView.setShadowLayer(3, 0, 0, Color.BLACK);
        LayoutParams messageViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        messageView.setLayoutParams(messageViewParams);
        messageView.setVisibility(View.GONE);
        addView(messageView);

        setBackgroundColor(Color.BLACK);
        setClickable(true);
    }

    public abstract double getMaximumPreviewRatioTolerance();
    public abstract int getMinimumPreviewHeight();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitSurfaceToBounds(w, h);
    }

    /** Reads surface dimensions from LayoutParams and places
     * a new viewport size within the bounds space while preserving
     * aspect ratio.
     */
    void fitSurfaceToBounds(int containerWidth, int containerHeight) {
        Point viewport = new Point(containerWidth, containerHeight);

        ViewGroup.LayoutParams params = streamSurface.getLayoutParams();
        int w = params.width;
        int h = params.height;
        // Uniform fit scale. Example: a 1080x1920 surface in a 540x1200 container gives min(0.5,
        // 0.625) = 0.5, so 540x960.
        double scale = Math.min((double)viewport.x / w, (double)viewport.y / h);

        // The cast truncates, so for positive sizes the result never exceeds the container.
        viewport.x = (int)(scale * w);
        viewport.y = (int)(scale * h);

        params.width = viewport.x;
        params.height = viewport.y;
        streamSurface.setLayoutParams(params);
    }

    void bringOverlayToFront() {
        // Removing and re-adding makes the overlay the last child, so it draws above the surface
        // and the message view.
        removeView(annotationOverlay);
        addView(annotationOverlay);
    }
}
