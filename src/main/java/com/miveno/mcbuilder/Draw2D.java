/*
 * Draws an oblique wireframe of the last chosen building's bounding box. Length runs right, height
 * runs up, and width runs diagonally down-left at half the step. Coloured axis lines and labels
 * show the real block counts. The constructor reads the building from SharedPreferences as JSON,
 * copies its size into working and unscaled fields, and derives an origin from a third of the
 * screen width. onDraw picks a per-block step and a divisor from the largest size tier, scales the
 * working sizes, then draws black extended axes, coloured dimension lines with text, and the gray
 * box edges.
 */
package com.miveno.mcbuilder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;

@SuppressWarnings("ALL")
public class Draw2D extends View {

    private Paint mPaint = new Paint();
    private Paint tPaint = new Paint();
    Paint fillPaint = new Paint();
    Context mContext;
    Building building;
    /**
     * The _c fields keep the real sizes from the building; the plain ones are scaled copies that
     * onDraw overwrites on every pass.
     */
    int building_w_c, building_l_c, building_h_c, field_width, work_width, start_X, start_Y, building_w, building_l, building_h;
    int line_size, txt_size; //settings

    /**
     * A building must already be stored under "building_obj" with a size array of at least three
     * entries, read as width, length, height.
     */
    public Draw2D(Context context) {
        super(context);

        mContext = context;

        line_size = getResources().getInteger(R.integer.line_size);
        txt_size = getResources().getInteger(R.integer.txt_size);

        get_last();

        Integer[] sizes = building.getSize();
        building_w = sizes[0];
        building_w_c = sizes[0];
        building_l = sizes[1];
        building_l_c = sizes[1];
        building_h = sizes[2];
        building_h_c = sizes[2];

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        Point size = new Point();

        display.getSize(size);

        // Example: a screen 1080 wide gives field_width 360, work_width 288, start_X 106 and
        // start_Y 192. The origin leaves room above for height, to the right for length and
        // below-left for width.
        field_width = size.x / 3;

        work_width = field_width * 8 / 10;

        System.out.println("Work_Width " + work_width);

        start_X = work_width / 3 + 10;
        start_Y = work_width - work_width / 3;

        System.out.println("StartX " + start_X);
        System.out.println("StartY " + start_Y);

        rect = new RectF(-20, -20, work_width, work_width);

    }

    RectF rect;

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        //BACKGROUND

        mPaint.setColor(getResources().getColor(R.color.bg_main));

        //FILL
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.colorPrimary));

        float stepXY;
        float stepZ;

        // Scaled below from the unscaled copies, so that each redraw starts from the real size.
        building_w = building_w_c;
        building_l = building_l_c;
        building_h = building_h_c;

        // step sizes use integer division; larger buildings are scaled down to fit
        if (building_h <= 25 && building_l <= 25 && building_w <= 25) {
            //Много места рисовать
            stepXY = start_Y / 25;
            // start_Y/25 is integer division done before the float assignment: start_Y 192 gives
            // 7, so stepXY is 7.0 and stepZ is 3.5.
            stepZ = stepXY / 2;

        } else if (building_h <= 50 && building_l <= 50 && building_w <= 50) {
            // With start_Y 192, 192/50 gives 3, so stepXY is 3.0 and stepZ is 1.5.
            stepXY = start_Y / 50;
            stepZ = stepXY / 2;
        } else if (building_h <= 100 && building_l <= 100 && building_w <= 100) {
            stepXY = start_Y / 50;
            building_h = building_h / 2;
            building_l = building_l / 2;
            building_w = building_w / 2;
            stepZ = stepXY / 2;
        } else if (building_h <= 150 && building_l <= 150 && building_w <= 150) {
            stepXY = start_Y / 50;

            stepZ = stepXY / 2;
            // Example: a 120×80×60 building falls in this tier and becomes 40, 26 and 20, since
            // integer division truncates 80/3.
            building_h = building_h / 3;
            building_l = building_l / 3;
            building_w = building_w / 3;

        } else if (building_h <= 200 && building_l <= 200 && building_w <= 200) {
            stepXY = start_Y / 50;

            stepZ = stepXY / 2;
            building_h = building_h / 4;
            building_l = building_l / 4;
            building_w = building_w / 4;

        } else if (building_h <= 250 && building_l <= 250 && building_w <= 250) {
            stepXY = start_Y / 50;

            stepZ = stepXY / 2;
            building_h = building_h / 5;
            building_l = building_l / 5;
            building_w = building_w / 5;

        } else if (building_h <= 300 && building_l <= 300 && building_w <= 300) {
            stepXY = start_Y / 50;

            stepZ = stepXY / 2;
            building_h = building_h / 6;
            building_l = building_l / 6;
            building_w = building_w / 6;

        } else {
            // Sizes over 300 use the same step and divisor of 6 as the tier below.
            stepXY = start_Y / 50;

            stepZ = stepXY / 2;
            building_h = building_h / 6;
            building_l = building_l / 6;
            building_w = building_w / 6;

        }

        //HEIGHT
        mPaint.setColor(Color.BLACK);

        mPaint.setStrokeWidth(line_size);

        // The black axes run five steps past each scaled size, so the coloured lines and the box
        // sit inside longer axes.
        canvas.drawLine(start_X, start_Y, start_X, start_Y - (((building_h * stepXY) + stepXY * 5)), mPaint);

        //LONG_Y
        canvas.drawLine(start_X, start_Y, ((start_X + building_l * stepXY) + stepXY * 5), start_Y, mPaint);

        //LONG_X
        canvas.drawLine(start_X, start_Y, (start_X - ((building_w * stepZ) + stepZ * 5)), (start_Y + (building_w * stepZ) + stepZ * 5), mPaint);

        //HEIGHT
        mPaint.setColor(Color.GREEN);

        mPaint.setStrokeWidth(line_size);

        canvas.drawLine(start_X, start_Y, start_X, start_Y - (building_h * stepXY), mPaint);

        // The label shows the unscaled value, so a box drawn at half size still reads the real
        // block count.
        String text = Integer.toString(building_h_c);
        tPaint.setTextSize(txt_size);
        float[] widths = new float[text.length()];
        tPaint.getTextWidths(text, widths);
        tPaint.setStyle(Paint.Style.STROKE);

        tPaint.setColor(Color.GREEN);

        float cellHeight = tPaint.getTextSize();

        // x lies txt_size/4 (integer division) right of the back-right vertical edge. y simplifies
        // to start_Y - h*stepXY/2 plus a quarter of the text size, which is mid-height.
        canvas.drawText(text, start_X + building_l * stepXY + txt_size / 4, (start_Y - (start_Y - (building_h * stepXY))) / 2 + (start_Y - building_h * stepXY) + cellHeight / 4, tPaint);

        //LONG_Y
        mPaint.setColor(Color.RED);

        mPaint.setStrokeWidth(line_size);

        canvas.drawLine(start_X, start_Y, start_X + building_l * stepXY, start_Y, mPaint);

        text = Integer.toString(building_l_c);
        tPaint.setTextSize(txt_size);
        float width = tPaint.measureText(text);
        widths = new float[text.length()];
        tPaint.getTextWidths(text, widths);
        tPaint.setStyle(Paint.Style.STROKE);

        tPaint.setColor(Color.RED);

        // x simplifies to start_X - w*stepZ + l*stepXY/2 - width/2, which centres the label under
        // the front bottom edge; y is one text size lower.
        canvas.drawText(text, start_X - building_w * stepZ + (start_X + building_l * stepXY - building_w * stepZ - (start_X - building_w * stepZ)) / 2 - width / 2, start_Y + building_w * stepZ + txt_size, tPaint);

        //LONG_X
        mPaint.setColor(Color.BLUE);

        mPaint.setStrokeWidth(line_size);

        canvas.drawLine(start_X, start_Y, (start_X - building_w * stepZ), (start_Y + building_w * stepZ), mPaint);

        text = Integer.toString(building_w_c);
        tPaint.setTextSize(txt_size);

        width = tPaint.measureText(text);

        widths = new float[text.length()];

        tPaint.getTextWidths(text, widths);

        tPaint.setStyle(Paint.Style.STROKE);

        tPaint.setColor(Color.BLUE);

        cellHeight = tPaint.getTextSize();

        // The label sits at the midpoint of the right-hand depth edge (start_X + l*stepXY -
        // w*stepZ/2, start_Y + w*stepZ/2), moved right by half a text size and down by half a
        // line.
        canvas.drawText(text, start_X - building_w * stepZ + building_w * stepZ / 2 + building_l * stepXY + txt_size / 2, start_Y + (building_w * stepZ) / 2 + cellHeight / 2, tPaint);

        //MAIN_OBJECT
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(line_size);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setPathEffect(new CornerPathEffect(10));
        mPaint.setAntiAlias(true);

        //------------------ FRONT-LEFT
        canvas.drawLine(start_X - building_w * stepZ, start_Y + building_w * stepZ, start_X - building_w * stepZ, start_Y + building_w * stepZ - building_h * stepXY, mPaint);

        //------------------ BACK-RIGHT
        canvas.drawLine(start_X + building_l * stepXY, start_Y, start_X + building_l * stepXY, start_Y - building_h * stepXY, mPaint);

        //------------------ FRONT-RIGHT VERTICAL
        canvas.drawLine(start_X + building_l * stepXY - building_w * stepZ, start_Y + building_w * stepZ, start_X + building_l * stepXY - building_w * stepZ, start_Y + building_w * stepZ - building_h * stepXY, mPaint);

        //------------------ TOP BACK
        canvas.drawLine(start_X, start_Y - building_h * stepXY, start_X + building_l * stepXY, start_Y - building_h * stepXY, mPaint);

        //------------------ TOP FRONT
        canvas.drawLine(start_X - building_w * stepZ, start_Y + building_w * stepZ - building_h * stepXY, start_X + building_l * stepXY - building_w * stepZ, start_Y + building_w * stepZ - building_h * stepXY, mPaint);

        //------------------ TOP LEFT
        canvas.drawLine(start_X - building_w * stepZ, start_Y + building_w * stepZ, start_X + building_l * stepXY - building_w * stepZ, start_Y + building_w * stepZ, mPaint);

        //------------------ BACK-RIGHT
        canvas.drawLine(start_X, start_Y - building_h * stepXY, start_X - building_w * stepZ, start_Y + building_w * stepZ - building_h * stepXY, mPaint);

        //------------------ BACK-TOP RIGHT
        canvas.drawLine(start_X + building_l * stepXY, start_Y - building_h * stepXY, (start_X - building_w * stepZ) + building_l * stepXY, start_Y + building_w * stepZ - building_h * stepXY, mPaint);

        //------------------ TOP BACK1 TOP BACK2
        canvas.drawLine(start_X + building_l * stepXY, start_Y, (start_X - building_w * stepZ) + building_l * stepXY, start_Y + building_w * stepZ, mPaint);

    }

    /**
     * Gson fills the fields from the stored JSON by field name, so the saved object must match
     * Building's field names.
     */
    private void get_last() {

        SharedPreferences mPrefs = mContext.getSharedPreferences("building_obj", Context.MODE_PRIVATE);

        Gson gson = new Gson();
        String json = mPrefs.getString("building_obj", "");
        building = gson.fromJson(json, Building.class);

    }

}
