/*
 * Draws a 3 dp horizontal progress bar built in code. It has a transparent background, a gray
 * secondary progress layer and a blue primary progress layer.
 */
package kr.co.fenlera.base.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import rsea.tool.util.DipUtil;

public class WProgressBar extends ProgressBar {
    public WProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WProgressBar(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){

        setProgressDrawable(makeDrawable());

    }

    /**
     * Each layer gets a 3 dp intrinsic height, which sets the bar's thickness.
     */
    private Drawable makeDrawable(){

        ShapeDrawable shapeDrawable0 = new ShapeDrawable(new RectShape());
        shapeDrawable0.setIntrinsicHeight(DipUtil.toPixel(3f, getResources()));
        shapeDrawable0.getPaint().setColor(Color.TRANSPARENT);

        ShapeDrawable shapeDrawable1 = new ShapeDrawable(new RectShape());
        shapeDrawable1.setIntrinsicHeight(DipUtil.toPixel(3f, getResources()));
        shapeDrawable1.getPaint().setColor(Color.GRAY);

        ShapeDrawable shapeDrawable2 = new ShapeDrawable(new RectShape());
        shapeDrawable2.setIntrinsicHeight(DipUtil.toPixel(3f, getResources()));
        shapeDrawable2.getPaint().setColor(Color.parseColor("#44b0fb"));

        Drawable[] list = new Drawable[3];
        list[0] = shapeDrawable0;
        // ClipDrawable shows a share of its width from the left equal to its level. ProgressBar
        // maps progress to a level out of 10000, so progress 30 of 100 shows 30% of the width.
        list[1] = new ClipDrawable(shapeDrawable1, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        list[2] = new ClipDrawable(shapeDrawable2, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        LayerDrawable layerDrawable = new LayerDrawable(list);
        // The layer ids let ProgressBar find which layer to set for the background, secondary
        // progress and progress.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        return layerDrawable;

    }
}
