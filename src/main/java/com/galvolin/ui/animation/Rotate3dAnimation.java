package com.galvolin.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through (centerX, centerY) in 3D, a quarter turn per
 * animation, pushing it away while it turns out and bringing it back while it turns in. A stage
 * change runs an "out" turn on the old stage, then the matching "in" turn on the new one.
 */
public class Rotate3dAnimation extends Animation {

    /** From the edge (-90 degrees) to facing the user. */
    public static final int FORWARD_IN = 0;
    /** From facing the user to the edge (90 degrees). */
    public static final int FORWARD_OUT = 1;
    /** From the other edge (90 degrees) to facing the user. */
    public static final int BACKWARD_IN = 2;
    /** From facing the user to the other edge (-90 degrees). */
    public static final int BACKWARD_OUT = 3;

    private static final long DURATION = 250;
    private static final float DEPTH_Z = 310.0f;

    private final float centerX;
    private final float centerY;
    private final float fromDegrees;
    private final float toDegrees;
    private final boolean turnIn;
    private Camera camera;

    /**
     * Any mode other than the four constants throws, which also leaves no path where the final
     * angle fields go unassigned.
     */
    public Rotate3dAnimation(float centerX, float centerY, int mode) {
        this.centerX = centerX;
        this.centerY = centerY;
        switch (mode) {
            case FORWARD_IN:
                fromDegrees = -90;
                toDegrees = 0;
                turnIn = true;
                break;
            case FORWARD_OUT:
                fromDegrees = 0;
                toDegrees = 90;
                turnIn = false;
                break;
            case BACKWARD_IN:
                fromDegrees = 90;
                toDegrees = 0;
                turnIn = true;
                break;
            case BACKWARD_OUT:
                fromDegrees = 0;
                toDegrees = -90;
                turnIn = false;
                break;
            default:
                throw new IllegalArgumentException("Unknown turn mode " + mode);
        }
        setDuration(DURATION);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is made here, so applyTransformation must not run before the animation is
        // initialized.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in time. For example, FORWARD_IN at 0.5 is at -45 degrees and pushed back 155
        // units.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();

        // save and restore keep each frame's turn and depth from adding to the next frame's.
        camera.save();
        camera.translate(0.0f, 0.0f, turnIn ? DEPTH_Z * (1.0f - interpolatedTime) : DEPTH_Z * interpolatedTime);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moves the pivot from the top-left corner to (centerX, centerY): the center is shifted to
        // the origin, turned, then shifted back.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
