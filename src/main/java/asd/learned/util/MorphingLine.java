package asd.learned.util;

/**
 * Information about a line on an achievement toast.
 */
enum MorphingLine {
    /**
     * This gives a line's position within the toast's sequence of lines.
     */
    FIRST, LAST, INTERMEDIATE
}
