package com.calteto.dr_psy.radio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class VolumeView extends View {
    //радиус внешнего (красного) круга, радиус внутреннего (вырезаемого) круга
    private int outerCircleRadius, innerCircleRadius;

    //цвета заполнения частей
    private int darkRedColor, volumeControlFilled;

    //расстояние между кругами, измеряем в dp и конвертируем в px
    private int DIFF;

    //особые режимы отображения вьюшки
    private PorterDuffXfermode xfermodeClear, xfermodeSrcIn;

    //кисть для рисования: точек, заливки
    private Paint paint;

    //ограниченный радиус доступной для нажатия части большого полукруга, "пояса"
    private int mTouchSlop;

    //ширина, высота
    private int w, h;

    //координаты центра View
    private int cx, cy;

    //больший прямоугольник, окружающий полукруг
    private RectF canvasRect;

    //(центр View - Точка вправо) - вдоль оси x, задаёт 0 градусов
    private Point centerPoint, rightPoint;

    //точка касания юзера на экране
    Point touchPoint;

    //прямоугольник, в котором находится ползунок
    RectF touchableArea;

    //нижняя половина View, в которой рисуется регулятор
    private Rect clipRect;

    private OnRadiansChangeCallback onRadiansChangeCallback;

    private double radians;
    //отступ от края View
    private int margin;
    private int imgSize;

    //перехватывать ли касание
    private boolean intercept;

    public void setOnRadiansChangeCallback(OnRadiansChangeCallback onRadiansChangeCallback) {
        this.onRadiansChangeCallback = onRadiansChangeCallback;
    }

    /**
     * Expects radians, not degrees. postInvalidate allows calls off the UI thread, and the
     * callback is not fired.
     */
    public void setRadians(double radians) {
        this.radians = radians;
        postInvalidate();
    }

    public VolumeView(Context context) {
        this(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        xfermodeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        xfermodeSrcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        touchPoint = new Point();

        touchableArea = new RectF();

        // Software layer so the CLEAR and SRC_IN xfermodes composite against this view's own
        // pixels; without it the cut-out circle would not come out transparent.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        darkRedColor = getResources().getColor(R.color.darkRed);
        volumeControlFilled = getResources().getColor(R.color.volumeControlFilled);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.w = w;
        this.h = h;
        // With w = 500, margin = 20 and cx = 250, so the outer radius is 230. With DIFF 9 px the
        // inner radius is 221.
        margin = w / 25;

        canvasRect = new RectF(0, 0, w, h);

        cx = (w / 2);
        cy = (h / 2);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        DIFF = (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3,
                displayMetrics
        ));

        //считаем радиусы с учётом margin'а
        outerCircleRadius = (cx - margin);
        innerCircleRadius = (outerCircleRadius - DIFF);

        imgSize = (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                22,
                displayMetrics
        ));

        centerPoint = new Point(cx, cy);

        rightPoint = new Point(w, cy);

        mTouchSlop = w / 5;

        clipRect = new Rect(0, cy, w, h);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //ширина виджета равна высоте
        // The width spec is passed for both dimensions, so the view is square and cy = h/2 sits on
        // the ring's centre.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //ограничиваем рисование нижней половиной
        canvas.save();
        canvas.clipRect(clipRect);

        //режим для рисования нижнего полукруга
        paint.setXfermode(null);

        //заливка цветом
        paint.setColor(darkRedColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, outerCircleRadius, paint);

        //вырезаем внутренний круг
        paint.setXfermode(xfermodeClear);
        // Inner circle is shifted left by DIFF with radius outer minus DIFF, so the ring is 0 px
        // thick at the left edge and 2*DIFF at the right, tapering between.
        canvas.drawCircle(cx - DIFF, cy, innerCircleRadius, paint);

        //заливка только поверх уже нарисованного
        paint.setXfermode(xfermodeSrcIn);
        paint.setColor(volumeControlFilled);

        //поворачиваем на текущий угол
        canvas.rotate((float) Math.toDegrees(radians), cx, cy);

        //НЕ ТРОГАЙ!
        //дуга прорисовывается по "рамке" CanvasRect'a
        // размер текущего слоя как у View
        canvas.drawArc(canvasRect, 0, 180, false, paint);

        // Restored before drawPoint so the slider is neither rotated nor clipped.
        canvas.restore();

        drawPoint(canvas);
    }

    private void drawPoint(Canvas canvas) {

            //cx - margin - DIFF / 2 -> отступ от центра
            //+ DIFF / 4 -> 1/4 diff нам для радиуса
            int radius = cx - margin - DIFF / 2 + DIFF / 4;

            int xB = cx - DIFF + DIFF / 4;

            int yB = cy + (-DIFF + DIFF);

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.polzunok);
            bitmap = Bitmap.createScaledBitmap(bitmap, imgSize, imgSize, false);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // x2/y2 is the bitmap's top-left, hence minus imgSize / 2 to centre it on the ring.
            int x2 = (int) (radius * Math.cos(radians)) + xB - imgSize / 2;
            int y2 = (int) (radius * Math.sin(radians)) + yB - imgSize / 2;
            canvas.drawBitmap(bitmap, x2, y2, paint);
            touchableArea.set(x2 - mTouchSlop, y2 - mTouchSlop, x2 + mTouchSlop, y2 + mTouchSlop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchPoint.x = (int) (event.getX());
        touchPoint.y = (int) (event.getY());

        //если юзер жмёт выше границы, на которой должен быть пояс
        if (touchPoint.y + (h / 10) < clipRect.top) {
            return false;
        }

        //пояс
        boolean toOuterBoundary = isPointInCircle(cx, cy, innerCircleRadius + mTouchSlop, touchPoint.x, touchPoint.y);
        boolean toInnerBoundary = isPointInCircle(cx, cy, innerCircleRadius - mTouchSlop, touchPoint.x, touchPoint.y);
        intercept = toOuterBoundary && !toInnerBoundary;

        // ACTION_DOWN updates the angle even outside the band. It returns false there, so later
        // moves of that gesture are not delivered.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || intercept) {
            //угол между двумя линиями: центральной и той, что от центра до точки касания
            radians = -angleBetween2Lines(centerPoint, rightPoint, centerPoint, touchPoint);
            double a = Math.abs(Math.toDegrees(-radians));
            // Only upper-half touches reach this clamp. They become +π or +2π, so listeners see
            // both signs for angles that rotate the same.
            if (a < 180) {
                //касание вне нижней половины: прижимаем к ближайшему краю
                if (a < 90) {
                    radians = Math.toRadians(360);
                } else {
                    radians = Math.toRadians(180);
                }
                intercept = false;
                //максимум - 360 градусов
                //минимум -180
            }
            invalidate();
            if (onRadiansChangeCallback != null) {
                onRadiansChangeCallback.newRadians(radians);
            }
            return intercept;
        }

        return false;
    }

    /**
     * Returns the difference of the two direction angles without normalising, so results span
     * (-2π, 2π).
     */
    public static double angleBetween2Lines(Point fLineStart, Point fLineEnd, Point sLineStart, Point sLineEnd) {
        double angle1 = Math.atan2(fLineStart.y - fLineEnd.y, fLineStart.x - fLineEnd.x);
        double angle2 = Math.atan2(sLineStart.y - sLineEnd.y, sLineStart.x - sLineEnd.x);
        return angle1 - angle2;
    }

    /**
     * The bounding-box test runs first as a cheap filter. Both checks include the boundary.
     */
    public static boolean isPointInCircle(double circleX, double circleY, double radius, double pointX, double pointY) {
        return isInRectangle(circleX, circleY, radius, pointX, pointY)
                && (circleX - pointX) * (circleX - pointX) + (circleY - pointY) * (circleY - pointY) <= radius * radius;
    }

    static boolean isInRectangle(double centerX, double centerY, double radius, double x, double y) {
        return x >= centerX - radius && x <= centerX + radius &&
                y >= centerY - radius && y <= centerY + radius;
    }

    public interface OnRadiansChangeCallback {
        void newRadians(double radians);
    }
}
