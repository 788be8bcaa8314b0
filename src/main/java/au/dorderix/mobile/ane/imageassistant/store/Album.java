package au.dorderix.mobile.ane.imageassistant.store;

import au.dorderix.mobile.util.DeviceMediaUtil;

/**
 * One image bucket of the media store: its id, name and image count, as DeviceMediaUtil keeps them.
 */
public class Album extends DeviceMediaUtil.ExternalAlbum {
}
