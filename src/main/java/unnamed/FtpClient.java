package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import wen.wExplorer;

// ftp client
public final class FtpClient {

	// access to parent instance
	public wExplorer explorer;

	// server and control port
	public String host, port;
	// control connection
	public OutputStream ctrlOut;
	/**
	 * Data connection streams, opened per transfer by openDataConnection and closed by
	 * closeDataStreams.
	 */
	public OutputStream dataOut;
	public InputStream ctrlIn;
	public InputStream dataIn;
	public SocketConnection ctrlSocket;
	public SocketConnection dataSocket;

	// response from server
	public String replyText = "";
	// last server reply code
	public int replyCode = 0;
	// byte counter
	public int bytesRead = 0;
	public int bytesWritten = 0;

	// current cancelled state
	public boolean aborted = false;

	public FtpClient(wExplorer parent, String remoteHost, String socketPort) {
		// set parent
		explorer = parent;

		// set server host name and port
		host = remoteHost;
		port = socketPort;
	}

	// write any outgoing command bytes
	public boolean writeBytes(OutputStream socketOut, byte[] data) {
		try {
			socketOut.write(data);
			socketOut.flush();
			// increase transmission counter
			bytesWritten += data.length;
		} catch (Exception error) {
			// Any write failure is reported as a lost connection.
			replyCode = -1;
			return false;
		}
		return true;
	}

	// log server response and handle completion blocks
	public boolean readReply(boolean skip) {
		try {
			int ch;
			int sleeps = 0;
			boolean loop = true;

			StringBuffer current = new StringBuffer();
			while (loop) {
				// Reads the control channel one byte at a time; '\r' stays in the line text.
				ch = ctrlIn.read();
				if (ch == '\n' || ch == -1) {
					if (ch == -1) {
						// on vendor 2 treat end of stream as transfer finished
						if (skip && wExplorer.vendor == wExplorer.V_SONY_ERICCSON) {
							// On vendor 2 a closed control stream during a skip read is taken as
							// the 226 transfer-complete reply.
							replyCode = 226;
							return true;
						}
						// log to debug stream
						if ((sleeps%5) == 0) {
							explorer.debug("*");
						}
						// check if operation aborted
						if (aborted) {
							// force end of all transfers
							return true;
						}
						// wait for more data
						try {
							// At end of stream the read is retried once a second, up to 60 times,
							// before giving up with -1.
							Thread.sleep(1000);
						} catch (Exception err) {
						}

						// check to give up
						if (++sleeps > 60) {
							// give up after 60 retries
							replyCode = -1;
							return false;
						}
					} else {
						// count as single byte
						++bytesRead;
						// save reply
						replyText = current.toString();
						// reset buffer
						if (current.length() > 0) {
							current.delete(0, current.length());
						}
						// log to debug stream
						explorer.debug("<=" + replyText + "\n");

						// get reply code
						try {
							// Lines without a numeric code keep the previous replyCode.
							replyCode = Integer.parseInt(replyText.substring(0, 3));
						} catch (Exception err) {
						}
						// check if operation aborted
						if (aborted) {
							// force end of all transfers
							return true;
						}
					}

					// all multiline results signal their completion by "nnn "
					if (skip) {
						// check if transfer has finished
						if (replyCode == 226) {
							// When skipping, lines are read until a 226 reply arrives.
							loop = false;
						}
					} else {
						// check lines for end indicator 3 code chars then space
						if (replyText.length() >= 4 && replyText.charAt(3) == ' ') {
							// A line like "220 ready" ends a reply; "220-..." continues it.
							loop = false;
						}
					}

					// check if reply continues on next line
					if (!loop) {
						break;
					}
				} else {
					// increase transmission counter
					++bytesRead;
					// check if operation aborted
					if (aborted) {
						// force end of all transfers
						return true;
					}
					// store current character
					current.append((char) ch);
				}
			} // end of while
		} catch (Exception ex) {
			// set connection error
			replyCode = -1;
			return false;
		}
		return true;
	}

	// input from local file system or network
	public boolean copyStream(InputStream in, OutputStream out, boolean ftpInput, long size) {
		// check parameters
		if (size > 0 && explorer.loading != null) {
			// prefix with percentage complete
			explorer.loading.setString(" 0%\n" + explorer.loading.getString());
		}

		// bytes transferred
		long total = 0;
		// temp buffer
		byte[] buffer;
		// check platform
		if (wExplorer.vendor == wExplorer.V_SONY_ERICCSON || wExplorer.vendor == wExplorer.V_SAMSUNG) {
			// single bytes
			int sleeps = 0, ch = 0;

			// use single byte read
			while (true) {
				// Vendors 2 and 5 copy byte by byte and retry errors instead of failing at once.
				try {
					// check if reached file size
					if (size > 0 && total == size) {
						// leave loop
						break;
					}
					// read single char from stream
					ch = in.read();
					// check if operation aborted
					if (aborted) {
						// force end of all transfers
						return true;
					}

					// check not end of stream
					if (ch >= 0) {
						// write to output stream
						out.write(ch);
						// increase transmission counter
						if (ftpInput) {
							++bytesRead;
						} else {
							++bytesWritten;
						}
						// increase transfer count
						++total;
						// update progress on each percent
						if (size >= 100 && (total%((int) size/100)) == 0) {
							// Progress updates each 1% of size; for size 1000 that is every 10
							// bytes. Smaller sizes get no byte-wise updates.
							updateProgress(size, total);
						}
						// reset error count
						sleeps = 0;
					}
				} catch (Exception error) {
					// check if operation aborted
					if (aborted) {
						// force end of all transfers
						return true;
					}

					// vendor 2: an error ends the stream
					if (wExplorer.vendor == wExplorer.V_SONY_ERICCSON) {
						// On vendor 2 a read error is treated as end of stream.
						ch = -1;
					} else {
						// log to debug stream
						if (sleeps%5 == 0) {
							explorer.debug("*");
						}
						try {
							Thread.sleep(1000);
						} catch (Exception err) {
						}
						// check to give up
						if (++sleeps > 60) {
							// unknown erroring in stream access
							replyCode = -1;
							return false;
						}
					}
				}

				// check for end of stream
				if (ch == -1) {
					try {
						// make sure done writing
						out.flush();
					} catch (Exception err) {
						// unknown erroring in stream closure
						replyCode = -1;
						return false;
					}

					break;
				}
			}
		} else {
			// allocate a buffer for reading from the input stream
			buffer = new byte[1024];

			// temp read count
			int count;
			// Other vendors copy in 1024-byte blocks, flushing each block, and fail on the first
			// error.
			try {
				// copy until end of stream
				while ((count = in.read(buffer, 0, buffer.length)) != -1) {
					// write to stream
					out.write(buffer, 0, count);
					// flush data to device
					out.flush();
					// increase transmission counter
					if (ftpInput) {
						bytesRead += count;
					} else {
						bytesWritten += count;
					}
					// check if operation aborted
					if (aborted) {
						// force end of all transfers
						return true;
					}
					// increase transfer count
					total += count;
					// update progress
					updateProgress(size, total);
				}
			} catch (Exception error) {
				// unknown erroring in stream copy
				replyCode = -1;
				return false;
			}
		}
		return true;
	}

	// create connection, send command and receive responses
	public synchronized int sendCommand(final String ftpCmd) {
		// re-initialise variables
		replyCode = 0;
		replyText = "";

		try {
			// open connection if required
			if (ctrlSocket == null) {
				try {
					// The control socket opens lazily and stays open between commands.
					ctrlSocket = (SocketConnection) Connector.open("socket://" + host + ":" + port);
				} catch (Exception err) {
					// server unreachable
					return -1;
				}
			}
			if (ctrlIn == null) {
				// get a reference to the InputStream for receiving data
				ctrlIn = ctrlSocket.openInputStream();
			}
			if (ctrlOut == null) {
				// get a reference to the OutputStream for sending data
				ctrlOut = ctrlSocket.openOutputStream();
			}

			// check if command required
			if (!ftpCmd.equals("")) {
				// log to debug stream
				explorer.debug("=>" + ftpCmd + "\n");
				// send command
				if (!writeBytes(ctrlOut, (ftpCmd + "\r\n").getBytes())) {
					return -1;
				}
			}

			// read server response into replyText, get replyCode
			readReply(false);

			// report service closing as connection error
			if (replyCode == 421) {
				// 421 means the server is closing, so it is reported as -1.
				replyCode = -1;
				return -1;
			}

			// return reply code
			return replyCode;
		} catch (Exception error) {
			// unknown erroring connecting or reading from server
			replyCode = -1;
			return -1;
		}
	}

	// send command and receive response data
	public synchronized byte[] requestBytes(final String ftpCmd) {
		// A size of -1 turns off progress percentages.
		return transferBytes(ftpCmd, null, -1);
	}

	// send command with data
	public synchronized byte[] sendCommandWithBytes(final String ftpCmd, final byte[] data) {
		return transferBytes(ftpCmd, data, -1);
	}

	// send command with optional data and receive response data
	public synchronized byte[] transferBytes(final String ftpCmd, final byte[] data, final long size) {
		// byte result
		byte[] bytes = null;
		// re-initialise variables
		replyCode = 0;
		replyText = "";

		try {
			// check if command required
			if (!ftpCmd.equals("")) {
				// log to debug stream
				explorer.debug("=>" + ftpCmd + "\n");
				// send FTP command
				if (!writeBytes(ctrlOut, (ftpCmd + "\r\n").getBytes())) {
					return null;
				}
			}

			// check for output
			if (data != null) {
				// output data bytes
				if (!writeBytes(dataOut, data)) {
					closeDataStreams();
					return null;
				}
			} else {
				// create output stream
				final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
				// copy stream from remote to local
				if (!copyStream(dataIn, bytesOut, true, size)) {
					closeDataStreams();
					return null;
				}
				// get contents
				bytes = bytesOut.toByteArray();
			}

			// close data streams, keep control open
			closeDataStreams();

			// wait for transfer end code, server dependant
			if (!readReply(true)) {
				return null;
			}

			// return byte buffer
			return bytes;
		} catch (Exception error) {
			// unknown error
			replyCode = -1;
		}
		return null;
	}

	// tx data from local file to remote
	public boolean storeFile(String filePath, final InputStream in, long size) {
		// re-initialise variables
		replyCode = 0;
		replyText = "";

		try {
			// instruct server to store a file using a passive connection
			final String ftpCmd = "stor " + filePath;
			// log to debug stream
			explorer.debug("=>" + ftpCmd + "\n");
			// send FTP command
			if (!writeBytes(ctrlOut, (ftpCmd + "\r\n").getBytes())) {
				return false;
			}

			// Data goes over the passive connection, so openDataConnection must have succeeded
			// first.
			if (!copyStream(in, dataOut, false, size)) {
				closeDataStreams();
				return false;
			}

			// close data streams, keep control open
			closeDataStreams();

			// wait for transfer end code, server dependant
			if (readReply(true)) {
				return true;
			}
			return false;
		} catch (Exception error) {
			// report on error writing to socket
			replyCode = -1;
			return false;
		}
	}

	// rx data from remote to local file without closing data stream
	// so still possible to read replyCode
	public InputStream retrieveStream(final String filePath) {
		// re-initialise variables
		replyCode = 0;
		replyText = "";

		try {
			// instruct server to send a file using a passive connection
			final String fileCmd = "retr " + filePath;
			// log to debug stream
			explorer.debug("=>" + fileCmd + "\n");
			// send FTP command
			if (!writeBytes(ctrlOut, (fileCmd + "\r\n").getBytes())) {
				return null;
			}
			// Returns the already opened data stream, so openDataConnection must precede this.
			return dataIn;
		} catch (Exception error) {
			// report on error writing to socket
			replyCode = -1;
			return null;
		}
	}

	// parse passive response
	public boolean openDataConnection() {
		// format (h1,h2,h3,h4,p1,p2)
		final int openParen = replyText.indexOf('(');
		// Parses the "(h1,h2,h3,h4,p1,p2)" of a 227 reply in replyText.
		final int closeParen = replyText.indexOf(')');

		// get transfer socket IP address from response
		final String hostPort = explorer.net.replyText.substring(openParen + 1, closeParen);
		final Vector parts = TextUtil.split(hostPort, ',');

		try {
			// reform IP address
			final StringBuffer dataAddress = new StringBuffer();
			dataAddress.append((String) parts.elementAt(0));
			dataAddress.append(".");
			dataAddress.append((String) parts.elementAt(1));
			dataAddress.append(".");
			dataAddress.append((String) parts.elementAt(2));
			dataAddress.append(".");
			dataAddress.append((String) parts.elementAt(3));

			// get transfer socket port from response
			int p1 = Integer.valueOf((String) parts.elementAt(4)).intValue();
			// Port is p1 * 256 + p2; for example 19,137 gives 19 * 256 + 137 = 5001.
			int p2 = Integer.valueOf((String) parts.elementAt(5)).intValue();
			// data port = (p1 * 256) + p2
			int dataPort = (p1 * 256) + p2;

			final StringBuffer dataConnectionInfo = new StringBuffer();
			// socket connection protocol
			dataConnectionInfo.append("socket://");
			// ip address and port as declared
			dataConnectionInfo.append(dataAddress);
			dataConnectionInfo.append(":");
			dataConnectionInfo.append(dataPort);

			// create transfer socket
			dataSocket = (SocketConnection) Connector.open(dataConnectionInfo.toString());
			// get Streams for data transfer operations
			dataIn = dataSocket.openInputStream();
			// open out for completeness
			dataOut = dataSocket.openOutputStream();

			return true;
		} catch (Exception error) {
			// unable to open a socket connection
			replyCode = -1;
			return false;
		}
	}

	// drop any old control connection; sendCommand then opens a new one and reads the greeting
	public synchronized void connect() {
		closeAll();
	}

	// synchronised close
	public synchronized void closeSafely() {
		// Serialized with sendCommand and transfers.
		closeAll();
	}

	// close data streams and sockets
	public void closeDataStreams() {
		if (dataIn != null) {
			try {
				// A reference is nulled only when its close succeeds.
				dataIn.close();
				dataIn = null;
			} catch (Exception err) {
			}
		}
		if (dataOut != null) {
			try {
				dataOut.close();
				dataOut = null;
			} catch (Exception err) {
			}
		}
		if (dataSocket != null) {
			try {
				dataSocket.close();
				dataSocket = null;
			} catch (Exception err) {
			}
		}
	}

	// close connection, streams and sockets
	public void closeAll() {
		// close all resources
		try {
			ctrlIn.close();
			ctrlIn = null;
		} catch (Exception err) {
		}
		try {
			ctrlOut.close();
			ctrlOut = null;
		} catch (Exception err) {
		}
		try {
			ctrlSocket.close();
			ctrlSocket = null;
		} catch (Exception err) {
		}
		closeDataStreams();
	}

	// set cancel state; not synchronized, so it takes effect while a command waits for its reply
	public void abort() {
		aborted = true;
	}

	// reset cancel state
	public synchronized void clearAbort() {
		// reset state
		aborted = false;
		replyCode = 0;
		// discard pending control input
		if (ctrlIn != null) {
			try {
				// Discards buffered control replies so the next command reads only its own answer.
				ctrlIn.skip(ctrlIn.available());
			} catch (Exception err) {
			}
		}
	}

	public void updateProgress(long size, long total) {
		if (explorer.loading != null && size > 0) {
			// get current state
			String state = explorer.loading.getString();
			// remove percentage
			if (state.length() > 3) {
				// Strips the three-character percentage prefix that copyStream added.
				state = state.substring(3);
			}
			// calculate percentage
			int percentage = (int) ((total * 100)/size);
			// Pads single digits, e.g. 5 becomes " 5", keeping the prefix three characters.
			String percent;
			if (percentage < 10) {
				percent = " " + percentage;
			} else {
				percent = percentage + "";
			}
			// update progress
			explorer.loading.setString(percent + "%" + state);
		}
	}
}
