package com.dalnorix.pad.gxtv.view.stickygrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.util.Arrays;

import org.obdezo.agility.view.SweetGridView;

/**
 * A grid that shows the items of a StickyGridHeadersSimpleAdapter in sections: where the header id
 * changes, a row holds the section's header (its getHeaderView, across the row), and the section's
 * last row is filled up with empty cells. The columns are set before the adapter. Item clicks
 * report the adapter's own positions; setSelection and the grid's adapter work on the grid's
 * positions.
 */
public class StickyGridHeadersGridView extends SweetGridView {

    private int numColumns;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new SectionAdapter((StickyGridHeadersSimpleAdapter) adapter));
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, ((SectionAdapter) getAdapter()).positions[position], id);
            }
        });
    }

    /**
     * Lays the wrapped adapter out in grid cells. positions[cell] is the item's position, HEADER
     * or FILLER; headerOf[cell] is the position of the first item of a header's section.
     */
    private class SectionAdapter extends BaseAdapter {

        private static final int HEADER = -1;
        private static final int FILLER = -2;

        private final StickyGridHeadersSimpleAdapter adapter;
        private int[] positions = new int[0];
        private int[] headerOf = new int[0];

        SectionAdapter(StickyGridHeadersSimpleAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    build();
                }
            });
            build();
        }

        void build() {
            int columns = Math.max(1, numColumns);
            int count = adapter.getCount();
            int[] cells = new int[2 * columns * (count + 1)];
            int[] heads = new int[cells.length];
            int size = 0;
            for (int i = 0; i < count; i++) {
                if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                    while (size % columns != 0) cells[size++] = FILLER;
                    heads[size] = i;
                    cells[size++] = HEADER;
                    while (size % columns != 0) cells[size++] = FILLER;
                }
                cells[size++] = i;
            }
            while (size % columns != 0) cells[size++] = FILLER;
            positions = Arrays.copyOf(cells, size);
            headerOf = Arrays.copyOf(heads, size);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return positions.length;
        }

        @Override
        public Object getItem(int cell) {
            return positions[cell] >= 0 ? adapter.getItem(positions[cell]) : null;
        }

        @Override
        public long getItemId(int cell) {
            return positions[cell] >= 0 ? adapter.getItemId(positions[cell]) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int cell) {
            return positions[cell] >= 0 && adapter.isEnabled(positions[cell]);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int cell) {
            if (positions[cell] == HEADER) return adapter.getViewTypeCount();
            if (positions[cell] == FILLER) return adapter.getViewTypeCount() + 1;
            return adapter.getItemViewType(positions[cell]);
        }

        @Override
        public View getView(int cell, View convertView, ViewGroup parent) {
            if (positions[cell] >= 0) return adapter.getView(positions[cell], convertView, parent);
            if (positions[cell] == FILLER) {
                return convertView != null ? convertView : new FillerCell(getContext());
            }
            HeaderCell headerCell = convertView != null ? (HeaderCell) convertView : new HeaderCell(getContext());
            View old = headerCell.getChildAt(0);
            View header = adapter.getHeaderView(headerOf[cell], old, headerCell);
            if (header != old) {
                headerCell.removeAllViews();
                headerCell.addView(header);
            }
            return headerCell;
        }
    }

    /**
     * Holds a header and spans the grid's width, over the row's filler cells.
     */
    private class HeaderCell extends FrameLayout {

        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = StickyGridHeadersGridView.this.getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight();
            if (width > 0) widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * An empty cell as high as the cell before it in its row, so that the row keeps its height.
     */
    private class FillerCell extends View {

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int index = indexOfChild(this);
            View before = index > 0 ? getChildAt(index - 1) : null;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    before != null ? before.getMeasuredHeight() : 0);
        }
    }
}
