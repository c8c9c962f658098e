package cz.jalmevel.et_kutils.html.parser;

/**
 * The kinds of content blocks, named as they are in the JSON.
 */
public enum BlockType {
    /**
     * Constant names must match the JSON strings exactly, case included. Renaming one breaks
     * parsing.
     */
    paragraph, headers, image, space, horizontalLine,
    unorderedListStart, unorderedListEnd, orderedListStart, orderedListEnd, listItem,
    tableStart, tableEnd, tableHeader, tableCell, rowEnd
}
