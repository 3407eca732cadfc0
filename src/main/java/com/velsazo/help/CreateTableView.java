/*
 * Builds a TableLayoutExt with up to two bold header rows followed by one row per data list,
 * colored by the int arguments. The larger header count becomes a span, so the cells of the
 * shorter header are widened to cover the same columns. In data rows, String cells are wrapped in
 * TextViewExt and View cells are added as they are. Every data cell except the last in its row
 * gets a right and a top margin. The whole table gets 15dp margins.
 */
package com.velsazo.help;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velsazo.view.TableLayoutExt;
import com.velsazo.view.TextViewExt;

import java.util.ArrayList;

public class CreateTableView {

    public TableLayout createTable (Context ctx, ArrayList<String> header, ArrayList<String> header1, ArrayList<ArrayList<Object>> data, int fHeaderColor, int fHeaderTextColor, int fBackGroundColorEmpty, int fDataTextColor, int tableRowColor){
        // create table
        TableLayoutExt tableLayout = new TableLayoutExt(ctx);
        tableLayout.setStretchAllColumns(true);
        tableLayout.setShrinkAllColumns(true);

        // p leaves 3dp gaps to the right of and above each cell. p_end below keeps only the top
        // gap, so the last cell sits flush on the right.
        TableRow.LayoutParams p = new TableRow.LayoutParams();
        p.rightMargin = DisplayHelper.dpToPixel(3, ctx);
        p.topMargin = DisplayHelper.dpToPixel(3, ctx);

        TableRow.LayoutParams p_end = new TableRow.LayoutParams();
        p_end.topMargin = DisplayHelper.dpToPixel(3, ctx);

        // Header
        int span = Math.max(header.size(), header1.size());
        // span is the larger of the two header sizes. When both lists are empty, no header rows
        // are built at all.
        if (span > 0) {
            // either header row may be empty
            int header_span = header.isEmpty() ? 1 : span / header.size();
            // Integer division sets each cell's span. Example: 2 names in header and 6 in header1
            // give span 6, so each header cell spans 3 columns and each header1 cell spans 1. With
            // 4 and 3 names, each header1 cell gets 4/3 = 1, so that row does not cover all 4
            // columns.
            int header1_span = header1.isEmpty() ? 1 : span / header1.size();
            TableRow.LayoutParams header_params = new TableRow.LayoutParams();
            header_params.span = header_span;
            // header1 cells fill the width given to them. Each params object is shared by every
            // cell of its row.
            TableRow.LayoutParams header1_params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            header1_params.span = header1_span;

            TableRow tableRow = new TableRow(ctx);

            for (int j = 0; j < header.size(); j++) {
                TextView textView = new TextView(ctx);
                textView.setText(header.get(j));

                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setBackgroundColor(fHeaderColor);
                textView.setTextColor(fHeaderTextColor);
                textView.setLayoutParams(header_params);

                tableRow.addView(textView);
            }
            // The row is added only if it has cells, so an empty header list produces no blank row
            // above header1.
            if (header.size() > 0) {
                tableLayout.addView(tableRow);
            }
            tableRow = new TableRow(ctx);
            for (int j = 0; j < header1.size(); j++) {
                TextView textView = new TextView(ctx);

                textView.setText(header1.get(j));
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setBackgroundColor(fHeaderColor);
                textView.setTextColor(fHeaderTextColor);

                // Index j always equals the row's current child count, so cells keep the list
                // order.
                tableRow.addView(textView, j, header1_params);
            }
            if (header1.size() > 0) {
                tableLayout.addView(tableRow);
            }
        }

        for(int i=0; i<data.size();i++){
            TableRow tableRow = new TableRow(ctx);
            tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
            tableRow.setBackgroundColor(tableRowColor);

            ArrayList<Object> data_row = data.get(i);
            for (int j=0; j<data_row.size();j++){
                // Cells that are neither a String nor a View (null included) are skipped, and the
                // cells after them move one column left.
                if (data_row.get(j) instanceof String) {
                    TextViewExt textView = new TextViewExt(ctx);
                    textView.setText((String) data_row.get(j));
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);

                    textView.setBackgroundColor(fBackGroundColorEmpty);
                    textView.setTextColor(fDataTextColor);

                    if (j == data_row.size() - 1) {
                        textView.setLayoutParams(p_end);
                    } else {
                        textView.setLayoutParams(p);
                    }
                    tableRow.addView(textView);
                } else if (data_row.get(j) instanceof View){
                    // A supplied View has its layout params replaced. It must not already have a
                    // parent, or addView throws IllegalStateException.
                    View v = (View) data_row.get(j);
                    if (j == data_row.size() - 1) {
                        v.setLayoutParams(p_end);
                    } else {
                        v.setLayoutParams(p);
                    }
                    tableRow.addView(v);
                }
            }
            tableLayout.addView(tableRow);
        }

        // 15dp margins on every side of the finished table.
        TableRow.LayoutParams p1 = new TableRow.LayoutParams();
        p1.rightMargin = DisplayHelper.dpToPixel(15, ctx);
        p1.leftMargin = DisplayHelper.dpToPixel(15, ctx);
        p1.topMargin = DisplayHelper.dpToPixel(15, ctx);
        p1.bottomMargin = DisplayHelper.dpToPixel(15, ctx);

        tableLayout.setLayoutParams(p1);
        return tableLayout;
    }
}
