package com.jaldetec.app.libpdf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output of the PDF producer: counts the bytes written (offset, read for startxref) and reports
 * I/O errors by their stack trace instead of throwing.
 */
public class MyOutputStream
{
	private OutputStream out;
	public long offset = 0;
	
	public MyOutputStream(OutputStream out)
	{
		this.out = out;
	}
	
	public void write(byte[] data)
	{
		try
		{
			out.write(data);
			// Advanced only after the write succeeds, so a failed write leaves the offset
			// unchanged.
			offset += data.length;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public void flush()
	{
		try
		{
			out.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public void close()
	{
		try
		{
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
