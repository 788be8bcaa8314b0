/*
 * Uploads one image file at a time to a URL over HTTP and reports progress, completion and failure
 * as events on the extension context. uploadImageFile cancels any running upload and starts an
 * UploadTask; its doInBackground streams the file, optionally reads the response body, and returns
 * an UploadResult. Progress flows through onProgressUpdate to notifyProgress, and the result flows
 * through onPostExecute to finish. Both drop anything whose id does not match the current
 * _uploadTask, which is the shared state: it is non-null while an upload is in flight and is
 * cleared by cancel, dispose or finish.
 */
package au.dorderix.mobile.ane.net.upload;

import android.util.Log;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.ane.concurrent.TaskRunnable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUploader {
	private static final String CLIENT_ORIGIN = "MOBILE";

	private static final String TAG = "dorderix.ImageUploader";
	
	private ExtensionContext context;
	
	private UploadTask _uploadTask;
	
	public boolean isUploading() {return _uploadTask != null;}
	
	public void uploadImageFile(String id, String filePath, String uploadUrl, boolean waitForResponse) {
		// Only one upload runs at a time, so a new request cancels the previous one whatever its
		// id; a late result from that task is then dropped by finish if its id differs.
		if (isUploading()) {
			_uploadTask.cancel();
			_uploadTask = null;
		}
		
		// The path is not checked here; a missing or empty file is reported as a failure event
		// from the background step.
		File file = new File(filePath);
		
		Log.d(TAG, "Upload path: "+filePath);
		
		_uploadTask = new UploadTask(id);
		_uploadTask.execute(new UploadParams(id, file, uploadUrl, waitForResponse));
	}

	public void cancelUpload(String id) {
		// Cancelling with an id that is not the current task's, or when nothing is running, does
		// nothing.
		if (isUploading() && _uploadTask.taskId.equals(id)) {
			_uploadTask.cancel();
			_uploadTask = null;
		}
	}
	
	public void dispose() {
		if (isUploading()) {
			_uploadTask.cancel();
			_uploadTask = null;
		}		
	}
		
	public ImageUploader(ExtensionContext context) {
		this.context = context;
	}

	private void finish(UploadResult result) {
		Log.d(TAG, "finish: "+result.id);
		
		// A task that was cancelled or replaced before completing has already been cleared or
		// superseded, so its result produces no event.
		if (_uploadTask == null) {
			Log.d(TAG, "No upload task pending, ignoring result");
			return;
		}
		
		if (!_uploadTask.taskId.equals(result.id)) {
			Log.d(TAG, "Result id mismatches upload task id, ignoring result");
			return;
		}
		
		_uploadTask = null;
		
		if (result.success) {
			Log.d(TAG, "Sending complete status");
			context.dispatchEvent("IMAGE_UPLOAD_COMPLETE", new DorderixEventData()
				.put("id", result.id)
				.put("response", result.responseData)
			);
		} else {
			// details holds the message recorded by doInBackground, for example "Error response
			// code 500".
			context.dispatchEvent("IMAGE_UPLOAD_FAILURE", new DorderixEventData()
				.put("id", result.id)
				.put("details", result.errorDetails)
			);
		}
	}
	
	private void notifyProgress(String taskId,  long bytesTotal, long bytesUploaded) {
		// Progress from a task that is no longer current is dropped.
		if (!isUploading() || !_uploadTask.taskId.equals(taskId)) {
			return;
		}
		
		context.dispatchEvent("IMAGE_UPLOAD_PROGRESS", new DorderixEventData()
			.put("id", taskId)
			.put("bytesTotal", bytesTotal)
			.put("bytesUploaded", bytesUploaded));
	}
	
	private class UploadResult {
		public final boolean success;
		public final String id;
		public final String responseData;
		public final String errorDetails;
		
		public UploadResult(boolean success, String id, String responseData, String errorDetails) {
			this.success = success;
			this.id = id;
			this.responseData = responseData;
			this.errorDetails = errorDetails;
		}
	}
	
	private class UploadParams {
		public final String id;
		public final File file;
		public final String uploadUrl;
		public final boolean waitForResponse;
		
		
		public UploadParams(String id, File file, String uploadUrl, boolean waitForResponse) {
			this.id = id;
			this.file = file;
			this.uploadUrl = uploadUrl;
			this.waitForResponse = waitForResponse;
		}
	}
	
	private class UploadTask extends TaskRunnable {
		private static final String TAG = "dorderix.UploadTask";
	
		public final String taskId;
		
		public UploadTask(String id) {
			taskId = id;
		}
		
		@Override
		protected Object doInBackground(Object... params) {			
			UploadParams uploadParams = (UploadParams) params[0];
			
			Log.d(TAG, "doInBackground() called");
				

			// These checks run before any connection is opened, so a missing or zero-length file
			// fails without network traffic.
			if (!uploadParams.file.exists()) {
				return new UploadResult(false, uploadParams.id, null, "File not found");
			}
						
			if (uploadParams.file.length() <= 0) {
				return new UploadResult(false, uploadParams.id, null, "Invalid file length");
			}

			boolean success = false;
			
			HttpURLConnection conn = null;
			
			int fileLength = (int) uploadParams.file.length();
			
			try {
				URL url = new URL(uploadParams.uploadUrl);
				conn = (HttpURLConnection)url.openConnection();
				conn.setDoOutput(true);
				// waitForResponse picks the method: POST when the response body will be read back,
				// PUT otherwise.
				conn.setRequestMethod(uploadParams.waitForResponse ? "POST" : "PUT");
				conn.setConnectTimeout(10000);
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				conn.setFixedLengthStreamingMode(fileLength);
			} catch (Exception e) {
				Log.d(TAG, "Could not create connection: "+e.getMessage());
				conn = null;
			}
			
			if (conn == null) {
				return new UploadResult(false, uploadParams.id, null, "Failed openning connection");
			}

			// If we got here we have a successfully opened connection.
			
			// Try to upload all photo data to server.
			BufferedInputStream is = null;
			BufferedOutputStream os = null;
			
			// If lastExceptionMessage is != null then we will return upload error.
			String lastExceptionMessage = null;
			
			
			// std buffer (slice) used for both upload and response read.
			byte[] buf = new byte[8192];
			int readCount = 0;

			try {
				Long bytesTotal = uploadParams.file.length();
				// Upload data stream
			
				is = new BufferedInputStream(new FileInputStream(uploadParams.file));
				os = new BufferedOutputStream(conn.getOutputStream());
				
				long bytesUploadedTotal = 0;
								
				long lastProgressTime = 0;				
				
				// Copy data.
				while (!isCancelled() && readCount != -1) {
					readCount = is.read(buf);
					if (isCancelled() || readCount == -1)
						break;
					
					os.write(buf, 0, readCount);
					
					bytesUploadedTotal += readCount;
					
					long t = System.currentTimeMillis();
					// lastProgressTime starts at 0, so the first chunk always publishes; after
					// that there is at most one update per 500 ms, so chunks arriving every 100 ms
					// yield an update about every sixth chunk.
					if (t-lastProgressTime > 500) {
						lastProgressTime = t;
						publishProgress(bytesTotal, bytesUploadedTotal);
					}
				}
				
				// The streams are closed and nulled here, so the cleanup after the try closes them
				// only when an exception skipped this step.
				is.close();is=null;
				os.close();os=null;
				
				Log.d(TAG, "Total bytes uploaded: "+bytesUploadedTotal+"/"+fileLength);
								
				// Ensure upload got completed OK
				if (!isCancelled()) {
					// A cancelled upload never reaches this line, which leaves success false with
					// no error message.
					int responseCode = conn.getResponseCode();
			
					Log.d(TAG, "Response code: "+responseCode);
					
					// Only 200 counts as success; any other code, including other 2xx values,
					// becomes an error message.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						success = true;
					} else {
						lastExceptionMessage = "Error response code "+responseCode;
					}
				}
			} catch (IOException e) {
				lastExceptionMessage = "I/O exception: "+e.getMessage();
			} catch (Exception e) {
				lastExceptionMessage = "Unknown exception: "+e.getMessage();
			}
			
			// Close streams we have succeess and exception
			if (is != null) { try {is.close(); } catch (IOException e) { /* Ignore */ } }
			if (os != null) { try {os.close(); } catch (IOException e) { /* Ignore */ } }
			
			// If upload was OK and WaitForResponse was true
			// we try to read response.
			//
			// On response exception success will be set to false
			// and lastExceptionMessage will be set.
			String responseData = null;
			
			if (success && uploadParams.waitForResponse) {
				InputStream is2 = null;
				ByteArrayOutputStream os2 = null;
				readCount = 0;
				// success is reset so that a failure while reading the response turns the whole
				// upload into a failure.
				success = false;
				try {
					// Read response
					is2 = conn.getInputStream();
					os2 = new ByteArrayOutputStream();

					// A cancel during this loop still falls through to the UTF-8 decode and marks
					// success with the part of the body read so far.
					while (!isCancelled() && readCount != -1) {
						readCount = is2.read(buf);
						if (isCancelled() || readCount == -1)
							break;
						os2.write(buf, 0, readCount);
					}
					
					// If we got here, read was OK.
					responseData = os2.toString("UTF-8");
					success = true;
				} catch (IOException e) {
					lastExceptionMessage = "I/O exception reading response: " + e.getMessage();
				} catch (Exception e) {
					lastExceptionMessage = "Unknown exception reading response: " + e.getMessage();
				}

				if (is2 != null) { try {is2.close();} catch (IOException e) { /* ignore */ }}
				if (os2 != null) { try {os2.close();} catch (IOException e) { /* ignore */ }}

			}
			
			try {
				conn.disconnect();
			} catch (Exception e) { /* ignore, unknown exceptions */ }
			
			return new UploadResult(success, uploadParams.id, responseData, lastExceptionMessage);
		}		
		
		@Override
		protected void onProgressUpdate(Object ...args) {			
			Long bytesTotal = (Long)args[0];
			Long bytesUploaded = (Long)args[1];
			// The arguments arrive in the order publishProgress sent them: total bytes first, then
			// bytes uploaded so far.
			notifyProgress(taskId, bytesTotal, bytesUploaded);
		}

		@Override
		protected void onPostExecute(Object data)
		{
			Log.d(TAG, "onPostExecute");
			finish((UploadResult)data);
		}

		@Override
		protected void onExecutionRejected() {
			Log.d(TAG, "onExecutionRegected");
			// Rejection becomes an ordinary failure result, so listeners still get a failure event
			// for this id.
			finish(new UploadResult(false, taskId, null, "Upload execution thread rejected"));
		}	
	}	
}
