/*
 * One device photo: id, full-size path and creation time are fixed at construction, while the
 * thumbnail path, the thumbnail-exists flag and orientation can be changed later through setters.
 * The public index, sequenceNumber, isAS3Available and originalSize fields are set directly by
 * code that uses the object. New objects start with thumbnailExists and isAS3Available false and
 * orientation 0.
 */
package au.dorderix.mobile.ane.imageassistant.store;

import au.dorderix.mobile.util.BitmapUtil;

public class StoredPhoto
{
	public int index;
	public long sequenceNumber;

	private String photoId;
	private String fullSizeLocation;
	private String thumbLocation;
	private boolean thumbnailExists;
	private long creationDate;
	private int orientation;

	public String getPhotoId() {
		return photoId;
	}

	public String getFullSizeLocation()
	{
		return fullSizeLocation;
	}

	public long getCreationDate()
	{
		return creationDate;
	}

	public int getOrientation()
	{
		return orientation;
	}
	public void setOrientation(int value)
	{
		orientation = value;
	}

	public String getThumbLocation()
	{
		return thumbLocation;
	}

	public void setThumbLocation(String value)
	{
		thumbLocation = value;
	}

	public boolean getThumbnailExists()
	{
		return thumbnailExists;
	}

	public void setThumbnailExists(boolean value)
	{
		thumbnailExists = value;
	}

	public boolean isAS3Available;
	public BitmapUtil.BitmapSize originalSize;

	@Override
	public String toString()
	{
		// Only the two locations are included; the id and dates are left out.
		return
				"{" +
				" full: " + fullSizeLocation +
				", thumb: " + thumbLocation +
				" }";
	}

	public StoredPhoto(
			String id,
			String fullLocation,
			String thumbLocation,
			long creation
	)
	{
		this.photoId = id;
		this.fullSizeLocation = fullLocation;
		this.thumbLocation = thumbLocation;
		this.thumbnailExists = false;
		this.creationDate = creation;
		this.orientation = 0;
		this.isAS3Available = false;
	}
}
