/*
 * Looks for a transfer server by sending one UDP datagram from a background AsyncTask and waiting
 * for a single reply. search starts the task, and its onPostExecute turns the outcome into a
 * Located or Unavailable event on the extension context, with the reply or an error text as
 * details. close clears the context and cancels the task, so a result that arrives afterwards is
 * discarded.
 */
package au.dorderix.mobile.ane.net.transfer;

import android.os.AsyncTask;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.DorderixEventData;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class TransferServerLocator {

	public static final int PORT_DCM = 46000;
	public static final int PORT_DEVICE = 46001;

	private ExtensionContext _context;
	private TransferServerSearchTask _searchTask;

	public TransferServerLocator(ExtensionContext context) {
		_context = context;
	}

	public void search(String message) {
		// Each call starts a new task and keeps only the latest one for close to cancel.
		_searchTask = new TransferServerSearchTask();
		_searchTask.execute(message);
	}

	public void close() {
		_context = null;
		if (_searchTask != null) {
			_searchTask.cancel(true);
			_searchTask = null;
		}
	}

	private class TransferServerSearchTask extends AsyncTask<String, Void, SearchResult> {
		@Override
		protected SearchResult doInBackground(String... values) {
			DatagramSocket clientSocket;
			// create socket
			try {
				// The socket binds the fixed device port, which is also the source port that a
				// reply is addressed back to.
				clientSocket = new DatagramSocket(PORT_DEVICE);
			} catch (SocketException e) {
				return new SearchResult("Failed to create socket", false);
			}

			// set brodcast and timeout
			try {
				clientSocket.setBroadcast(true);
				// Receive waits at most 5000 ms; after that the timeout is reported as a receive
				// failure.
				clientSocket.setSoTimeout(5000);
			} catch (SocketException e) {
				clientSocket.close();
				return new SearchResult("Failed to set brodcast mode and timeout", false);
			}

			// A cancelled task returns null, and AsyncTask then skips onPostExecute, so no event
			// is sent.
			if (isCancelled()) {
				clientSocket.close();
				return null;
			}

			// send message for discovery
			try {
				String search = values[0];
				// The message is encoded with the platform default charset.
				byte[] sendData = search.getBytes();
				// The system property dorderix.transferServer.address points the query elsewhere.
				DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress
						.getByName(System.getProperty("dorderix.transferServer.address", "255.255.255.255")), PORT_DCM);
				clientSocket.send(sendPacket);

			} catch (Exception e) {
				clientSocket.close();
				return new SearchResult("Failed to send message", false);
			}

			if (isCancelled()) {
				clientSocket.close();
				return null;
			}

			// receive answer
			DatagramPacket receivePacket;
			try {
				// Only the first datagram received is used, and anything beyond 2048 bytes in it
				// is cut off.
				byte[] receiveData = new byte[2048];
				receivePacket = new DatagramPacket(receiveData, receiveData.length);
				clientSocket.receive(receivePacket);
			} catch (Exception e) {
				clientSocket.close();
				return new SearchResult("Failed to receive message", false);
			}

			clientSocket.close();
			// Only the received length is decoded, so unused bytes in the buffer never reach the
			// event.
			return new SearchResult(new String(receivePacket.getData(), 0, receivePacket.getLength()), true);
		}

		@Override
		protected void onPostExecute(SearchResult result) {
			// close sets the context to null, so a result that finishes after close is dropped.
			if (_context == null)
				return;

			_context.dispatchEvent(result.isAvailable ? "TransferServerLocator.Located"
					: "TransferServerLocator.Unavailable", new DorderixEventData().put("details", result.response));
		}
	}

	/**
	 * An immutable pair of the reply or error text and whether a server answered.
	 */
	private class SearchResult {
		public final String response;
		public final boolean isAvailable;

		public SearchResult(String r, boolean available) {
			response = r;
			isAvailable = available;
		}
	}
}
