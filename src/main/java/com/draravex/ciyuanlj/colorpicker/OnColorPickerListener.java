/*
 * Callbacks from ColorPickerDialog: cancel, confirm with the final colour, and each live change.
 */
package com.draravex.ciyuanlj.colorpicker;

public interface OnColorPickerListener {
    void onColorCancel(ColorPickerDialog dialog);

    void onColorConfirm(ColorPickerDialog dialog, int color);

    void onColorChange(ColorPickerDialog dialog, int color);
}
