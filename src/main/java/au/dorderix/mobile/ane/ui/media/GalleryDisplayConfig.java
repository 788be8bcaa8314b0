package au.dorderix.mobile.ane.ui.media;

import android.graphics.Bitmap;

/**
 * Mutable holder of the gallery's layout, selection and appearance settings.
 */
public class GalleryDisplayConfig {
	public int width;
	public int height;
	public int x;										// x coordinate
	public int y;										// y coordinate
	public int margin;
	public int screenHeight;
	public int screenWidth;

	public boolean disableSelection;
	public int selectionMode;							// one of the MODE_* constants
	
	public int thumbnailBackground;
	public int imagesPerRow;							// how many images per row
	public int thumbSize;								// the size of image thumbnail in pixels
	public int imagesSpacing;							// how much space between images (NOT margin)
	public int previewMargin;
	public int previewCloseMargin;
	public int previewBackgroundColor;
	public double previewBackgroundAlpha;

	public Bitmap bmpCheckboxNormal;					// image for unchecked checkbox
	public Bitmap bmpCheckboxSelected;					// image for checked checkbox
	public Bitmap bmpShareButton;						// share button
	public Bitmap bmpSpinner;							// spinner for downloading images
	public Bitmap bmpPreviewClose;
	
	/**
	 * Without a bitmap, the size getters fall back to fixed defaults: 200x70 for the preview close
	 * button and 70x70 for the share button.
	 */
	public int getClosePreviewWidth() {
		return (bmpPreviewClose == null) ? 200 : bmpPreviewClose.getWidth();
	}
	
	public int getClosePreviewHeight() {
		return (bmpPreviewClose == null) ? 70 : bmpPreviewClose.getHeight();
	}
	
	public int getShareButtonWidth() {
		return (bmpShareButton == null) ? 70 : bmpShareButton.getWidth();
	}
	
	public int getShareButtonHeight() {
		return (bmpShareButton == null) ? 70 : bmpShareButton.getHeight();
	}
	public static final int MODE_MULTI_IMAGE	= 0;
	public static final int MODE_SINGLE_IMAGE	= 1;
	public static final int MODE_ADD_IMAGES		= 2;
}
