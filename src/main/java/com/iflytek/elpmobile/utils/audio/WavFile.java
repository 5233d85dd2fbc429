/*
 * Records 16 kHz mono 16-bit PCM into a WAV file at the set path plus ".tmp", rewriting the
 * 44-byte header after every write so the sizes stay current. Call setPcmPath, then openPcmFile,
 * then writePcmFile; writes are ignored while no file is open. mCurrentPosition is the shared
 * end-of-data offset: headers are written from it, and it is read back from an existing file's
 * header on reopen. I/O errors are printed, not thrown.
 */
package com.iflytek.elpmobile.utils.audio;

import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class WavFile {
	public static final int WAVE_FORMAT_SIZE = 44;

	private String mPath = "";
	private RandomAccessFile mStreamFile = null;
	/**
	 * Absolute byte offset where audio data ends, header included; set to at least 44 whenever a
	 * file is opened.
	 */
	private long mCurrentPosition = 0;


	public void setPcmPath(String path) {
		mPath = path;
	}

    public String getPcmPath() {
        return mPath;
    }

	public String getPcmTmpFile() { return mPath + ".tmp"; }

    public long getCurrentPosition() { return mCurrentPosition; }

	/**
	 * A temp file of 44 bytes or less gets a fresh header; a longer one resumes appending at the
	 * end recorded in its header.
	 */
	public void openPcmFile() {
		closePcmFile();

		if (!StringUtils.isEmpty(mPath)) {
			try {
				mStreamFile = new RandomAccessFile(getPcmTmpFile(), "rw");
				if (mStreamFile.length() <= WAVE_FORMAT_SIZE) {
					mCurrentPosition = WAVE_FORMAT_SIZE;
					writeWaveFormat();
				}
				else {
					readWaveFormat();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Shortens the data only by rewriting the header sizes; the file's length on disk is
     * unchanged. With 5044 recorded and maxSize 1044, the data size becomes 1000. Leaves the file
     * closed.
     */
    public void resizePcmSize(long maxSize) {
        closePcmFile();
        openPcmFile();

        if (maxSize > WAVE_FORMAT_SIZE && maxSize < mCurrentPosition) {
            mCurrentPosition = maxSize;
            writeWaveFormat();
        }

        closePcmFile();
    }

	public void closePcmFile() {
		if (mStreamFile != null) {
			RandomAccessFile tmp = mStreamFile;
			mStreamFile = null;

			FileUtils.closeCloseable(tmp);
		}
	}
	
	public void writePcmFile(byte[] dataBuffer, int len) {
		try {
            if (mStreamFile != null) {
                mStreamFile.write(dataBuffer, 0, len);
                mCurrentPosition = mStreamFile.getFilePointer();

                // Rewriting the header seeks back to mCurrentPosition, so the next write appends.
                writeWaveFormat();
            }
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void readWaveFormat() {
	    try {
		    mStreamFile.seek(4);
		    // The RIFF size field holds the total length minus 8, so a field of 36 gives 44.
		    mCurrentPosition = readInt(mStreamFile) + 8;
	        if (mCurrentPosition < WAVE_FORMAT_SIZE || mCurrentPosition > mStreamFile.length()) {
	            mCurrentPosition = WAVE_FORMAT_SIZE;
	            writeWaveFormat();
	        }
	        else {
	    		mStreamFile.seek(mCurrentPosition);
	        }
	    }
	    catch(Exception e) {
	       	e.printStackTrace();
	    }
	}

	// Writes the 44-byte RIFF header for 16 kHz, mono, 16-bit PCM and seeks back to the data end
	private void writeWaveFormat() {
		try {
			mStreamFile.seek(0);
	        mStreamFile.writeBytes("RIFF"); 
	        // At position 1044 this writes 1036, and the data size below is 1000.
	        writeInt(mStreamFile, (int)(mCurrentPosition - 8)); 
	        mStreamFile.writeBytes("WAVEfmt "); 
	        writeInt(mStreamFile, 16); 
	        writeShort(mStreamFile, 1); 
	        writeShort(mStreamFile, 1); 
	        writeInt(mStreamFile, 16000); 
	        // Byte rate is 16000 samples times 2 bytes per sample.
	        writeInt(mStreamFile, 2 * 16000); 
	        writeShort(mStreamFile, 2); 
	        writeShort(mStreamFile, 16);
	        mStreamFile.writeBytes("data"); 
	        writeInt(mStreamFile, (int)(mCurrentPosition - WAVE_FORMAT_SIZE)); 
	        mStreamFile.seek(mCurrentPosition);
	       }
	    catch(Exception e) {
	       	e.printStackTrace();
	    }
	}
	 
	/**
	 * Writes little-endian, the byte order WAV uses.
	 */
	private final void writeInt(RandomAccessFile file, int val) throws IOException { 
	    byte[] buffer = new byte[4]; 
	    buffer[3] = (byte)(val >> (8 * 3)); 
	    buffer[2] = (byte)(val >> (8 * 2)); 
	    buffer[1] = (byte)(val >> (8)); 
	    buffer[0] = (byte)(val); 

	    file.write(buffer, 0, buffer.length); 
	} 
	
	private final int readInt(RandomAccessFile file) throws IOException {
		byte[] buffer = new byte[4];

		file.read(buffer, 0, buffer.length);
		
		return ((0xFF & buffer[3]) << (8 * 3)) + ((0xFF & buffer[2]) << (8 * 2)) + ((0xFF & buffer[1]) << 8) + (0xFF & buffer[0]);
	}

	private final void writeShort(RandomAccessFile file, int val) throws IOException { 
	    byte[] buffer = new byte[2]; 
	    buffer[1] = (byte)(val >> 8); 
	    buffer[0] = (byte)(val); 

	    file.write(buffer, 0, buffer.length); 
	}
 }
