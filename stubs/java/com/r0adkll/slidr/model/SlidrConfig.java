// Stand-in (small replacement) of the Slidr library for this project: the drag direction and
// the optional edge band the drag must start from.
package com.r0adkll.slidr.model;

public class SlidrConfig {
    private final SlidrPosition position;
    private final boolean edgeOnly;
    private final float edgeSize;

    private SlidrConfig(Builder b) {
        position = b.position;
        edgeOnly = b.edgeOnly;
        edgeSize = b.edgeSize;
    }

    public SlidrPosition getPosition() {
        return position;
    }

    public boolean isEdgeOnly() {
        return edgeOnly;
    }

    public float getEdgeSize() {
        return edgeSize;
    }

    public static class Builder {
        private SlidrPosition position = SlidrPosition.LEFT;
        private boolean edgeOnly;
        private float edgeSize = 0.18f;

        public Builder edge(boolean edgeOnly) {
            this.edgeOnly = edgeOnly;
            return this;
        }

        /** Sets the edge band as a fraction of the panel's width or height. */
        public Builder b(float edgeSizeFraction) {
            edgeSize = edgeSizeFraction;
            return this;
        }

        public Builder position(SlidrPosition position) {
            this.position = position == null ? SlidrPosition.LEFT : position;
            return this;
        }

        public SlidrConfig build() {
            return new SlidrConfig(this);
        }
    }
}
