/*
 * Callbacks a gesture detector fires for drags, pinch scaling and flings, plus notices when a drag
 * or scale ends.
 */
package com.fenrorex.idphoto.camera_preview.activity.crop;

public interface ActionListener {
    void onMoveEnded();

    void onScaleEnded();

    void onScaled(float scaled);

    void onMoved(float x, float y);

    void onFlinged(float vx, float vy);
}
