/*
 * Background thread that opens a PDF through XPdfPdfRender and reports each open attempt to the
 * import handler as MSG_FILE_INIT. While the file stays locked, the loop keeps running and idles
 * between commands. setPassword queues a command and interrupts the sleep, so the password is
 * applied and the open retried. Any other outcome stops the loop. Page rendering through
 * loadPdfPage runs on the caller's thread.
 */
package com.iflytek.mcv.pdf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;

/**
 * Worker thread that opens the PDF, then, while a password is needed, waits for queued commands;
 * only the password command is handled.
 */
public class PdfAsyncLoader extends Thread {
	
	/**
	 * Cleared by a final open result or by destroy; checked once per loop pass, after a command or
	 * a wake-up.
	 */
	private boolean isRunning = true;
	
	public static final int TYPE_SWITCHER = 0;
	public static final int TYPE_GALLERY = 1;
	public static final int TYPE_PART = 2;
	
	// idle time while waiting for commands, in milliseconds
	private static final int THREAD_IDLE_TIME = 1000000;

	private final LinkedList<PdfCommand> commands = new LinkedList<PdfCommand>();

	private int pageCount = 1;
	
	private final XPdfPdfRender render;

	private Activity activity;
	
	private final Handler handler;

	public PdfAsyncLoader(Activity act, Handler h) {
		activity = act;
		handler = h;
		
		render = new XPdfPdfRender();
	}
	
	public void onSizeChanged(Activity act) {
		activity = act;
		clearCommand();
		render.onSizeChanged(activity);
	}
	
	public void parseBook(String fileName, long bookId, int position) {
		render.init(activity, fileName);
		// The render is set up before the thread starts, so run can open the file at once; calling
		// start twice on one Thread throws IllegalThreadStateException.
		start();
	}
	
	public void setPassword(String pwd) {
		PdfCommand command = new PdfCommand();
		command.id = PdfCommand.OTHER_PASSWORD;
		command.password = pwd;
		addLastCommand(command);
		// The interrupt wakes the idle sleep, so the command is taken at once rather than after
		// the idle time.
		interrupt();
	}

	public void run() {
		loadPdfFromFile();
		PdfCommand command = null;
		while (isRunning) {
			if (command == null)
				command = removeFirstCommand();
			if (command == null) {
				try {
					Thread.sleep(THREAD_IDLE_TIME);
				} catch (InterruptedException e) {
					// After an interrupt the loop re-checks isRunning and polls the queue again.
					continue;
				}
			} else {
				switch (command.id) {
				case PdfCommand.OTHER_PASSWORD:
					render.setPassword(command.password);
					loadPdfFromFile();
					break;
				default:
					break;
				}
				command = null;
			}
		}
	}
	
	private void clearCommand() {
		synchronized (commands) {
			commands.clear();
		}
	}

	private void addLastCommand(PdfCommand command) {
		synchronized (commands) {
			commands.addLast(command);
		}
	}

	private PdfCommand removeFirstCommand() {
		synchronized (commands) {
			PdfCommand command = null;
			if (commands.size() > 0)
				command = commands.removeFirst();
			return command;
		}
	}
	
	public Bitmap loadPdfPage(int page) {
		// Always uses the whole-page mode.
		return render.render(page, TYPE_SWITCHER);
	}
	
	private void loadPdfFromFile() {
		int result = render.openFile();
		if (result == XPdfPdfRender.RESULT_ERROR_PWD) {
			// Locked file: page count 0 is sent and isRunning stays true, so the thread waits for
			// a password.
			Message message = handler.obtainMessage(PDFImport.MSG_FILE_INIT, 0, result, null);
			handler.sendMessage(message);
		} else if (result == XPdfPdfRender.RESULT_ERROR_OTHER) {
			isRunning = false;
			Message message = handler.obtainMessage(PDFImport.MSG_FILE_INIT, 0, result, null);
			handler.sendMessage(message);
		} else {
			isRunning = false;
			pageCount = render.getPageCount();
			Message message = handler.obtainMessage(PDFImport.MSG_FILE_INIT, pageCount, 0);
			handler.sendMessage(message);
		}
	}
	
	public void destroy() {
		isRunning = false;
	}
	
	
}
