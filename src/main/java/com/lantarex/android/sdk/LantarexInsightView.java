/*
 * Subclasses PreviewLayout only to return fixed limits: a preview ratio tolerance of 0.3 and a
 * minimum preview height of 400. Every constructor passes straight through to the matching
 * PreviewLayout constructor.
 */
package com.lantarex.android.sdk;

import android.content.Context;
import android.util.AttributeSet;

import com.lantarex.android.scccommon.camera.PreviewLayout;

/**
 * Preview view with the SDK's preview size limits.
 */
public class LantarexInsightView extends PreviewLayout {

	public LantarexInsightView(Context context) {
		super(context);
	}

	public LantarexInsightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LantarexInsightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public double getMaximumPreviewRatioTolerance() {
		return 0.3;
	}

	@Override
	public int getMinimumPreviewHeight() {
		return 400;
	}

}
