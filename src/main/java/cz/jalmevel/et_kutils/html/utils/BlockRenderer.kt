/*
 * Turns a JSON array of parsed blocks into a flat list of widgets that share one style source,
 * BlockConfig. getWidgetsFromJson decodes the blocks with Moshi and consumes them from the front
 * of one mutable list. Simple blocks map one-to-one to a render function. List and table start
 * blocks pull the blocks that follow through getBlocksUntil, which removes them from that same
 * list, so they are not visited again. Table cells hold nested blocks that getTableColumnWidgets
 * renders per cell, and the optional custom-widget hook, kept in a companion field, gets the first
 * chance at every block at both levels.
 */
package cz.jalmevel.et_kutils.html.utils

import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.html.parser.BlockType
import cz.jalmevel.et_kutils.html.parser.BlockType.*
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockLabelWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockListItemWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockTableWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget

class BlockRenderer {

    companion object {

        /**
         * Overwritten by every getWidgetsFromJson call, with null when none is passed.
         * getTableColumnWidgets reads this field rather than a parameter, so table cells use the
         * hook from the most recent call.
         */
        var renderCustomWidget: IRenderCustomWidget? = null

        fun getWidgetsFromJson(
            blockJson: String,
            renderCustomWidget: IRenderCustomWidget? = null
        ): ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
            // Stored before the loop because table rendering reads the field, not the parameter;
            // passing null clears a hook left by an earlier call.
            this.renderCustomWidget = renderCustomWidget
            val moshi = Moshi.Builder().build()
            // The result is cast to ArrayList so blocks can be consumed with removeAt, here and in
            // getBlocksUntil; Moshi's default List adapter builds an ArrayList.
            val blockList = moshi.adapter<List<Block>>(
                Types.newParameterizedType(List::class.java, Block::class.java)
            ).fromJson(blockJson) as ArrayList<Block>
            val widgetList = arrayListOf<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()

            if (blockList.isEmpty()) return widgetList

            // Each pass removes the head block, and the list and table branches also remove their
            // following blocks. For example, [unorderedListStart, listItem, listItem,
            // unorderedListEnd, paragraph] takes two passes: the first consumes the first four
            // blocks, the second the paragraph.
            while (blockList.size > 0) {
                val block = blockList.removeAt(0)

                //custom widget
                if (renderCustomWidget != null) {
                    // A non-null result replaces default rendering entirely, even for list or
                    // table start blocks, whose following blocks are then handled one by one on
                    // later passes.
                    val custom = renderCustomWidget.renderCustomWidget(block)
                    if (custom != null) {
                        widgetList.add(custom)
                        continue
                    }
                }

                when (block.type) {
                    paragraph -> widgetList.add(BlockRenderer.renderParagraph(block))
                    // The start type picks the matching end type and the numbering mode passed to
                    // renderList.
                    unorderedListStart, orderedListStart -> widgetList.addAll(
                        BlockRenderer.renderList(
                            getBlocksUntil(
                                block, blockList,
                                if (block.type == unorderedListStart) unorderedListEnd else orderedListEnd
                            ),
                            block.type == orderedListStart
                        )
                    )
                    image -> widgetList.add(BlockRenderer.renderImage(block))
                    space -> widgetList.add(BlockRenderer.renderSpace(block))
                    headers -> widgetList.add(BlockRenderer.renderHeader(block))
                    horizontalLine -> widgetList.add(BlockRenderer.renderHorizontalLine())
                    tableStart -> widgetList.addAll(
                        BlockRenderer.renderTable(
                            getBlocksUntil(
                                block,
                                blockList,
                                tableEnd
                            )
                        )
                    )
                    else -> println("xxx neznamy block type")
                }
            }

            return widgetList
        }

        /**
         * Returns firstBlock followed by the blocks removed from the front of listOfBlocks, up to
         * but not including the first block of type until. That terminator is removed and dropped;
         * if none is found, every remaining block is consumed. The caller's list is mutated.
         */
        fun getBlocksUntil(
            firstBlock: Block,
            listOfBlocks: ArrayList<Block>,
            until: BlockType
        ): ArrayList<Block> {
            val blockList = arrayListOf(firstBlock)

            if (listOfBlocks.isEmpty()) return blockList

            while (listOfBlocks.size > 0) {
                val block = listOfBlocks.removeAt(0)
                if (block.type == until) return blockList
                blockList.add(block)
            }
            return blockList
        }

        /**
         * Centres a separator line of separatorSizePx inside a gap of spacePx. For example, a
         * spacePx of 20 and a height of 2 give margins of 9 above and 9 below, so the whole gap is
         * 20.
         */
        fun renderHorizontalLine(): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
            return SpaceWidget().apply {
                // A null separatorColor falls back to a transparent line, which still takes up the
                // same space.
                this.color = BlockConfig.separatorColor ?: R.color.transparent
                this.heightPx = BlockConfig.separatorSizePx.toInt()
                this.marginLeftPx = BlockConfig.horizontalMarginPx
                this.marginRightPx = BlockConfig.horizontalMarginPx
                this.marginTopPx = (BlockConfig.spacePx - this.heightPx) / 2
                this.marginBottomPx = (BlockConfig.spacePx - this.heightPx) / 2
            }
        }

        /**
         * Builds an image padded like a paragraph. Its maximum width is the block width scaled by
         * maxImageStretch: a width of 300 and a stretch of 1.5 give 450. With no width, maxWidthPx
         * is left at the widget default.
         */
        fun renderImage(block: Block): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
            return BlockImageWidget().apply {
                this.linkColor = this.etColor(BlockConfig.linkColor)
                this.textColorRes = BlockConfig.textColor
                this.backgroundColorRes = BlockConfig.backgroundColor
                this.paddingLeftPx = BlockConfig.horizontalMarginPx
                this.paddingRightPx = BlockConfig.horizontalMarginPx
                this.paddingBottomPx = BlockConfig.paragraphMarginPx
                this.paddingTopPx = BlockConfig.topMarginPx
                block.width?.also {
                    this.maxWidthPx = (it * BlockConfig.maxImageStretch).toInt()
                }
                this.heightPx = WRAP_CONTENT
                this.scaleType = ImageView.ScaleType.FIT_CENTER
                block.src?.also { this.url = it }
                // The listener is always attached, but a click only opens a custom tab when the
                // block has a url.
                this.setOnClickListener {
                    block.url?.also {
                        ChromeTabUtils.launch(it, etColor(R.color.colorPrimary))
                    }
                }
            }
        }

        /**
         * The height is always spacePx, whatever block is given; renderTable and renderList call
         * this with no block.
         */
        fun renderSpace(block: Block? = null): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
            return SpaceWidget().apply {
                this.heightPx = BlockConfig.spacePx
            }
        }


        fun renderHeader(block: Block): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
            return BlockLabelWidget().apply {
                this.linkColor = this.etColor(BlockConfig.linkColor)
                this.textColorRes = BlockConfig.headerColor
                this.backgroundColorRes = BlockConfig.backgroundColor
                this.paddingLeftPx = BlockConfig.horizontalMarginPx
                this.paddingRightPx = BlockConfig.horizontalMarginPx
                this.paddingBottomPx = BlockConfig.paragraphMarginPx
                this.paddingTopPx = BlockConfig.topMarginPx
                BlockConfig.headerFont?.also { this.fontRes = it }
                // A header with no size is treated as size 6. The value from headerFontSize goes
                // through getDp before it becomes the pixel text size.
                this.textSizePx = getDp(BlockConfig.headerFontSize(block.size ?: 6))
                this.text = block.text ?: ""
            }
        }

        fun renderParagraph(block: Block): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
            return BlockLabelWidget().apply {
                this.linkColor = this.etColor(BlockConfig.linkColor)
                this.textColorRes = BlockConfig.textColor
                this.backgroundColorRes = BlockConfig.backgroundColor
                this.paddingLeftPx = BlockConfig.horizontalMarginPx
                this.paddingRightPx = BlockConfig.horizontalMarginPx
                this.paddingBottomPx = BlockConfig.paragraphMarginPx
                this.paddingTopPx = BlockConfig.topMarginPx
                BlockConfig.regularFont?.also { this.fontRes = it }
                this.text = block.text ?: ""
            }
        }

        /**
         * Returns an empty list when there is no cell, otherwise one BlockTableWidget followed by
         * a space widget.
         */
        fun renderTable(blocks: ArrayList<Block>?): ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
            val widgetList = arrayListOf<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()
            val itemsArray = arrayListOf<ArrayList<Block>>()
            var blockList = arrayListOf<Block>()
            // Only header and cell blocks make up a row, and a rowEnd closes the row. Empty rows
            // are skipped; cells after the last rowEnd make the last row.
            blocks?.forEach { block ->
                if (block.type == tableHeader || block.type == tableCell) {
                    blockList.add(block)
                } else if (block.type == rowEnd && blockList.size > 0) {
                    itemsArray.add(blockList)
                    blockList = arrayListOf()
                }
            }
            // Cells after the last rowEnd, or in a table without any rowEnd, still form a final
            // row.
            if (blockList.size > 0) itemsArray.add(blockList)


            // The longest row sets the column count. With no rows, maxOrNull gives null and the
            // apply block, including the space widget, is skipped.
            itemsArray.map { it.size }
                .maxOrNull()?.apply {
                    // Weights are written row by row, so a later row overwrites earlier widths,
                    // and a cell without a width writes -1. Rows with widths [2, 1] then [null, 3]
                    // give [-1, 3]; a shorter later row leaves the trailing columns as they were.
                    val weightsArray = IntArray(this)
                    itemsArray.forEach { row ->
                        row.forEachIndexed { index, block ->
                            weightsArray[index] = block.width ?: -1
                        }
                    }

                    val gridArray = ArrayList<ArrayList<ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>>>()
                    // getTableColumnWidgets empties each row list as it renders it, so this step
                    // must come after the weights loop.
                    itemsArray.forEach { row ->
                        gridArray.add(
                            BlockRenderer.getTableColumnWidgets(row)
                        )
                    }

                    widgetList.add(
                        BlockTableWidget().apply {
                            this.gridArray = gridArray
                            // Weights are only set when at least one column has an explicit width;
                            // otherwise the table widget keeps its own layout.
                            if (weightsArray.any { it != -1 }) {
                                this.weights = weightsArray
                            }
                            this.backgroundColorRes = BlockConfig.backgroundColor
                            this.paddingLeftPx = BlockConfig.horizontalMarginPx
                            this.paddingRightPx = BlockConfig.horizontalMarginPx
                            this.paddingTopPx = BlockConfig.topMarginPx
                            this.paddingBottomPx = BlockConfig.topMarginPx
                        }
                    )
                    widgetList.add(
                        renderSpace()
                    )
                }

            return widgetList
        }

        /**
         * Returns one inner list per cell, in cell order, holding the widgets for that cell's
         * nested blocks. The blocks list passed in is emptied.
         */
        fun getTableColumnWidgets(blocks: ArrayList<Block>): ArrayList<ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>> {
            val widgetList = arrayListOf<ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>>()

            while (blocks.size > 0) {
                val block = blocks.removeAt(0)
                // A copy is taken so that removeAt and getBlocksUntil consume the copy rather than
                // the cell's own nested list; a cell with no nested blocks yields an empty copy.
                val blocksOneItem = ArrayList(block.blocks ?: listOf())

                // An entry is added even for a cell that yields no widget, so cell positions stay
                // aligned with the columns and weights.
                widgetList.add(arrayListOf())
                while (blocksOneItem.size > 0) {
                    val blockOneItem = blocksOneItem.removeAt(0)

                    //custom widget
                    if (renderCustomWidget != null) {
                        // Table cells use the separate renderCustomTableWidget hook. A non-null
                        // result skips the default rendering for that nested block.
                        val custom =
                            renderCustomWidget!!.renderCustomTableWidget(blockOneItem)
                        if (custom != null) {
                            widgetList.last().add(custom)
                            continue
                        }
                    }

                    when (blockOneItem.type) {
                        // Paragraph and header padding is zeroed because the table widget applies
                        // the outer padding itself.
                        paragraph -> widgetList.last()
                            .add(BlockRenderer.renderParagraph(blockOneItem).apply {
                                this.paddingRightPx = 0
                                this.paddingLeftPx = 0
                                this.paddingBottomPx = 0
                                this.paddingTopPx = 0
                            })
                        unorderedListStart, orderedListStart -> {
                            widgetList.last().addAll(
                                BlockRenderer.renderList(
                                    getBlocksUntil(
                                        blockOneItem,
                                        blocksOneItem,
                                        if (blockOneItem.type == unorderedListStart) unorderedListEnd else orderedListEnd
                                    ),
                                    blockOneItem.type == orderedListStart
                                )
                            )
                        }
                        image -> widgetList.last()
                            .add(BlockRenderer.renderImage(blockOneItem))
                        space -> widgetList.last()
                            .add(BlockRenderer.renderSpace(blockOneItem))
                        headers -> widgetList.last()
                            .add(BlockRenderer.renderHeader(blockOneItem).apply {
                                this.paddingRightPx = 0
                                this.paddingLeftPx = 0
                                this.paddingBottomPx = 0
                                this.paddingTopPx = 0
                            })
                        horizontalLine -> widgetList.last()
                            .add(BlockRenderer.renderHorizontalLine())
                        else -> println("xxx neznamy block type")

                    }
                }
            }
            return widgetList
        }

        /**
         * Only listItem blocks produce rows, so the start block and any other block types in the
         * slice are skipped. Ordered lists number items from 1 ("1. ", "2. ") with text colour and
         * the regular font, while unordered lists use a bullet with link colour and the bullet
         * font.
         */
        fun renderList(
            blocks: List<Block>?,
            isOrdered: Boolean
        ): ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
            val widgetList = arrayListOf<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()

            // numbering counts list items only, not the list start block
            var itemNumber = 0
            blocks?.forEach { block ->
                if (block.type == listItem) {
                    itemNumber++
                    widgetList.add(
                        BlockListItemWidget().apply {
                            this.paddingLeftPx = BlockConfig.listLeftMarginPx
                            this.paddingRightPx = BlockConfig.horizontalMarginPx
                            this.paddingBottomPx = BlockConfig.paragraphMarginPx
                            this.paddingTopPx = BlockConfig.topMarginPx
                            this.backgroundColorRes = BlockConfig.backgroundColor
                            this.textColorRes = BlockConfig.textColor
                            this.linkColor = etColor(BlockConfig.linkColor)
                            this.text = block.text ?: ""
                            this.fontRes = BlockConfig.regularFont
                            this.prefixColorRes =
                                if (isOrdered) BlockConfig.textColor else BlockConfig.linkColor
                            this.prefixText = if (isOrdered) "$itemNumber. " else "• "
                            this.prefixFontRes =
                                if (isOrdered) BlockConfig.regularFont else BlockConfig.listBulletFont
                        }

                    )
                }
            }

            // A trailing space is always appended, even when no list items were found.
            widgetList.add(
                SpaceWidget().apply {
                    this.heightPx = BlockConfig.spacePx
                }
            )

            return widgetList
        }
    }
}
