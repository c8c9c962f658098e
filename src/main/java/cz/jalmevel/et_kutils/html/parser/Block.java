package cz.jalmevel.et_kutils.html.parser;

import java.util.List;

/**
 * One content block of an item (JSON): a header's size, an image's src, width and link url, a
 * table cell's width and the blocks inside it.
 */
public class Block {
    public BlockType type;
    public String text;
    public Integer size;
    public Integer width;
    public String src;
    public String url;
    /**
     * For table cells, the blocks shown inside that cell.
     */
    public List<Block> blocks;
}
