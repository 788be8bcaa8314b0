/*
 * Shows one gallery image enlarged over the whole screen, with a close button, a share button, an
 * optional selection checkbox and a spinner while loading. previewImage hides the old picture and
 * starts a PhotoLoaderTask that fetches the full-size photo over HTTP or from storage.
 * setPreviewBitmap accepts only the latest task's result and fits it into the space left by the
 * buttons. Dragging the picture sideways moves it through onLayout and layoutPreview. A long
 * enough swipe asks the PreviewProvider for the next or previous image and slides it in; otherwise
 * the picture slides back to the centre.
 */
package au.dorderix.mobile.ane.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import au.dorderix.mobile.ane.concurrent.TaskRunnable;
import au.dorderix.mobile.ane.imageassistant.store.StoredPhoto;
import au.dorderix.mobile.ane.imageassistant.store.StoredPhotoUtil;
import au.dorderix.mobile.util.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GalleryPreview extends ViewGroup {
	
	public ImageView closeButton;
	public ImageView checkBox;
	public ImageView shareButton;
	
	private GalleryDisplayConfig _config;
	
	private int _maxPreviewWidth;
	private int _maxPreviewHeight;
	private PreviewProvider _provider;
	private GalleryImage _image;
	private ImageView _preview;
	private ImageView _spinner;
	private int _previewWidth;
	private int _previewHeight;
	private float _offsetX;
	private float _x;
	private Bitmap _previewBitmap;
	private int _swipeDirection;
	private boolean _isLoading;
	private PhotoLoaderTask _loaderTask;
	
	
	public GalleryPreview(Context context, GalleryDisplayConfig displayConfig, PreviewProvider provider) {
		super(context);
			
		_config = displayConfig;
		// The alpha fraction becomes the top byte and is ORed with the colour, so any alpha bits
		// already in the colour combine with it. For example, 0.5 gives 127, putting 0x7F in the
		// top byte.
		int bgColor = (((int)(_config.previewBackgroundAlpha * 255.0)) << 24) | _config.previewBackgroundColor;
		Log.d("GalleryPreview", "bgColor=" + bgColor);
		this.setBackgroundColor(bgColor);
		this.setClickable(true);
		
		closeButton = new ImageView(context);
		closeButton.setScaleType(ImageView.ScaleType.CENTER);
		closeButton.setImageBitmap(_config.bmpPreviewClose);
		closeButton.setVisibility(VISIBLE);
		_maxPreviewWidth  = _config.screenWidth  - _config.previewMargin * 2;
		// The width keeps previewMargin on each side. The height reserves, at top and bottom
		// alike, a band as tall as the close button plus its margin above and below. For example,
		// a 1920 px screen, a 100 px close button and a 10 px margin leave 1920 - 2 * 120 = 1680
		// px.
		_maxPreviewHeight = _config.screenHeight - (_config.previewCloseMargin * 2 + _config.getClosePreviewHeight()) * 2;
		Log.d("GalleryPreview", "_maxPreviewWidth=" + _maxPreviewWidth + " _maxPreviewHeight=" + _maxPreviewHeight);
		
		_preview = new ImageView(context);
		_preview.setScaleType(ImageView.ScaleType.FIT_CENTER);

        _preview.setOnTouchListener(new OnTouchListener() {
        	
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down records the finger's screen X, and move turns the distance from it into
				// _offsetX and relays out, so the picture follows the finger. Release decides the
				// swipe, but while an image is loading release is not handled and returns false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					_x = event.getRawX();
				} else if (!_isLoading && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
					GalleryImage previewImage = null;
					// The threshold is a fifth of the preview's smaller side, using integer division.
					// For example, 1000 gives 200 px.
					float offsetThreshold = (_maxPreviewWidth < _maxPreviewHeight ? _maxPreviewWidth : _maxPreviewHeight) / 5;
					
					// A left drag shows the next image with direction 1, so it slides in from the
					// right; a right drag shows the previous one with direction -1.
					if (_offsetX <= -offsetThreshold) {
						previewImage = _provider.getNextImage();
						_swipeDirection = 1;
					} else if (_offsetX >= offsetThreshold) {
						previewImage = _provider.getPrevImage();
						_swipeDirection = -1;
					}
					
					// Reset before either branch so the new or returning picture is laid out
					// centred.
					_offsetX = 0;
					
					if (previewImage != null) {
						previewImage(previewImage);
					} else {
						// With no neighbouring image, the picture animates from where the drag
						// left it back to the centre.
						_swipeDirection = 0;
						layoutPreview(true);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					_offsetX = event.getRawX() - _x;
					requestLayout();
				} else {
					return false;
				}
				
				return true;
			}
		});
		
		_offsetX = 0;
		_provider = provider;
		_swipeDirection = 0;
		
		addView(_preview, new LayoutParams(_maxPreviewWidth, _maxPreviewHeight));
		addView(closeButton, new LayoutParams(_config.getClosePreviewWidth(), _config.getClosePreviewHeight()));
		
		if (_config.bmpPreviewClose == null) {
			closeButton.setBackgroundColor(Color.RED);
		}
		
		shareButton = new ImageView(context);
		shareButton.setScaleType(ImageView.ScaleType.CENTER);
		shareButton.setImageBitmap(_config.bmpShareButton);
		shareButton.setVisibility(INVISIBLE);
		addView(shareButton, new LayoutParams(_config.getShareButtonWidth(), _config.getShareButtonHeight()));
		
		if (_config.bmpShareButton == null) {
			shareButton.setBackgroundColor(Color.RED);
		}
		
		if (!_config.disableSelection) {
			checkBox = new ImageView(context);
			checkBox.setScaleType(ImageView.ScaleType.CENTER);
			addView(checkBox, new LayoutParams(_config.bmpCheckboxNormal.getWidth(), _config.bmpCheckboxNormal.getHeight()));
		}
	}
	
	public GalleryPreview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public GalleryPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	private void setPreviewBitmap(PhotoLoaderTask sender, Bitmap bmp) {
		// Only the latest task's result is used. A task that previewImage replaced or clearPreview
		// canceled no longer matches _loaderTask, so its bitmap is not shown and _image, which may
		// already be a different image or null, is not read for it.
		if (sender == _loaderTask) {
			_loaderTask = null;
			removePreloader();
			
			_isLoading = false;
			
			if (!_config.disableSelection) {
				checkBox.setVisibility(VISIBLE);
				checkBox.setImageBitmap(_image.isSelected() ? _config.bmpCheckboxSelected : _config.bmpCheckboxNormal);
			}
			
			if (_image.isSharingAllowed()) {
				shareButton.setVisibility(VISIBLE);
			}
			
			_preview.setVisibility(VISIBLE);
			
			if (_previewBitmap != null) {
				_previewBitmap.recycle();
				_previewBitmap = null;
			}
			
			_previewBitmap = bmp;
			
			_preview.setImageBitmap(_previewBitmap);
			
			// A null bitmap still ends the loading state and shows the controls, but the old size
			// is kept and _previewBitmap stays null, so onLayout does not place the picture.
			if (bmp != null) {
				float scale = (float)_maxPreviewWidth / (float)bmp.getWidth();
				float scaleH = (float)_maxPreviewHeight / (float)bmp.getHeight();

				// Keeps the smaller ratio so the whole bitmap fits both limits. For example, a
				// 2000x1000 bitmap in 1040x1680 gives 0.52 and 1.68, so it is shown at 1040x520.
				if (!(scale < scaleH)) {
					scale = scaleH;
				}

				_previewWidth = (int)(bmp.getWidth() * scale);
				_previewHeight = (int)(bmp.getHeight() * scale);
				
				// Only a picture reached by swipe is slid in here; with direction 0 it is left for
				// onLayout to place without animation.
				if (_swipeDirection != 0 && getVisibility() != INVISIBLE) {
					layoutPreview(true);
				}
			}
		}
	}
	
	private void removePreloader() {
		if (_spinner != null) {
			_spinner.clearAnimation();
			removeView(_spinner);
			_spinner = null;
		}
	}
	
	private void addPreloader() {
		if (_config.bmpSpinner != null) {
			_spinner = new ImageView(getContext());
			_spinner.setScaleType(ImageView.ScaleType.CENTER);
			_spinner.setImageBitmap(_config.bmpSpinner);
			
			addView(_spinner, new LayoutParams(_config.bmpSpinner.getWidth(), _config.bmpSpinner.getHeight()));
			
			RotateAnimation animation = new RotateAnimation(
	                0, 330,
	                Animation.RELATIVE_TO_SELF, 0.5f,
	                Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(367);
	        animation.setInterpolator(new LinearInterpolator());
	        animation.setRepeatCount(Animation.INFINITE);
	        _spinner.startAnimation(animation);
		}
	}
	
	public void previewImage(GalleryImage image) {
		// Switching images cancels any running load but keeps the current bitmap, which
		// setPreviewBitmap recycles when the next one arrives. The direction is reset only when
		// nothing was shown, so a first opening does not slide.
		if (_image != null) {
			clearPreview(false);
		} else {
			_swipeDirection = 0;
		}
		
		_image = image;
		
		if (!_config.disableSelection) {
			checkBox.setTag(_image);
			checkBox.setVisibility(INVISIBLE);
		}
		
		// The picture and checkbox stay hidden until setPreviewBitmap shows them with the loaded
		// image.
		_preview.setVisibility(INVISIBLE);
		
		addPreloader();
		
		_isLoading = true;
		_loaderTask = new PhotoLoaderTask();
		_loaderTask.execute(_image.getStoredPhoto());
	}
	
	/**
	 * With a load running, the task is canceled and the spinner removed, and any bitmap is kept.
	 * Otherwise the bitmap is recycled only when isPreviewClose is true.
	 */
	public void clearPreview(Boolean isPreviewClose) {
		shareButton.setVisibility(INVISIBLE);
		_image = null;
		
		if (_loaderTask != null) {
			_loaderTask.cancel();
			_loaderTask = null;
			removePreloader();
		} else if (isPreviewClose && _previewBitmap != null) {
			_previewBitmap.recycle();
			_previewBitmap = null;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always reports the configured screen size whatever the parent offers. Children are not
		// measured, because onLayout places each one at coordinates taken from the config.
		setMeasuredDimension(_config.screenWidth, _config.screenHeight);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (_spinner != null) {
			int left = (_config.screenWidth - _config.bmpSpinner.getWidth()) / 2;
			int top = (_config.screenHeight - _config.bmpSpinner.getHeight()) / 2;
			
			_spinner.layout(left, top, left + _config.bmpSpinner.getWidth(), top + _config.bmpSpinner.getHeight());
		}
		
		if (_previewBitmap != null) {
			layoutPreview(false);
		}
		
		// The close button is centred horizontally, previewCloseMargin above the bottom edge, and
		// the share button sits in the top-right corner with that margin on both sides. For
		// example, a 1080 px screen and a 200 px close button give a left edge of 440.
		int left = (_config.screenWidth - _config.getClosePreviewWidth()) / 2;
		int top = _config.screenHeight - _config.getClosePreviewHeight() - _config.previewCloseMargin;
		closeButton.layout(left, top, left + _config.getClosePreviewWidth(), top + _config.getClosePreviewHeight());
		left = _config.screenWidth - _config.getShareButtonWidth() - _config.previewCloseMargin;
		top = _config.previewCloseMargin;
		shareButton.layout(left, top, left + _config.getShareButtonWidth(), top + _config.getShareButtonHeight());
	}
	
	private void layoutPreview(boolean animate) {
		int offsetStart = _preview.getLeft();
		// Centred, then shifted by the current drag; the centring uses integer division before the
		// float offset is added.
		int left = (int)(_offsetX + ((_config.screenWidth - _previewWidth) / 2));
		int top = (_config.screenHeight - _previewHeight) / 2;
		_preview.layout(left, top, left + _previewWidth, top + _previewHeight);
		
		if (animate) {
			int offsetFinish = left;
			int offsetStartX = offsetStart;
			
			if (_swipeDirection != 0) {
				offsetStartX = left + _swipeDirection * _config.screenWidth;
			}
			
			// The animation draws the view displaced by start minus finish and slides it into its
			// new place. With a swipe, the start is a screen width to the side: a 1080 px screen,
			// direction 1 and left 20 give 1100, so it slides 1080 px in from the right. Without a
			// swipe it starts from the previous left, where the drag left it.
			TranslateAnimation animation = new TranslateAnimation(offsetStartX - offsetFinish, 0, 0, 0);
			animation.setDuration(200);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setRepeatCount(0);
			_preview.startAnimation(animation);
		}
		
		if (!_config.disableSelection) {
			// The checkbox starts from its own previous position so it moves along with the
			// picture.
			int offsetStartX = checkBox.getLeft();
			// The checkbox is aligned to the preview's top-right corner.
			left += _previewWidth - _config.bmpCheckboxNormal.getWidth();
			int offsetFinish = left;
			checkBox.layout(left, top, left + _config.bmpCheckboxNormal.getWidth(), top + _config.bmpCheckboxNormal.getHeight());
			
			if (animate) {
				if (_swipeDirection != 0) {
					offsetStartX = left + _swipeDirection * _config.screenWidth;
				}
				
				TranslateAnimation animation = new TranslateAnimation(offsetStartX - offsetFinish, 0, 0, 0);
				animation.setDuration(200);
				animation.setInterpolator(new DecelerateInterpolator());
				animation.setRepeatCount(0);
				checkBox.startAnimation(animation);
			}
		}
	}

	
	private class PhotoLoaderTask extends TaskRunnable {
		
		private static final String TAG = "dorderix.PhotoLoaderTask";
		
		@Override
		protected Object doInBackground(Object... params) {
			Log.d(TAG, "Doing a background task....");
			
			StoredPhoto photo = (StoredPhoto)params[0];
			Bitmap bmp = null;
			
			if (!isCancelled()) {
				// Only these four spellings of http and https are fetched over the network; any
				// other location, including mixed-case schemes, goes to StoredPhotoUtil.
				if (photo.getFullSizeLocation().startsWith("http:") || photo.getFullSizeLocation().startsWith("https:") || photo.getFullSizeLocation().startsWith("HTTP:") || photo.getFullSizeLocation().startsWith("HTTPS:")) {
					Log.d(TAG, "loading from url");
					HttpURLConnection conn = null;
					
					try {
						URL url = new URL(photo.getFullSizeLocation());
						conn = (HttpURLConnection)url.openConnection();
						// Timeouts are in milliseconds: 10 s to connect, 60 s between reads.
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(60000);
					} catch (Exception e) {
						Log.d(TAG, "Could not create connection: " + e.getMessage());
						// A failure here ends the task with null and skips the thumbnail fallback
						// below.
						return null;
					}
					
					int responseCode = -1;
					
					try {
						conn.connect();
						responseCode = conn.getResponseCode();
					} catch (IOException e) {
						// A failed connect leaves responseCode at -1, so the download is skipped,
						// but the connection is still disconnected and the thumbnail fallback
						// runs.
						Log.d(TAG, "Could not open connection: " + e.getMessage());
					}

					if (responseCode == HttpURLConnection.HTTP_OK) {
						InputStream is = null;
						
						try {
							is = conn.getInputStream();
						} catch (IOException e) {
							Log.d(TAG, "Could not get input stream");
						}
						
						if (is != null) {
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							byte[] buffer = new byte[2048];
							int readCount = 0;
							boolean isDownloaded = false;
							
							// Reads 2048-byte chunks, checking for cancellation between them.
							// isDownloaded is set only at end of stream, so a read error or
							// cancellation leaves it false and nothing is decoded.
							while (!isCancelled() && readCount > -1) {
								try {
									readCount = is.read(buffer);
									
									if (readCount > -1) {
										out.write(buffer, 0, readCount);
									} else {
										isDownloaded = true;
									}
								} catch (IOException e) {
									Log.d(TAG, "Could not download image");
									readCount = -1;
								}
							}
							
							try {
								out.close();
							} catch (IOException e) {}
							
							try {
								is.close();
							} catch (IOException e) {}
							
							if (isDownloaded && !isCancelled()) {
								bmp = BitmapUtil.generateThumbnail(out.toByteArray(), _maxPreviewWidth, _maxPreviewHeight, BitmapUtil.THUMBNAIL_MODE_FIT);
								bmp = BitmapUtil.fixBitmapOrientation(bmp, photo.getOrientation());
							}
						}
					}
					
					conn.disconnect();
				} else {
					bmp = StoredPhotoUtil.generatePhotoBitmap(photo, _maxPreviewWidth, _maxPreviewHeight);
				}
				
				// When neither path produced a bitmap and the task is still live, the stored
				// thumbnail is used instead.
				if (!isCancelled() && bmp == null) {
					bmp = StoredPhotoUtil.loadPhotoThumbnail(photo);
				}
			}
			
			return bmp;
		}
		
		@Override
		protected void onProgressUpdate(Object... progress) {
			
		}
		
		@Override
		protected void onPostExecute(Object result) {
			Log.d(TAG, "onPostExecute");
			setPreviewBitmap(this, (Bitmap)result);
		}
		
		@Override
		protected void onExecutionRejected() {
			// A rejected task still reaches setPreviewBitmap, with null, so the spinner is removed
			// and the loading state ends.
			setPreviewBitmap(this, null);
		}
    }
	
	/**
	 * A null from either method means there is no image in that direction, and the picture slides
	 * back.
	 */
	public interface PreviewProvider {
		public GalleryImage getNextImage();
		public GalleryImage getPrevImage();
	}

}
