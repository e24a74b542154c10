/*
 * Draws a skeleton through the Spine renderer but restores the batch's four blend factors
 * afterwards, so whatever is drawn next starts with the blend state the caller had set.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * SkeletonRenderer that leaves the batch's blend function as it found it: slots with other blend
 * modes change it while drawing, and the actors drawn after a skeleton must not inherit the last
 * slot's.
 */
public class CustomSkeletonRenderer extends SkeletonRenderer {

    @Override
    public void draw(Batch batch, Skeleton skeleton) {
        // All four factors are read before drawing, because super.draw may switch them per slot
        // and only these copies still hold the caller's values afterwards.
        int src = batch.getBlendSrcFunc();
        int dst = batch.getBlendDstFunc();
        int srcAlpha = batch.getBlendSrcFuncAlpha();
        int dstAlpha = batch.getBlendDstFuncAlpha();
        super.draw(batch, skeleton);
        // Restores only on a difference, so a skeleton whose slots all used the caller's blending
        // leaves the batch untouched.
        if (batch.getBlendSrcFunc() != src || batch.getBlendDstFunc() != dst
                || batch.getBlendSrcFuncAlpha() != srcAlpha || batch.getBlendDstFuncAlpha() != dstAlpha) {
            batch.setBlendFunctionSeparate(src, dst, srcAlpha, dstAlpha);
        }
    }
}
