package com.brasavel.capsule.bean.json;

/**
 * A point in 1e-7 degrees. Two points are equal when they lie within buffer of each other on
 * both axes, which marks them as the same place.
 */
public class Position {

    private int x;

    private int y;

    private int buffer;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setBuffer(int buffer) {
        this.buffer = buffer;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Position)) {
            return false;
        }
        Position p = (Position) o;
        return Math.abs(x - p.x) <= buffer && Math.abs(y - p.y) <= buffer;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
