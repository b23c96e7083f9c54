// Stand-in (small replacement) of the Slidr library for this project: the handle of an attached
// slide panel.
package com.r0adkll.slidr.model;

/**
 * The real interface has lock and unlock.
 */
public interface SlidrInterface {
}
