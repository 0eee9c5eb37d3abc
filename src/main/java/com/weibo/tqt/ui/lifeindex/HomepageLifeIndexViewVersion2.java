/*
 * Lays out a CardGroup as a grid of life-index cards, where style 32 gives two columns and style
 * 48 gives three. The view's children alternate row, horizontal divider, row, and each row
 * alternates cell, vertical spacer, cell, so row k sits at child 2k and column c at row child 2c.
 * bindData either rebuilds everything or, when the group style is unchanged, adds or removes only
 * trailing cells and rows. It then binds each card into its cell, reusing a card of the same style
 * or swapping it through CardPool. rows and cells mirror the built views, and boundCount and
 * boundRowCount record what was last bound.
 */
package com.weibo.tqt.ui.lifeindex;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.weibo.tqt.almanac.DayAlmanac;
import com.weibo.tqt.ui.lifeindex.model.CardGroup;
import com.weibo.tqt.ui.lifeindex.model.LifeIndexCard;
import com.weibo.tqt.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 主页生活指数（加强版），根据data信息绘制出2列或者3列的生活指数网格。<br/>
 * 采用子View替换的方式实现绘制。
 */
public class HomepageLifeIndexViewVersion2 extends LinearLayout {

    public HomepageLifeIndexViewVersion2(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);

        this.context = context;
    }

    public HomepageLifeIndexViewVersion2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);

        this.context = context;
    }

    public HomepageLifeIndexViewVersion2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOrientation(LinearLayout.VERTICAL);

        this.context = context;
    }

    /**
     * Records the width from the incoming spec. setStyle divides this width into cell widths, so
     * the width only has a real value after a measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        DisplayMetrics metrics = new DisplayMetrics();
        ( (Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
    }

    /**
     * Sets the column count and cell size. The width is the measured width minus 10dp on each
     * side, split evenly: for example, 1000px with 10dp = 20px gives 480px cells for two columns
     * and 320px for three. Any style other than 48 is stored as 32 with two columns.
     */
    private void setStyle(int style) {
        switch (style) {
            case 32: {
                // 两列
                this.style = 32;
                columnCount = 2;
                itemHeight = DisplayUtil.dpToPx(62f);
                itemWidth = (measuredWidth - DisplayUtil.dpToPx(10f) * 2) / columnCount;
                break;
            }
            case 48: {
                // 三列
                this.style = 48;
                columnCount = 3;
                itemWidth = (measuredWidth - DisplayUtil.dpToPx(10f) * 2) / columnCount;
                itemHeight = DisplayUtil.dpToPx(78f);
                break;
            }
            default: {
                this.style = 32;
                columnCount = 2;
                itemWidth = (measuredWidth - DisplayUtil.dpToPx(10f) * 2) / columnCount;
                itemHeight = DisplayUtil.dpToPx(62f);
                break;
            }
        }
    }

    /**
     * Returns true when the group had cards and the grid was bound. Returns false after clearing
     * for a null group, style -1, or a null or empty card list. On a first bind or a changed style
     * the grid is rebuilt in full; on the same style only trailing cells and rows are adjusted in
     * place. Either way, each card index is then bound to the cell at the same index.
     */
    public boolean bindData(String city, String cityName, CardGroup group, DayAlmanac almanac) {

        boolean layoutRequested = false;

        if (group != null && group.getStyle() != -1 && group.getCards() != null
                && group.getCards().size() != 0) {
            // 数据有效
            if (this.rowGap == -1) {
                rowGap = DisplayUtil.dpToPx(9f);
            }
            if (dividerSize == -1) {
                dividerSize = DisplayUtil.dpToPx(1f);
            }

            int newStyle = group.getStyle();
            int alldataCount = group.getCards().size();
            int newRowCount = -1;
            boolean reset = false;

            if (this.style == -1) {
                reset = true;
            } else {
                // 已经绑定过，判断是否需要reset
                if (this.style != newStyle) {
                    // style 不一致，需要重新创建
                    this.clearCells();
                    this.reset();
                    reset = true;
                } else if (boundCount > 0) {
                    // style一致
                    // 计算是否需要重绘
                    newRowCount = rowCount(newStyle, alldataCount);
                    if (boundRowCount == newRowCount) {
                        // 行数一样
                        if (boundCount == alldataCount) {
                            // 没有检测到新的卡片需要增加和删除
                            // 不需要绘制分割线
                            reset = false;
                        } else if (boundCount > alldataCount) {
                            // 删除
                            int willremove = boundCount - alldataCount;
                            // Same row count but fewer cards: trailing cells leave the list and
                            // their cards go back to the pool, while the emptied cell views stay
                            // in the row as blanks.
                            for (int i = 0; i < willremove; i++) {
                                LinearLayout cell = cells.remove(cells.size() - 1);
                                recycleCell(cell);
                            }
                            reset = false;
                        } else {
                            // 增加
                            int willAdd = alldataCount - boundCount;
                            // The new cells already exist empty in the current rows, so they are
                            // only looked up by index. For example, two columns with 3 bound and 4
                            // new takes index 3, which is row 1, column 1.
                            for (int i = 0; i < willAdd; i++) {
                                LinearLayout cell = getCellAt(newStyle, boundCount + i);
                                cells.add(cell);
                            }
                            reset = false;
                        }
                    } else if (boundRowCount > newRowCount) {
                        // 减少行数
                        int willRemoveCell = boundCount - alldataCount;
                        for (int i = 0; i < willRemoveCell; i++) {
                            LinearLayout cell = cells.remove(cells.size() - 1);
                            recycleCell(cell);
                        }
                        int willRemoveRow = boundRowCount - newRowCount;
                        for (int i = 0; i < willRemoveRow; i++) {
                            int lastChildIndex = rows.size() - 1;
                            LinearLayout row = rows.remove(lastChildIndex);
                            row.removeAllViews();
                            // Row k is child 2k and its divider is child 2k-1; the row is removed
                            // first so the divider's index stays valid. For example, dropping rows
                            // 2 and 1 removes children 4 and 3, then 2 and 1.
                            removeViewAt(lastChildIndex * 2); // 删除row
                            removeViewAt(lastChildIndex * 2 - 1); // 删除line
                        }
                        LinearLayout lastRow = rows.get(rows.size() - 1);
                        // The new last row gets the bottom gap that the removed last row had.
                        setRowBottomMargin(newStyle, lastRow, rowGap);
                        reset = false;
                    } else {
                        // 增加行数
                        LinearLayout lastRow = rows.get(rows.size() - 1);
                        // 先把最后一行的margin去掉
                        setRowBottomMargin(newStyle, lastRow, 0);

                        // Each added row is preceded by a divider, keeping the row, divider, row
                        // child order that getCellAt and the removal indexes rely on. New cells
                        // take their size from the last setStyle call.
                        int willAddRow = newRowCount - boundRowCount;
                        for (int i = 0; i < willAddRow; i++) {
                            View line = newDivider();
                            addView(line);
                            LinearLayout row = newRow();
                            fillRow(newStyle, row);
                            addView(row);
                            rows.add(row);
                        }

                        // 先把增加的空间都添加进cell
                        int willAddCell = alldataCount - boundCount;
                        for (int i = 0; i < willAddCell; i++) {
                            LinearLayout cell = getCellAt(newStyle, boundCount + i);
                            cells.add(cell);
                        }

                        reset = false;
                    }
                }
            }

            // After an in-place change the counters are taken from the lists, which now match the
            // new card count.
            if (reset == false) {
                boundRowCount = rows.size();
                boundCount = cells.size();
            }

            if (reset == true) {
                this.clearCells();
                this.reset();
                // setStyle must run before fillRow, because newCell sizes each cell from itemWidth
                // and itemHeight.
                setStyle(newStyle);
                int totalRowCount = -1;
                if (alldataCount % columnCount == 0) {
                    totalRowCount = alldataCount / columnCount;
                } else {
                    totalRowCount = alldataCount / columnCount + 1;
                }
                for (int i = 0; i < totalRowCount; i++) {
                    if (i != 0) {
                        View divider = newDivider();
                        addView(divider);
                    }

                    LinearLayout row = newRow();
                    // fillRow uses style as stored by setStyle, so a group style other than 32 or
                    // 48 builds two columns. The next bind with that same group style then differs
                    // from the stored 32 and rebuilds again.
                    fillRow(style, row);
                    addView(row);
                    rows.add(row);
                }

                // 设置垂直方向的间隔
                if (totalRowCount >= 1) {
                    // The rowGap margins go on the vertical spacers of the first and last rows,
                    // insetting those lines from the grid's top and bottom edges.
                    LinearLayout firstRow = rows.get(0);
                    setRowTopMargin(style, firstRow, rowGap);

                    LinearLayout lastRow = rows.get(rows.size() - 1);
                    setRowBottomMargin(style, lastRow, rowGap);
                }

                // 记录下所有的cell
                for (int i = 0; i < alldataCount; i++) {
                    // Cells are registered in card order, row by row, so cells.get(i) matches card
                    // i below.
                    LinearLayout cell = getCellAt(style, i);
                    cells.add(cell);
                }

                // 设置下绑定信息
                boundRowCount = rows.size();
                boundCount = alldataCount;
            }

            ArrayList<LifeIndexCard> viewData = group.getCards();
            // On every path above cells.size() ends equal to the card count, so each index finds a
            // cell.
            for (int i = 0; i < viewData.size(); i++) {
                LinearLayout cell = cells.get(i);
                LifeIndexCard data = viewData.get(i);
                if (data != null && data.getCardStyle() != -1) {
                    int cardstyle = viewData.get(i).getCardStyle();
                    BaseLifeIndexCard view = (BaseLifeIndexCard)cell.getChildAt(0);
                    if (view != null) {
                        // A card whose style equals the item's style is rebound in place.
                        // Otherwise the old card is recycled and a pooled card of the new style is
                        // added at the cell size.
                        if (view.getCardStyle() == cardstyle) {
                            // 复用View，重新绑定数据
                            view.bindData(city, data, almanac);
                        } else {
                            // 删除原来的View，并重新填充
                            recycleCell(cell);
                            BaseLifeIndexCard newCard =
                                    CardPool.getInstance(context).obtainCard(cardstyle);
                            // If the pool returns null, the cell stays empty.
                            if (newCard != null) {
                                cell.addView(newCard, new LinearLayout.LayoutParams(itemWidth,
                                        itemHeight));
                                newCard.bindData(city, data, almanac);
                            }
                        }
                    } else {
                        // 填充一个View并绑定数据
                        BaseLifeIndexCard newCard =
                                CardPool.getInstance(context).obtainCard(cardstyle);
                        if (newCard != null) {
                            cell.addView(newCard, new LinearLayout.LayoutParams(itemWidth,
                                    itemHeight));
                            newCard.bindData(city, data, almanac);
                        }
                    }
                } else {
                    // 清除 cell 中保存的数据，但不回收
                    cell.removeAllViews();
                }
            }

            layoutRequested = true;
        } else {
            // 数据为空
            this.clearCells();
            this.reset();
        }
        return layoutRequested;
    }

    /**
     * Assumes the card, if any, is the cell's only child, at index 0; it is detached before being
     * handed to CardPool.
     */
    private void recycleCell(LinearLayout cell) {
        BaseLifeIndexCard view = (BaseLifeIndexCard)cell.getChildAt(0);
        cell.removeAllViews();
        CardPool.getInstance(context).recycleCard(view);
    }

    /**
     * Row children 1 and 3 are the vertical spacers between cells, so the margin shortens those
     * lines rather than moving the cells; two-column rows have only child 1. Styles other than 32
     * and 48 change nothing.
     */
    private void setRowTopMargin(int style, LinearLayout row, int margin) {
        if (style == 32) {
            View line1 = row.getChildAt(1);
            LayoutParams params = (LayoutParams)line1.getLayoutParams();
            params.topMargin = margin;
            line1.setLayoutParams(params);
        } else if (style == 48) {
            View line1 = row.getChildAt(1);
            LayoutParams params1 = (LayoutParams)line1.getLayoutParams();
            params1.topMargin = margin;
            line1.setLayoutParams(params1);

            View line2 = row.getChildAt(3);
            LayoutParams params2 = (LayoutParams)line2.getLayoutParams();
            params2.topMargin = margin;
            line2.setLayoutParams(params2);
        }
    }

    /**
     * Uses the same spacer positions as setRowTopMargin, applied to the bottom; passing 0 removes
     * the gap from a row that is no longer last.
     */
    private void setRowBottomMargin(int style, LinearLayout row, int margin) {
        if (style == 32) {
            View line1 = row.getChildAt(1);
            LayoutParams params = (LayoutParams)line1.getLayoutParams();
            params.bottomMargin = margin;
            line1.setLayoutParams(params);
        } else if (style == 48) {
            View line1 = row.getChildAt(1);
            LayoutParams params1 = (LayoutParams)line1.getLayoutParams();
            params1.bottomMargin = margin;
            line1.setLayoutParams(params1);

            View line2 = row.getChildAt(3);
            LayoutParams params2 = (LayoutParams)line2.getLayoutParams();
            params2.bottomMargin = margin;
            line2.setLayoutParams(params2);
        }
    }

    /**
     * Any style other than 32 counts as three columns here, unlike setStyle, which treats unknown
     * styles as two.
     */
    private int rowCount(int style, int alldataCount) {
        int totalRowCount = -1;
        int column =
                (style == 32) ? 2 : 3;
        if (alldataCount % column == 0) {
            totalRowCount = alldataCount / column;
        } else {
            totalRowCount = alldataCount / column + 1;
        }

        return totalRowCount;
    }

    /**
     * Maps a card index to a row and a column, then to row child 2 times the column to step past
     * the spacers. For example, style 48 index 4 is row 1, column 1, which is row child 2.
     */
    private LinearLayout getCellAt(int style, int i) {
        LinearLayout cell = null;
        int rowAt = -1;
        int columnAt = -1;
        if (style == 32) {
            rowAt = i / 2;
            columnAt = i % 2;
        } else if (style == 48) {
            rowAt = i / 3;
            columnAt = i % 3;
        }
        LinearLayout row = rows.get(rowAt);
        cell = (LinearLayout)row.getChildAt(columnAt * 2);
        return cell;
    }

    /**
     * Returns each card to CardPool, empties cells and rows, and removes every child of this view,
     * but leaves the counters and style untouched. bindData always follows it with reset().
     */
    private void clearCells() {
        for (LinearLayout cell : cells) {
            BaseLifeIndexCard card = (BaseLifeIndexCard)cell.getChildAt(0);
            if (card != null) {
                cell.removeAllViews();
                CardPool.getInstance(context).recycleCard(card);
            }
            if (cell != null) {
                cell.removeAllViews();
            }
        }
        cells.clear();
        for (LinearLayout row : rows) {
            row.removeAllViews();
        }
        rows.clear();
        removeAllViews();
    }

    /**
     * Builds cell, spacer, cell, plus spacer, cell for style 48; any other style leaves the row
     * empty.
     */
    private void fillRow(int style, LinearLayout row) {
        int column = 0;

        if (style == 32) {
            column = 2;
        } else if (style == 48) {
            column = 3;
        }

        for (int i = 0; i < column; i++) {
            if (i != 0) {
                View divider = newSpacer(LayoutParams.MATCH_PARENT, false);
                row.addView(divider);
            }

            LinearLayout lifeIndexView = newCell();
            row.addView(lifeIndexView);
        }
    }

    private LinearLayout newRow() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);

        return linearLayout;
    }

    /**
     * Returns the style and bound counters to the -1 "not bound" value that bindData tests, and
     * empties both lists without touching any view.
     */
    private void reset() {
        style = -1;
        columnCount = -1;
        boundCount = -1;
        boundRowCount = -1;
        rows.clear();
        cells.clear();
    }

    private LinearLayout newCell() {
        LinearLayout linearLayout = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(itemWidth, itemHeight);
        linearLayout.setLayoutParams(layoutParams);

        return linearLayout;
    }

    /**
     * Builds a vertical line dividerSize wide. A margin of MATCH_PARENT means no margin; otherwise
     * the margin goes on top when reverse is true and on the bottom when it is false. The color's
     * alpha byte 0x19 makes the line mostly transparent.
     */
    private View newSpacer(int margin, boolean reverse) {
        View line = new View(context);
        LayoutParams lineParams = new LayoutParams(dividerSize, LayoutParams.MATCH_PARENT);
        line.setBackgroundColor(0x19DFDFDF);
        if (margin == LayoutParams.MATCH_PARENT) {
            line.setLayoutParams(lineParams);
        } else {
            if (reverse == true) {
                lineParams.topMargin = margin;
            } else {
                lineParams.bottomMargin = margin;
            }
            line.setLayoutParams(lineParams);
        }
        return line;
    }

    /**
     * Builds a full-width horizontal line, dividerSize tall, in the same color as the spacers.
     */
    private View newDivider() {
        View line = new View(context);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, dividerSize);
        line.setBackgroundColor(0x19DFDFDF);
        line.setLayoutParams(lineParams);
        return line;
    }

    /**
     * Returns the first cell for two columns. For three columns it returns the second cell, the
     * middle of the top row, when at least two exist. Returns null when nothing is bound.
     */
    public View getTipsAnchor() {
        View anchor = null;
        if (cells != null && cells.size() > 0) {
            if (style == 32) {
                anchor = cells.get(0);
            } else {
                if (style == 48) {
                    if (cells.size() >= 2) {
                        anchor = cells.get(1);
                    }
                }
            }
        }
        return anchor;
    }

    /**
     * Holds -1 until a group is bound, and again after the grid is cleared.
     */
    public int getHomepageLifeindexViewVersion2Style() {
        return style;
    }

    public int getBottomMarginToTab() {
        return DisplayUtil.dpToPx(33f);
    }

    private int measuredWidth;

    /**
     * reset returns style, columnCount, boundCount and boundRowCount to -1, while the item sizes
     * keep their last values and rowGap and dividerSize are computed only once.
     */
    private int itemWidth = -1;
    private int itemHeight = -1;
    private int rowGap = -1;
    private int dividerSize = -1;
    private int style = -1;
    private int columnCount = -1;
    private int boundCount = -1;
    private int boundRowCount = -1;
    private Context context;
    /**
     * rows holds each row in child order and cells each bound cell in card order; both must stay
     * in step with the views.
     */
    private ArrayList<LinearLayout> rows = new ArrayList<LinearLayout>();
    private ArrayList<LinearLayout> cells = new ArrayList<LinearLayout>();

}
