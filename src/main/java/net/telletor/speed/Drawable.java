package net.telletor.speed;

/**
 * Marks an overlay that the screen draws over its table.
 */
interface Drawable {
}
