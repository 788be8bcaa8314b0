/*
 * A square grid cell that shows one GalleryImage's thumbnail, center-cropped to the config
 * thumbSize, with an optional checkbox in the top-right corner. update binds the tile to an image
 * and registers it for display. It then either uses a cached bitmap or adds itself as a listener
 * and asks the image to load one, which arrives later through onThumbnailAvailable. Rebinding to a
 * different image removes the listener and releases the old image first, and the identity check in
 * onThumbnailAvailable drops bitmaps for an image the tile no longer shows.
 */
package au.dorderix.mobile.ane.ui.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class GalleryTile
		extends
		ViewGroup
		implements
		GalleryImage.GalleryImageListener
{
	private GalleryDisplayConfig _config;
	private boolean _hasThumbnail;
	private boolean _useInSelection;
	private GalleryImage _image;
	/**
	 * Null when config.disableSelection is set, so every use below checks that flag first.
	 */
	public ImageView checkBox;
	public ImageView imageView;

	public GalleryTile(Context context, GalleryDisplayConfig config)
	{
		super(context);
		_config = config;

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(_config.thumbSize, _config.thumbSize));
		setBackgroundColor(_config.thumbnailBackground);

		if (!_config.disableSelection) {
			checkBox = new ImageView(context);
			checkBox.setScaleType(ImageView.ScaleType.CENTER);
			addView(checkBox, new LayoutParams(_config.bmpCheckboxNormal.getWidth(), _config.bmpCheckboxNormal.getHeight()));
		}
	}

	/**
	 * These constructors leave _config and both child views null; only the config constructor
	 * builds a tile that update and layout can use.
	 */
	public GalleryTile(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public GalleryTile(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void update(GalleryImage image, boolean useInSelection)
	{
		if (_image != null) {
			// Same image in the same grid: nothing is reset; the image is re-registered for
			// display and either re-requested if still without a thumbnail or only has its
			// checkbox state refreshed.
			if (_image == image && _useInSelection == useInSelection) {
				_image.prepareForDisplay(this, _useInSelection);
				if (!_hasThumbnail) {
					_image.addListener(this);
					_image.loadThumbnail();
				} else if (!_config.disableSelection) {
					// Single-image mode hides the checkbox
					if (_config.selectionMode != GalleryDisplayConfig.MODE_SINGLE_IMAGE) {
						checkBox.setImageBitmap(_image.isSelected() ? _config.bmpCheckboxSelected
								: _config.bmpCheckboxNormal);
					} else {
						checkBox.setVisibility(ImageView.INVISIBLE);
					}
				}
				return;
			} else {
				// The listener goes first so a late callback for the old image can't reach this
				// tile, then the old image is released from display.
				_image.removeListener(this);
				_image.releaseFromDisplay(this, _useInSelection);
			}
		}

		_image = image;
		_useInSelection = useInSelection;
		_hasThumbnail = false;

		// Hidden and cleared so the previous image's bitmap never shows while the new one loads.
		imageView.setVisibility(ImageView.INVISIBLE);
		imageView.setImageBitmap(null);
		if (!_config.disableSelection) {
			checkBox.setVisibility(ImageView.INVISIBLE);
		}

		if (_image != null) {
			_image.prepareForDisplay(this, _useInSelection);

			// A cached bitmap is shown at once without a fade; otherwise the result arrives
			// through onThumbnailAvailable.
			Bitmap thumbnail = _image.getCachedThumbnail();
			if (thumbnail != null) {
				setThumbnail(thumbnail, false);
			} else {
				_image.addListener(this);
				_image.loadThumbnail();
			}
		}
	}

	/***** LAYOUT ************************************************************/

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Always a fixed square of thumbSize, whatever the parent's measure specs allow.
		setMeasuredDimension(_config.thumbSize, _config.thumbSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		imageView.layout(0, 0, _config.thumbSize, _config.thumbSize);
		if (!_config.disableSelection) {
			// Top-right corner, e.g. thumbSize 200 and a 40x40 checkbox give bounds 160,0 to
			// 200,40.
			checkBox.layout(_config.thumbSize - _config.bmpCheckboxNormal.getWidth(), 0, _config.thumbSize,
					_config.bmpCheckboxNormal.getHeight());
		}
	}

	private void setThumbnail(Bitmap newThumbnail, boolean animate)
	{
		// A null bitmap leaves the tile hidden with _hasThumbnail false, so the next update for
		// the same image requests a load again.
		if (newThumbnail != null) {
			_hasThumbnail = true;
			imageView.setVisibility(ImageView.VISIBLE);
			imageView.setImageBitmap(newThumbnail);

			if (animate) {
				// Fades from 20% to full opacity over 200 ms.
				AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
				animation.setDuration(200);
				animation.setInterpolator(new DecelerateInterpolator());
				animation.setRepeatCount(0);
				imageView.startAnimation(animation);
			}
			if (!_config.disableSelection && _config.selectionMode != GalleryDisplayConfig.MODE_SINGLE_IMAGE) {
				checkBox.setVisibility(ImageView.VISIBLE);
				checkBox
						.setImageBitmap(_image.isSelected() ? _config.bmpCheckboxSelected : _config.bmpCheckboxNormal);
			}
		}
	}

	@Override
	public void onThumbnailAvailable(GalleryImage image, Bitmap newThumbnail, boolean animate)
	{
		// The listener is one-shot; the bitmap is applied only if the tile still shows this image.
		image.removeListener(this);
		if (image == _image) {
			setThumbnail(newThumbnail, animate);
		}
	}
}
