/*
 * Two independent geometry helpers with no shared state. calcDegreeForTime turns a count of
 * seconds into an angle. calculateRectPoint finds the point on a circle at a given angle and
 * builds a Rect spanning from the center to that point, with the vertical edges offset by the
 * radius.
 */
package com.velsazo.help;

import android.graphics.Point;
import android.graphics.Rect;

public class CurcleCalc {

    public static float calcDegreeForTime(int seconds){
        float res = 0;

        if (seconds > 0) {
            float DEGR_PER_ONE_SEC = 6;

            // 60/seconds is integer division, done before the multiply. Example: 30 gives 2*6 =
            // 12, 45 gives 1*6 = 6, and anything above 60 gives 0. Zero or negative input returns
            // 0 without dividing.
            res = (60/seconds) * DEGR_PER_ONE_SEC;
        }
        return res;
    }

    //  calculate the position of the centeral of a chord corresponding to the divided arc
    public Rect calculateRectPoint(Point centerCoordinate, float radius, float degree){
        // calculate the length of a chord corresponding to the full arc
        double chordLength = 2.0f * radius * Math.sin(degree * Math.PI/360.0);

        // get X,Y coordinates
        Point arcPoint = new Point();
        // The angle is measured from the positive x axis. With screen y pointing down, larger
        // angles turn clockwise. The int casts truncate toward zero.
        arcPoint.x = centerCoordinate.x + (int)(Math.cos(Math.toRadians(degree)) * (radius));
        arcPoint.y = centerCoordinate.y + (int)(Math.sin(Math.toRadians(degree)) * (radius));

        // ger rect
        Rect rect = new Rect();
        // Negative angles fall into this first branch. Angles of 360 or more match no branch and
        // return an all-zero Rect.
        if (degree < 180){
            rect.left = centerCoordinate.x;
            rect.right = arcPoint.x;
            rect.top = centerCoordinate.y + (int) radius;
            rect.bottom = arcPoint.y - (int) radius;
        }else
            if (degree > 180 && degree < 360){
                rect.left = arcPoint.x;
                rect.right = centerCoordinate.x;
                rect.top = arcPoint.y + (int) radius;
                rect.bottom = centerCoordinate.y - (int) radius;
            } else
                if (degree == 180){
                    //  centeral symmetry
                    rect.left = centerCoordinate.x;
                    rect.right = centerCoordinate.x;
                    rect.top = centerCoordinate.y + (int) radius;
                    rect.bottom = centerCoordinate.y - (int) radius;

                }

        return rect;
    }
}
