package com.draravex.ciyuanlj.koutu;

/**
 * The zoom icon of StickerViewFax.
 */
public class ZoomIconFaxEvent extends ZoomIconEvent {
}
