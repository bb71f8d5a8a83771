/*
 * A LinearLayout that always measures itself as an exact square. The side is a third of its width
 * after 20 px gaps are removed between as many 100 dp columns as fit.
 */
package in.melroro.codexerp2.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class MySquareLinearLayout extends LinearLayout {

    public  MySquareLinearLayout(Context context){
       super(context);
    }

    public  MySquareLinearLayout(Context context, AttributeSet attributeSet ){
        super(context,attributeSet);
    }
    public  MySquareLinearLayout(Context context, AttributeSet attributeSet, int defstyle){
        super(context,attributeSet,defstyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int gridWidth = View.MeasureSpec.getSize(widthMeasureSpec);  // Raw integer value of the measured grid width (this view).
        // How many 100dp cells fit in the width
        int multiple = (int)(gridWidth / (100 * this.getResources().getDisplayMetrics().density));

        int marginBetween = 20;
        // Continuing the example, 1080 - 2 * 20 = 1040 and round(1040 / 3) = 347 px per side.
        // Below 100 dp, multiple is 0 and the gap term adds 20 px instead.
        int availableSpace = gridWidth - (multiple - 1) * marginBetween;
        int cellSize = Math.round(availableSpace / 3.0F);
        Log.d("xxx",String.valueOf(multiple));
        int cellSpec = View.MeasureSpec.makeMeasureSpec(cellSize, View.MeasureSpec.EXACTLY);
        // The same EXACTLY spec is passed for both dimensions, so height always equals width.
        super.onMeasure(cellSpec, cellSpec);
    }

}
