package com.draravex.ciyuanlj.koutu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of StickerViewKoutu and StickerViewFax: the stickers, the current one and the
 * corner icons. Drawing and touch handling are not written yet.
 */
public abstract class StickerViewBase extends View {
    final List<Sticker> stickers = new ArrayList<>();
    final List<BitmapStickerIcon> icons = new ArrayList<>();
    Sticker currentSticker;
    boolean locked;
    boolean constrained;
    OnStickerOperationListener onStickerOperationListener;

    public StickerViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcons(List<? extends BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.onStickerOperationListener = listener;
    }

    /**
     * Adds the sticker as the current one and reports it before returning.
     */
    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
    }

    public boolean remove(Sticker sticker) {
        if (!stickers.remove(sticker)) {
            return false;
        }
        if (currentSticker == sticker) {
            currentSticker = null;
        }
        invalidate();
        return true;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * null deselects, so no border or icons are drawn.
     */
    public void setCurrentSticker(Sticker sticker) {
        currentSticker = sticker;
        invalidate();
    }

    void removeCurrentSticker() {
        Sticker sticker = currentSticker;
        if (sticker != null && remove(sticker) && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDeleted(sticker);
        }
    }

    void flipCurrentSticker() {
        if (currentSticker == null) {
            return;
        }
        currentSticker.flippedHorizontally = !currentSticker.flippedHorizontally;
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerFlipped(currentSticker);
        }
    }

    void notifyCurrentAdded() {
        if (currentSticker != null && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(currentSticker);
        }
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
