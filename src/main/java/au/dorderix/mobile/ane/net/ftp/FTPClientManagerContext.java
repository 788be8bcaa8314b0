/*
 * Binds the FTP manager to an extension context: the constructor creates one manager that
 * dispatches its events through this context, and getFunctions maps each extension function name
 * to a new function object.
 */
package au.dorderix.mobile.ane.net.ftp;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.net.ftp.functions.FTPClientConnect;
import au.dorderix.mobile.ane.net.ftp.functions.FTPClientDeleteFile;
import au.dorderix.mobile.ane.net.ftp.functions.FTPClientDisconnect;
import au.dorderix.mobile.ane.net.ftp.functions.FTPClientDownloadFile;
import au.dorderix.mobile.ane.net.ftp.functions.FTPClientUploadFile;
import au.dorderix.mobile.ane.net.ftp.functions.FTPClientUploadText;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class FTPClientManagerContext extends DorderixContext
{
	private FTPClientManager _manager;

	public FTPClientManagerContext()
	{
		_manager = new FTPClientManager( this );
	}

	public FTPClientManager getManager()
	{
		return _manager;
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> map = new HashMap<String, FREFunction>();
		map.put( "connect", new FTPClientConnect() );
		map.put( "disconnect", new FTPClientDisconnect() );
		map.put( "uploadFile", new FTPClientUploadFile() );
		map.put( "uploadText", new FTPClientUploadText() );
		map.put("deleteFile", new FTPClientDeleteFile());
		map.put( "downloadFile", new FTPClientDownloadFile() );
		return map;
	}

	@Override
	public void dispose()
	{
		// Disconnecting first lets the manager cancel its tasks and close its client; the field is
		// then nulled, so getManager returns null after dispose.
		if( _manager != null )
		{
			_manager.disconnect();
			_manager = null;
		}
	}
}
