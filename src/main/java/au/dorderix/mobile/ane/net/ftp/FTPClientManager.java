/*
 * Runs FTP or FTPS sessions for an extension context. connect starts a background task that logs
 * in and then, on the UI thread, stores the client and sets the logged-in flag. Upload, download
 * and delete each start a background task with the stored client and working directory, and keep
 * that task in a field. When a task ends, the matching finish method dispatches a success or
 * failure event only if that task is still the current one. disconnect cancels the current tasks,
 * detaches the client and closes it in the background.
 */
package au.dorderix.mobile.ane.net.ftp;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.ane.concurrent.TaskRunnable;
import au.dorderix.mobile.util.AESCryptor;
import au.dorderix.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;
import org.apache.commons.net.util.TrustManagerUtils;

public class FTPClientManager
{
	private static final String TAG = "dorderix.FTPClientMgr";
	private static final int MODE_FILE_UPLOAD = 0;
	private static final int MODE_TEXT_UPLOAD = 1;
	private ExtensionContext _context;
	/**
	 * Set only by a successful FTPConnectTask and cleared by disconnect; while it is null, a
	 * transfer task throws on first use of the client, catches that, and reports failure.
	 */
	private FTPClient _ftpManagedClient;
	/**
	 * The most recently started task of each kind; the finish methods compare against these fields
	 * to ignore results from replaced or cancelled tasks.
	 */
	private FTPUploadTask _uploadTask;
	private FTPDownloadTask _downloadTask;
	private FTPDeleteTask _deleteTask;
	private String _workingDir;
	private boolean _isLoggedIn;
	
	public FTPClientManager( ExtensionContext context )
	{
		this._context = context;
	}
	
	/**
	 * When already logged in, ConnectionEstablished is dispatched again without a new connection,
	 * though the working directory is still replaced; otherwise the result arrives later as
	 * ConnectionEstablished or ConnectionFailed.
	 */
	public void connect( String host, int port, String username, String password, String workingDir, boolean useFTPS, boolean isPassive )
	{
		Log.d( TAG, "connect(): " + host + ", " + port + ", " + username + ", " + workingDir );

		// Example: workingDir "docs/" gives "/docs/", and an upload named "sub/x.csv" then changes
		// to "/docs/sub/".
		_workingDir = "/" + workingDir;
		if( _isLoggedIn )
			_context.dispatchEvent( "FTPClient.ConnectionEstablished", null );
		else
			new FTPConnectTask().execute(host, port, username, password, useFTPS, isPassive );		
	}
	
	/**
	 * A missing local file fails at once; finish(null, false) dispatches UploadFailed only when no
	 * upload task is current, because finish matches the sender against _uploadTask.
	 */
	public void uploadFile( String filePath, String fileName, String key )
	{
		Log.d( TAG, "uploadFile(): " + filePath + ", " + fileName );
		
		File file = new File( filePath );
		if( !file.exists() )
		{
			finish( null, false );
			return;
		}
		
		// A null key becomes empty, which the upload task treats as no encryption.
		if( key == null )
			key = "";
		// Replacing the field means the result of any earlier upload still running is ignored by
		// finish.
		_uploadTask = new FTPUploadTask();
		_uploadTask.execute( _ftpManagedClient, _workingDir, MODE_FILE_UPLOAD, file, fileName, key );
	}

	/**
	 * Works like uploadFile but sends the text's bytes; an empty string is uploaded as an empty
	 * file, unencrypted.
	 */
	public void uploadText( String text, String fileName, String key )
	{
		if( key == null )
			key = "";
		_uploadTask = new FTPUploadTask();
		_uploadTask.execute( _ftpManagedClient, _workingDir, MODE_TEXT_UPLOAD, text, fileName, key );
	}
	
	/**
	 * filePath is the local destination; fileName is the server-side name, optionally with a
	 * directory prefix under the working directory.
	 */
	public void downloadFile( String filePath, String fileName )
	{
		_downloadTask = new FTPDownloadTask();
		_downloadTask.execute( _ftpManagedClient, _workingDir, new File( filePath ), fileName );
	}	
	
	public void deleteFile( String fileName )
	{
		_deleteTask = new FTPDeleteTask();
		_deleteTask.execute( _ftpManagedClient, _workingDir, fileName );
	}	
	
	/**
	 * Does nothing when not logged in, so a connect still in progress is not stopped by it.
	 */
	public void disconnect()
	{
		if( !_isLoggedIn )
			return;
		
		// Clearing each task field means that task's later finish call no longer matches, so no
		// completion event is dispatched for it.
		if( _uploadTask != null )
		{
			_uploadTask.cancel();
			_uploadTask = null;
		}
		if (_downloadTask != null) {
			_downloadTask.cancel();
			_downloadTask = null;
		}
		if (_deleteTask != null) {
			_deleteTask.cancel();
			_deleteTask = null;
		}
		
		// The field is cleared before the close starts, so operations started afterwards get a
		// null client rather than the one being closed.
		FTPClient detachedClient = _ftpManagedClient;
		_ftpManagedClient = null;
		_isLoggedIn = false;
		new FTPDisconnectTask().execute( detachedClient );
	}
	
	/**
	 * Called by the upload task when it completes or is rejected, and by uploadFile with a null
	 * sender; a sender that is no longer current is ignored.
	 */
	protected void finish( FTPUploadTask senderTask, boolean success )
	{
		if( _uploadTask == senderTask )
		{
			_uploadTask = null;
			
			if( success )
				_context.dispatchEvent( "FTPClient.UploadComplete", null );
			else
				_context.dispatchEvent( "FTPClient.UploadFailed", null );
		}
	}
	
	protected void finishDownload(FTPDownloadTask senderTask, boolean success) {
		if (_downloadTask == senderTask){
			_downloadTask = null;
			
			if (success)
				_context.dispatchEvent("FTPClient.DownloadComplete", null);
			else
				_context.dispatchEvent("FTPClient.DownloadFailed", null);
		}
	}
	
	protected void finishDelete(FTPDeleteTask senderTask, boolean success) {
		if (_deleteTask == senderTask){
			_deleteTask = null;
			
			if (success)
				_context.dispatchEvent("FTPClient.DeleteComplete", null);
			else
				_context.dispatchEvent("FTPClient.DeleteFailed", null);
		}
	}
	
	/**
	 * Deletes one server file, returning true only if both the directory change and the delete
	 * succeed, and false on cancellation or any exception.
	 */
	private class FTPDeleteTask extends TaskRunnable
	{
		private final static String TAG = "dorderix.FTPDeleteTask";

		@Override
		protected Object doInBackground( Object... args )
		{
			Log.d( TAG, "doInBackground() called" );
			FTPClient ftpClient = null;
			boolean success = false;
			try
			{
				ftpClient = (FTPClient) args[0];
				String workingDir = (String) args[1];
				
				// A task cancelled before its work starts returns false without touching the
				// server.
				if( isCancelled() )
					return false;
				
				String deleteFileName = (String) args[2];
				// Example: "sub/x.csv" has its last slash at index 3, so "sub/" is appended to the
				// working directory and "x.csv" is deleted there.
				int index = deleteFileName.lastIndexOf( "/" );
				if( index != -1 )
				{
					workingDir += deleteFileName.substring( 0, index + 1 );
					deleteFileName = deleteFileName.substring( index + 1 );
				}
				// A 5000 ms read timeout; a delete moves no file data, so it gets the shortest
				// timeout of the three tasks.
				ftpClient.setSoTimeout( 5000 );
				if( ftpClient.changeWorkingDirectory( workingDir ) )
					success = ftpClient.deleteFile(deleteFileName);
				else
					Log.d( TAG, "Couldn't change working dir: " + workingDir );
			}
			catch ( IOException ioe )
			{
				Log.e( TAG, "IO exception: " + ioe.getMessage() );
			}
			catch ( Exception e )
			{
				Log.e( TAG, "Unexpected expetion: " + e.getMessage() );
			}
			
			return success;
		}
	

		@Override
		protected void onProgressUpdate( Object... values )
		{

		}

		@Override
		protected void onPostExecute( Object result )
		{
			Log.d( TAG, "onPostExecute" );
			finishDelete(this, (Boolean) result);
		}

		@Override
		protected void onExecutionRejected()
		{
			Log.d( TAG, "onExecutionRegected" );
			finishDelete(this, false);
		}
	}
	
	/**
	 * Downloads one server file into a local file that is prepared before the client is used; the
	 * output stream is closed after the try whether or not the transfer worked.
	 */
	private class FTPDownloadTask extends TaskRunnable
	{
		private final static String TAG = "dorderix.FTPDownloadTask";

		@Override
		protected Object doInBackground( Object... args )
		{
			Log.d( TAG, "doInBackground() called" );
			FTPClient ftpClient = null;
			boolean success = false;
			File file = null;
			OutputStream outputStream = null;
			try
			{
				ftpClient = (FTPClient) args[0];
				String workingDir = (String) args[1];
				
				if( isCancelled() )
					return false;
				
				file = (File) args[2];
				FileUtil.createFile( file, true );

				String downloadFileName = (String) args[3];
				
				int index = downloadFileName.lastIndexOf( "/" );
				
				if( index != -1 )
				{
					workingDir += downloadFileName.substring( 0, index + 1 );
					downloadFileName = downloadFileName.substring( index + 1 );
				}
				
				ftpClient.setSoTimeout( 15000 );
				if( ftpClient.changeWorkingDirectory( workingDir ) )
				{
					outputStream = new FileOutputStream( file );
					// When the retrieve returns false, the server's last reply is logged to show
					// why.
					success = ftpClient.retrieveFile( downloadFileName, outputStream );
					if ( !success ) {
						Log.d( TAG, "FTP reply: " + ftpClient.getReplyString() );
					}
					
				}
				else
					Log.d( TAG, "Couldn't change working dir: " + workingDir );
			}
			catch ( IOException ioe )
			{
				Log.e( TAG, "IO exception: " + ioe.getMessage() );
			}
			catch ( Exception e )
			{
				Log.e( TAG, "Unexpected expetion: " + e.getMessage() );
			}
			if( outputStream != null )
			{
				try
				{
					outputStream.close();
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
			}
			
			return success;
		}
	

		@Override
		protected void onProgressUpdate( Object... values )
		{

		}

		@Override
		protected void onPostExecute( Object result )
		{
			Log.d( TAG, "onPostExecute" );
			finishDownload(this, (Boolean) result);
		}

		@Override
		protected void onExecutionRejected()
		{
			Log.d( TAG, "onExecutionRegected" );
			finishDownload(this, false);
		}
	}
	
	/**
	 * Uploads a File or a String, optionally AES-encrypted first, and reports progress through the
	 * copy-stream listener callbacks.
	 */
	private class FTPUploadTask extends TaskRunnable implements CopyStreamListener
	{
		private final static String TAG = "dorderix.FTPUploadTask";
		/**
		 * Total sent in progress events: the plain size, replaced by the encrypted size once
		 * encryption succeeds.
		 */
		private long _totalBytes;

		@Override
		protected Object doInBackground( Object... args )
		{
			Log.d( TAG, "doInBackground() called" );
			FTPClient ftpClient = null;
			boolean success = false;
			File encryptedFile = null;
			InputStream inputStream = null;
			try
			{
				ftpClient = (FTPClient) args[0];
				String workingDir = (String) args[1];
				
				int mode = (Integer) args[2];
				
				if( isCancelled() )
					return false;
				
				// File mode streams from disk; text mode uses the string's bytes in the platform
				// default charset.
				if( mode == MODE_FILE_UPLOAD )
				{
					File file = (File) args[3];
					inputStream = new BufferedInputStream( new FileInputStream( file ) );
					_totalBytes = file.length();
				}
				else
				{
					String text = (String) args[3];
					byte[] bytes = text.getBytes();
					inputStream = new ByteArrayInputStream( bytes );
					_totalBytes = bytes.length;
				}
				
				String fileName = (String) args[4];
				String key = (String) args[5];
				
				int index = fileName.lastIndexOf( "/" );
				
				if( index != -1 )
				{
					workingDir += fileName.substring( 0, index + 1 );
					fileName = fileName.substring( index + 1 );
				}
								
				// Encryption runs only with a non-empty key and non-empty data, so empty content
				// is uploaded as it is even when a key is given.
				if( key.length() > 0 && _totalBytes > 0 )
				{				
					// Decoded before any stream is opened, so an invalid key leaves none open.
					byte[] secretKey = Base64.decode( key, Base64.DEFAULT );
					OutputStream encryptedOS = null;
					// File uploads encrypt into a temporary file, text uploads into memory; the
					// temporary file is deleted after the try whatever the outcome.
					if( mode == MODE_FILE_UPLOAD )
					{
						encryptedFile = FileUtil.createTempFile();
						if( encryptedFile == null )
							Log.d( TAG, "Failed to create tmp encrypted file" );
						else
							encryptedOS = new BufferedOutputStream( new FileOutputStream( encryptedFile ) );
					}
					else
						encryptedOS = new ByteArrayOutputStream();

					// With no place to write the encrypted data, the source is closed and nulled,
					// which skips the upload and leaves success false.
					if( encryptedOS == null )
					{
						inputStream.close();
						inputStream = null;
					}
					else
					{
						if( AESCryptor.encrypt( inputStream, encryptedOS, secretKey ) )
						{
							// Flushed so that the encrypted file's length below is its whole size.
							encryptedOS.flush();
							try
							{
								inputStream.close();
							}
							catch ( IOException ioe )
							{
							}
							// The source is reopened over the encrypted data, so the server
							// receives ciphertext and the progress total matches its size.
							if( mode == MODE_FILE_UPLOAD )
							{
								inputStream = new BufferedInputStream( new FileInputStream( encryptedFile ) );
								_totalBytes = encryptedFile.length();
							}
							else
							{
								byte[] bytes = ((ByteArrayOutputStream) encryptedOS).toByteArray();
								inputStream = new ByteArrayInputStream( bytes );
								_totalBytes = bytes.length;
								Log.d( TAG, "Encrypted bytes length: " + _totalBytes );
							}
						}
						else
						{
							Log.d( TAG, "Failed to encrypt data" );
							// A failed encryption also nulls the source, so the plain data is
							// never uploaded in its place.
							inputStream.close();
							inputStream = null;
						}
						try
						{
							encryptedOS.close();
						}
						catch ( IOException e )
						{

						}
					}
				}
				
				// Upload only if the data could be prepared; cleanup below runs either way
				if( inputStream != null )
				{
					ftpClient.setSoTimeout( 30000 );
					if( ftpClient.changeWorkingDirectory( workingDir ) )
					{
						// The listener is attached only around storeFile, so progress events come
						// from this transfer alone.
						ftpClient.setCopyStreamListener( this );
						success = ftpClient.storeFile( fileName, inputStream );
						ftpClient.setCopyStreamListener( null );
						if ( !success ) {
							Log.d( TAG, "FTP reply: " + ftpClient.getReplyString() );
						}
						
					}
					else
						Log.d( TAG, "Couldn't change working dir: " + workingDir );
				}
			}
			catch ( IOException ioe )
			{
				Log.e( TAG, "IO exception: " + ioe.getMessage() );
			}
			catch ( Exception e )
			{
				Log.e( TAG, "Unexpected expetion: " + e.getMessage() );
			}
			
			if( inputStream != null )
			{
				try
				{
					inputStream.close();
				}
				catch ( IOException e )
				{
				}
			}
			
			// Non-null only when a temporary file was created for encryption.
			if( encryptedFile != null )
				encryptedFile.delete();
			
			return success;
		}
	

		@Override
		protected void onProgressUpdate( Object... values )
		{
			_context.dispatchEvent( "FTPClient.UploadProgress", new DorderixEventData().put("bytesUploaded", values[0]).put("bytesTotal", values[1]));
		}

		@Override
		protected void onPostExecute( Object result )
		{
			Log.d( TAG, "onPostExecute: " + result );
			finish( this, (Boolean) result );
		}

		@Override
		protected void onExecutionRejected()
		{
			Log.d( TAG, "onExecutionRegected" );
			finish( this, false );
		}

		@Override
		public void bytesTransferred( CopyStreamEvent event )
		{
			// Forwards the event's counts to the overload, which publishes the running total
			// against _totalBytes, not against the event's stream size.
			bytesTransferred( event.getTotalBytesTransferred(), event.getBytesTransferred(), event.getStreamSize() );
		}

		@Override
		public void bytesTransferred( long totalBytesTransferred, int bytesTransferred, long streamSize )
		{
			publishProgress( totalBytesTransferred, _totalBytes );
		}
	}
	
	/**
	 * Closes a detached client on a background thread; the result is always true and onPostExecute
	 * ignores it.
	 */
	private class FTPDisconnectTask extends AsyncTask<FTPClient, Void, Boolean>
	{
		private static final String TAG = "dorderix.FTPDisconnect";

		@Override
		protected Boolean doInBackground( FTPClient... params )
		{
			FTPClient ftpClient = params[0];
			try
			{
				ftpClient.disconnect();
			}
			catch ( IOException ioe )
			{
				Log.e( TAG, "Exception during disconnect: " + ioe.getMessage() );
			}
			return true;
		}

		@Override
		protected void onPostExecute( Boolean result )
		{
		}
	}
	
	/**
	 * Builds an FTP or FTPS client, then logs in and configures it in the background, returning
	 * the ready client or null on any failure.
	 */
	private class FTPConnectTask extends AsyncTask<Object, Void, FTPClient>
	{
		private final static String TAG = "dorderix.FTPConnectTask";

		@Override
		protected FTPClient doInBackground( Object... params )
		{
			FTPClient ftpClient = null;
			try
			{
				String host = (String) params[0];
				Integer port = (Integer) params[1];
				String username = (String) params[2];
				String password = (String) params[3];
				Boolean useFTPS = (Boolean) params[4];
				Boolean isPassive = (Boolean) params[5];
				// FTPS is used only when requested; otherwise plain FTP. FTPS checks the server's
				// certificate chain against the trusted CAs, and its host name.
				if( useFTPS )
				{
					FTPSClient ftpsClient = new FTPSClient();
					ftpsClient.setTrustManager( TrustManagerUtils.getDefaultTrustManager( null ) );
					ftpsClient.setEndpointCheckingEnabled( true );
					ftpClient = ftpsClient;
				}
				else
					ftpClient = new FTPClient();
				ftpClient.setConnectTimeout( 15000 );
				ftpClient.connect( host, port );
				boolean status = ftpClient.login( username, password );
				Log.d( TAG, "Login status: " + status );
				// Both the login result and the reply code must be positive; otherwise the
				// connection is closed and null is returned.
				if( status && FTPReply.isPositiveCompletion( ftpClient.getReplyCode() ) )
				{
					// FTPS protects the data connections too, not only the control connection.
					if( useFTPS )
					{
						((FTPSClient) ftpClient).execPBSZ( 0 );
						((FTPSClient) ftpClient).execPROT( "P" );
					}
					ftpClient.setFileType( FTPClient.BINARY_FILE_TYPE );
					// 131072 bytes is a 128 KiB transfer buffer.
					ftpClient.setBufferSize( 131072 );
					if( isPassive )
						ftpClient.enterLocalPassiveMode();
					return ftpClient;
				}
				ftpClient.disconnect();
			}
			catch ( IOException ioe )
			{
				Log.e( TAG, "IO exception: " + ioe.getMessage() );
			}
			catch ( Exception e )
			{
				Log.e( TAG, "Unexpected expetion: " + e.getMessage() );
			}
			// A client that connected before a later step threw is closed.
			if( ftpClient != null && ftpClient.isConnected() )
			{
				try
				{
					ftpClient.disconnect();
				}
				catch ( IOException ioe )
				{
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute( FTPClient result )
		{
			Log.d( TAG, "onPostExecute" );
			if( result != null )
			{
				Log.d( TAG, "Connection established, about to dispatch event" );
				_ftpManagedClient = result;
				_isLoggedIn = true;
				_context.dispatchEvent( "FTPClient.ConnectionEstablished", null );
			}
			else
				_context.dispatchEvent( "FTPClient.ConnectionFailed", null );
		}
	}
}
