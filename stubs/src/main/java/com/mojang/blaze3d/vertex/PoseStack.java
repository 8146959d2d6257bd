// Stand-in for Mojang's authlib/logging/blaze3d, not the real code: written from this project's calls, not from the real source.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of 2D translations (the stand-in draws text only, so x/y offsets are all it keeps). */
public final class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new double[] {0, 0});
    }

    public void pushPose() {
        double[] top = stack.peek();
        stack.push(new double[] {top[0], top[1]});
    }

    public void popPose() {
        if (stack.size() > 1) stack.pop();
    }

    public void translate(double x, double y, double z) {
        double[] top = stack.peek();
        top[0] += x;
        top[1] += y;
    }

    public void translate(float x, float y, float z) {
        translate((double) x, (double) y, (double) z);
    }

    /** Current x offset. */
    public double offsetX() { return stack.peek()[0]; }

    /** Current y offset. */
    public double offsetY() { return stack.peek()[1]; }
}
