/*
 * Builds a rows by cols grid mesh over a width by height rectangle. It fills an interleaved vertex
 * array and an index array with two triangles per cell. generate must run first, because updatePos
 * reuses the stored size, counts and vertex array. updatePos then shifts only the positions to a
 * new offset.
 */
package com.dralevia.engine.utils;

import com.badlogic.gdx.graphics.Color;

public class TessellationGenerator {

    public float[] vertices;
    public short[] triangles;
    private int rows;
    private int cols;
    private float width;
    private float height;
    /**
     * Five floats per vertex: x, y, packed color, u and v.
     */
    int attributeCount = 5;

    private int posX = 0;
    private int posY = 0;

    public void TesselationGenerator() {

    }

    public void generate(float width, float height, int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        this.width = width;
        this.height = height;

        float widthSplitter = width / cols;
        float heightSplitter = height / rows;

        // For rows=2 and cols=2 this gives 3x3=9 vertices, 45 floats and 2*2*6=24 indices.
        vertices = new float[attributeCount * (rows + 1) * (cols + 1)];
        triangles = new short[cols * rows * 6];


        for (int y = 0; y <= rows; ++y) {
            for (int x = 0; x <= cols; ++x) {
                int current = y * (cols + 1) + x;

                vertices[attributeCount * current + 0] = (float) x * widthSplitter;
                vertices[attributeCount * current + 1] = (float) y * heightSplitter;

                // Vertices on the outer edge get packed black, and every interior vertex gets
                // packed white.
                if (y == 0 || x == 0 || y == rows || x == cols) {
                    vertices[attributeCount * current + 2] = Color.BLACK.toFloatBits();
                } else {
                    vertices[attributeCount * current + 2] = Color.WHITE.toFloatBits();
                }


                //rescale
                vertices[attributeCount * current + 3] = ((float) x / cols); //u
                vertices[attributeCount * current + 4] = ((float) y / rows);//v

                // Each cell is anchored at its lower-left vertex. With cols=2, cell (0,0) has
                // current 0 and emits indices 1,0,3 and 3,4,1.
                if (x < cols && y < rows) {
                    int triangleCurrent = (y * cols + x) * 6;

                    triangles[triangleCurrent] = (short) (current + 1);
                    triangles[triangleCurrent + 1] = (short) current;
                    triangles[triangleCurrent + 2] = (short) (current + (cols + 1));

                    triangles[triangleCurrent + 3] = (short) (current + (cols + 1));
                    triangles[triangleCurrent + 4] = (short) (current + (cols + 1) + 1);
                    triangles[triangleCurrent + 5] = (short) (current + 1);
                }

            }
        }
    }


    /**
     * Only x and y are rewritten, leaving color and uv untouched. The position starts at (0,0), so
     * calling updatePos(0,0) right after generate returns early, which matches generate's
     * unshifted layout.
     */
    public void updatePos(int _x, int _y) {
        if (posX == _x && posY == _y) {
            return;
        }

        posX = _x;
        posY = _y;

        float widthSplitter = width / cols;
        float heightSplitter = height / rows;

        for (int y = 0; y <= rows; ++y) {
            for (int x = 0; x <= cols; ++x) {
                int current = y * (cols + 1) + x;

                vertices[attributeCount * current + 0] = (float) x * widthSplitter + _x;
                vertices[attributeCount * current + 1] = (float) y * heightSplitter + _y;
            }
        }
    }


}
