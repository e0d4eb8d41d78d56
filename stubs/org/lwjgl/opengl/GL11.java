/*
 * Stand-in for LWJGL 2's OpenGL 1.1 calls: constants at GL's values, renderer state as no-ops.
 * Only the 2D part of the model-view matrix (translate and scale, with push and pop) is kept, so
 * that what the client's canvas paints lands where the game would draw it.
 */
package org.lwjgl.opengl;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public final class GL11 {
    public static final int GL_LIGHTING = 0x0B50;
    public static final int GL_CULL_FACE = 0x0B44;
    public static final int GL_DEPTH_TEST = 0x0B71;
    public static final int GL_ALPHA_TEST = 0x0BC0;
    public static final int GL_BLEND = 0x0BE2;
    public static final int GL_SCISSOR_TEST = 0x0C11;
    public static final int GL_GREATER = 0x0204;
    public static final int GL_SRC_ALPHA = 0x0302;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;

    private static final Deque<AffineTransform> STACK = new ArrayDeque<>();
    private static AffineTransform matrix = new AffineTransform();

    private GL11() {
    }

    /** The current 2D transform, for the canvas. */
    public static AffineTransform matrix() {
        return new AffineTransform(matrix);
    }

    public static void glPushMatrix() {
        STACK.push(new AffineTransform(matrix));
    }

    public static void glPopMatrix() {
        if (!STACK.isEmpty()) matrix = STACK.pop();
    }

    public static void glTranslatef(float x, float y, float z) {
        matrix.translate(x, y);
    }

    public static void glScalef(float x, float y, float z) {
        matrix.scale(x, y);
    }

    public static void glRotatef(float angle, float x, float y, float z) {
    }

    public static void glEnable(int cap) {
    }

    public static void glDisable(int cap) {
    }

    public static void glScissor(int x, int y, int width, int height) {
    }

    public static void glColor4f(float red, float green, float blue, float alpha) {
    }

    public static void glAlphaFunc(int func, float ref) {
    }

    public static void glBlendFunc(int sfactor, int dfactor) {
    }
}
