// Stand-in (small replacement) of the Slidr library for this project: the optional edge band the
// drag must start from (the left edge, the only direction).
package com.r0adkll.slidr.model;

/**
 * Real Slidr's config also has colours, a scrim, a sensitivity and velocity and distance
 * thresholds; only the edge options exist here.
 */
public class SlidrConfig {
    private final boolean edgeOnly;
    private final float edgeSize;

    private SlidrConfig(Builder b) {
        edgeOnly = b.edgeOnly;
        edgeSize = b.edgeSize;
    }

    public boolean isEdgeOnly() {
        return edgeOnly;
    }

    public float getEdgeSize() {
        return edgeSize;
    }

    public static class Builder {
        private boolean edgeOnly;
        private float edgeSize = 0.18f;

        public Builder edge(boolean edgeOnly) {
            this.edgeOnly = edgeOnly;
            return this;
        }

        /** Sets the edge band as a fraction of the panel's width. */
        public Builder edgeSize(float edgeSizeFraction) {
            edgeSize = edgeSizeFraction;
            return this;
        }

        /** LEFT is the only direction: the page is dragged from the left edge. */
        public Builder position(SlidrPosition position) {
            // The argument is ignored, while real Slidr can also slide from the right, top or
            // bottom.
            return this;
        }

        public SlidrConfig build() {
            return new SlidrConfig(this);
        }
    }
}
