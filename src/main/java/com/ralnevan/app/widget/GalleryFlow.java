/*
 * Uses Gallery's static transformations. For each child, a Camera builds a 3D matrix from the
 * child's distance to the centre, combining depth with a rotation about the Y axis, and the matrix
 * pivots on the child's middle.
 */
package com.ralnevan.app.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Cover-flow Gallery: the centre item is moved by the zoom set with setMaxZoom (negative brings it
 * nearer, so it looks larger); items beside it turn away and recede with their distance from the
 * centre.
 */
public class GalleryFlow extends Gallery {

	private static final int MAX_ROTATION_ANGLE = 45;

	private Camera mCamera = new Camera();
	private int mMaxZoom = -100;

	public GalleryFlow(Context context) {
		super(context);
		// Without this flag, getChildStaticTransformation is never called.
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public void setMaxZoom(int maxZoom) {
		mMaxZoom = maxZoom;
		invalidate();
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = Math.max(1, child.getWidth());
		// -1 .. 1: how far the child is from the centre, in child widths
		float offset = Math.max(-1f, Math.min(1f, (float) (center - childCenter) / childWidth));

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		// save and restore stop one child's camera moves from adding to the next child's.
		mCamera.save();
		// Depth blends from mMaxZoom at the centre to 150 at one child width away: with the
		// default of -100, an offset of 0.5 gives -50 + 75 = 25.
		mCamera.translate(0, 0, mMaxZoom * (1 - Math.abs(offset)) + 150 * Math.abs(offset));
		mCamera.rotateY(offset * MAX_ROTATION_ANGLE);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moving the origin to the child's centre and back makes the rotation and depth pivot on
		// the child's middle rather than its top-left corner.
		matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
