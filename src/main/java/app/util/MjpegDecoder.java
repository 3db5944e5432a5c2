/*
 * Decodes an MJPEG stream on its own thread and hands each frame to a listener as a 480×360
 * Bitmap. run connects through CertifiedConnection and then loops: it reads header lines up to
 * Content-Length, reads exactly that many body bytes, decodes and scales them, and publishes the
 * result. The static ownerThreadId is shared by all instances, so starting a new decoder makes any
 * older one see it is no longer the owner and stop. Any exception ends the loop, after which the
 * connection is closed.
 */
package app.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Locale;


public class MjpegDecoder extends Thread {
	
	private MjpegListener listener;
	private CertifiedConnection connection;
	private String url;
	private int contentLength = -1;
	/**
	 * Makes onStreamStarted fire once per connection, on the first frame that decodes.
	 */
	private boolean notified = false;
	private boolean cancelled = false;
	
	/**
	 * Set by whichever decoder thread connected last, and compared with the current thread before
	 * each frame read and before each publish.
	 */
	private static long ownerThreadId;
	/**
	 * Volatile so that a stopDecoding call from another thread is seen by the loop. A blocking
	 * read is not interrupted, so the loop exits only after the current read returns.
	 */
	volatile boolean finished = false;
	
	private static final int FRAME_CHUNK_SIZE = 8192;
	
	public MjpegDecoder(Application owner, String url, MjpegListener listener) {
		this.setName("MJPGDecoder");
		this.url = url;
		this.listener = listener;
		this.connection = new CertifiedConnection(owner, url);
	}
	
	private void publishFrame(Bitmap bmp) {
		if (bmp == null) {
			return;
		}
		if (bmp.getHeight() == -1) {
			return;
		}
		if (!notified) {
			notified = true;
			listener.onStreamStarted(url);
		}
		listener.onFrame(bmp);
	}
	
    /**
     * Decode failures, including OutOfMemoryError, give null, which publishFrame ignores, so a bad
     * frame is dropped and the stream continues.
     */
    private Bitmap decodeFrame(byte[] frame) {
        if(frame == null) {
        	 return null;
        }
      
        Bitmap bmp = null;
        
        try {
        	Bitmap bmpOri = BitmapFactory.decodeByteArray(frame, 0, frame.length);
        	bmp = Bitmap.createScaledBitmap(bmpOri, 480, 360, false);
        	
        }catch (OutOfMemoryError er) {
        	er.printStackTrace();
        }catch (Exception er) {
        	er.printStackTrace();
        }
        
        return bmp;
    }
	
	/**
	 * With isFull, reads in chunks of at most 8192 bytes until len bytes have arrived, and throws
	 * EOFException if the stream ends first. Without isFull, a single read may return fewer bytes
	 * than len.
	 */
	private byte[] readFrameBytes(DataInputStream dis, int len, boolean skip, boolean isFull) throws IOException {
	    
		byte[] b = null;
		if (len < 0) {
			throw new IOException("Invalid content length: " + len);
		}
		if (skip) {
			if (isFull) {
				int l = len;
				while (l>0) {
					int s = dis.skipBytes(l);
					l = l-s;
				}
			}
			else {
				dis.skipBytes(len);
			}
		}
		else {
			if (isFull) {
				int chunkSize = Math.min(len, FRAME_CHUNK_SIZE);
				ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
				byte[] chunk = new byte[chunkSize];
				while (len>0 && !cancelled) {
					int readed = dis.read(chunk, 0, Math.min(len, chunk.length));
					if (readed < 0) {
						throw new EOFException("Stream ended before frame was complete");
					}
					out.write(chunk, 0, readed);
					len = len - readed;
				}
				b = out.toByteArray();
			}
			else {
				b = new byte[len];
				dis.read(b);
			}
		}
		
		return b;
	}

	private int readContentLength(DataInputStream disInput) throws IOException {
		
		String line = "";
		int limit = 0;
		while (isNotContentLengthHeader(line)) {
			line = disInput.readLine();
			if (limit++>10000) {		//防止居然讀不到Content-Length, Stream跑錯一大段, 變得什麼字都讀不到, while裡面不回傳跳出, 無窮迴圈
				throw new IOException("Can't read length tag,or content is html body...");
			}
		}
		// Skips the two bytes after the Content-Length line so the body comes next. This fits a
		// part whose Content-Length header is followed directly by the blank CRLF line.
		disInput.skipBytes(2);
		
		return parseContentLength(line);
	}
	
	/**
	 * "Content-Length: 15234" gives 15234. A value that is not a number gives 0, which reads an
	 * empty frame that decodes to nothing.
	 */
	private int parseContentLength(String line) {
		if (line == null) {
			return 0;
		}
		line = line.toLowerCase(Locale.TAIWAN);
		int len = 0;
		
	    try {
	    	len = Integer.parseInt(line.replace("content-length:", "").trim());
	    }
	    catch (NumberFormatException e) {
	    	e.printStackTrace();
	    }
	    return len;
	}
	
	private void readFrames() {
		
		while (!finished) {
			try {
				
				// available() is sampled before the frame is read, and the 100 ms pause below
				// happens only when it reported -1.
				int dataLen = connection.getStream().available();
				if (isOwnerThread()) {
					contentLength = readContentLength(connection.getStream());
					byte[] frame = readFrameBytes(connection.getStream(), contentLength, false, true);
					if (isOwnerThread()) {
						publishFrame(decodeFrame(frame));
					}
					else {
						finished = true;
					}
				}
				else {
					finished = true;
				}
				
				if (dataLen==-1) {
					Thread.sleep(100);
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {
				finished = true;
				e.printStackTrace();
			}
			catch (NullPointerException e) {
				finished = true;
				e.printStackTrace();
			}
			catch (InterruptedException e) {
				finished = true;
				e.printStackTrace();
			}
			catch (IOException e) {
				finished = true;
				e.printStackTrace();
			}
			catch (IndexOutOfBoundsException e) {
				finished = true;
				e.printStackTrace();
			}
			catch (Exception e) {
				finished = true;
				e.printStackTrace();
			}
		}
		try {
			connection.disconnect();
		}
		catch (IOException e) {
			ErrorReporter.report(e);
		}
	}
	
	private boolean isOwnerThread() {
		return Thread.currentThread().getId()==ownerThreadId;
	}
	
	private boolean isNotContentLengthHeader(String line) {
		
		return line==null || !line.toLowerCase(Locale.TAIWAN).startsWith("content-length:");
	}
	
	/**
	 * Connects only when the connection has no stream yet, and before connecting records this
	 * thread as the owner and resets the per-stream state.
	 */
	private void startDecoding() throws IOException {
		if (connection.getStream() == null) {
			ownerThreadId = Thread.currentThread().getId();
			contentLength = -1;
			notified = false;
			connection.connect();
		}
		
		if (isOwnerThread()) {
			readFrames();
		}
		else {
			stopDecoding();
		}
	}
	
	public void stopDecoding() {
		finished = true;
	}
	
	public void setListener(MjpegListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			this.startDecoding();
		}
		catch (IOException e) {
			// Only IOExceptions raised outside readFrames, such as from connect, reach this point
			// and produce onError(true). Errors inside readFrames are printed and end the loop
			// without notifying the listener.
			listener.onError(true);
			e.printStackTrace();
		}
	}

	public static interface MjpegListener {
		void onStreamStarted(String url);
		void onFrame(Bitmap
				bitmap);
		void onError(boolean isBreak);
	}
}
