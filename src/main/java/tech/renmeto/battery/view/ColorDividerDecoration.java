/*
 * Draws a solid color divider after every RecyclerView item: below each item when the orientation
 * is LinearLayout.VERTICAL, and to its right otherwise. getItemOffsets reserves a strip of
 * dividerSize pixels at that edge of each item, and onDraw paints the ColorDrawable into the same
 * strip, so both methods must use the same edge.
 */
package tech.renmeto.battery.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

public class ColorDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    private int dividerSize;
    private int color;

    private int orientation;

    /**
     * colorRid and id are resource ids that are resolved once, here. id gives the thickness in
     * whole pixels, so later resource changes are not picked up.
     */
    public ColorDividerDecoration(Resources resources, @ColorRes int colorRid, @DimenRes  int id, int orientation){
        this.orientation=orientation;
        dividerSize = resources.getDimensionPixelSize(id);

        color = resources.getColor(colorRid);
        divider = new ColorDrawable(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any value other than VERTICAL is treated as horizontal. The last item gets an offset
        // too, so a divider also follows it.
        if(orientation==LinearLayout.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        }else{
            outRect.set(0,0,dividerSize,0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if(orientation==LinearLayout.VERTICAL) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The strip starts past the bottom margin because item offsets lie outside the
                // margins. For example, a child whose bottom is 100, with bottomMargin 8 and
                // dividerSize 2, gets a divider from 108 to 110 across the padded width.
                int top = view.getBottom() + params.bottomMargin;
                int bottom = top + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }else{
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            int childCount=parent.getChildCount();

            for (int i=0;i<childCount;i++){
                View view=parent.getChildAt(i);
                RecyclerView.LayoutParams params=(RecyclerView.LayoutParams) view.getLayoutParams();
                // This mirrors the vertical case turned sideways: the strip starts after the right
                // margin and spans the padded height.
                int left=view.getRight()+params.rightMargin;
                int right=left+dividerSize;
                divider.setBounds(left,top,right,bottom);
                divider.draw(c);
            }
        }

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
