// Stand-in for the absent map engine: handles the map's touch gestures; true means handled.
package io.ralmetra.mapscore.shared.map.controls;

import io.ralmetra.mapscore.shared.graphics.common.Vec2F;
import java.util.ArrayList;

public abstract class TouchInterface {
    public abstract boolean onTouchDown(Vec2F posScreen);

    public abstract boolean onClickUnconfirmed(Vec2F posScreen);

    public abstract boolean onClickConfirmed(Vec2F posScreen);

    public abstract boolean onDoubleClick(Vec2F posScreen);

    public abstract boolean onLongPress(Vec2F posScreen);

    public abstract boolean onMove(Vec2F deltaScreen, boolean confirmed, boolean doubleClick);

    public abstract boolean onMoveComplete();

    public abstract boolean onOneFingerDoubleClickMoveComplete();

    public abstract boolean onScroll(Vec2F posScreen, float scrollDelta);

    public abstract boolean onTwoFingerClick(Vec2F posScreen1, Vec2F posScreen2);

    public abstract boolean onTwoFingerMove(ArrayList<Vec2F> posScreenOld, ArrayList<Vec2F> posScreenNew);

    public abstract boolean onTwoFingerMoveComplete();

    public abstract void clearTouch();
}
