/*
 * Orders layouts by the first two comma-separated numbers of LayoutRect, ascending by the first
 * and then by the second when the first values tie. So "10,5" sorts before "10,8" and after
 * "9,99".
 */
package com.fenrorex.idphoto.utils;

import com.fenrorex.idphoto.data.edit.LayoutDto;

import java.util.Comparator;

public class LayoutInsertSortingComparator implements Comparator<LayoutDto> {
    @Override
    public int compare(LayoutDto layout1, LayoutDto layout2) {
        // A LayoutRect with fewer than two parts or a non-numeric part throws.
        String[] tmp_LayoutRect = layout1.LayoutRect.split(",");
        float x1 = Float.valueOf(tmp_LayoutRect[0]);
        float y1 = Float.valueOf(tmp_LayoutRect[1]);

        String[] tmp_LayoutRect2 = layout2.LayoutRect.split(",");
        float x2 = Float.valueOf(tmp_LayoutRect2[0]);
        float y2 = Float.valueOf(tmp_LayoutRect2[1]);

        if(x1 > x2){
            return 1;
        }else if(x1 < x2){
            return -1;
        }else if (x1 == x2) {
            //x1==x2
            if (y1 > y2) {
                return 1;
            } else if (y1 < y2) {
                return -1;
            }
        }
        return 0;
    }
}
