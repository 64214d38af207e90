// Stand-in for the absent map engine: how a line is drawn.
package io.ralmetra.mapscore.shared.map.layers.line;

import io.ralmetra.mapscore.shared.map.layers.ColorStateList;
import io.ralmetra.mapscore.shared.map.layers.SizeType;
import java.util.ArrayList;

public final class LineStyle {
    private final ColorStateList color;
    private final ColorStateList gapColor;
    private final float opacity;
    private final float blur;
    private final SizeType widthType;
    private final float width;
    private final ArrayList<Float> dashArray;
    private final float dashFade;
    private final float dashAnimationSpeed;
    private final LineCapType lineCap;
    private final LineJoinType lineJoin;
    private final float offset;
    private final boolean dotted;
    private final float dottedSkew;

    public LineStyle(ColorStateList color, ColorStateList gapColor, float opacity, float blur, SizeType widthType,
            float width, ArrayList<Float> dashArray, float dashFade, float dashAnimationSpeed, LineCapType lineCap,
            LineJoinType lineJoin, float offset, boolean dotted, float dottedSkew) {
        this.color = color;
        this.gapColor = gapColor;
        this.opacity = opacity;
        this.blur = blur;
        this.widthType = widthType;
        this.width = width;
        this.dashArray = dashArray;
        this.dashFade = dashFade;
        this.dashAnimationSpeed = dashAnimationSpeed;
        this.lineCap = lineCap;
        this.lineJoin = lineJoin;
        this.offset = offset;
        this.dotted = dotted;
        this.dottedSkew = dottedSkew;
    }

    public ColorStateList getColor() { return color; }
    public ColorStateList getGapColor() { return gapColor; }
    public float getOpacity() { return opacity; }
    public float getBlur() { return blur; }
    public SizeType getWidthType() { return widthType; }
    public float getWidth() { return width; }
    public ArrayList<Float> getDashArray() { return dashArray; }
    public float getDashFade() { return dashFade; }
    public float getDashAnimationSpeed() { return dashAnimationSpeed; }
    public LineCapType getLineCap() { return lineCap; }
    public LineJoinType getLineJoin() { return lineJoin; }
    public float getOffset() { return offset; }
    public boolean getDotted() { return dotted; }
    public float getDottedSkew() { return dottedSkew; }
}
