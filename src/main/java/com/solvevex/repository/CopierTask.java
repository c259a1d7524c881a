package com.solvevex.repository;

import com.solvevex.CalleLio.StatusFrame;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.DataMunge;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;
import com.solvevex.util.Stopwatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream into a file on its own thread and reports progress and the result through the
 * job.
 */
class CopierTask extends Thread {

	TeaboyJob _job;
	InputStream _in;
	File _outFile;
	long _fileSize;
	


	public CopierTask(
		TeaboyJob job, 
		InputStream in, 
		File outFile, 
		long fileSize)
	{
		_job = job;
		_in = in;
		_outFile = outFile;
		_fileSize = fileSize;
	}




	public void run() {
		StatusFrame.flashLED(true,"ASYNC load from server");
		Stopwatch timer = new Stopwatch();




		/***********************************************
		 *
		 * Copy the input stream into a temp file next to
		 * the output file, then move it into place.
		 *
		 ***********************************************/
	
		File tmpFile = null;
		OutputStream out = null;
	
		try {
			// Writing to a temp file in the destination directory means a partial or cancelled
			// copy never replaces the existing file.
			File parentDir = new File(_outFile.getParent());
			Site.makeTree(parentDir);
			tmpFile = File.createTempFile("__tmp__", ".tmp", parentDir);
		
			Log.println("in="+_in);
			Log.println("outFile="+_outFile);
		
			try {
				out = new FileOutputStream(tmpFile);
			}
			catch (Exception e) {
				Misc.reportException(e,"outFile is "+_outFile);
				_job.finish("error creating file " + _outFile + ": " + e);
				StatusFrame.flashLED(false);
				return;
			}
			Log.println("out="+out);
		
			// transfer the file
			int len;
			final int BUFSIZE = 128 * 1024;
			byte buf[] = new byte[BUFSIZE];
			int total = 0;
			Stopwatch progTimer = new Stopwatch();
			// Cancellation is checked only when progress is reported, at most about every 500 ms.
			while ((len = _in.read(buf)) > 0) {
				out.write(buf, 0,len);
				total += len;
				if (progTimer.getMS() > 500) {
					progTimer.reset();
					// An unknown size (zero) shows 50 percent; otherwise 65536 of 262144 bytes
					// gives 25.
					int percent = 50;	// some progress
					if (_fileSize != 0) {
						percent = (int)(100.0*total/_fileSize);
					}
					_job.setProgress(percent);
					if (_job.isCancelled()) {
						_job.finish();
						StatusFrame.flashLED(false);
						return;
					}
				}
			}
		
			// clean up
			_in.close();
			out.close();
		
		
		
			// Delete and rename run under the Site class lock, so other code holding it sees
			// either the old file or the new one.
			synchronized(Site.class) {
				try {
					_outFile.delete();
				}
				catch (Exception e) {
	
				}
				try {
					// Cleared once moved, so the finally block keeps the renamed file.
					if (tmpFile.renameTo(_outFile))
						tmpFile = null;	// prevent deletion below
				}
				catch (Exception e) {
	
				}
			}
			if (tmpFile != null)
				throw new IOException("could not move the copy to " + _outFile);


		}


		catch (Exception e) {
			e.printStackTrace();
			_job.finish("error copying file: " + e);
			StatusFrame.flashLED(false);
			return;
		}

		finally {
			// Both streams are closed on every path; after a whole copy they already are.
			try { _in.close(); } catch (Exception e) {}
			try { if (out != null) out.close(); } catch (Exception e) {}
			// Reached on error or cancel, and removes the partial temp file.
			if (tmpFile != null) {
				tmpFile.delete();
			}
		}

		



		Log.println("========================" 
			+ timer.getMS() 
			+ "MS  " 
			+ _outFile);



		_job.setResult(_outFile);
		_job.finish();
		StatusFrame.flashLED(false);
	}

	/**
	 * Shroud custom data by processing it
	 * with `clear' (same as cipher).
	 * TODO - need better obfuscation scheme
	 */
	 
	public byte[] clearData(byte[] cleartxt) {
		DataMunge dm = new DataMunge();
		byte[] ciphertxt = dm.munge(cleartxt);
		return ciphertxt;
	}
	
	/**
	 * Runs the same munge as clearData.
	 */
	public byte[] cipherData(byte[] ciphertxt) {
		DataMunge dm = new DataMunge();
		byte[] clrtxt = dm.munge(ciphertxt);
		return clrtxt;
	}
}
